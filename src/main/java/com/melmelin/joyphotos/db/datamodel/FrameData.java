/*
 * Holds one frame record: an id, frame and edit-frame image references, a description, two integer
 * check flags, a type, and default layout settings (fill mode, four edge padding percentages, a
 * date-time padding percentage and a background color string). The constructor fills only the id,
 * the images, the description and the two flags. Every other field keeps its Java default (null, 0
 * or 0.0f) until its setter runs, so callers that need layout values must set them separately. The
 * class is a plain mutable holder with no validation or derived values.
 */
package com.melmelin.joyphotos.db.datamodel;

public class FrameData {
    private int id;
    private String framePhoto;
    private String frameDescription;
    /**
     * Stored as an int rather than a boolean, so any value is accepted; nothing here limits it to
     * 0 and 1.
     */
    private int frameIsCheck;
    private int defaultFrameIsCheck;
    private String type;
    private String editFramePhoto;
    private int defaultFillMode;
    /**
     * The padding fields are floats with no range check; how a value such as 10 is read, as ten
     * percent or otherwise, is left to the code that consumes it.
     */
    private float defaultLeftPaddingPercent;
    private float defaultTopPaddingPercent;
    private float defaultRightPaddingPercent;
    private float defaultBottomPaddingPercent;
    private float defaultDateTimePaddingPercent;
    private String defaultBackgroudColor;


    /**
     * type, defaultFillMode, the paddings and defaultBackgroudColor are not parameters, so a
     * freshly built FrameData has a null type, fill mode 0 and every padding at 0.0f.
     */
    public FrameData(int id, String framePhoto, String frameDescription, int frameIsCheck, int defaultFrameIsCheck, String editFramePhoto) {

        this.id = id;
        this.framePhoto = framePhoto;
        this.frameDescription = frameDescription;
        this.frameIsCheck = frameIsCheck;
        this.defaultFrameIsCheck = defaultFrameIsCheck;
        this.editFramePhoto = editFramePhoto;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFramePhoto() {
        return framePhoto;
    }

    /**
     * This is the setter paired with getFramePhoto; it writes framePhoto.
     */
    public void setFamePhoto(String p_framePhoto) {
        this.framePhoto = p_framePhoto;
    }

    public String getFrameDescription() {
        return frameDescription;
    }

    public void setFrameDescription(String frameDescription) {
        this.frameDescription = frameDescription;
    }

    public int getFrameIsCheck() {
        return frameIsCheck;
    }

    public void setFrameIsCheck(int frameIsCheck) {
        this.frameIsCheck = frameIsCheck;
    }

    public int getDefaultFrameIsCheck() {
        return defaultFrameIsCheck;
    }

    public void setDefaultFrameIsCheck(int defaultFramerIsCheck) {
        this.defaultFrameIsCheck = defaultFramerIsCheck;
    }
    public void setEditFramePhoto(String editFramePhoto) {
        this.editFramePhoto = editFramePhoto;
    }

    public String getEditFramePhoto() {
        return editFramePhoto;
    }

    public int getDefaultFillMode() {
        return defaultFillMode;
    }

    public void setDefaultFillMode(int defaultFillMode) {
        this.defaultFillMode = defaultFillMode;
    }

    public float getDefaultLeftPaddingPercent() {
        return defaultLeftPaddingPercent;
    }

    public void setDefaultLeftPaddingPercent(float defaultLeftPadding) {
        this.defaultLeftPaddingPercent = defaultLeftPadding;
    }

    public float getDefaultTopPaddingPercent() {
        return defaultTopPaddingPercent;
    }

    public void setDefaultTopPaddingPercent(float defaultTopPadding) {
        this.defaultTopPaddingPercent = defaultTopPadding;
    }

    public float getDefaultRightPaddingPercent() {
        return defaultRightPaddingPercent;
    }

    public void setDefaultRightPaddingPercent(float defaultRightPadding) {
        this.defaultRightPaddingPercent = defaultRightPadding;
    }

    public float getDefaultBottomPaddingPercent() {
        return defaultBottomPaddingPercent;
    }

    public void setDefaultBottomPaddingPercent(float defaultBottomPadding) {
        this.defaultBottomPaddingPercent = defaultBottomPadding;
    }

    public float getDefaultDateTimePaddingPercent() {
        return defaultDateTimePaddingPercent;
    }

    public void setDefaultDateTimePaddingPercent(float defaultDateTimePadding) {
        this.defaultDateTimePaddingPercent = defaultDateTimePadding;
    }

    public String getDefaultBackgroudColor() {
        return defaultBackgroudColor;
    }
    public void setDefaultBackgroudColor(String defaultBackgroudColor) {
        this.defaultBackgroudColor = defaultBackgroudColor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
