/*
 * Holds one photo's state as a plain mutable bean: references to FrameData, FontData and TypeData,
 * print flags and three text strings, image status, degree and orientation values, an image
 * filter, requested and view sizes, zoom ratio and translation, bitmap size, a view Rect, colours,
 * text size, date-time text position, four coordinates and a date-time string. Each getter returns
 * its field and each setter overwrites it, with no checks and no field derived from another. The
 * class adds no logic of its own, so it holds whatever callers last set, and no call order is
 * needed beyond setting a field before expecting a non-default value from it.
 */
package com.melmelin.joyphotos.db.datamodel;

import android.graphics.Rect;

import haoran.imagefilter.IImageFilter;

/**
 * Only the implicit no-argument constructor exists, so a new instance has every int and float
 * field at 0 and every object field, including the boxed isPrintText, at null.
 */
public class RecordPhotoData {
    /**
     * Kept as a plain String; nothing here parses or checks its format.
     */
    private String pictureDateTime;

    public FrameData getFrameData() {
        return frameData;
    }

    /**
     * Stores the caller's FrameData reference itself, so later changes made through that object
     * show up via getFrameData; the same holds for the fontData, typeData and mViewRect setters.
     */
    public void setFrameData(FrameData frameData) {
        this.frameData = frameData;
    }

    private FrameData frameData;

    /**
     * Returns the boxed Boolean, which is null until setIsPrintText is called; assigning that null
     * to a primitive boolean throws NullPointerException.
     */
    public Boolean getIsPrintText() {
        return isPrintText;
    }

    public void setIsPrintText(Boolean printText) {
        this.isPrintText = printText;
    }

    private Boolean isPrintText;

    public int getPrintType() {
        return printType;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    /**
     * Plain int with no allowed range checked here; it defaults to 0.
     */
    private int printType;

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

    /**
     * Three independent strings; setting one leaves the others untouched, and each stays null
     * until its own setter runs.
     */
    private String bibleVerseType1;
    private String bibleVerseType2;
    private String bibleVerseType3;


    public FontData getFontData() {
        return fontData;
    }

    public void setFontData(FontData fontData) {
        this.fontData = fontData;
    }

    private FontData fontData;

    public int getImageStatus() {
        return imageStatus;
    }

    public void setImageStatus(int imageStatus) {
        this.imageStatus = imageStatus;
    }

    private int imageStatus;

    public int getPictureDegree() {
        return pictureDegree;
    }

    public void setPictureDegree(int pictureDegree) {
        this.pictureDegree = pictureDegree;
    }

    /**
     * Stored exactly as given; no normalisation or range check is applied.
     */
    private int pictureDegree;

    public int getImageOrientation() {
        return imageOrientation;
    }

    public void setImageOrientation(int imageOrientation) {
        this.imageOrientation = imageOrientation;
    }

    /**
     * A separate field from orientation below; setting one never changes the other.
     */
    private int imageOrientation;

    public IImageFilter getIImageFilter() {
        return iImageFilter;
    }

    public void setIImageFilter(IImageFilter iImageFilter) {
        this.iImageFilter = iImageFilter;
    }

    /**
     * Marked transient, so serializers that honour the modifier leave the filter out, and a
     * restored copy holds null here until setIImageFilter is called again.
     */
    private transient IImageFilter iImageFilter;
    private int orientation;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * The two float scales and the int reqWidth and reqHeight are stored independently; no setter
     * computes a size from a scale or the reverse.
     */
    private float reqHeightScale;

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

    private float reqWidthScale;
    private int reqHeight;

    public int getReqWidth() {
        return reqWidth;
    }

    public void setReqWidth(int reqWidth) {
        this.reqWidth = reqWidth;
    }

    private int reqWidth;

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

    /**
     * View height and width are stored as ints with no positivity check; both default to 0.
     */
    private int photoEditImageViewHeight;
    private int photoEditImageViewWidth;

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

    private int absoluteLayoutX;
    private int absoluteLayoutY;


    public int getInSampleSize() {
        return inSampleSize;
    }

    public void setInSampleSize(int inSampleSize) {
        this.inSampleSize = inSampleSize;
    }

    /**
     * Stored as given with no lower bound; it is 0 until set.
     */
    private int inSampleSize;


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

    /**
     * The translation components and totalRatio are independent floats; none of the setters
     * combine them.
     */
    private float totalTranslateX, totalTranslateY;
    private float totalRatio;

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


    private float currentBitmapWidth;
    private float currentBitmapHeight;

    public float getMaxRatio() {
        return maxRatio;
    }

    public void setMaxRatio(float maxRatio) {
        this.maxRatio = maxRatio;
    }

    /**
     * Not enforced anywhere in this class: setTotalRatio accepts a value larger than maxRatio.
     */
    private float maxRatio;

    public Rect getMViewRect() {
        return mViewRect;
    }

    public void setMViewRect(Rect mViewRect) {
        this.mViewRect = mViewRect;
    }

    private Rect mViewRect;

    /**
     * Colours here are stored as raw Strings and not parsed, so a malformed value is only noticed
     * by whatever later reads it.
     */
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

    private String backgroudColor;
    private String dateTimeColor;
    private int dateTimeTextSize;

    public float getStaticLayoutWidth() {
        return staticLayoutWidth;
    }

    /**
     * The parameter is named layoutWidth, but it writes staticLayoutWidth.
     */
    public void setStaticLayoutWidth(float layoutWidth) {
        this.staticLayoutWidth = layoutWidth;
    }

    private float staticLayoutWidth;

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

    private float dateTimeX, dateTimeY;
    /**
     * Four edge values with no ordering enforced; for example, left may be set greater than right
     * without any error.
     */
    private float leftCoordinate, topCoordinate, rightCoordinate, bottomCoordinate;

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

    public TypeData getTypeData() {
        return typeData;
    }

    public void setTypeData(TypeData typeData) {
        this.typeData = typeData;
    }

    private TypeData typeData;


    public String getPictureDateTime() {
        return pictureDateTime;
    }

    public void setPictureDateTime(String pictureDateTime) {
        this.pictureDateTime = pictureDateTime;
    }


}
