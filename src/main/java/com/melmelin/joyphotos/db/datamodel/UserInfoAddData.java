package com.melmelin.joyphotos.db.datamodel;

/**
 * Reply of the user-info save; only the first name is read back.
 */
public class UserInfoAddData {
    /**
     * Gson ignores any other fields in the reply.
     */
    private String first_name;

    public String getFirst_name() {
        return first_name;
    }
}
