package com.melmelin.joyphotos.db.datamodel;

/**
 * The derivative sizes of a Piwigo image; only the square one is read.
 */
public class DerivativesData {
    private DerivativeData square;

    /**
     * Nothing here assigns square, so check it for null before calling getUrl.
     */
    public DerivativeData getSquare() {
        return square;
    }
}
