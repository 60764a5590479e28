/*
 * Builds the pages of a ViewPager, one for each entry in the shared global photo list, and shows
 * each photo inside a CardView placed on an AbsoluteLayout. A page is first looked up in a view
 * map keyed by image path. If it is not there, the code measures the screen, the bars and the
 * bottom menu and works out the largest size that keeps the print's aspect ratio. It writes that
 * size, the position, the orientation, the type and a caption text back onto the list entry, so
 * later builds can reuse them. For mug and coaster products a preview layout is added next to the
 * photo, and bitmaps arrive through a BitmapCache callback that checks the view's tag before
 * drawing.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.TypeData;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.MultiFunction;
import com.melmelin.joyphotos.view.PhotoEditImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PhotoAdapter extends PagerAdapter {

    final String TAG = this.getClass().getSimpleName();

    private Context context;
    /**
     * These view fields are reassigned on every fresh page build, so they always refer to the most
     * recently built page, not the page at a given position.
     */
    private AbsoluteLayout photoEditAbsoluteLayout;
    private CardView photoEditCardView;
    private PhotoEditImageView photoEditImageView;
    private LinearLayout photoEditBottomMenuLinearLayout;
    /**
     * Created with a constructor argument of 3. The same instance serves every page, and the
     * recycle methods below recycle it or shut it down.
     */
    public BitmapCache cache;
    private final int MUG_BITMAP_TYPE_LEFT = 1;
    private final int MUG_BITMAP_TYPE_RIGHT = 2;
    private final int MUG_BITMAP_TYPE_CENTER = 3;
    private String photoSizeType;
    /**
     * Once true, destroyItem stops removing views from mListViews, so pages stay cached after they
     * leave the pager.
     */
    private Boolean isRecycle = false;


    /**
     * Maps an image path to its built page. instantiateItem returns a mapped view instead of
     * rebuilding it, so two list entries with the same path share one entry here.
     */
    public HashMap<String, View> mListViews = new HashMap<String, View>();

    public PhotoAdapter(Context context, String photoSizeType) {
        super();

        this.context = context;
        this.photoSizeType = photoSizeType;
        cache = new BitmapCache(3, context);

    }

    @Override
    public int getCount() {
        // The page count is the size of the shared global list at call time, and every position in
        // this class indexes that same list.
        return AppGlobalVariable.getInstance().getDrr().size();

    }

    @Override
    public Object instantiateItem(View container, int position) {

        View mView ;
        TypeData typeData = null;
        int actionBarHeight = 0;
        int screenWidth = 0;
        int screenHeight = 0;
        int orientation = 0;
        int reqHeight = 0;
        int reqWidth = 0;
        int absoluteLayoutX = 0;
        int absoluteLayoutY = 0;
        int photoEditImageViewHeight = 0;
        int photoEditImageViewWidth = 0;
        int horizontalPadding = 0;
        int verticalPadding = 0;
        int statusBarHeight = 0;
        int bottomMenuHeight = 0;


        // A cached page skips all measuring and layout work but is still stored again and added to
        // the container at the end of the method.
        if(mListViews.containsKey(AppGlobalVariable.getInstance().getDrr().get(position).getImagePath())) {

            mView = mListViews.get(AppGlobalVariable.getInstance().getDrr().get(position).getImagePath());

        } else {

            TypedValue tv = new TypedValue();
            // If the theme does not resolve the action bar size, actionBarHeight stays 0. The same
            // holds for statusBarHeight when the platform dimension is not found.
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }

            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }

            mView = View.inflate(context, R.layout.photo_edit_list_item, null);
            photoEditAbsoluteLayout = (AbsoluteLayout) mView.findViewById(R.id.photoEditAbsoluteLayout);
            photoEditCardView = new CardView(context);
            photoEditCardView.setRadius(0);
            photoEditCardView.setUseCompatPadding(true);
            // The radius was just set to 0, so the cosine term adds nothing. Horizontal padding is
            // therefore the ceiling of the maximum card elevation, and vertical padding is the
            // ceiling of 1.5 times that elevation.
            horizontalPadding = (int) Math.ceil(photoEditCardView.getMaxCardElevation() + (1 - Math.cos(45)) * photoEditCardView.getRadius());
            verticalPadding = (int) Math.ceil(photoEditCardView.getMaxCardElevation() * 1.5 + (1 - Math.cos(45)) * photoEditCardView.getRadius());
            photoEditImageView = new PhotoEditImageView(context);
            photoEditImageView.setPosition(position);
            // The tag holds the image path so the load callback can reject a bitmap meant for
            // another path.
            photoEditImageView.setTag(AppGlobalVariable.getInstance().getDrr().get(position).getImagePath());
            screenHeight= AppGlobalVariable.getInstance().getScreenHeight();
            screenWidth= AppGlobalVariable.getInstance().getScreenWidth();

            // A page built for the print (OrderInformation) has no bottom menu to leave room for.
            Fragment bottomMenu = ((FragmentActivity)context).getSupportFragmentManager().findFragmentByTag("PhotoEditBottomMenuTag");
            int height = 0;
            if (bottomMenu != null) {
                photoEditBottomMenuLinearLayout = (LinearLayout) bottomMenu.getView().findViewById(R.id.photoEditBottomMenuLinearLayout);

                // The bottom menu may not be laid out yet, so it is measured unconstrained to get its
                // natural height.
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                photoEditBottomMenuLinearLayout.measure(w, h);
                height = photoEditBottomMenuLinearLayout.getMeasuredHeight();
            }
            bottomMenuHeight=height;

            // Only statuses 0 and 3 compute a new layout. Statuses 1 and 2 reuse the sizes already
            // saved on the entry. Any other status leaves every size and position at 0.
            if(AppGlobalVariable.getInstance().getDrr().get(position).getImageStatus()==0||AppGlobalVariable.getInstance().getDrr().get(position).getImageStatus()==3){

                final float scaledDensity=AppGlobalVariable.getInstance().getScaledDensity();
                final float densityDpi=AppGlobalVariable.getInstance().getDensityDpi();
                final float picHeight = AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getHeight();
                final float picWidth = AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getWidth();

                int viewHeight = 0,viewWidth = 0,maxWidth = 0,maxHeight = 0,maxHeight2 = 0;
                int dp=15;
                float viewWidth2=0;
                float viewHeight2=0;
                float viewWidth3=0;
                float viewHeight3=0;
                float heightScale=0;
                float widthScale=0;
                // The available width is the screen width minus a 15-unit margin scaled by
                // scaledDensity and minus the card padding on both sides. maxHeight2 also removes
                // the margin, the vertical padding and the bottom menu height from the height
                // below the bars.
                maxWidth = (int)(screenWidth-scaledDensity*dp-2*horizontalPadding);
                maxHeight = screenHeight-actionBarHeight-statusBarHeight;
                maxHeight2 = (int)(maxHeight-scaledDensity*dp-2*verticalPadding-height);

                // A null TypeData means the entry has not been set up yet: orientation, type and
                // caption text are chosen here and stored. Otherwise the stored type's orientation
                // is reused.
                if(AppGlobalVariable.getInstance().getDrr().get(position).getTypeData()==null) {

                    int imageHeight = AppGlobalVariable.getInstance().getDrr().get(position).getImageHeight();
                    int imageWidth = AppGlobalVariable.getInstance().getDrr().get(position).getImageWidth();
                    // Any EXIF orientation other than 90, 180 or 270 gives 0 here, so it falls
                    // into the unrotated case.
                    int pictureDegree = readPictureDegree(AppGlobalVariable.getInstance().getDrr().get(position).getImagePath());
                    AppGlobalVariable.getInstance().getDrr().get(position).setPictureDegree(pictureDegree);
                    int orienataion=0;

                    // A landscape or square stored image rotated by 90 or 270 becomes portrait, so
                    // it gets orientation 1. Unrotated or 180-degree images stay landscape, which
                    // is orientation 2. The portrait branch mirrors this.
                    if(imageWidth>=imageHeight) {

                        if(pictureDegree==0) {
                            orienataion=2;
                        } else if(pictureDegree==90) {
                            orienataion=1;
                        } else if(pictureDegree==180) {
                            orienataion=2;
                        } else if(pictureDegree==270) {
                            orienataion=1;
                        }

                    } else {

                        if(pictureDegree==0) {
                            orienataion=1;
                        } else if(pictureDegree==90) {
                            orienataion=2;
                        } else if(pictureDegree==180) {
                            orienataion=1;
                        } else if(pictureDegree==270) {
                            orienataion=2;
                        }

                    }

                    AppGlobalVariable.getInstance().getDrr().get(position).setImageOrientation(orienataion);

                    List photoTypeList = new ArrayList<TypeData>();
                    // Collects every default type for this photo size and frame, whatever its
                    // orientation.
                    for (int i = 0; i < AppGlobalVariable.getInstance().getListTypeData().size(); i++) {

                        TypeData td = AppGlobalVariable.getInstance().getListTypeData().get(i);
                        if (td.getPhotoSizeId() == AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getId() &&
                                td.getFrameId() == AppGlobalVariable.getInstance().getDrr().get(position).getFrameData().getId() &&
                                td.getIsDefault() == 1) {
                            photoTypeList.add(td);
                        }
                    }

                    // Picks the first collected type whose orientation matches the one just
                    // computed.
                    for (int j = 0; j < photoTypeList.size(); j++) {

                        TypeData td = (TypeData) photoTypeList.get(j);
                        if (td.getPhotoSizeId() == AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getId() &&
                                td.getFrameId() == AppGlobalVariable.getInstance().getDrr().get(position).getFrameData().getId() &&
                                td.getOrientation() == orienataion &&
                                td.getIsDefault() == 1) {
                            typeData = td;
                            break;
                        }
                    }

                    // When no default type has the computed orientation, the first default type
                    // for the size and frame is used, and its orientation then drives the sizing
                    // below.
                    if(typeData==null) typeData = (TypeData) photoTypeList.get(0);
                    AppGlobalVariable.getInstance().getDrr().get(position).setTypeData(typeData);
                    orientation = typeData.getOrientation();
                    int printType = AppGlobalVariable.getInstance().getDrr().get(position).getPrintType();
                    String bibleVerseTmp ="";
                    // Print types 1 and 2 store the EXIF date text, and type 3 stores a verse in
                    // that same field. For any other print type the field is left as it is.
                    if (printType ==1||printType ==2) {
                        bibleVerseTmp = readPictureDateTime(AppGlobalVariable.getInstance().getDrr().get(position).getImagePath());
                        AppGlobalVariable.getInstance().getDrr().get(position).setPictureDateTime(bibleVerseTmp);
                    } else if(printType ==3) {

                        // When the stored type3 value equals the first entry of
                        // bible_verse_type2_array_1, a random verse is drawn from the resource
                        // tables. Otherwise the stored type3 string itself becomes the text.
                        if(AppGlobalVariable.getInstance().getDrr().get(position).getBibleVerseType3().equals(context.getResources().getStringArray(R.array.bible_verse_type2_array_1)[0])) {

                            String[] s1 = context.getResources().getStringArray(R.array.bible_verse_type1_array);

                            String[] s2_1 = context.getResources().getStringArray(R.array.bible_verse_type2_array_1);
                            String[] s2_2 = context.getResources().getStringArray(R.array.bible_verse_type2_array_2);
                            String[] s2_3 = context.getResources().getStringArray(R.array.bible_verse_type2_array_3);
                            String[] s2_4 = context.getResources().getStringArray(R.array.bible_verse_type2_array_4);
                            String[] s2_5 = context.getResources().getStringArray(R.array.bible_verse_type2_array_5);
                            // The five rows of s2 line up with the five groups in s4. Inside group
                            // k, row 0 is the merged list and rows 1 onward are its sub-arrays, so
                            // an index found in s2[k] selects the matching row of s4[k].
                            String[][] s2 = {s2_1, s2_2, s2_3, s2_4 ,s2_5};

                            String[] s4_1 = context.getResources().getStringArray(R.array.bible_verse_type3_array_1);
                            String[] s4_2 = context.getResources().getStringArray(R.array.bible_verse_type3_array_2);
                            String[] s4_3 = context.getResources().getStringArray(R.array.bible_verse_type3_array_3);
                            String[] s4_4 = context.getResources().getStringArray(R.array.bible_verse_type3_array_4);
                            String[] s4_5 = context.getResources().getStringArray(R.array.bible_verse_type3_array_5);
                            String[] s4_6 = context.getResources().getStringArray(R.array.bible_verse_type3_array_6);
                            String[] s4_7 = context.getResources().getStringArray(R.array.bible_verse_type3_array_7);
                            String[] s4_8 = context.getResources().getStringArray(R.array.bible_verse_type3_array_8);
                            String[] s4_9 = context.getResources().getStringArray(R.array.bible_verse_type3_array_9);
                            String[] s4_10 = context.getResources().getStringArray(R.array.bible_verse_type3_array_10);
                            String[] s4_11 = context.getResources().getStringArray(R.array.bible_verse_type3_array_11);
                            String[] s4_12 = context.getResources().getStringArray(R.array.bible_verse_type3_array_12);
                            String[] s4_13 = context.getResources().getStringArray(R.array.bible_verse_type3_array_13);
                            String[] s4_14 = context.getResources().getStringArray(R.array.bible_verse_type3_array_14);
                            String[] s4_15 = context.getResources().getStringArray(R.array.bible_verse_type3_array_15);
                            String[] s4_16 = context.getResources().getStringArray(R.array.bible_verse_type3_array_16);
                            String[] s4_17 = context.getResources().getStringArray(R.array.bible_verse_type3_array_17);
                            String[] s4_18 = context.getResources().getStringArray(R.array.bible_verse_type3_array_18);
                            String[] s4_19 = context.getResources().getStringArray(R.array.bible_verse_type3_array_19);
                            String[] s4_20 = context.getResources().getStringArray(R.array.bible_verse_type3_array_20);
                            String[] s4_21 = context.getResources().getStringArray(R.array.bible_verse_type3_array_21);
                            String[] s4_22 = context.getResources().getStringArray(R.array.bible_verse_type3_array_22);
                            String[] s4_23 = context.getResources().getStringArray(R.array.bible_verse_type3_array_23);

                            //每類第一項為該類全部經文合併
                            String[][] s4_type1 = {
                                    MultiFunction.join(s4_1, s4_2, s4_3, s4_4, s4_5, s4_6, s4_7, s4_8, s4_9, s4_10, s4_11, s4_12, s4_13, s4_14, s4_15, s4_16, s4_17, s4_18, s4_19, s4_20, s4_21, s4_22, s4_23)
                            };
                            String[][] s4_type2 = {
                                    MultiFunction.join(s4_1, s4_2, s4_3, s4_4, s4_5, s4_6),
                                    s4_1, s4_2, s4_3, s4_4, s4_5, s4_6
                            };
                            String[][] s4_type3 = {
                                    MultiFunction.join(s4_7, s4_8, s4_9, s4_10, s4_11),
                                    s4_7, s4_8, s4_9, s4_10, s4_11
                            };
                            String[][] s4_type4 = {
                                    MultiFunction.join(s4_12, s4_13, s4_14, s4_15, s4_16, s4_17, s4_18, s4_19),
                                    s4_12, s4_13, s4_14, s4_15, s4_16, s4_17, s4_18, s4_19
                            };
                            String[][] s4_type5 = {
                                    MultiFunction.join(s4_20, s4_21, s4_22, s4_23),
                                    s4_20, s4_21, s4_22, s4_23
                            };
                            String[][][] s4 = {s4_type1, s4_type2, s4_type3, s4_type4, s4_type5};

                            List<String> sList = Arrays.asList(s1);
                            // indexOf gives the position of type1 in s1, which chooses the group.
                            // The position of type2 inside that group's s2 row then chooses the
                            // verse array.
                            int mPosition1 = sList.indexOf(AppGlobalVariable.getInstance().getDrr().get(position).getBibleVerseType1());

                            List<String> sList2 = Arrays.asList(s2[mPosition1]);
                            int mPosition2 = sList2.indexOf(AppGlobalVariable.getInstance().getDrr().get(position).getBibleVerseType2());


                            // Math.random() is below 1, so the index runs from 0 up to length-1. A
                            // one-element array always gives index 0.
                            int mPosition3 = (int) (Math.random() * s4[mPosition1][mPosition2].length);
                            String[] mArray = s4[mPosition1][mPosition2];
                            bibleVerseTmp = mArray[mPosition3];

                        } else {

                            bibleVerseTmp = AppGlobalVariable.getInstance().getDrr().get(position).getBibleVerseType3();

                        }

                        AppGlobalVariable.getInstance().getDrr().get(position).setPictureDateTime(bibleVerseTmp);

                    }

                    
                } else {

                    orientation = AppGlobalVariable.getInstance().getDrr().get(position).getTypeData().getOrientation();

                }

                switch (orientation) {

                    // Orientation 1 steps the width by picHeight and the height by picWidth, which
                    // sizes the print rotated. Orientation 2 uses the print's own width and
                    // height. Any other value leaves the size at 0.
                    case 1: {

                        // Adds one print-sized step at a time until either limit is reached. Both
                        // sums grow in proportion, so the aspect ratio is kept, and the loop only
                        // advances when the print dimensions are positive.
                        while(maxWidth>viewWidth2&&maxHeight2>viewHeight2) {
                            viewWidth2+=picHeight;
                            viewHeight2+=picWidth;
                        }

                        // The loop stops one step past a limit, so one step is taken off to get
                        // the last size under both limits. The result is divided by densityDpi,
                        // and capping it at picHeight keeps the scale at or below 1.
                        viewWidth3= (viewWidth2-picHeight)/densityDpi;

                        if(viewWidth3>picHeight) {
                            viewWidth3=picHeight;
                        }

                        heightScale=viewWidth3/picHeight;
                        viewHeight3=heightScale*picWidth;
                        widthScale=viewHeight3/picWidth;

                        viewHeight=(int)(viewHeight3*densityDpi);
                        viewWidth=(int)(viewWidth3*densityDpi);

                        break;
                    }

                    case 2: {

                        // Worked example: picWidth 6, picHeight 4, maxWidth 1000, maxHeight2 1500.
                        // The width reaches its limit first, after 167 steps, giving sums of 1002
                        // and 668.
                        while(maxWidth>viewWidth2&&maxHeight2>viewHeight2) {
                            viewWidth2+=picWidth;
                            viewHeight2+=picHeight;
                        }

                        // Continuing the example with densityDpi 480: (1002 - 6) / 480 = 2.075.
                        // This is under the cap of 6, so widthScale is 2.075 / 6 ≈ 0.346 and
                        // viewHeight3 ≈ 1.383. That gives a view of 996 by 664 pixels.
                        viewWidth3= (viewWidth2-picWidth)/densityDpi;

                        if(viewWidth3>picWidth) {
                            viewWidth3=picWidth;
                        }

                        widthScale=viewWidth3/picWidth;
                        viewHeight3=widthScale*picHeight;
                        heightScale=viewHeight3/picHeight;

                        viewHeight=(int)(viewHeight3*densityDpi);
                        viewWidth=(int)(viewWidth3*densityDpi);

                        break;
                    }

                }//switch

                // The view is centred horizontally on the screen. Vertically it is centred in the
                // height below the bars minus the bottom menu. For example, maxHeight 1800, menu
                // 200 and view 664 give a Y of (1800 - 200 - 664) / 2 = 468.
                absoluteLayoutX = (screenWidth - viewWidth) / 2;
                absoluteLayoutY = (maxHeight - height - viewHeight)/  2;

                // These values are written back so that a later build with status 1 or 2, or
                // another screen reading the list, can reuse them without measuring again.
                AppGlobalVariable.getInstance().getDrr().get(position).setOrientation(orientation);
                AppGlobalVariable.getInstance().getDrr().get(position).setReqHeightScale(heightScale);
                AppGlobalVariable.getInstance().getDrr().get(position).setReqWidthScale(widthScale);
                AppGlobalVariable.getInstance().getDrr().get(position).setReqHeight(viewHeight);
                AppGlobalVariable.getInstance().getDrr().get(position).setReqWidth(viewWidth);
                AppGlobalVariable.getInstance().getDrr().get(position).setPhotoEditImageViewHeight(viewHeight);
                AppGlobalVariable.getInstance().getDrr().get(position).setPhotoEditImageViewWidth(viewWidth);
                AppGlobalVariable.getInstance().getDrr().get(position).setAbsoluteLayoutX(absoluteLayoutX);
                AppGlobalVariable.getInstance().getDrr().get(position).setAbsoluteLayoutY(absoluteLayoutY);

                reqHeight = viewHeight;
                reqWidth = viewWidth;
                photoEditImageViewHeight = viewHeight;
                photoEditImageViewWidth = viewWidth;

            } else if(AppGlobalVariable.getInstance().getDrr().get(position).getImageStatus()==1||AppGlobalVariable.getInstance().getDrr().get(position).getImageStatus()==2) {

                photoEditImageViewHeight = AppGlobalVariable.getInstance().getDrr().get(position).getPhotoEditImageViewHeight();
                photoEditImageViewWidth = AppGlobalVariable.getInstance().getDrr().get(position).getPhotoEditImageViewWidth();
                reqHeight = AppGlobalVariable.getInstance().getDrr().get(position).getReqHeight();
                reqWidth = AppGlobalVariable.getInstance().getDrr().get(position).getReqWidth();
                absoluteLayoutX = AppGlobalVariable.getInstance().getDrr().get(position).getAbsoluteLayoutX();
                absoluteLayoutY = AppGlobalVariable.getInstance().getDrr().get(position).getAbsoluteLayoutY();

            }

            // The image view gets the fitted size, and the cache is asked for a bitmap at the
            // required height and width. The bitmap is handed to the callback below with its
            // position.
            photoEditImageView.setWidth(photoEditImageViewWidth);
            photoEditImageView.setHeight(photoEditImageViewHeight);
            cache.displayReqBmp(photoEditImageView, AppGlobalVariable.getInstance().getDrr().get(position).getImagePath(), reqHeight, reqWidth, callback, position);
            photoEditCardView.addView(photoEditImageView);

