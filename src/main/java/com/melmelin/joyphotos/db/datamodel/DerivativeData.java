package com.melmelin.joyphotos.db.datamodel;

/**
 * One derivative picture of a Piwigo image.
 */
public class DerivativeData {
    private String url;

    /**
     * Nothing here assigns url, so it stays null unless filled from outside.
     */
    public String getUrl() {
        return url;
    }
}
