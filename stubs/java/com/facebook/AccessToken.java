// Stand-in for the Facebook SDK's AccessToken (not served): the token of the stand-in account
// that LoginManager signed in. It carries that account's Graph profile, which the stand-in
// GraphRequest answers "/me" from.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final JSONObject profile;

    /** Stand-in only: a token for the signed-in account whose Graph profile is {@code profile}. */
    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        if (oldAccessToken != accessToken) {
            // The token is held in memory only, unlike the SDK, which also caches it on disk.
            AccessTokenTracker.notifyCurrentAccessTokenChanged(oldAccessToken, accessToken);
        }
    }

    JSONObject getProfile() {
        return profile;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + "}";
    }
}
