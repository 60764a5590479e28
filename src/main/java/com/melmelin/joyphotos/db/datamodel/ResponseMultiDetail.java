package com.melmelin.joyphotos.db.datamodel;

/**
 * Envelope of every server reply, filled by Gson. stat is "200" for the shop API and "ok"/"fail"
 * for Piwigo; err is kept as a String so it can be compared with codes such as "409".
 */
public class ResponseMultiDetail<T> {
    public String stat;
    public String err;
    public String message;
    /**
     * Built as T only when parsed with a TypeToken naming the full generic type.
     */
    private T result;

    public T getResult() {
        return result;
    }
}
