/*
 * Places a possibly rotated photo bitmap on a coloured page and lets the user edit it with touch:
 * drag a crop frame, pan or pinch the photo inside that frame, and move or resize a wrapped
 * date-time caption, with optional mask and cover overlays drawn on top. Every edit value is read
 * from and written back to the record at mPosition in the list held by AppGlobalVariable, so a new
 * instance can rebuild the same state in initBitmap. setImageBitmap reads mPosition and the view
 * size, so both must be set before it is called. initEdge and setIsDateTimeMoveMode choose which
 * of the two touch modes onTouchEvent serves. Touch handlers only change fields and invalidate,
 * and onDraw rebuilds the photo matrix from those fields according to currentStatus.
 */
package com.melmelin.joyphotos.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.edmodo.cropper.util.AspectRatioUtil;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.cropwindow.handle.Handle;
import com.edmodo.cropper.util.HandleUtil;
import com.melmelin.joyphotos.library.photoedit.ImageViewUtil;
import com.melmelin.joyphotos.library.photoedit.PaintUtil;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.CornersUtil;
import com.melmelin.joyphotos.util.Typefaces;

/**
 * The crop frame is held twice: in leftCoordinate, topCoordinate, rightCoordinate and
 * bottomCoordinate, which onDraw uses to clip and draw, and in the cropper library's Edge enum
 * constants, which the Handle code moves. onActionMove copies Edge into the fields, and initEdge
 * copies the fields into Edge. Edge constants are static, so every instance reads and writes the
 * same values, and initEdge must run on the instance being edited before its handles are touched.
 */
public class PhotoEditImageView extends View {
    // Private Constants ///////////////////////////////////////////////////////
    public static final int STATUS_INIT = 1; // init status
    /**
     * currentStatus values. onDraw calls zoom for ZOOM_OUT and ZOOM_IN and move for MOVE, and for
     * DEFAULT or any other value, including STATUS_INIT, it draws the existing matrix unchanged.
     * Spreading two fingers apart sets ZOOM_OUT, which enlarges the photo, and pinching them
     * together sets ZOOM_IN.
     */
    public static final int STATUS_ZOOM_OUT = 2; // zoom out status
    public static final int STATUS_ZOOM_IN = 3; // zoom in status
    public static final int STATUS_MOVE = 4; // move status
    public static final int STATUS_DEFAULT = 5;

    private static final float DEFAULT_CORNER_THICKNESS_DP = PaintUtil.getCornerThickness();
    private static final float DEFAULT_LINE_THICKNESS_DP = PaintUtil.getLineThickness();

    // Offset of the corner lines from the crop rectangle.
    private static final float DEFAULT_CORNER_OFFSET_DP =
         (DEFAULT_CORNER_THICKNESS_DP / 2) - (DEFAULT_LINE_THICKNESS_DP / 2);

    // The length of the corner line away from the corner.
    private static final float DEFAULT_CORNER_EXTENSION_DP =
         (DEFAULT_CORNER_THICKNESS_DP / 2) + DEFAULT_CORNER_OFFSET_DP;

    // The length of the initial corner line away from the corner.
    private static final float DEFAULT_CORNER_LENGTH_DP = 20;

    // Minimum crop window size (in pixels) for the guidelines to be shown.
    private static final float DEFAULT_SHOW_GUIDELINES_LIMIT = 100;

    // Guideline display modes.
    private static final int GUIDELINES_OFF = 0;
    /**
     * init sets mGuidelines to GUIDELINES_ON_TOUCH, so the rule-of-thirds lines appear only while
     * mPressedHandle is non-null, that is, between a press on a handle and its release.
     */
    private static final int GUIDELINES_ON_TOUCH = 1;
    private static final int GUIDELINES_ON = 2;

    // The snap radius (in dp) of the crop window edges.
    private static final int SNAP_RADIUS_DP = 6;
    // The Paint used to draw the rectangle around the crop area.
    private Paint mBorderPaint;

    // The Paint used to draw the guidelines within the crop area.
    private Paint mGuidelinePaint;

    // The Paint used to draw background
    private Paint mBackgroundPaint;

    /**
     * The caption StaticLayout measures its line breaks with this paint, so each place that
     * changes the paint's size or typeface (initBitmap and updateDateTime) builds a new layout
     * straight afterwards.
     */
    private TextPaint mDateTimePaint;

    /**
     * Frames the caption's hit box, drawn only while date-time move mode is on.
     */
    private Paint mDateTimeBorderPaint;

    /**
     * Shared by every drawCover call. Each call sets and then clears the DST_OUT xfermode and
     * leaves the alpha at 50, and the next call's setColor(Color.BLACK) brings the paint back to
     * full opacity before the fill.
     */
    private Paint mCoverPaint;

    // Fields //////////////////////////////////////////////////////////////////
    private Rect mViewRect;

    /**
     * Six dp converted to pixels in init. It is passed to Handle.updateCropWindow on each crop
     * drag.
     */
    private float mSnapRadius;

    /**
     * Touch tolerance in pixels from HandleUtil. It is used both to pick a crop handle and to
     * decide whether a caption press lands on the box's left or right edge.
     */
    private float mHandleRadius;

    private float mCornerOffset;
    private float mCornerLength;
    private float mCornerExtension;

    // Touch Handling
    private Handle mPressedHandle;

    // Holds the x and y offset between the exact touch location and the exact
    // handle location that is activated. There may be an offset because we
    // allow for some leeway (specified by mHandleRadius) in activating a
    // handle. However, we want to maintain these offset values while the handle
    // is being dragged so that the handle doesn't jump.
    private Pair<Float, Float> mTouchOffset;

    // Guideline display mode
    private int mGuidelines;

    // Aspect Ratio Stuff
    private boolean mFixAspectRatio;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    /**
     * Worked out once at field initialisation, which gives 1.0 for the 1:1 defaults.
     * initCropWindow overwrites it when a fixed-ratio frame hits its 40 px floor.
     */
    private float mTargetAspectRatio = (float) mAspectRatioX / mAspectRatioY;

    /**
     * Set true by initCropWindow and by the restore branch of initBitmap.
     */
    private boolean initializedCropWindow;

    /**
     * Kept so that Typefaces.get can load the caption font whenever the paint is rebuilt.
     */
    private Context mContext;

    /**
     * View size in pixels, taken from onLayout when the layout changes or from setWidth and
     * setHeight. Fitting, padding, caption and mask maths all use these fields. Only
     * initCropWindow's fixed-ratio branch calls getWidth and getHeight instead.
     */
    private int width, height;

    /**
     * Maps the source bitmap into view coordinates. It is built as: rotate about the bitmap
     * centre, move the rotated bounds back to the origin for 90 or 270 degrees, scale by
     * totalRatio, then translate by totalTranslateX/Y. Each post call is applied after the
     * previous ones in view space, so changing the order would scale the translation or rotate
     * about the wrong point.
     */
    private Matrix matrix = new Matrix();
    /**
     * Rebuilt from scratch on every onDraw from maskBitmapDegree and the view size.
     */
    private Matrix maskMatrix = new Matrix();
    private Bitmap sourceBitmap; // 編輯圖片
    private Bitmap maskBitmap;
    /**
     * Size of the photo as it is shown after rotation. The values are swapped for 90 and 270
     * degrees, so the fitting maths works on the shape that is displayed and not on the stored
     * one.
     */
    private int sourceBitmapWidth, sourceBitmapHeight;
    private int sourceBitmapDegree;
    /**
     * Image size from the record, swapped the same way as sourceBitmapWidth/Height. It feeds the
     * maxRatio calculations.
     */
    private int imageWidth, imageHeight;
    /**
     * Starting scale chosen by initBitmap, or the stored totalRatio when an earlier edit is
     * restored.
     */
    private float initRatio;
    /**
     * scaledRatio is the factor of the latest zoom step, relative to the previous totalRatio.
     * totalRatio is the absolute scale from rotated source pixels to view pixels, and it is
     * clamped to the range minRatio..maxRatio.
     */
    private float scaledRatio, totalRatio; // 图片缩放比例
    /**
     * Top-left corner of the displayed photo in view coordinates. It is written back to the record
     * after each zoom and move.
     */
    private float totalTranslateX, totalTranslateY;// 图片移动距离
    private float movedDistanceX, movedDistanceY;
    private float centerPointX, centerPointY;// 两指中心点的X、Y坐标
    /**
     * Displayed photo size, equal to sourceBitmapWidth/Height times totalRatio. It is updated only
     * in zoom and initBitmap, and every bounds check compares it with the crop edges.
     */
    private float currentBitmapWidth, currentBitmapHeight;
    private int maskBitmapDegree;
    /**
     * Last crop-corner position seen during a corner drag; -1 in both means not yet seeded.
     * ACTION_UP and ACTION_CANCEL reset it for corner handles.
     */
    private float lastCoordinateXMove = -1;
    private float lastCoordinateYMove = -1;
    /**
     * Last finger position for panning the photo and for caption drags; -1 in both means the next
     * move seeds it, so the first move step is zero.
     */
    private float lastXMove = -1, lastYMove = -1;
    private int currentStatus; // 記錄當前圖片操作狀態
    /**
     * Finger spacing at the previous applied zoom step. It is set when the second pointer goes
     * down and updated only when a step is applied, so each scaledRatio is relative to the
     * previous step.
     */
    private double lastFingerDis; // 两指的距离
    /**
     * maxRatio comes from setImageBitmap, may be raised in initBitmap, and is restored from the
     * record. minRatio is computed only when a second finger goes down on the CENTER handle and
     * stays 0 until then.
     */
    private float maxRatio, minRatio;

    /**
     * True while the crop frame is being edited. It picks the touch branch in onTouchEvent and
     * decides whether onDraw draws the frame, guides and corner icons.
     */
    private Boolean isInitEdge = false;

    /**
     * Corner icons from CornersUtil. drawCorners centres noChangeIcon on the top-left corner,
     * moveIcon on the bottom-right corner and scaleIcon on the other two, which matches what
     * dragging each of those corners does.
     */
    private Bitmap moveIcon;
    private Bitmap noChangeIcon;
    private Bitmap scaleIcon;

    public final String TAG = getClass().getSimpleName();

    /**
     * Crop frame in view pixels. onDraw clips the photo to it, and it is restored from the record
     * or set by initCropWindow.
     */
    private float leftCoordinate;// 矩形左侧x坐标
    private float topCoordinate;// 矩形顶部y坐标
    private float rightCoordinate;// 矩形右侧x坐标
    private float bottomCoordinate;// 矩形底部y坐标

    /**
     * Wrapped caption text. It stays null until initBitmap or updateDateTime builds it, and onDraw
     * skips the caption while it is null.
     */
    private StaticLayout staticLayout;
    /**
     * Which part of the caption box the current press hit. At most one is set on ACTION_DOWN, and
     * all three are cleared on ACTION_UP or ACTION_CANCEL.
     */
    private Boolean isInLeftDateTimeWidthTargetZone = false;
    private Boolean isInRightDateTimeWidthTargetZone = false;
    private Boolean isInDateTimeTargetZone = false;
    private Boolean isDateTimeMoveMode = false;

