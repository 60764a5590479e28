// Stand-in for the Facebook SDK's LoginManager (not served): signs in the stand-in account a test
// sets with setStandInAccount (its Graph "/me" profile, e.g. {"id":"1001","name":"Ann",
// "birthday":"05/17/1990","friends":{"data":[...]}}), and reports a cancel when none is set. The
// result goes to the last registered callback on the main thread, in place of the sign-in screen.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static LoginManager instance;
    private static JSONObject standInAccount;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Test-facing: the account the next sign-in gives; null makes it a cancel. Signs out any earlier account. */
    public static synchronized void setStandInAccount(JSONObject profile) {
        standInAccount = profile;
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishLogIn();
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // This ignores the callback manager and keeps only the latest callback, unlike the SDK,
        // which registers the callback with the manager.
        this.callback = callback;
    }

    private void finishLogIn() {
        JSONObject profile;
        synchronized (LoginManager.class) {
            profile = standInAccount;
        }
        if (callback == null) {
            return;
        }
        if (profile == null) {
            callback.onCancel();
            return;
        }
        AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), profile);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
