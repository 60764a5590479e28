package com.melmelin.joyphotos.db.datamodel;

/**
 * A font offered for photo text: its shown name and its asset path. Two FontData are equal when
 * they name the same asset, so a copy restored from the preferences is found in the font list.
 */
public class FontData {
    private String fontName;
    private String fontAsset;

    public FontData(String fontName, String fontAsset) {
        this.fontName = fontName;
        this.fontAsset = fontAsset;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontAsset() {
        return fontAsset;
    }

    /**
     * Only fontAsset counts, so the same asset under two names is one font. hashCode uses the same
     * field to match, and a null asset equals only another null asset.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FontData)) {
            return false;
        }
        String other = ((FontData) o).fontAsset;
        return fontAsset == null ? other == null : fontAsset.equals(other);
    }

    @Override
    public int hashCode() {
        return fontAsset == null ? 0 : fontAsset.hashCode();
    }
}
