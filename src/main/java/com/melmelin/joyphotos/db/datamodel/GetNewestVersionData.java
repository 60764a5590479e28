package com.melmelin.joyphotos.db.datamodel;

/**
 * Newest app version from the server. version is a version code as a string; enforce_update is
 * "1" when the update is required.
 */
public class GetNewestVersionData {
    private String version;
    private String enforce_update;
    private String install_URL;

    /**
     * Kept as a string; parse it before comparing it with the app's version code.
     */
    public String getVersion() {
        return version;
    }

    public String getEnforce_update() {
        return enforce_update;
    }

    public String getInstall_URL() {
        return install_URL;
    }
}
