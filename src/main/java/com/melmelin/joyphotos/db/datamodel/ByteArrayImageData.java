package com.melmelin.joyphotos.db.datamodel;

/**
 * Image data kept with a request for a re-post: the bytes of the print that OrderInformation
 * uploads.
 */
public class ByteArrayImageData {
    private byte[] data;

    /**
     * The array is kept as given, not copied, so later changes to it show through.
     */
    public ByteArrayImageData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
