package com.melmelin.joyphotos.db.datamodel;

/**
 * Result of Piwigo's pwg.session.getStatus; only the session token is read.
 */
public class GetStatusData {
    private String pwg_token;

    /**
     * Nothing here assigns pwg_token, so it stays null unless filled from outside.
     */
    public String getPwg_token() {
        return pwg_token;
    }
}
