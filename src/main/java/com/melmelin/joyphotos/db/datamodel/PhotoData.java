/*
 * Holds what the app keeps about one chosen photo as a plain mutable bean. That includes where the
 * image comes from, its pixel size, the print size and frame picked for it, and its text and font
 * settings. It also stores values used when decoding it and fitting it into an edit view, the zoom
 * and pan of that view, and where a date stamp sits. No method computes anything: each getter
 * returns the stored field and each setter overwrites it without checks. Only the image path is
 * given at construction, so every other value keeps its Java default until a setter runs, except
 * amount and recordPhotoData, which have field initializers.
 */
package com.melmelin.joyphotos.db.datamodel;

import android.graphics.Rect;

import com.melmelin.joyphotos.library.photopicker.ImageItem;

import haoran.imagefilter.IImageFilter;

public class PhotoData {
    /**
     * Starts at 0 because the constructor never assigns it, so a stored 0 cannot be told apart
     * from an id that was never set.
     */
    private int image_id;
    private String imagePath;
    private String url;
    private int position;


    /**
     * Pixel sizes default to 0 and are stored as passed; nothing here keeps them positive or in
     * step with imagePath.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * Declared with the raw PhotoSizeData type, so the type parameter is erased here and
     * getProduct_pic_path() reached through this field yields Object, which the caller must cast.
     */
    private PhotoSizeData photoSizeData;
    /**
     * Boxed Boolean, so it is null until setIsImageSizeEnough runs; unboxing it in that state, as
     * in if (data.getIsImageSizeEnough()), throws NullPointerException.
     */
    private Boolean isImageSizeEnough;
    private ImageItem imageItem;
    private FrameData frameData;
    /**
     * Same null-until-set rule as isImageSizeEnough: a fresh instance returns null from
     * getIsPrintText, not false.
     */
    private Boolean isPrintText;
    private int printType;
    private String bibleVerseType1;
    private String bibleVerseType2;
    private String bibleVerseType3;
    private FontData fontData;

    /**
     * Plain int with no constants or checks in this class, so a new instance reports 0 and no
     * particular value carries a meaning here.
     */
    private int imageStatus;

    private int pictureDegree;
    private int imageOrientation;
    private int orientation;
    /**
     * Defaults to 0f; dividing by it before a setter runs gives Infinity or NaN in float
     * arithmetic rather than an exception.
     */
    private float reqHeightScale;
    private float reqWidthScale;
    private int reqHeight;
    private int reqWidth;

    private int photoEditImageViewHeight;
    private int photoEditImageViewWidth;
    private int absoluteLayoutX;
    private int absoluteLayoutY;

    /**
     * Defaults to 0 like the other ints; the setter stores any value, including 0 or negatives,
     * unchanged.
     */
    private int inSampleSize;

    /**
     * These view values start at 0f rather than 1f, so a freshly built instance holds a zero ratio
     * and zero size until the setters run.
     */
    private float totalRatio;
    private float totalTranslateX;
    private float totalTranslateY;
    private float currentBitmapWidth;
    private float currentBitmapHeight;
    private float maxRatio;
    /**
     * Null until setMViewRect is called; the Rect is held by reference, not copied.
     */
    private Rect mViewRect;

    /**
     * Colors are kept as text; this class never parses or validates them, so a malformed string
     * only fails where it is converted.
     */
    private String backgroudColor;
    private String dateTimeColor;
    private int dateTimeTextSize;
    private float staticLayoutWidth;
    private float dateTimeX;
    private float dateTimeY;
    /**
     * Four separate floats rather than a Rect, so they are copied by value and stay independent of
     * mViewRect.
     */
    private float leftCoordinate;
    private float topCoordinate;
    private float rightCoordinate;
    private float bottomCoordinate;

    /**
     * Set by a field initializer, so the starting value of 1 applies to instances made through the
     * constructor; setAmount stores any int, including 0 or negatives.
     */
    private int amount = 1;//預設選取張數
    private TypeData typeData;
    private String pictureDateTime;
    // transient: Gson cannot rebuild an interface, and one failed read would empty the saved list.
    private transient IImageFilter iImageFilter;

    /**
     * The initializer gives each constructed instance its own RecordPhotoData, so
     * getRecordPhotoData is non-null until setRecordPhotoData replaces it, and two instances share
     * one only if a caller passes the same object to both.
     */
    private RecordPhotoData recordPhotoData = new RecordPhotoData();

