/*
 * Holds one id, an int textColorPhoto and a String color, all given to the only constructor and
 * each overwritable later through setters that do no checking.
 */
package com.melmelin.joyphotos.db.datamodel;

public class TextColorData {
    private int id;
    private int textColorPhoto;
    private String color;

    /**
     * No no-argument constructor exists, so every instance must be built with all three values.
     */
    public TextColorData(int id, int textColorPhoto, String color) {
        this.id = id;
        this.textColorPhoto = textColorPhoto;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTextColorPhoto() {
        return textColorPhoto;
    }

    public void setTextColorPhoto(int textColorPhoto) {
        this.textColorPhoto = textColorPhoto;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