//SHOW BOTTOM DEMO
            if(!isShowDemo(photoSizeType)) {

                // For products without a preview, the card is the image size plus the compat
                // padding on each side, placed at the computed position.
                photoEditAbsoluteLayout.addView(photoEditCardView, new AbsoluteLayout.LayoutParams(photoEditImageViewWidth + horizontalPadding *2, photoEditImageViewHeight + verticalPadding *2, absoluteLayoutX, absoluteLayoutY));

            } else {

                View demoView = null;

                // The preview layout is chosen by the size's short name. A name not listed here
                // leaves demoView null.
                if (AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("mugs")) {
                    demoView = View.inflate(context, R.layout.mugs_viewer_layout, null);
                } else if (AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("mugs_blue")) {
                    demoView = View.inflate(context, R.layout.mugs_blue_viewer_layout, null);
                } else if (AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("mugs_love")
                        || AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("mugs_birth")) {
                    demoView = View.inflate(context, R.layout.mugs_white_viewer_layout, null);
                } else if (AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("coaster_square_corner")) {
                    demoView = View.inflate(context, R.layout.coaster_square_corner_viewer_layout, null);
                } else if (AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("coaster_circle_white")) {
                    demoView = View.inflate(context, R.layout.coaster_circle_white_viewer_layout, null);
                } else if (AppGlobalVariable.getInstance().getDrr().get(position).getPhotoSizeData().getS_name().equals("coaster_circle_black")) {
                    demoView = View.inflate(context, R.layout.coaster_circle_black_viewer_layout, null);
                }

                if (photoSizeType.equals("MUGS")) {

                    // For mugs, the card moves up and the preview moves down from the centred Y,
                    // each by half the image height plus horizontalPadding plus 100. For example,
                    // Y 468 and height 664 put the card at 36 and the preview at 900 when the
                    // padding is 0.
                    photoEditAbsoluteLayout.addView(photoEditCardView, new AbsoluteLayout.LayoutParams(photoEditImageViewWidth + horizontalPadding *2, photoEditImageViewHeight + verticalPadding *2, absoluteLayoutX, (int) (absoluteLayoutY - photoEditImageViewHeight*0.5-horizontalPadding-100)));
                    photoEditAbsoluteLayout.addView(demoView, new AbsoluteLayout.LayoutParams(photoEditImageViewWidth + horizontalPadding *2, AbsoluteLayout.LayoutParams.WRAP_CONTENT, absoluteLayoutX, (int) (absoluteLayoutY + photoEditImageViewHeight*0.5+horizontalPadding+100)));

                } else if(photoSizeType.equals("COASTER")) {

                    int[] xy = new int[2];
                    photoEditImageView.getLocationInWindow(xy);

                    // For coasters, the card and the preview are stacked vertically inside a
                    // scroll view instead of being placed by coordinates.
                    ScrollView photoEditScrollView = new ScrollView(context);
                    LinearLayout linearLayout2 = new LinearLayout(context);
                    linearLayout2.setOrientation(LinearLayout.VERTICAL);
                    linearLayout2.setPadding(30, 30, 30, 30);
                    linearLayout2.addView(photoEditCardView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, photoEditImageViewHeight));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 20, 0, 0);
                    linearLayout2.addView(demoView, layoutParams);
                    linearLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
                    photoEditScrollView.addView(linearLayout2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    // density * 30 converts 30 dp to pixels. That amount is taken off the scroll
                    // view's height along with the status bar, the action bar and the bottom menu.
                    float scaledDensity=context.getResources().getDisplayMetrics().density*30;
                    photoEditAbsoluteLayout.addView(photoEditScrollView, new LinearLayout.LayoutParams(screenWidth, (int) (screenHeight-statusBarHeight-actionBarHeight-bottomMenuHeight-scaledDensity)));

                }

            }

        }

        // Saves the view under its image path every time, whether it was built now or found in the
        // map.
        mListViews.put(AppGlobalVariable.getInstance().getDrr().get(position).getImagePath(), mView);
        ((ViewPager)container).addView(mView);
    	return mView;

    }

    private boolean isShowDemo(String photoSizeType) {
        // Only the "MUGS" and "COASTER" size types add a preview layout, and the comparison is
        // case-sensitive.
        if( photoSizeType.equals("MUGS") || photoSizeType.equals("COASTER") ) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The view is always removed from the pager. Its map entry is kept while isRecycle is
        // true, so a later instantiateItem for the same path returns it without rebuilding.
        View view = (View) object;
        ((ViewPager) container).removeView(view);
        if(!isRecycle) {
            mListViews.remove(AppGlobalVariable.getInstance().getDrr().get(position).getImagePath());
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public HashMap<String, View> getListViews() {
        return mListViews;

    }

    /**
     * The BitmapCache delivers each loaded bitmap here, with the image path expected as the first
     * extra argument.
     */
    BitmapCache.ReqImageCallback callback = new BitmapCache.ReqImageCallback() {

        @Override
        public void imageLoad(PhotoEditImageView imageView, Bitmap bmp, Object... args) {

            // A missing view or bitmap is logged and ignored, leaving the view without an image.
            if(imageView==null || bmp==null) {
                Log.e(TAG, "callback, bmp null");
                return;
            }

            String path =(String) args[0];
            // The path must equal the view's tag, which was set to that page's image path.
            // Otherwise the bitmap is dropped, so it never lands on another page's view.
            if(path==null || !path.equals((String) imageView.getTag())){
                Log.e(TAG, "callback, bmp not match");
                return;
            }

            Log.d(TAG, path+"-HEIGHT-"+bmp.getHeight()+"-WIDTH-"+bmp.getWidth());
            imageView.setImageBitmap(bmp);
        }

    };

    /**
     * Maps the EXIF orientation tag to clockwise degrees. A missing tag, a mirrored orientation or
     * a failed read all give 0.
     */
    private int readPictureDegree(String path) {
        int degree  = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: //orientation = 6
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180: //orientation = 3
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270: //orientation = 8
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns the EXIF date-time after MultiFunction.dateDateFormat reformats it. The result is an
     * empty string when the tag is missing or the file cannot be read.
     */
    private String readPictureDateTime(String path) {

        String dateTime  = "";
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            if(exifInterface.getAttribute(ExifInterface.TAG_DATETIME)!=null) {
                dateTime = MultiFunction.dateDateFormat(exifInterface.getAttribute(ExifInterface.TAG_DATETIME));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dateTime;
    }


    public void setIsRecycle(Boolean b) {
        this.isRecycle=b;
    }

    /**
     * Clears the view map, drops the load callback, recycles the cached bitmaps and shuts down the
     * cache's thread pool. Any Throwable from the cache is only printed.
     */
    public void recycleBitmap() {
        this.mListViews.clear();
        this.callback=null;

        try {
            cache.recycleBitmap();
            cache.shutdownNowFixedThreadPool();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike recycleBitmap, this keeps the callback and the thread pool. It sets isRecycle, so
     * pages removed afterwards stay in the cleared map as they are rebuilt.
     */
    public void recycleAllCache() {
        this.mListViews.clear();

        try {
            cache.recycleBitmap();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        isRecycle=true;
    }


    /**
     * 每次 notifyDataSetChanged 都重建頁面
     * */
    @Override
    public int getItemPosition(Object object) {
        // With POSITION_NONE every page is destroyed and instantiated again. A rebuilt page is
        // reused from mListViews only while its path is still mapped.
        return POSITION_NONE;
    }

}