    /**
     * Only the path is required, and a null path is stored as is; image_id, url, the sizes and the
     * other fields start at 0, 0f or null.
     */
    public PhotoData(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public PhotoSizeData getPhotoSizeData() {
        return photoSizeData;
    }

    public void setPhotoSizeData(PhotoSizeData photoSizeData) {
        this.photoSizeData = photoSizeData;
    }

    public Boolean getIsImageSizeEnough() {
        return isImageSizeEnough;
    }

    public void setIsImageSizeEnough(Boolean imageSizeEnough) {
        isImageSizeEnough = imageSizeEnough;
    }

    public ImageItem getImageItem() {
        return imageItem;
    }

    public void setImageItem(ImageItem imageItem) {
        this.imageItem = imageItem;
    }

    public FrameData getFrameData() {
        return frameData;
    }

    public void setFrameData(FrameData frameData) {
        this.frameData = frameData;
    }

    public Boolean getIsPrintText() {
        return isPrintText;
    }

    public void setIsPrintText(Boolean isPrintText) {
        this.isPrintText = isPrintText;
    }

    public int getPrintType() {
        return printType;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public String getBibleVerseType1() {
        return bibleVerseType1;
    }

    public void setBibleVerseType1(String bibleVerseType1) {
        this.bibleVerseType1 = bibleVerseType1;
    }

    public String getBibleVerseType2() {
        return bibleVerseType2;
    }

    public void setBibleVerseType2(String bibleVerseType2) {
        this.bibleVerseType2 = bibleVerseType2;
    }

    public String getBibleVerseType3() {
        return bibleVerseType3;
    }

    public void setBibleVerseType3(String bibleVerseType3) {
        this.bibleVerseType3 = bibleVerseType3;
    }

    public FontData getFontData() {
        return fontData;
    }

    public void setFontData(FontData fontData) {
        this.fontData = fontData;
    }

    public int getImageStatus() {
        return imageStatus;
    }

    public void setImageStatus(int imageStatus) {
        this.imageStatus = imageStatus;
    }

    public int getPictureDegree() {
        return pictureDegree;
    }

    public void setPictureDegree(int pictureDegree) {
        this.pictureDegree = pictureDegree;
    }

    public int getImageOrientation() {
        return imageOrientation;
    }

    public void setImageOrientation(int imageOrientation) {
        this.imageOrientation = imageOrientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public float getReqHeightScale() {
        return reqHeightScale;
    }

    public void setReqHeightScale(float reqHeightScale) {
        this.reqHeightScale = reqHeightScale;
    }

    public float getReqWidthScale() {
        return reqWidthScale;
    }

    public void setReqWidthScale(float reqWidthScale) {
        this.reqWidthScale = reqWidthScale;
    }

    public int getReqHeight() {
        return reqHeight;
    }

    public void setReqHeight(int reqHeight) {
        this.reqHeight = reqHeight;
    }

    public int getReqWidth() {
        return reqWidth;
    }

    public void setReqWidth(int reqWidth) {
        this.reqWidth = reqWidth;
    }

    public int getPhotoEditImageViewHeight() {
        return photoEditImageViewHeight;
    }

    public void setPhotoEditImageViewHeight(int photoEditImageViewHeight) {
        this.photoEditImageViewHeight = photoEditImageViewHeight;
    }

    public int getPhotoEditImageViewWidth() {
        return photoEditImageViewWidth;
    }

    public void setPhotoEditImageViewWidth(int photoEditImageViewWidth) {
        this.photoEditImageViewWidth = photoEditImageViewWidth;
    }

    public int getAbsoluteLayoutX() {
        return absoluteLayoutX;
    }

    public void setAbsoluteLayoutX(int absoluteLayoutX) {
        this.absoluteLayoutX = absoluteLayoutX;
    }

    public int getAbsoluteLayoutY() {
        return absoluteLayoutY;
    }

    public void setAbsoluteLayoutY(int absoluteLayoutY) {
        this.absoluteLayoutY = absoluteLayoutY;
    }

    public int getInSampleSize() {
        return inSampleSize;
    }

    public void setInSampleSize(int inSampleSize) {
        this.inSampleSize = inSampleSize;
    }

    public float getTotalRatio() {
        return totalRatio;
    }

    public void setTotalRatio(float totalRatio) {
        this.totalRatio = totalRatio;
    }

    public float getTotalTranslateX() {
        return totalTranslateX;
    }

    public void setTotalTranslateX(float totalTranslateX) {
        this.totalTranslateX = totalTranslateX;
    }

    public float getTotalTranslateY() {
        return totalTranslateY;
    }

    public void setTotalTranslateY(float totalTranslateY) {
        this.totalTranslateY = totalTranslateY;
    }

    public float getCurrentBitmapWidth() {
        return currentBitmapWidth;
    }

    public void setCurrentBitmapWidth(float currentBitmapWidth) {
        this.currentBitmapWidth = currentBitmapWidth;
    }

    public float getCurrentBitmapHeight() {
        return currentBitmapHeight;
    }

    public void setCurrentBitmapHeight(float currentBitmapHeight) {
        this.currentBitmapHeight = currentBitmapHeight;
    }

    public float getMaxRatio() {
        return maxRatio;
    }

    public void setMaxRatio(float maxRatio) {
        this.maxRatio = maxRatio;
    }

    /**
     * Returns the stored Rect itself, so changing its public left, top, right or bottom through
     * this getter also changes the value kept here.
     */
    public Rect getMViewRect() {
        return mViewRect;
    }

    /**
     * Keeps the passed Rect, not a copy, so later changes the caller makes to it show through
     * getMViewRect.
     */
    public void setMViewRect(Rect mViewRect) {
        this.mViewRect = mViewRect;
    }

    public String getBackgroudColor() {
        return backgroudColor;
    }

    public void setBackgroudColor(String backgroudColor) {
        this.backgroudColor = backgroudColor;
    }

    public String getDateTimeColor() {
        return dateTimeColor;
    }

    public void setDateTimeColor(String dateTimeColor) {
        this.dateTimeColor = dateTimeColor;
    }

    public int getDateTimeTextSize() {
        return dateTimeTextSize;
    }

    public void setDateTimeTextSize(int dateTimeTextSize) {
        this.dateTimeTextSize = dateTimeTextSize;
    }

    public float getStaticLayoutWidth() {
        return staticLayoutWidth;
    }

    public void setStaticLayoutWidth(float staticLayoutWidth) {
        this.staticLayoutWidth = staticLayoutWidth;
    }

    public float getDateTimeX() {
        return dateTimeX;
    }

    public void setDateTimeX(float dateTimeX) {
        this.dateTimeX = dateTimeX;
    }

    public float getDateTimeY() {
        return dateTimeY;
    }

    public void setDateTimeY(float dateTimeY) {
        this.dateTimeY = dateTimeY;
    }

    public float getLeftCoordinate() {
        return leftCoordinate;
    }

    public void setLeftCoordinate(float leftCoordinate) {
        this.leftCoordinate = leftCoordinate;
    }

    public float getTopCoordinate() {
        return topCoordinate;
    }

    public void setTopCoordinate(float topCoordinate) {
        this.topCoordinate = topCoordinate;
    }

    public float getRightCoordinate() {
        return rightCoordinate;
    }

    public void setRightCoordinate(float rightCoordinate) {
        this.rightCoordinate = rightCoordinate;
    }

    public float getBottomCoordinate() {
        return bottomCoordinate;
    }

    public void setBottomCoordinate(float bottomCoordinate) {
        this.bottomCoordinate = bottomCoordinate;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public TypeData getTypeData() {
        return typeData;
    }

    public void setTypeData(TypeData typeData) {
        this.typeData = typeData;
    }

    public String getPictureDateTime() {
        return pictureDateTime;
    }

    public void setPictureDateTime(String pictureDateTime) {
        this.pictureDateTime = pictureDateTime;
    }

    /**
     * Because the field is transient, an instance rebuilt from saved JSON returns null here until
     * setIImageFilter is called again, so callers must handle null.
     */
    public IImageFilter getIImageFilter() {
        return iImageFilter;
    }

    public void setIImageFilter(IImageFilter iImageFilter) {
        this.iImageFilter = iImageFilter;
    }

    public int getImage_id() {
        return image_id;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public RecordPhotoData getRecordPhotoData() {
        return recordPhotoData;
    }

    /**
     * Accepts null, after which getRecordPhotoData returns null instead of the default instance.
     */
    public void setRecordPhotoData(RecordPhotoData recordPhotoData) {
        this.recordPhotoData = recordPhotoData;
    }
}