    /**
     * Top-left corner of the caption text in view coordinates. onDraw translates the canvas here
     * before drawing the layout.
     */
    private float dateTimeX, dateTimeY;// 日期時間文字的位置
    /**
     * Wrap width of the caption. Dragging either edge changes it, updateDateTime raises it to at
     * least the text size in pixels, and it is stored in the record after every change.
     */
    private float staticLayoutWidth;

    //以背景左上角为原点
    private float dateTimeLeftCoordinate, dateTimeTopCoordinate, dateTimeRightCoordinate, dateTimeBottomCoordinate;

    /**
     * Index of this photo's record in the shared list. setPosition must be called before any
     * method that reads the record, including setImageBitmap and onDraw.
     */
    private int mPosition;

    /**
     * The coaster cover is drawn only when this flag is true and the record's photo size type
     * equals "COASTER".
     */
    private boolean isShowCoasterMask = false; // 是否顯示杯墊遮罩

    /**
     * Code-built constructor. It sets STATUS_INIT, which onDraw treats like DEFAULT, and creates
     * the paints and icons.
     */
    public PhotoEditImageView(Context context) {
        super(context);

        mContext = context;

        currentStatus = STATUS_INIT;

        // Initialize this View.
        init(mContext);
    }

    /**
     * Constructor used for layout inflation. It sets up the view the same way as the
     * single-argument constructor.
     */
    public PhotoEditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        currentStatus = STATUS_INIT;

