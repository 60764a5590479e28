package com.melmelin.joyphotos.db.datamodel;

/**
 * A Piwigo image; only its derivative picture URLs are read.
 */
public class ImagesData {
    private DerivativesData derivatives;

    /**
     * Nothing here assigns derivatives, so check it for null before reading the square picture.
     */
    public DerivativesData getDerivatives() {
        return derivatives;
    }
}
