package com.melmelin.joyphotos.db.datamodel;

/**
 * A city the shop serves. name is a string resource id, so the shown name follows the chosen
 * language.
 */
public class CityData {
    private int id;
    private int name;
    private boolean isSelect;
    private boolean defaultIsSelect;

    public CityData(int id, int name, boolean isSelect, boolean defaultIsSelect) {
        this.id = id;
        this.name = name;
        this.isSelect = isSelect;
        this.defaultIsSelect = defaultIsSelect;
    }

    public int getId() {
        return id;
    }

    public int getName() {
        return name;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    /**
     * defaultIsSelect has no setter, so it keeps its constructor value while isSelect changes.
     */
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean getDefaultIsSelect() {
        return defaultIsSelect;
    }
}
