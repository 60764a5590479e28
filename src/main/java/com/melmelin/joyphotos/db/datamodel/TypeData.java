/*
 * Carries per-type layout numbers for a photo: ids for photo size and frame, orientation, an
 * isDefault int, four paddings, a fill mode, three date-time paddings and four crop spaces, plus a
 * background colour, mask image and mask degree. The sixteen-argument constructor fills everything
 * except those last three, which stay null, null and 0 until their setters run. All accessors
 * simply read or overwrite a field with no validation.
 */
package com.melmelin.joyphotos.db.datamodel;

public class TypeData {
    private int photoSizeId;
    private int frameId;
    private int orientation;
    private int maskDegree;

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * An int rather than a boolean, and no range is enforced, so any integer, not only 0 or 1, is
     * accepted.
     */
    private int isDefault;

    public float getLeftPadding() {
        return leftPadding;
    }

    public void setLeftPadding(float leftPadding) {
        this.leftPadding = leftPadding;
    }

    public float getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
    }

    public float getRightPadding() {
        return rightPadding;
    }

    public void setRightPadding(float rightPadding) {
        this.rightPadding = rightPadding;
    }

    public float getBottomPadding() {
        return bottomPadding;
    }

    public void setBottomPadding(float bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    /**
     * The four paddings are independent floats; nothing requires them to be non-negative or to fit
     * inside any size.
     */
    private float leftPadding, topPadding, rightPadding, bottomPadding;
    private String backgroudColor;

    public int getFillMode() {
        return fillMode;
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    private int fillMode;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getFrameId() {
        return frameId;
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    public int getPhotoSizeId() {
        return photoSizeId;
    }

    public void setPhotoSizeId(int photoSizeId) {
        this.photoSizeId = photoSizeId;
    }

    public String getBackgroudColor() {
        return backgroudColor;
    }

    public void setBackgroudColor(String backgroudColor) {
        this.backgroudColor = backgroudColor;
    }

    /**
     * The parameter is named dateTimePadding, but it writes only dateTimeLeftPadding.
     */
    public void setDateTimeLeftPadding(float dateTimePadding) {
        this.dateTimeLeftPadding = dateTimePadding;

    }

    public float getDateTimeLeftPadding() {
        return dateTimeLeftPadding;
    }

    public float getDateTimeRightPadding() {
        return dateTimeRightPadding;
    }

    public void setDateTimeRightPadding(float dateTimeRightPadding) {
        this.dateTimeRightPadding = dateTimeRightPadding;
    }

    public float getDateTimeBottomPadding() {
        return dateTimeBottomPadding;
    }

    public void setDateTimeBottomPadding(float dateTimeBottomPadding) {
        this.dateTimeBottomPadding = dateTimeBottomPadding;
    }

    /**
     * Only left, right and bottom date-time paddings exist; there is no top counterpart.
     */
    private float dateTimeLeftPadding;
    private float dateTimeRightPadding;
    private float dateTimeBottomPadding;

    public float getLeftCropSpace() {
        return leftCropSpace;
    }

    public void setLeftCropSpace(float leftCropSpace) {
        this.leftCropSpace = leftCropSpace;
    }

    public float getTopCropSpace() {
        return topCropSpace;
    }

    public void setTopCropSpace(float topCropSpace) {
        this.topCropSpace = topCropSpace;
    }

    public float getRightCropSpace() {
        return rightCropSpace;
    }

    public void setRightCropSpace(float rightCropSpace) {
        this.rightCropSpace = rightCropSpace;
    }

    public float getBottomCropSpace() {
        return bottomCropSpace;
    }

    public void setBottomCropSpace(float bottomCropSpace) {
        this.bottomCropSpace = bottomCropSpace;
    }

    /**
     * Crop spaces are separate from the paddings above, and setting one group never alters the
     * other.
     */
    private float leftCropSpace;
    private float topCropSpace;
    private float rightCropSpace;
    private float bottomCropSpace;
    /**
     * maskImage, backgroudColor and maskDegree are not parameters of the constructor, so they must
     * be set afterwards when needed.
     */
    private String maskImage;

    public String getMaskImage() {
        return maskImage;
    }

    public void setMaskImage(String maskImage) {
        this.maskImage = maskImage;
    }

    public int getMaskDegree() {
        return maskDegree;
    }

    public void setMaskDegree(int maskDegree) {
        this.maskDegree = maskDegree;
    }

    /**
     * Arguments are positional: the two ids and orientation, then isDefault, then paddings left,
     * top, right, bottom, then fillMode, then date-time paddings left, right, bottom, and last
     * crop spaces left, top, right, bottom. Many neighbouring arguments share the float type, so
     * swapping two of them still compiles and silently stores the values in the wrong fields.
     */
    public TypeData(int photoSizeId, int frameId, int orientation, int isDefault, float leftPadding, float topPadding, float rightPadding, float bottomPadding, int fillMode, float dateTimeLeftPadding, float dateTimeRightPadding, float dateTimeBottomPadding, float leftCropSpace, float topCropSpace, float rightCropSpace, float bottomCropSpace) {
        this.photoSizeId = photoSizeId;
        this.frameId = frameId;
        this.orientation = orientation;
        this.isDefault = isDefault;
        this.leftPadding = leftPadding;
        this.topPadding = topPadding;
        this.rightPadding = rightPadding;
        this.bottomPadding = bottomPadding;
        this.fillMode = fillMode;
        this.dateTimeLeftPadding = dateTimeLeftPadding;
        this.dateTimeRightPadding = dateTimeRightPadding;
        this.dateTimeBottomPadding = dateTimeBottomPadding;
        this.leftCropSpace = leftCropSpace;
        this.topCropSpace = topCropSpace;
        this.rightCropSpace = rightCropSpace;
        this.bottomCropSpace = bottomCropSpace;
    }
}