        // Initialize this View.
        init(mContext);

    }

    /**
     * Installs the editor bitmap and then derives sizes, maxRatio and the full edit state through
     * initBitmap. The rotation and image sizes come from the record at mPosition.
     */
    public void setImageBitmap(Bitmap bm){
        sourceBitmap = bm;
        sourceBitmapDegree = AppGlobalVariable.getInstance().getDrr().get(mPosition).getPictureDegree();
        // Only 0, 90, 180 and 270 are handled. For any other degree the size fields keep their
        // previous values, which are 0 on a fresh view.
        switch (sourceBitmapDegree){
            case 0:
            case 180:
                sourceBitmapWidth = sourceBitmap.getWidth();
                sourceBitmapHeight = sourceBitmap.getHeight();
                imageWidth = AppGlobalVariable.getInstance().getDrr().get(mPosition).getImageWidth();
                imageHeight = AppGlobalVariable.getInstance().getDrr().get(mPosition).getImageHeight();
                break;
            case 90:
            case 270:
                sourceBitmapWidth = sourceBitmap.getHeight();
                sourceBitmapHeight = sourceBitmap.getWidth();
                imageWidth = AppGlobalVariable.getInstance().getDrr().get(mPosition).getImageHeight();
                imageHeight = AppGlobalVariable.getInstance().getDrr().get(mPosition).getImageWidth();
                break;
        }
        // b and a compare the requested size with the view size for each axis. For example,
        // imageWidth 3000 with reqWidthScale 1 gives 3000 / 300 = 10, and width 1000 at density
        // 400 gives 2.5, so b = 4.
        float density = AppGlobalVariable.getInstance().getDensityDpi();
        float b = (imageWidth * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale()) / 300 / (width / density);
        float a = (imageHeight * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqHeightScale()) / 300 / (height / density);

        // The larger of b and a sets the zoom ceiling on the other axis. With b = 4 and a = 3,
        // maxRatio = height * 3 / sourceBitmapHeight. Zero width or height makes b or a infinite.
        if (b > a) {
            maxRatio = height * a / sourceBitmapHeight;
        } else {
            maxRatio = width * b / sourceBitmapWidth;
        }

        // initBitmap may change maxRatio again and sets up the matrix, the caption and the crop
        // frame. invalidate then schedules onDraw to show the result.
        initBitmap();
        invalidate();
    }

    /**
     * Only stores the bitmap and its rotation. The mask appears on the next onDraw, and this
     * method does not trigger one.
     */
    public void setMaskBitmap(Bitmap bm, int degree){
        maskBitmap = bm;
        maskBitmapDegree = degree;
    }

    public Bitmap getMaskBitmap(){
        return maskBitmap;
    }

    /**
     * Takes effect on the next draw, and only for records whose photo size type is "COASTER".
     */
    public void setShowCoasterMask(boolean b) {
        this.isShowCoasterMask = b;
    }

    /**
     * Size is refreshed only when the layout changed. Values given earlier through setWidth and
     * setHeight are replaced then.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed){

            // 获取到View的宽和高
            width = getWidth();
            height = getHeight();
        }

    }


    /**
     * A disabled view ignores touches. In crop-edit mode, presses go to the handle logic.
     * Otherwise, when date-time move mode is on, presses go to the caption logic. With neither
     * mode on, the method returns false so the touch passes through.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If this View is not enabled, don't allow for touch interactions.
        if (!isEnabled()) {
            return false;
        }
        if (isInitEdge) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Picks the pressed handle first, so the branches below see this touch's
                    // handle. The seeding below runs only if the anchor is still -1, which keeps a
                    // value left from an earlier drag.
                    onActionDown(event.getX(), event.getY());

                    // 四邊中點的處理
                    if(mPressedHandle == Handle.TOP_RIGHT || mPressedHandle == Handle.TOP || mPressedHandle == Handle.RIGHT){
                        // TOP_RIGHT, TOP and RIGHT all use the frame's top-right corner as the
                        // anchor whose movement is tracked.
                        float x1 = Edge.RIGHT.getCoordinate();
                        float y1 = Edge.TOP.getCoordinate();

                        // init xy
                        if (lastCoordinateXMove == -1 && lastCoordinateYMove == -1) {
                            lastCoordinateXMove = x1;
                            lastCoordinateYMove = y1;
                        }

                    }

                    // BOTTOM_LEFT, LEFT and BOTTOM use the bottom-left corner as their anchor.
                    if(mPressedHandle == Handle.BOTTOM_LEFT || mPressedHandle == Handle.LEFT || mPressedHandle == Handle.BOTTOM){
                        float x2 = Edge.LEFT.getCoordinate();
                        float y2 = Edge.BOTTOM.getCoordinate();

                        // init xy
                        if (lastCoordinateXMove == -1 && lastCoordinateYMove == -1) {
                            lastCoordinateXMove = x2;
                            lastCoordinateYMove = y2;
                        }
                    }

                    // BOTTOM_RIGHT anchors on the bottom-right corner, and the photo later follows
                    // it one to one.
                    if(mPressedHandle == Handle.BOTTOM_RIGHT){
                        float x = Edge.RIGHT.getCoordinate();
                        float y = Edge.BOTTOM.getCoordinate();

                        // init xy
                        if (lastCoordinateXMove == -1 && lastCoordinateYMove == -1) {
                            lastCoordinateXMove = x;
                            lastCoordinateYMove = y;
                        }
                    }

                    // The down event is consumed even when no handle was hit, so this view keeps
                    // receiving the gesture.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The frame is moved first, so Edge already holds the new frame when the photo
                    // is checked against it below.
                    onActionMove(event.getX(), event.getY());

                    // With the CENTER handle, one finger pans the photo and two fingers pinch it.
                    // Other pointer counts do nothing here.
                    if(mPressedHandle == Handle.CENTER){
                        if(event.getPointerCount() == 1){ //单指移动
                            float x = event.getX();
                            float y = event.getY();

                            // init xy
                            if (lastXMove == -1 && lastYMove == -1) {
                                lastXMove = x;
                                lastYMove = y;
                            }

                            // Panning always sets MOVE, so onDraw rebuilds the matrix from the
                            // updated translation.
                            currentStatus = STATUS_MOVE;

                            // The delta is dropped per axis if the move would bring the photo's
                            // left or top inside the frame, or its right or bottom short of it.
                            // For example, with Edge.LEFT 100, totalTranslateX 90 and a drag of
                            // +20, 110 > 100, so the x step becomes 0 while the y step may still
                            // apply.
                            movedDistanceX = x - lastXMove;
                            movedDistanceY = y - lastYMove;

                            // 限制图片在裁切框范围内移动
                            if (totalTranslateX + movedDistanceX > Edge.LEFT.getCoordinate()) {
                                movedDistanceX = 0;
                            } else if (Edge.RIGHT.getCoordinate() - (totalTranslateX + movedDistanceX) > currentBitmapWidth) {
                                movedDistanceX = 0;
                            }
                            if (totalTranslateY + movedDistanceY > Edge.TOP.getCoordinate()) {
                                movedDistanceY = 0;
                            } else if (Edge.BOTTOM.getCoordinate() - (totalTranslateY + movedDistanceY) > currentBitmapHeight) {
                                movedDistanceY = 0;
                            }
                            // move() in onDraw reads these totals and stores them in the record.
                            totalTranslateX += movedDistanceX;
                            totalTranslateY += movedDistanceY;

                            invalidate();

                            // The anchor is updated after every step, so each delta is measured
                            // from the previous event and not from the first touch.
                            lastXMove = x;
                            lastYMove = y;
                        }else if(event.getPointerCount() == 2){ //双指缩放
                            // The midpoint is stored so that zoom() can scale about the point
                            // between the fingers.
                            centerPointBetweenFingers(event);
                            double fingerDis = distanceBetweenFingers(event);
                            // A wider spacing than last time means the photo grows (ZOOM_OUT). An
                            // equal or smaller spacing counts as ZOOM_IN.
                            if (fingerDis > lastFingerDis) {
                                currentStatus = STATUS_ZOOM_OUT;
                            } else {
                                currentStatus = STATUS_ZOOM_IN;
                            }
                            // 進行縮放倍數檢查，限制在最小與最大比例之間
                            if ((currentStatus == STATUS_ZOOM_OUT && totalRatio < maxRatio)
                                    || (currentStatus == STATUS_ZOOM_IN && totalRatio > minRatio)) {
                                // A step is applied only if the photo can still move in that
                                // direction. For example, fingers going from 200 px to 300 px
                                // apart give scaledRatio 1.5, taking totalRatio from 0.8 to 1.2
                                // before the clamp.
                                scaledRatio = (float) (fingerDis / lastFingerDis);
                                totalRatio = totalRatio * scaledRatio;
                                // Clamped to minRatio..maxRatio. With maxRatio 1.0, the 1.2 above
                                // becomes 1.0. minRatio was set when the second finger went down.
                                if (totalRatio > maxRatio) {
                                    totalRatio = maxRatio;
                                } else if (totalRatio < minRatio) {
                                    totalRatio = minRatio;
                                }
                                // Stored right away, so a restored edit keeps the zoom even if the
                                // gesture ends early.
                                AppGlobalVariable.getInstance().getDrr().get(mPosition).setTotalRatio(totalRatio);
                                invalidate();
                                // The baseline moves only when a step was applied. At a limit it
                                // keeps the older spacing, and the next step is measured from
                                // there.
                                lastFingerDis = fingerDis;
                            } else {
                                // At a limit, DEFAULT makes onDraw redraw the existing matrix
                                // without rescaling.
                                currentStatus = STATUS_DEFAULT;
                                invalidate();
                            }
                        }
                    }

                    // 四邊中點的處理
                    if(mPressedHandle == Handle.TOP_RIGHT || mPressedHandle == Handle.TOP || mPressedHandle == Handle.RIGHT){
                        // The current top-right corner, read after onActionMove has updated Edge.
                        float x1 = Edge.RIGHT.getCoordinate();
                        float y1 = Edge.TOP.getCoordinate();

                        // Seeds the anchor if ACTION_DOWN did not, so the first delta is zero.
                        if (lastCoordinateXMove == -1 && lastCoordinateYMove == -1) {
                            lastCoordinateXMove = x1;
                            lastCoordinateYMove = y1;
                        }

                        // 右上角變動
                        if((totalTranslateX+currentBitmapWidth < Edge.RIGHT.getCoordinate()) || (totalTranslateY > Edge.TOP.getCoordinate())){
                            // Runs when the photo no longer covers the frame's right edge or top
                            // edge after the drag.
                            currentStatus = STATUS_ZOOM_OUT;

                            // 進行縮放倍數檢查，不超過最大比例
                            if (currentStatus == STATUS_ZOOM_OUT && totalRatio < maxRatio) {
                                // b is the factor that stretches the photo to the right edge, and
                                // a is the factor that stretches it to the top edge. For example,
                                // right edge 900, totalTranslateX 0 and width 800 give b = 1.125,
                                // and translateY 100, top 50 and height 600 give a = 650 / 600 ≈
                                // 1.083. The larger factor, 1.125, is used so that both edges are
                                // covered.
                                float b = (Edge.RIGHT.getCoordinate() - totalTranslateX) / currentBitmapWidth;
                                float a = (totalTranslateY - Edge.TOP.getCoordinate() + currentBitmapHeight) / currentBitmapHeight;
                                if (b > a) {
                                    scaledRatio = b;
                                } else {
                                    scaledRatio = a;
                                }
                                // zoom() in onDraw then uses this scaledRatio and the stored
                                // finger midpoint to place the scaled photo, clamping it against
                                // the frame.
                                totalRatio = totalRatio * scaledRatio;
                                if (totalRatio > maxRatio) {
                                    totalRatio = maxRatio;
                                } else if (totalRatio < minRatio) {
                                    totalRatio = minRatio;
                                }
                                AppGlobalVariable.getInstance().getDrr().get(mPosition).setTotalRatio(totalRatio);
                                invalidate();
                            }else{
                                // At maxRatio the photo cannot grow, so it moves with the corner
                                // instead. A step is dropped on an axis where it would uncover the
                                // left or bottom edge.
                                currentStatus = STATUS_MOVE;

                                // The deltas are the corner's movement since the previous event,
                                // not the finger's movement.
                                movedDistanceX = x1 - lastCoordinateXMove;
                                movedDistanceY = y1 - lastCoordinateYMove;
                                if (totalTranslateX + movedDistanceX > Edge.LEFT.getCoordinate()) {
                                    movedDistanceX = 0;
                                }
                                if (Edge.BOTTOM.getCoordinate() - (totalTranslateY + movedDistanceY) > currentBitmapHeight) {
                                    movedDistanceY = 0;
                                }
                                totalTranslateX += movedDistanceX;
                                totalTranslateY += movedDistanceY;
                                invalidate();
                            }
                        }else{
                            // The photo still covers the frame, so it is only redrawn as it is.
                            currentStatus = STATUS_DEFAULT;

                            invalidate();
                        }
                        // The anchor is updated whichever branch ran.
                        lastCoordinateXMove = x1;
                        lastCoordinateYMove = y1;
                    }

                    if(mPressedHandle == Handle.BOTTOM_LEFT || mPressedHandle == Handle.LEFT || mPressedHandle == Handle.BOTTOM){
                        // The bottom-left group mirrors the top-right one, with the photo's left
                        // side and bottom side checked against the frame.
                        float x2 = Edge.LEFT.getCoordinate();
                        float y2 = Edge.BOTTOM.getCoordinate();

                        if (lastCoordinateXMove == -1 && lastCoordinateYMove == -1) {
                            lastCoordinateXMove = x2;
                            lastCoordinateYMove = y2;
                        }

                        // 左下角變動
                        if(totalTranslateX > Edge.LEFT.getCoordinate() || (totalTranslateY + currentBitmapHeight < Edge.BOTTOM.getCoordinate())){
                            // Runs when the photo's left edge sits inside the frame or its bottom
                            // is above the frame bottom.
                            currentStatus = STATUS_ZOOM_OUT;

                            // 進行縮放倍數檢查，不超過最大比例
                            if (currentStatus == STATUS_ZOOM_OUT && totalRatio < maxRatio) {
                                // a is the factor that reaches the left edge, and b the factor
                                // that reaches the bottom. For example, translateX 120, left 100
                                // and width 800 give a = 820 / 800 = 1.025. The larger factor
                                // wins.
                                float a = (totalTranslateX - Edge.LEFT.getCoordinate() + currentBitmapWidth) / currentBitmapWidth;
                                float b = (Edge.BOTTOM.getCoordinate() - totalTranslateY) / currentBitmapHeight;
                                if (a > b) {
                                    scaledRatio = a;
                                } else {
                                    scaledRatio = b;
                                }
                                totalRatio = totalRatio * scaledRatio;
                                if (totalRatio > maxRatio) {
                                    totalRatio = maxRatio;
                                } else if (totalRatio < minRatio) {
                                    totalRatio = minRatio;
                                }
                                AppGlobalVariable.getInstance().getDrr().get(mPosition).setTotalRatio(totalRatio);
                                invalidate();
                            }else{
                                // At maxRatio the photo follows the corner, blocked on an axis
                                // where it would uncover the right or top edge.
                                currentStatus = STATUS_MOVE;
                                movedDistanceX = x2 - lastCoordinateXMove;
                                movedDistanceY = y2 - lastCoordinateYMove;
                                if (Edge.RIGHT.getCoordinate() - (totalTranslateX + movedDistanceX) > currentBitmapWidth) {
                                    movedDistanceX = 0;
                                }
                                if (totalTranslateY + movedDistanceY > Edge.TOP.getCoordinate()) {
                                    movedDistanceY = 0;
                                }
                                totalTranslateX += movedDistanceX;
                                totalTranslateY += movedDistanceY;

                                invalidate();
                            }


                        }else{
                            currentStatus = STATUS_DEFAULT;

                            invalidate();
                        }

                        lastCoordinateXMove = x2;
                        lastCoordinateYMove = y2;
                    }

                    if(mPressedHandle == Handle.BOTTOM_RIGHT){
                        // For BOTTOM_RIGHT the photo moves with the corner one to one, with no
                        // bounds check.
                        float x = Edge.RIGHT.getCoordinate();
                        float y = Edge.BOTTOM.getCoordinate();

                        if (lastCoordinateXMove == -1 && lastCoordinateYMove == -1) {
                            lastCoordinateXMove = x;
                            lastCoordinateYMove = y;
                        }

                        currentStatus = STATUS_MOVE;

                        movedDistanceX = x - lastCoordinateXMove;
                        movedDistanceY = y - lastCoordinateYMove;
                        totalTranslateX += movedDistanceX;
                        totalTranslateY += movedDistanceY;

                        invalidate();

                        lastCoordinateXMove = x;
                        lastCoordinateYMove = y;
                    }

                    // Stops the parent from taking over the gesture while a handle is being
                    // dragged.
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_UP:
                    // Releasing the TOP_LEFT handle ends crop-edit mode, so later touches go to
                    // the caption branch or pass through.
                    if(mPressedHandle == Handle.TOP_LEFT){
                        isInitEdge = false;
                    }
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    // The parent may intercept touches again once the drag is over.
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    // Clears the pan anchor and status so that the next pan starts fresh and
                    // onDraw stops re-applying a move.
                    if(mPressedHandle == Handle.CENTER) {
                        // 重置数据
                        lastXMove = -1;
                        lastYMove = -1;
                        currentStatus = STATUS_DEFAULT;
                    }

                    // Clears the corner anchor for every handle that uses one.
                    if(mPressedHandle == Handle.BOTTOM_RIGHT || mPressedHandle == Handle.TOP_RIGHT || mPressedHandle == Handle.TOP || mPressedHandle == Handle.RIGHT
                       || mPressedHandle == Handle.BOTTOM_LEFT || mPressedHandle == Handle.LEFT || mPressedHandle == Handle.BOTTOM){
                        lastCoordinateXMove = -1;
                        lastCoordinateYMove = -1;
                        currentStatus = STATUS_DEFAULT;
                    }
                    // Releases mPressedHandle, which also hides guidelines in ON_TOUCH mode.
                    onActionUp();
                    return true;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The zoom floor is the larger of the frame-to-photo ratios, so the photo
                    // always covers the frame. For example, a 600x400 frame over a 1200x1000
                    // source gives a = 0.4 and b = 0.5, so minRatio = 0.5.
                    if(mPressedHandle == Handle.CENTER && event.getPointerCount() == 2) {
                        lastFingerDis = distanceBetweenFingers(event);

                        float a = Edge.getHeight() / (sourceBitmapHeight * 1.0F);
                        float b = Edge.getWidth() / (sourceBitmapWidth * 1.0F);
                        if(a > b){
                            minRatio = a;
                        }else{
                            minRatio = b;
                        }
                    }
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                    // Resets the pan anchor, so the remaining finger starts a new pan without
                    // jumping from the spot where the lifted finger last was.
                    if(mPressedHandle == Handle.CENTER && event.getPointerCount() == 2){
                        // 重置数据
                        lastXMove = -1;
                        lastYMove = -1;
                    }
                    return true;
                // Other actions are not consumed.
                default:
                    return false;
            }
        }else {
            // 编辑日期时间
            if (isDateTimeMoveMode) {
                // Caption editing reads the unmasked action, so only the plain down, move, up and
                // cancel codes below are handled.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Edge zones are checked first: the left edge, then the right edge, each
                        // within mHandleRadius horizontally and inside the box vertically, and
                        // after that the interior. For example, with the left coordinate 100 and
                        // radius 24, a press at x 120 takes the left-edge drag.
                        if (Math.abs(event.getX() - dateTimeLeftCoordinate) <= mHandleRadius && event.getY() > dateTimeTopCoordinate && event.getY() < dateTimeBottomCoordinate) {
                            isInLeftDateTimeWidthTargetZone  = true;
                        } else if (Math.abs(event.getX() - dateTimeRightCoordinate) <= mHandleRadius && event.getY() > dateTimeTopCoordinate && event.getY() < dateTimeBottomCoordinate) {
                            isInRightDateTimeWidthTargetZone = true;
                        } else if (event.getX() > dateTimeLeftCoordinate && event.getX() < dateTimeRightCoordinate && event.getY() > dateTimeTopCoordinate && event.getY() < dateTimeBottomCoordinate) {
                            isInDateTimeTargetZone = true;
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // 移動左邊緣
                        if(isInLeftDateTimeWidthTargetZone) {
                            // Dragging the left edge moves the text's x position and changes the
                            // wrap width by the opposite amount, so the right edge stays where it
                            // is.
                            float x = event.getX();
                            float y = event.getY();

                            //初始化
                            if (lastXMove == -1 && lastYMove == -1) {
                                lastXMove = x;
                                lastYMove = y;
                            }

                            // movedDistanceY is computed but only x affects an edge drag.
                            movedDistanceX = x - lastXMove;
                            movedDistanceY = y - lastYMove;
                            float scaledDensity = AppGlobalVariable.getInstance().getScaledDensity();
                            float density = AppGlobalVariable.getInstance().getDensityDpi();

                            // The smallest wrap width is one text size in pixels. pading is the
                            // hit-box margin, and paddingLeft and paddingBottom are crop spaces
                            // scaled by 1/2.54, reqWidthScale and density.
                            float minWidth = (AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeTextSize() * scaledDensity) * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale();
                            float pading = (3 * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale()) * scaledDensity;
                            float paddingLeft = (float)((AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getLeftCropSpace() / 2.54) * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale() * density);
                            float paddingBottom = (float)((AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getBottomCropSpace() / 2.54) * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale() * density);

                            // 限制日期時間在矩形範圍內移動
                            if(dateTimeLeftCoordinate+pading+movedDistanceX < 0.0F+paddingLeft){
                                // The step is dropped if the text would start left of paddingLeft,
                                // or if the box would narrow below minWidth plus both margins.
                                movedDistanceX = 0;
                            }else if(dateTimeLeftCoordinate+minWidth+movedDistanceX+(2*pading) > dateTimeRightCoordinate){
                                movedDistanceX = 0;
                            }
                            // A trial layout at the new width shows how tall the rewrapped text
                            // would be.
                            staticLayout = new StaticLayout(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPictureDateTime(),
                                    mDateTimePaint,
                                    (int) Math.ceil(staticLayoutWidth-movedDistanceX),
                                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

                            // The step is also dropped if the narrower text would wrap down past
                            // height minus paddingBottom.
                            if (dateTimeY + staticLayout.getHeight() > height - paddingBottom) {
                                movedDistanceX = 0;
                            }
                            // The step is committed and the layout rebuilt at the final width,
                            // which stays unchanged if the step was dropped.
                            staticLayoutWidth = staticLayoutWidth-movedDistanceX;
                            staticLayout = new StaticLayout(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPictureDateTime(),
                                    mDateTimePaint,
                                    (int)Math.ceil(staticLayoutWidth),
                                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                            AppGlobalVariable.getInstance().getDrr().get(mPosition).setStaticLayoutWidth(staticLayoutWidth);

                            // The text moves by the same step, so its right edge stays fixed. The
                            // position is stored at once.
                            dateTimeX = dateTimeX + movedDistanceX;
                            AppGlobalVariable.getInstance().getDrr().get(mPosition).setDateTimeX(dateTimeX);
                            dateTimeLeftCoordinate = dateTimeX-pading;
                            dateTimeTopCoordinate = dateTimeY-pading;
                            dateTimeRightCoordinate = dateTimeX+staticLayoutWidth+pading;
                            dateTimeBottomCoordinate = dateTimeY+staticLayout.getHeight()+pading;
                            invalidate();

                            lastXMove = x;
                            lastYMove = y;
                        }

                        // 移動右邊緣
                        if(isInRightDateTimeWidthTargetZone) {
                            // Dragging the right edge changes only the wrap width. dateTimeX stays
                            // the same.
                            float x = event.getX();
                            float y = event.getY();

                            // 初始化
                            if (lastXMove == -1 && lastYMove == -1) {
                                lastXMove = x;
                                lastYMove = y;
                            }

                            movedDistanceX = x - lastXMove;
                            movedDistanceY = y - lastYMove;
                            float scaledDensity = AppGlobalVariable.getInstance().getScaledDensity();
                            float density = AppGlobalVariable.getInstance().getDensityDpi();
                            float minWidth = (AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeTextSize() * scaledDensity) * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale();
                            float pading = (3 * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale()) * scaledDensity;
                            float paddingRight = (float)((AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getRightCropSpace() / 2.54) * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale() * density);
                            float paddingBottom = (float)((AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getBottomCropSpace() / 2.54) * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale() * density);

                            // 限制日期時間在矩形範圍內移動
                            if(dateTimeRightCoordinate-pading+movedDistanceX > width-paddingRight){
                                // The step is dropped if the right edge would pass width minus
                                // paddingRight, or if the box would narrow below minWidth plus
                                // both margins.
                                movedDistanceX = 0;
                            }else if(dateTimeRightCoordinate-minWidth+movedDistanceX-(2*pading) < dateTimeLeftCoordinate){
                                movedDistanceX = 0;
                            }
                            staticLayout = new StaticLayout(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPictureDateTime(),
                                    mDateTimePaint,
                                    (int) Math.ceil(staticLayoutWidth+movedDistanceX),
                                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

                            if (dateTimeY + staticLayout.getHeight() > height - paddingBottom) {
                                movedDistanceX = 0;
                            }

                            // Commits the step, or keeps the old width if it was dropped, and
                            // stores the width.
                            staticLayoutWidth = staticLayoutWidth+movedDistanceX;
                            staticLayout = new StaticLayout(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPictureDateTime(),
                                    mDateTimePaint,
                                    (int)Math.ceil(staticLayoutWidth),
                                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                            AppGlobalVariable.getInstance().getDrr().get(mPosition).setStaticLayoutWidth(staticLayoutWidth);

                            dateTimeLeftCoordinate = dateTimeX-pading;
                            dateTimeTopCoordinate = dateTimeY-pading;
                            dateTimeRightCoordinate = dateTimeX+staticLayoutWidth+pading;
                            dateTimeBottomCoordinate = dateTimeY+staticLayout.getHeight()+pading;
                            invalidate();

                            lastXMove = x;
                            lastYMove = y;
                        }

                        // 移動中間
                        if(isInDateTimeTargetZone) {
                            // Dragging inside the box moves the whole caption without changing its
                            // wrap.
                            float x = event.getX();
                            float y = event.getY();

                            // 初始化
                            if (lastXMove == -1 && lastYMove == -1) {
                                lastXMove = x;
                                lastYMove = y;
                            }

                            movedDistanceX = x - lastXMove;
                            movedDistanceY = y - lastYMove;
                            float scaledDensity = AppGlobalVariable.getInstance().getScaledDensity();
                            float density = AppGlobalVariable.getInstance().getDensityDpi();
                            float pading = (3 * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale()) * scaledDensity;
                            float paddingLeft = (float)((AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getLeftCropSpace() / 2.54) * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale() * density);
                            // The top and bottom crop spaces are read raw here and converted to
                            // pixels two lines below.
                            float paddingTop = AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getTopCropSpace();
                            float paddingRight = (float)((AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getRightCropSpace() / 2.54) * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale() * density);
                            float paddingBottom = AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getBottomCropSpace();
                            paddingTop = (float) (paddingTop / 2.54 * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale() * density);
                            paddingBottom = (float) (paddingBottom / 2.54 * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale() * density);

                            // 限制日期時間在矩形範圍內移動
                            if(movedDistanceX > 0 && dateTimeRightCoordinate-pading+movedDistanceX > width-paddingRight){
                                // Each axis is checked only in the direction of travel. A step
                                // right is dropped if the box would pass width minus paddingRight,
                                // and a step left if it would pass paddingLeft.
                                movedDistanceX = 0;
                            }
                            else if(movedDistanceX < 0 && dateTimeLeftCoordinate+pading+movedDistanceX < 0.0F+paddingLeft){
                                movedDistanceX = 0;
                            }

                            // The same per-direction check runs on the vertical axis, against
                            // height minus paddingBottom and against paddingTop.
                            if(movedDistanceY > 0 && dateTimeBottomCoordinate-pading+movedDistanceY > height-paddingBottom){
                                movedDistanceY = 0;
                            }
                            else if(movedDistanceY < 0 && dateTimeTopCoordinate+pading+movedDistanceY < 0.0F+paddingTop){
                                movedDistanceY = 0;
                            }

                            // Position changes are stored right away, and the hit box is rebuilt
                            // from the current layout height.
                            dateTimeX = dateTimeX + movedDistanceX;
                            dateTimeY = dateTimeY + movedDistanceY;

                            AppGlobalVariable.getInstance().getDrr().get(mPosition).setDateTimeX(dateTimeX);
                            AppGlobalVariable.getInstance().getDrr().get(mPosition).setDateTimeY(dateTimeY);
                            dateTimeLeftCoordinate = dateTimeX-pading;
                            dateTimeTopCoordinate = dateTimeY-pading;
                            dateTimeRightCoordinate = dateTimeX+staticLayoutWidth+pading;
                            dateTimeBottomCoordinate = dateTimeY+staticLayout.getHeight()+pading;
                            invalidate();

                            lastXMove = x;
                            lastYMove = y;
                        }

                        // Keeps the parent from intercepting while the caption is being dragged.
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Clears the anchor and all zone flags, so the next press has to hit a
                        // zone again.
                        this.getParent().requestDisallowInterceptTouchEvent(false);

                        lastXMove = -1;
                        lastYMove = -1;
                        isInLeftDateTimeWidthTargetZone = false;
                        isInRightDateTimeWidthTargetZone = false;
                        isInDateTimeTargetZone = false;
                        return true;
                    default:
                        return false;
                }
            }
        }
        // Reached when neither crop-edit mode nor date-time move mode is on.
        return false;
    }

    /**
     * Draws in layers: page background, then the photo clipped to the crop frame, then the frame
     * and guides in edit mode, then the caption, the mask and the coaster cover. Each later layer
     * is painted over the earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // mViewRect stays null until initBitmap sets or restores it, so no background is drawn
        // before that.
        if(mViewRect != null) {
            // 畫出背景顏色
            canvas.drawRect(mViewRect, mBackgroundPaint);
        }

        // save and restore around the clip keep every later layer from being cut to the crop
        // frame.
        canvas.save();

        //CANVAS会以逗号为区别让参数来执行剪切或扩充：
        //left：矩形的左侧
        //top：矩形的顶部
        //right：矩形的右侧
        //bottom：矩形的底部
        // 此设定为照片编辑的裁切范围
        canvas.clipRect(leftCoordinate,
                        topCoordinate,
                        rightCoordinate,
                        bottomCoordinate);

        // zoom and move rebuild the matrix from the stored fields on every draw while the status
        // is set. DEFAULT reuses the last matrix as it is.
        switch (currentStatus) {
            case STATUS_ZOOM_OUT:
            case STATUS_ZOOM_IN:
                zoom(canvas);
                break;
            case STATUS_MOVE:
                move(canvas);
                break;
            case STATUS_DEFAULT:
            default:
                if(sourceBitmap != null) {
                    canvas.drawBitmap(sourceBitmap, matrix, null);
                }
                break;
        }

        // Undoes the clip, so the frame, icons and caption can draw outside the crop area.
        canvas.restore();

        // Guides need the frame, according to Edge, to be at least 100 px in both directions.
        if (isInitEdge) {
            // Draw guidelines
            if (showGuidelines()) {
                if (mGuidelines == GUIDELINES_ON) {
                    drawRuleOfThirdsGuidelines(canvas);
                } else if (mGuidelines == GUIDELINES_ON_TOUCH) {
                    // Draw only when resizing
                    if (mPressedHandle != null) {
                        drawRuleOfThirdsGuidelines(canvas);
                    }
                }
            }

            // Draw rectangle
            canvas.drawRect(leftCoordinate, topCoordinate, rightCoordinate, bottomCoordinate, mBorderPaint);

            // Draw the corner edges
            drawCorners(canvas);
        }

        // The caption is drawn only if the record asks for printed text and a layout exists.
        if(AppGlobalVariable.getInstance().getDrr().get(mPosition).getIsPrintText()) {
            if (staticLayout != null) {
                canvas.save();
                // The layout draws from its own origin, so the canvas is moved to the text
                // position first.
                canvas.translate(dateTimeX, dateTimeY);
                staticLayout.draw(canvas);
                canvas.restore();

                // In move mode, the hit box is outlined and a scale icon is centred on the middle
                // of its left and right edges.
                if(isDateTimeMoveMode) {
                    // draw dateTime border
                    canvas.drawRect(dateTimeLeftCoordinate, dateTimeTopCoordinate, dateTimeRightCoordinate, dateTimeBottomCoordinate, mDateTimeBorderPaint);

                    // draw dateTime drawable
                    canvas.drawBitmap(scaleIcon, dateTimeLeftCoordinate - scaleIcon.getWidth() / 2, dateTimeTopCoordinate + (dateTimeBottomCoordinate - dateTimeTopCoordinate) / 2 - scaleIcon.getHeight() / 2, null);
                    canvas.drawBitmap(scaleIcon, dateTimeRightCoordinate - scaleIcon.getWidth() / 2, dateTimeTopCoordinate + (dateTimeBottomCoordinate - dateTimeTopCoordinate) / 2 - scaleIcon.getHeight() / 2, null);
                }
            }
        }

        // 畫上遮罩
        if(maskBitmap != null){
            // The mask is rotated about its centre and then scaled to fit inside the view, with
            // its top-left corner at the view origin.
            maskMatrix.reset();
            float ratio = 1;
            switch (maskBitmapDegree){
                case 0:
                case 180:
                    maskMatrix.postRotate(maskBitmapDegree, maskBitmap.getWidth() * 1.0f / 2, maskBitmap.getHeight() * 1.0f / 2);

                    // The smaller ratio fits the whole mask. For example, a 500x1000 mask in a
                    // 1000x1000 view gives widthRatio 2 and heightRatio 1, so the ratio is 1.
                    float widthRatio = width / (maskBitmap.getWidth() * 1.0f);
                    float heightRatio = height / (maskBitmap.getHeight() * 1.0f);
                    if(widthRatio > heightRatio){
                        ratio = heightRatio;
                    }else{
                        ratio = widthRatio;
                    }

                    break;
                case 90:
                case 270:
                    maskMatrix.postRotate(maskBitmapDegree, maskBitmap.getWidth() * 1.0f / 2, maskBitmap.getHeight() * 1.0f / 2);

                    // 位移
                    float rotateTransX = maskBitmap.getHeight() * 1.0f / 2 - maskBitmap.getWidth()
                            * 1.0f / 2;
                    float rotateTransY = maskBitmap.getWidth() * 1.0f / 2 - maskBitmap.getHeight()
                            * 1.0f / 2;
                    // Rotating by 90 or 270 degrees about the centre leaves the bounds off the
                    // origin, and this shift moves them back. For example, a 400x200 mask spans x
                    // 100..300 and y -100..300 after rotation, and the shift (-100, 100) moves it
                    // to 0..200 and 0..400.
                    maskMatrix.postTranslate(rotateTransX, rotateTransY);

                    widthRatio = width / (maskBitmap.getHeight() * 1.0f);
                    heightRatio = height / (maskBitmap.getWidth() * 1.0f);
                    if(widthRatio > heightRatio){
                        ratio = heightRatio;
                    }else{
                        ratio = widthRatio;
                    }

                    break;
            }

            // The scale is applied after rotation, so it applies to the rotated size used in the
            // ratio above.
            maskMatrix.postScale(ratio, ratio);
            canvas.drawBitmap(maskBitmap, maskMatrix, null);
        }

        // 直接畫上杯墊遮罩，不須從外部傳入Bitmap
        if(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER") && isShowCoasterMask){
            // The coaster cover is built inside drawCover and does not depend on maskBitmap.
            drawCover(canvas);
        }

    }

    /**
     * Rebuilds the matrix for the current totalRatio and places the scaled photo so that the
     * finger midpoint stays put, then clamps the result against the crop frame and stores it.
     */
    private void zoom(Canvas canvas) {
        matrix.reset();//重置图片位置矩阵

        float tempX, tempY; // 臨時處理位置
        // The same rotate and re-anchor steps as in move and initBitmap, so the scaled size
        // matches sourceBitmapWidth/Height.
        switch (sourceBitmapDegree){
            case 0:
            case 180:
                matrix.postRotate(sourceBitmapDegree, sourceBitmap.getWidth() * 1.0f / 2, sourceBitmap.getHeight() * 1.0f / 2);
                break;
            case 90:
            case 270:
                matrix.postRotate(sourceBitmapDegree, sourceBitmap.getWidth() * 1.0f / 2, sourceBitmap.getHeight() * 1.0f / 2);

                // 位移
                float rotateTransX = sourceBitmap.getHeight() * 1.0f / 2 - sourceBitmap.getWidth()
                        * 1.0f / 2;
                float rotateTransY = sourceBitmap.getWidth() * 1.0f / 2 - sourceBitmap.getHeight()
                        * 1.0f / 2;
                matrix.postTranslate(rotateTransX, rotateTransY);
                break;
        }

        // Scaling after rotation makes the shown size sourceBitmapWidth * totalRatio by
        // sourceBitmapHeight * totalRatio.
        matrix.postScale(totalRatio, totalRatio);
        float scaleWidth = sourceBitmapWidth * totalRatio;
        float scaleHeight = sourceBitmapHeight * totalRatio;

        // The check uses the width before this step. If the photo was narrower than the frame, it
        // is centred in the frame.
        if (currentBitmapWidth < Edge.getWidth()) {
            // 居中缩小图片
            tempX = Edge.LEFT.getCoordinate() + (Edge.getWidth() - scaleWidth) / 2;
        } else {
            // Scales about the finger midpoint. For example, translate 100, midpoint 400 and step
            // 1.5 give 150 - 200 = -50, and the point under the fingers stays at -50 + 1.5 * 300 =
            // 400.
            tempX = totalTranslateX * scaledRatio + centerPointX * (1 - scaledRatio);
            // Clamps so that the photo's left edge is not inside the frame and its right edge does
            // not stop short of the frame.
            if (tempX > Edge.LEFT.getCoordinate()) {
                // 位置调整为左边填充
                tempX = Edge.LEFT.getCoordinate();
            } else if (tempX + scaleWidth < Edge.RIGHT.getCoordinate()) {
                // 位置调整为右边填充
                tempX = Edge.RIGHT.getCoordinate() - scaleWidth;
            } else if (Edge.getWidth() - tempX > scaleWidth) {
                // The last case compares against the frame width rather than an edge coordinate.
                tempX = Edge.getWidth() - scaleWidth;
            }
        }

        // The vertical axis follows the same rules as the horizontal one, using the frame's top,
        // bottom and height.
        if (currentBitmapHeight < Edge.getHeight()) {
            // 居中缩小图片
            tempY = Edge.TOP.getCoordinate() + (Edge.getHeight() - scaleHeight) / 2;
        } else {
            tempY = totalTranslateY * scaledRatio + centerPointY * (1 - scaledRatio);
            if (tempY > Edge.TOP.getCoordinate()) {
                // 位置调整為上部填充
                tempY = Edge.TOP.getCoordinate();
            } else if (tempY + scaleHeight < Edge.BOTTOM.getCoordinate()) {
                // 位置调整為底部填充
                tempY = Edge.BOTTOM.getCoordinate() - scaleHeight;
            } else if (Edge.getHeight() - tempY > scaleHeight) {
                tempY = Edge.getHeight() - scaleHeight;
            }
        }

        // 缩放和移动操作都是对图片的Matrix对象的操作，该例子中使用的是后乘,所以该例子要注意的是后续的操作都是基于屏幕坐标系；
        // 如果前乘的话，那么后续的操作都是基于图片坐标系
        matrix.postTranslate(tempX, tempY);
        // These fields become the base for the next step and for move().
        totalTranslateX = tempX;
        totalTranslateY = tempY;
        currentBitmapWidth = scaleWidth;
        currentBitmapHeight = scaleHeight;

        // The new placement and size are stored, so a restored edit matches what is on screen.
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setTotalTranslateX(totalTranslateX);
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setTotalTranslateY(totalTranslateY);
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setCurrentBitmapWidth(currentBitmapWidth);
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setCurrentBitmapHeight(currentBitmapHeight);

        if(sourceBitmap != null) {
            canvas.drawBitmap(sourceBitmap, matrix, null);
        }

    }

    /**
     * Rebuilds the matrix from the current totals without changing scale or size, then stores the
     * translation.
     */
    private void move(Canvas canvas){
        matrix.reset();//重置图片位置矩阵

        switch (sourceBitmapDegree){
            case 0:
            case 180:
                matrix.postRotate(sourceBitmapDegree, sourceBitmap.getWidth() * 1.0f / 2, sourceBitmap.getHeight() * 1.0f / 2);
                break;
            case 90:
            case 270:
                matrix.postRotate(sourceBitmapDegree, sourceBitmap.getWidth() * 1.0f / 2, sourceBitmap.getHeight() * 1.0f / 2);

                // 位移
                float rotateTransX = sourceBitmap.getHeight() * 1.0f / 2 - sourceBitmap.getWidth()
                        * 1.0f / 2;
                float rotateTransY = sourceBitmap.getWidth() * 1.0f / 2 - sourceBitmap.getHeight()
                        * 1.0f / 2;
                matrix.postTranslate(rotateTransX, rotateTransY);
                break;
        }

        // Scale comes before translation, so totalTranslateX/Y stay in view pixels.
        matrix.postScale(totalRatio, totalRatio);
        matrix.postTranslate(totalTranslateX, totalTranslateY);
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setTotalTranslateX(totalTranslateX);
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setTotalTranslateY(totalTranslateY);
        if(sourceBitmap != null) {
            canvas.drawBitmap(sourceBitmap, matrix, null);
        }
    }

    /**
     * Either sets up a new edit, then marks the record as set up, or restores a stored one. Other
     * status values, and a null bitmap, leave everything unchanged.
     */
    private void initBitmap(){
        if(sourceBitmap != null) {
            // Status 0 or 3 runs the full setup and ends by setting status 1. Status 1 or 2
            // restores the stored state.
            int imageStatus = AppGlobalVariable.getInstance().getDrr().get(mPosition).getImageStatus();
            if (imageStatus == 0 || imageStatus == 3) { // 初始化圖片位置與日期時間
                matrix.reset();//重置图片位置矩阵
                float densityDpi = AppGlobalVariable.getInstance().getDensityDpi();
                float reqWidthScale = AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale();
                // Page paddings are scaled by 1/2.54, reqWidthScale and densityDpi to get view
                // pixels.
                float typeLeftPadding = (float) (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getLeftPadding() / 2.54 * reqWidthScale * densityDpi);
                float typeTopPadding = (float) (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getTopPadding() / 2.54 * reqWidthScale * densityDpi);
                float typeRightPadding = (float) (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getRightPadding() / 2.54 * reqWidthScale * densityDpi);
                float typeBottomPadding = (float) (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getBottomPadding() / 2.54 * reqWidthScale * densityDpi);

                // 杯墊不使用白邊
                if(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getType().equals("COASTER")){
                    // Coaster records use no page padding, so the photo and crop fill the view.
                    typeLeftPadding = 0;
                    typeTopPadding = 0;
                    typeRightPadding = 0;
                    typeBottomPadding = 0;
                }

                float initTranslateX = 0.0F;
                float initTranslateY = 0.0F;
                // Fill mode 2 fits the photo inside the padded area, fill mode 1 covers it, and
                // any other mode gives initRatio 0, which shows nothing.
                switch (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getFillMode()){
                    case 2: //Padding type
                        // For example, with no padding, a 1000x800 view and a 2000x1000 source, b
                        // = 0.5 and a = 0.8. Mode 2 picks 0.5, which gives 1000x500 at y (800 -
                        // 500) / 2 = 150.
                        float b = (width - typeLeftPadding - typeRightPadding) / (sourceBitmapWidth * 1.0F);
                        float a = (height - typeTopPadding - typeBottomPadding) / (sourceBitmapHeight * 1.0F);

                        if(b > a){
                            initRatio = a;

                            initTranslateX = (width - typeLeftPadding - typeRightPadding - (sourceBitmapWidth * a)) / 2;
                            initTranslateX += typeLeftPadding;

                            initTranslateY = typeTopPadding;
                        }else{
                            initRatio = b;

                            initTranslateY = (height - typeTopPadding - typeBottomPadding - (sourceBitmapHeight * b)) / 2;
                            initTranslateY += typeTopPadding;

                            initTranslateX = typeLeftPadding;
                        }

                        break;
                    case 1: //Full type
                        // For the same numbers, mode 1 picks 0.8, which gives 1600x800 at x (1000
                        // - 1600) / 2 = -300, so the photo overflows sideways and the crop clips
                        // it.
                        b = (width - typeLeftPadding - typeRightPadding) / (sourceBitmapWidth * 1.0F);
                        a = (height - typeTopPadding - typeBottomPadding) / (sourceBitmapHeight * 1.0F);

                        if(b > a){
                            initRatio = b;

                            initTranslateY = (height - typeTopPadding - typeBottomPadding - (sourceBitmapHeight * b)) / 2;
                            initTranslateY += typeTopPadding;

                            initTranslateX = typeLeftPadding;
                        }else{
                            initRatio = a;

                            initTranslateX = (width - typeLeftPadding - typeRightPadding - (sourceBitmapWidth * a)) / 2;
                            initTranslateX += typeLeftPadding;

                            initTranslateY = typeTopPadding;
                        }

                        break;
                    default:
                        initRatio = 0.0F;
                        break;

                }

                // 設定起始位置Matrix
                switch (sourceBitmapDegree){
                    case 0:
                    case 180:
                        matrix.postRotate(sourceBitmapDegree, sourceBitmap.getWidth() * 1.0f / 2, sourceBitmap.getHeight() * 1.0f / 2);
                        break;
                    case 90:
                    case 270:
                        matrix.postRotate(sourceBitmapDegree, sourceBitmap.getWidth() * 1.0f / 2, sourceBitmap.getHeight() * 1.0f / 2);

                        // 位移
                        float rotateTransX = sourceBitmap.getHeight() * 1.0f / 2 - sourceBitmap.getWidth()
                                * 1.0f / 2;
                        float rotateTransY = sourceBitmap.getWidth() * 1.0f / 2 - sourceBitmap.getHeight()
                                * 1.0f / 2;
                        matrix.postTranslate(rotateTransX, rotateTransY);
                        break;
                }
                // The matrix is built in the same order as in zoom and move, so those methods can
                // replace it later without a jump.
                matrix.postScale(initRatio, initRatio);
                totalRatio = initRatio;
                matrix.postTranslate(initTranslateX, initTranslateY);
                totalTranslateX = initTranslateX;
                totalTranslateY = initTranslateY;
                currentBitmapWidth = sourceBitmapWidth * initRatio;
                currentBitmapHeight = sourceBitmapHeight * initRatio;

                initRatio = totalRatio;

                // d and e are the numerators of b and a in setImageBitmap, so d > viewWidth is the
                // same test as b > 1 there.
                float d = (imageWidth * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale()) / 300;
                float e = (imageHeight * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqHeightScale()) / 300;

                float viewWidth = width / AppGlobalVariable.getInstance().getDensityDpi();
                float viewHeight = height / AppGlobalVariable.getInstance().getDensityDpi();

                float c = width / (sourceBitmapWidth * 1.0F);
                float f = height / (sourceBitmapHeight * 1.0F);

                // If only the width exceeds the view, maxRatio is raised to at least f, which
                // fills the height. If only the height exceeds it, maxRatio is raised to at least
                // c. If neither does, or an equality occurs, maxRatio becomes max(c, f).
                if(d > viewWidth && e > viewHeight){
                    // 保留原本的maxRatio
                }else if(d > viewWidth && e < viewHeight){
                    if(maxRatio < f){
                        maxRatio = f;
                    }
                }else if(d < viewWidth && e > viewHeight){
                    if(maxRatio < c){
                        maxRatio = c;
                    }
                }else{
                    maxRatio = c > f ? c : f;
                }

                // 計算裁切框的大小與位移
                float cropOffsetX, cropOffsetY;
                int cropWidth, cropHeight;
                // If the photo is narrower than the padded area, the crop width equals the photo
                // width, with an offset that centres it. For example, an 800 px area and a 600 px
                // photo give crop 600 at offset 100. Otherwise the crop spans the whole padded
                // width.
                if (currentBitmapWidth < width - typeLeftPadding - typeRightPadding) {
                    cropOffsetX = (width - typeLeftPadding - typeRightPadding - currentBitmapWidth) / 2;
                    cropWidth = (int) currentBitmapWidth;
                } else {
                    cropWidth = (int) (width - typeLeftPadding - typeRightPadding);
                    cropOffsetX = 0.0F;
                }
                if (currentBitmapHeight < height - typeTopPadding - typeBottomPadding) {
                    cropOffsetY = (height - typeTopPadding - typeBottomPadding - currentBitmapHeight) / 2;
                    cropHeight = (int) currentBitmapHeight;
                } else {
                    cropHeight = (int) (height - typeTopPadding - typeBottomPadding);
                    cropOffsetY = 0.0F;
                }

                // mViewRect fills the background and bounds handle drags in onActionMove.
                // Color.parseColor below throws IllegalArgumentException on a colour string it
                // cannot read.
                mViewRect = ImageViewUtil.getBitmapRectCenterInsideHelper(width, height, width, height);

                // 設定背景顏色
                mBackgroundPaint.setColor(Color.parseColor(AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getBackgroudColor()));

                // 設定字體顏色
                mDateTimePaint.setColor(Color.parseColor(AppConstants.getTextColorList().get(0).getColor()));

                // 設定字體大小(直式)
                float scaledDensity = AppGlobalVariable.getInstance().getScaledDensity();
                // The default text size of 15 matches the value stored later with
                // setDateTimeTextSize(15).
                mDateTimePaint.setTextSize((15 * scaledDensity) * reqWidthScale);
                Typeface font = Typefaces.get(mContext, AppGlobalVariable.getInstance().getDrr().get(mPosition).getFontData().getFontAsset());
                mDateTimePaint.setTypeface(font);
                mDateTimePaint.setAntiAlias(true);

                // 日期時間的邊距，不小於裁切空間
                float dateTimeLeftPadding = (float) (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getDateTimeLeftPadding() / 2.54 * reqWidthScale * densityDpi);
                float dateTimeRightPadding = (float) (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getDateTimeRightPadding() / 2.54 * reqWidthScale * densityDpi);
                float leftCropSpace = (float) (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getLeftCropSpace() / 2.54 * reqWidthScale * densityDpi);
                float topCropSpace = (float) (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getTopCropSpace() / 2.54 * reqWidthScale * densityDpi);
                float rightCropSpace = (float) (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getRightCropSpace() / 2.54 * reqWidthScale * densityDpi);
                float bottomCropSpace = (float) (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getBottomCropSpace() / 2.54 * reqWidthScale * densityDpi);
                // The caption's side paddings are raised to at least the crop spaces, so the text
                // starts inside the crop area.
                if (leftCropSpace > dateTimeLeftPadding) {
                    dateTimeLeftPadding = leftCropSpace;
                }
                float textRightPadding = rightCropSpace > dateTimeRightPadding ? rightCropSpace : dateTimeRightPadding;

                // 依照文字動態計算文字換行
                staticLayoutWidth = width - dateTimeLeftPadding - textRightPadding;
                // The wrap width is the view width minus both caption paddings. For example, 1000
                // - 40 - 40 = 920, rounded up for the layout.
                staticLayout = new StaticLayout(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPictureDateTime(),
                        mDateTimePaint,
                        (int) Math.ceil(staticLayoutWidth),
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

                // 設定文字位置
                dateTimeX = dateTimeLeftPadding;
                // The text starts a bottom padding above the view's bottom edge.
                dateTimeY = height - (float) (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getDateTimeBottomPadding() / 2.54 * reqWidthScale * densityDpi);
                // It is moved up so that the text plus the bottom crop space fits. For example,
                // height 1000, y 950, text height 60 and crop space 30 give y = 910. It is then
                // moved down again if that puts it above the top crop space.
                if (dateTimeY + staticLayout.getHeight() + bottomCropSpace > height) {
                    dateTimeY = height - bottomCropSpace - staticLayout.getHeight();
                }
                if (dateTimeY < topCropSpace) {
                    dateTimeY = topCropSpace;
                }

                // The hit box is grown by 3 * reqWidthScale scaled pixels on each side.
                float pading = (3 * reqWidthScale) * scaledDensity;
                dateTimeLeftCoordinate = dateTimeX-pading;
                dateTimeTopCoordinate = dateTimeY-pading;
                dateTimeRightCoordinate = dateTimeX+staticLayoutWidth+pading;
                dateTimeBottomCoordinate = dateTimeY+staticLayout.getHeight()+pading;

                // After these writes, the record holds every value the restore branch reads.
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setTotalRatio(totalRatio);
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setTotalTranslateX(totalTranslateX);
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setTotalTranslateY(totalTranslateY);
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setCurrentBitmapWidth(currentBitmapWidth);
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setCurrentBitmapHeight(currentBitmapHeight);
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setMaxRatio(maxRatio);
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setMViewRect(mViewRect);
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setBackgroudColor(AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getBackgroudColor());
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setDateTimeColor(AppConstants.getTextColorList().get(0).getColor());
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setDateTimeTextSize(15);
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setStaticLayoutWidth(staticLayoutWidth);
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setDateTimeX(dateTimeX);
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setDateTimeY(dateTimeY);

                // The crop frame matches the placed photo's size inside the padded area.
                // initCropWindow stores it in the record.
                initCropWindow(ImageViewUtil.getBitmapRectCenterInsideHelper(cropWidth, cropHeight, width, height,
                        typeLeftPadding, typeTopPadding, cropOffsetX, cropOffsetY));

                // Status 1 makes the next initBitmap restore this state instead of setting it up
                // again.
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setImageStatus(1);

            } else if (imageStatus == 1 || imageStatus == 2) { // 還原先前的編輯狀態
                // Restores the stored translation, scale, size, ratios, colours, caption and frame
                // without recomputing any of them.
                matrix.reset();//重置图片位置矩阵
                // 將儲存的資料還原至Matrix
                totalTranslateX = AppGlobalVariable.getInstance().getDrr().get(mPosition).getTotalTranslateX();
                totalTranslateY = AppGlobalVariable.getInstance().getDrr().get(mPosition).getTotalTranslateY();

                initRatio = AppGlobalVariable.getInstance().getDrr().get(mPosition).getTotalRatio();
                totalRatio = AppGlobalVariable.getInstance().getDrr().get(mPosition).getTotalRatio();//重置缩放比例

                currentBitmapWidth = AppGlobalVariable.getInstance().getDrr().get(mPosition).getCurrentBitmapWidth();
                currentBitmapHeight = AppGlobalVariable.getInstance().getDrr().get(mPosition).getCurrentBitmapHeight();

                switch (sourceBitmapDegree){
                    case 0:
                    case 180:
                        matrix.postRotate(sourceBitmapDegree, sourceBitmap.getWidth() * 1.0f / 2, sourceBitmap.getHeight() * 1.0f / 2);
                        break;
                    case 90:
                    case 270:
                        matrix.postRotate(sourceBitmapDegree, sourceBitmap.getWidth() * 1.0f / 2, sourceBitmap.getHeight() * 1.0f / 2);

                        // 位移
                        float rotateTransX = sourceBitmap.getHeight() * 1.0f / 2 - sourceBitmap.getWidth()
                                * 1.0f / 2;
                        float rotateTransY = sourceBitmap.getWidth() * 1.0f / 2 - sourceBitmap.getHeight()
                                * 1.0f / 2;
                        matrix.postTranslate(rotateTransX, rotateTransY);
                        break;
                }
                // The scale and offset are applied after rotation, as when they were stored.
                matrix.postScale(totalRatio, totalRatio);
                matrix.postTranslate(totalTranslateX, totalTranslateY);

                // maxRatio is restored, while minRatio stays as it is until a second finger goes
                // down.
                maxRatio = AppGlobalVariable.getInstance().getDrr().get(mPosition).getMaxRatio();

                mViewRect = AppGlobalVariable.getInstance().getDrr().get(mPosition).getMViewRect();

                // 設定背景顏色
                mBackgroundPaint.setColor(Color.parseColor(AppGlobalVariable.getInstance().getDrr().get(mPosition).getBackgroudColor()));

                // 設定字體顏色
                mDateTimePaint.setColor(Color.parseColor(AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeColor()));

                // 設定字體大小(直式)
                float scaledDensity = AppGlobalVariable.getInstance().getScaledDensity();
                float reqWidthScale = AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale();
                mDateTimePaint.setTextSize((AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeTextSize()*scaledDensity)*reqWidthScale);
                Typeface font = Typefaces.get(mContext, AppGlobalVariable.getInstance().getDrr().get(mPosition).getFontData().getFontAsset());
                mDateTimePaint.setTypeface(font);
                mDateTimePaint.setAntiAlias(true);

                // 依照文字動態計算文字換行
                staticLayoutWidth = AppGlobalVariable.getInstance().getDrr().get(mPosition).getStaticLayoutWidth();
                staticLayout = new StaticLayout(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPictureDateTime(),
                        mDateTimePaint,
                        (int) Math.ceil(staticLayoutWidth),
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

                // 設定文字位置
                dateTimeX = AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeX();
                dateTimeY = AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeY();

                float pading = (3 * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale()) * scaledDensity;
                dateTimeLeftCoordinate = dateTimeX-pading;
                dateTimeTopCoordinate = dateTimeY-pading;
                dateTimeRightCoordinate = dateTimeX+staticLayoutWidth+pading;
                dateTimeBottomCoordinate = dateTimeY+staticLayout.getHeight()+pading;

                // The restore branch sets the frame directly and does not go through
                // initCropWindow.
                if (!initializedCropWindow) {
                    initializedCropWindow = true;
                }

                // The frame is restored into the fields only. Edge receives it when initEdge(true)
                // is called.
                leftCoordinate = AppGlobalVariable.getInstance().getDrr().get(mPosition).getLeftCoordinate();
                topCoordinate = AppGlobalVariable.getInstance().getDrr().get(mPosition).getTopCoordinate();
                rightCoordinate = AppGlobalVariable.getInstance().getDrr().get(mPosition).getRightCoordinate();
                bottomCoordinate = AppGlobalVariable.getInstance().getDrr().get(mPosition).getBottomCoordinate();
            }
        }
    }



    /*
	 * 计算两指之间的距离
	 */
    private double distanceBetweenFingers(MotionEvent event) {
        // Straight-line distance between the first two pointers. For example, offsets of 3 and 4
        // give 5.
        float disX = Math.abs(event.getX(0) - event.getX(1));
        float disY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(disX * disX + disY * disY);
    }

    /*
     * 计算两指的中心点坐标
     */
    private void centerPointBetweenFingers(MotionEvent event) {
        float xPoint0 = event.getX(0);
        float yPoint0 = event.getY(0);
        float xPoint1 = event.getX(1);
        float yPoint1 = event.getY(1);
        // The stored midpoint is read by zoom() on the following draws.
        centerPointX = (xPoint0 + xPoint1) / 2;
        centerPointY = (yPoint0 + yPoint1) / 2;
    }


    // Private Methods /////////////////////////////////////////////////////////

    /**
     * Indicates whether the crop window is large enough that the guidelines
     * should be shown.
     *
     * @return boolean Whether the guidelines should be shown or not
     */
    public static boolean showGuidelines() {
        // Reads Edge and not this view's fields, so the result reflects the frame last copied into
        // Edge. For example, a 90 px wide frame returns false.
        if ((Math.abs(Edge.LEFT.getCoordinate() - Edge.RIGHT.getCoordinate()) < DEFAULT_SHOW_GUIDELINES_LIMIT) || (Math.abs(Edge.TOP.getCoordinate() - Edge.BOTTOM.getCoordinate()) < DEFAULT_SHOW_GUIDELINES_LIMIT)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Darkens everything outside a circle or rectangle by punching the shape out of a black layer
     * and drawing that layer at alpha 50. A new view-sized bitmap is allocated on each call.
     */
    private void drawCover(Canvas canvas) {
        float density = AppGlobalVariable.getInstance().getDensityDpi();
        float reqWidthScale = AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale();
        float typeLeftPadding = (float) (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getLeftPadding() / 2.54 * reqWidthScale * density);
        float typeTopPadding = (float) (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getTopPadding() / 2.54 * reqWidthScale * density);
        float typeRightPadding = (float) (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getRightPadding() / 2.54 * reqWidthScale * density);
        float typeBottomPadding = (float) (AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData().getBottomPadding() / 2.54 * reqWidthScale * density);
        mCoverPaint.setColor(Color.BLACK);
        //需要处理图层混合 创建一个新的Bitmap
        Bitmap bitmap_tmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //根据Bitmap进行创建Canvas
        Canvas canvas_temp = new Canvas(bitmap_tmp);
        //填充为黑色
        canvas_temp.drawRect(new RectF(0, 0, width, height), mCoverPaint);
        //利用图形混合模式，挖洞
        mCoverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // A circle is used for the two round coaster names and a padded rectangle for the square
        // one. For any other name, the whole view is shaded.
        if(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getS_name().equals("coaster_circle_black") ||
           AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getS_name().equals("coaster_circle_white")){
            // The circle is centred at (width/2, width/2), and its radius shrinks by the average
            // padding. For example, width 1000 with 20 px paddings gives radius 480.
            canvas_temp.drawCircle(width / 2, width / 2, (width / 2) -((typeLeftPadding+typeRightPadding+typeTopPadding+typeBottomPadding)/4), mCoverPaint);
        }else if(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getS_name().equals("coaster_square_corner")){
            canvas_temp.drawRect(new RectF(typeLeftPadding, typeTopPadding, width-typeRightPadding, height-typeBottomPadding), mCoverPaint);
        }
        //清除图层混合模式
        mCoverPaint.setXfermode(null);
        //设置不透明度
        mCoverPaint.setAlpha(50);
        //canvas2 变成图片后，画入原来的canvas
        canvas.drawBitmap(bitmap_tmp, 0, 0, mCoverPaint);
    }

    /**
     * Draws the rule of thirds guidelines if enabled and necessary.
     *
     * @param canvas the canvas on which to draw the guidelines
     */
    private void drawRuleOfThirdsGuidelines(Canvas canvas) {
        // For example, a frame from 0 to 300 gets vertical lines at 100 and 200, and the
        // horizontal lines use the height the same way.
        final float left = leftCoordinate;
        final float top = topCoordinate;
        final float right = rightCoordinate;
        final float bottom = bottomCoordinate;

        // Draw vertical guidelines.
        final float oneThirdCropWidth = (right - left) / 3;

        final float x1 = left + oneThirdCropWidth;
        canvas.drawLine(x1, top, x1, bottom, mGuidelinePaint);
        final float x2 = right - oneThirdCropWidth;
        canvas.drawLine(x2, top, x2, bottom, mGuidelinePaint);

        // Draw horizontal guidelines.
        final float oneThirdCropHeight = (bottom - top) / 3;

        final float y1 = top + oneThirdCropHeight;
        canvas.drawLine(left, y1, right, y1, mGuidelinePaint);
        final float y2 = bottom - oneThirdCropHeight;
        canvas.drawLine(left, y2, right, y2, mGuidelinePaint);
    }

    /**
     * Draws the corners of the crop window on top of the overlay and guidelines.
     * It gives the user a visual output for where the edges of the crop
     * window is.
     *
     * @param canvas the canvas on which to draw the corners of the crop window
     */
    private void drawCorners(Canvas canvas) {
        // Each icon is centred on a corner by subtracting half its size.
        final float lineLeft = leftCoordinate;
        final float lineTop = topCoordinate;
        final float lineRight = rightCoordinate;
        final float lineBottom = bottomCoordinate;

        canvas.drawBitmap(noChangeIcon, lineLeft-(noChangeIcon.getWidth()/2), lineTop-(noChangeIcon.getHeight()/2), null);
        canvas.drawBitmap(scaleIcon, lineRight-(scaleIcon.getWidth()/2), lineTop-(scaleIcon.getHeight()/2), null);
        canvas.drawBitmap(moveIcon, lineRight-(moveIcon.getWidth()/2), lineBottom-(moveIcon.getHeight()/2), null);
        canvas.drawBitmap(scaleIcon, lineLeft-(scaleIcon.getWidth()/2), lineBottom-(scaleIcon.getHeight()/2), null);
    }

    /**
     * Initializes the paints, sizes and icons of this View.
     */
    private void init(Context context) {

        // Creates paints, pixel sizes and icons once, before any bitmap or record is loaded.
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Sets up the various Paints to draw
        mBorderPaint = PaintUtil.newBorderPaint(context);
        mGuidelinePaint = PaintUtil.newGuidelinePaint();
        mBackgroundPaint = new Paint();
        mDateTimePaint = new TextPaint();
        mDateTimeBorderPaint = PaintUtil.newDateTimeBorderPaint(context);

        // Sets sizing values
        mHandleRadius = HandleUtil.getTargetRadius(context);
        // The dp constants are converted with the device display metrics.
        mSnapRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SNAP_RADIUS_DP, displayMetrics);
        mCornerOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CORNER_OFFSET_DP, displayMetrics);
        mCornerExtension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CORNER_EXTENSION_DP, displayMetrics);
        mCornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CORNER_LENGTH_DP, displayMetrics);

        // Sets guidelines to show on touch by default
        mGuidelines = GUIDELINES_ON_TOUCH;

        moveIcon = CornersUtil.getMoveIcon(context);
        noChangeIcon = CornersUtil.getNoChangeIcon(context);
        scaleIcon = CornersUtil.getScaleIcon(context);

        mCoverPaint = new Paint();
        mCoverPaint.setAntiAlias(true);
    }

    /**
     * 初始化裁切編輯框
     */
    private void initCropWindow(Rect bitmapRect) {

        // Sets the frame from bitmapRect. The fixed-ratio branch centres a frame of the target
        // ratio, and the other branch copies the rectangle and stores it in the record.
        if (!initializedCropWindow) {
            initializedCropWindow = true;
        }

        // Wider than the target ratio means the height is used in full and the width is derived.
        // Otherwise the width is used in full.
        if (mFixAspectRatio) {

            // If the image aspect ratio is wider than the crop aspect ratio,
            // then the image height is the determining initial length. Else, vice-versa.
            if (AspectRatioUtil.calculateAspectRatio(bitmapRect) > mTargetAspectRatio) {

                topCoordinate = bitmapRect.top;
                bottomCoordinate = bitmapRect.bottom;

                // This branch centres on getWidth and getHeight, not on the width and height
                // fields.
                final float centerX = getWidth() / 2f;

                // Limits the aspect ratio to no less than 40 wide or 40 tall
                final float cropWidth = Math.max(40, AspectRatioUtil.calculateWidth(topCoordinate, bottomCoordinate, mTargetAspectRatio));

                // Math.max returns exactly 40 when the floor applies, so this equality detects
                // that case and the target ratio is changed to match the 40 px side.
                if (cropWidth == 40) {
                    mTargetAspectRatio = 40 / (bottomCoordinate - topCoordinate);
                }

                // Create the appropriate half-width.
                final float halfCropWidth = cropWidth / 2f;
                leftCoordinate = centerX - halfCropWidth;
                rightCoordinate = centerX + halfCropWidth;

            } else {

                leftCoordinate = bitmapRect.left;
                rightCoordinate = bitmapRect.right;

                final float centerY = getHeight() / 2f;

                // Limits the aspect ratio to no less than 40 wide or 40 tall
                final float cropHeight = Math.max(40, AspectRatioUtil.calculateHeight(leftCoordinate, rightCoordinate, mTargetAspectRatio));

                if (cropHeight == 40) {
                    mTargetAspectRatio = (rightCoordinate - leftCoordinate) / 40;
                }

                // Create the appropriate half-height.
                final float halfCropHeight = cropHeight / 2f;
                topCoordinate = centerY - halfCropHeight;
                bottomCoordinate = centerY + halfCropHeight;

            }

        } else { // Initialize crop window to cover the image without padding.

            // The padding factor is 0, so the frame equals bitmapRect.
            final float horizontalPadding = 0.0F * bitmapRect.width();
            final float verticalPadding = 0.0F * bitmapRect.height();

            leftCoordinate = bitmapRect.left + horizontalPadding;
            topCoordinate = bitmapRect.top + verticalPadding;
            rightCoordinate = bitmapRect.right - horizontalPadding;
            bottomCoordinate = bitmapRect.bottom - verticalPadding;

            // Only this branch writes the frame to the record.
            AppGlobalVariable.getInstance().getDrr().get(mPosition).setLeftCoordinate(leftCoordinate);
            AppGlobalVariable.getInstance().getDrr().get(mPosition).setTopCoordinate(topCoordinate);
            AppGlobalVariable.getInstance().getDrr().get(mPosition).setRightCoordinate(rightCoordinate);
            AppGlobalVariable.getInstance().getDrr().get(mPosition).setBottomCoordinate(bottomCoordinate);
        }
    }

    /**
     * Event when the user starts to press the screen.
     *
     * @param x the x-coordinate of the user touch event
     * @param y the y-coordinate of the user touch event
     */
    private void onActionDown(float x, float y) {

        // Uses the frame as Edge holds it, so initEdge must have copied this view's frame there.
        final float left = Edge.LEFT.getCoordinate();
        final float top = Edge.TOP.getCoordinate();
        final float right = Edge.RIGHT.getCoordinate();
        final float bottom = Edge.BOTTOM.getCoordinate();

        // Get the correct Handle, if any, that is being pressed.
        mPressedHandle = HandleUtil.getPressedHandle(x, y, left, top, right, bottom, mHandleRadius);

        // If no Handle is being pressed...don't do anything
        if (mPressedHandle == null) {
            // No handle was hit, so nothing is held and no redraw is needed.
            return;
        }

        // Calculate the offset of the touch point from the precise location of the handle.
        // Save these values in a member variable since we want to maintain this offset as we drag the handle.
        mTouchOffset = HandleUtil.getOffset(mPressedHandle, x, y, left, top, right, bottom);

        invalidate();
    }

    /**
     * Event when the user lifts their finger off the screen.
     */
    private void onActionUp() {
        // Nothing was held, so no redraw is needed.
        if (mPressedHandle == null) {
            return;
        }

        // Let go of the handle
        mPressedHandle = null;

        invalidate();
    }

    /**
     * Event when user moves their finger on the screen.
     *
     * @param x the x-coordinate of the user touch event
     * @param y the y-coordinate of the user touch event
     */
    private void onActionMove(float x, float y) {

        // Without a pressed handle, the frame and the stored coordinates stay unchanged.
        if (mPressedHandle == null) {
            return;
        }

        // Adjust the coordinates for the finger position's offset (i.e. the
        // distance from the initial touch to the precise handle location).
        // We want to maintain the initial touch's distance to the pressed
        // handle so that the crop window size does not "jump".
        x += mTouchOffset.first;
        // Adds the offset from the press, so the handle keeps its distance from the finger.
        y += mTouchOffset.second;

        // Calculate the new crop window size/position.
        if (mFixAspectRatio) {
            // The frame is moved inside mViewRect with snapping. The ratio variant is used only
            // when mFixAspectRatio is set.
            mPressedHandle.updateCropWindow(x, y, mTargetAspectRatio, mViewRect, mSnapRadius);
        } else {
            mPressedHandle.updateCropWindow(x, y, mViewRect, mSnapRadius);
        }

        // Copies the moved frame into the fields that onDraw clips to, and into the record.
        leftCoordinate = Edge.LEFT.getCoordinate();
        topCoordinate = Edge.TOP.getCoordinate();
        rightCoordinate = Edge.RIGHT.getCoordinate();
        bottomCoordinate = Edge.BOTTOM.getCoordinate();
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setLeftCoordinate(leftCoordinate);
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setTopCoordinate(topCoordinate);
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setRightCoordinate(rightCoordinate);
        AppGlobalVariable.getInstance().getDrr().get(mPosition).setBottomCoordinate(bottomCoordinate);
    }

    /**
     * 控制拖拉範圍
     */
    public void initEdge(Boolean b){
        // Turning edit mode on pushes this view's frame into the shared Edge values. Turning it
        // off leaves Edge unchanged.
        this.isInitEdge = b;
        if(isInitEdge) {
            Edge.LEFT.setCoordinate(leftCoordinate);
            Edge.TOP.setCoordinate(topCoordinate);
            Edge.RIGHT.setCoordinate(rightCoordinate);
            Edge.BOTTOM.setCoordinate(bottomCoordinate);
        }
    }

    /**
     * 設定是否為編輯日期時間模式
     */
    public void setIsDateTimeMoveMode(Boolean b){
        // Affects only touch handling and the caption outline. The caption itself draws in both
        // modes.
        this.isDateTimeMoveMode = b;
    }

    /**
     * Does not reload anything. Call setImageBitmap or updateDateTime afterwards to use the new
     * record.
     */
    public void setPosition(int position){
        mPosition = position;
    }

    /**
     * 更新日期/時間
     */
    public void updateDateTime(){
        // 設定字體顏色
        mDateTimePaint.setColor(Color.parseColor(AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeColor()));

        // 設定字體大小(直式)
        float scaledDensity = AppGlobalVariable.getInstance().getScaledDensity();
        // Rebuilds the caption paint, layout, position and hit box from the record, for example
        // after its text, colour, size or font changes. It does not invalidate.
        float reqWidthScale = AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale();
        mDateTimePaint.setTextSize((AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeTextSize()*scaledDensity)*reqWidthScale);
        Typeface font = Typefaces.get(mContext, AppGlobalVariable.getInstance().getDrr().get(mPosition).getFontData().getFontAsset());
        mDateTimePaint.setTypeface(font);
        mDateTimePaint.setAntiAlias(true);

        // 依照文字動態計算文字換行
        staticLayoutWidth = AppGlobalVariable.getInstance().getDrr().get(mPosition).getStaticLayoutWidth();
        // The wrap width is raised to at least one text size in pixels and stored. For example,
        // text size 15, scaled density 3 and scale 1 give 45.
        float minWidth = (AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeTextSize()*scaledDensity)*reqWidthScale;
        if(staticLayoutWidth < minWidth){
            staticLayoutWidth = minWidth;
            AppGlobalVariable.getInstance().getDrr().get(mPosition).setStaticLayoutWidth(staticLayoutWidth);
        }
        staticLayout = new StaticLayout(AppGlobalVariable.getInstance().getDrr().get(mPosition).getPictureDateTime(),
                mDateTimePaint,
                (int) Math.ceil(staticLayoutWidth),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

        // 設定文字位置
        dateTimeX = AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeX();
        // Position comes from the record and is not re-clamped, even if the new size makes the
        // caption taller.
        dateTimeY = AppGlobalVariable.getInstance().getDrr().get(mPosition).getDateTimeY();

        float pading = (3 * AppGlobalVariable.getInstance().getDrr().get(mPosition).getReqWidthScale()) * scaledDensity;
        dateTimeLeftCoordinate = dateTimeX-pading;
        dateTimeTopCoordinate = dateTimeY-pading;
        dateTimeRightCoordinate = dateTimeX+staticLayoutWidth+pading;
        dateTimeBottomCoordinate = dateTimeY+staticLayout.getHeight()+pading;
    }

    /**
     * Sets the size used by the layout maths. A later onLayout with changed true replaces it.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The print of the stored edit: the whole page this view shows, the paper, without the guides,
     * drawn from photo, the picture decoded sampleSize times as large as the one the editor shows,
     * so the crop keeps the photo's own resolution. Position and size must be set first, as for
     * setImageBitmap.
     */
    public Bitmap getPrintBitmap(Bitmap photo, int sampleSize) {
        // Reruns the full setup on the larger photo, so the restore branch rebuilds the matrix
        // from the stored scale and offset.
        setImageBitmap(photo);
        // The stored edit scales the editor's smaller bitmap.
        matrix.postTranslate(-totalTranslateX, -totalTranslateY);
        matrix.postScale(1.0f / sampleSize, 1.0f / sampleSize);
        matrix.postTranslate(totalTranslateX, totalTranslateY);

        // Each output pixel matches one full-size photo pixel. For example, sampleSize 4 and
        // totalRatio 0.5 give scale 8, so a 1000x800 view becomes an 8000x6400 bitmap.
        float scale = sampleSize / totalRatio;
        Bitmap bitmap = Bitmap.createBitmap(Math.round(width * scale), Math.round(height * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // Runs the normal drawing path into the enlarged canvas, including the background, the
        // caption, the mask and, when it is enabled, the edit frame.
        draw(canvas);
        return bitmap;
    }
}
