package com.melmelin.joyphotos.db.datamodel;

/**
 * A language the app can switch to, with its name as shown in the list and its selection flag.
 */
public class LanguageData {
    private int id;
    private String name;
    private boolean isSelect;

    public LanguageData(int id, String name, boolean isSelect) {
        this.id = id;
        this.name = name;
        this.isSelect = isSelect;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    /**
     * isSelect is the only field that can change after construction; id and name stay as built.
     */
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
