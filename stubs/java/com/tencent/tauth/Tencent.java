// Stand-in for the Tencent QQ open SDK's Tencent (not served): signs in the stand-in QQ account a
// test sets with setStandInAccount (its openid) and reports a cancel when none is set. The answer
// ({"ret":0,"openid":...,"access_token":...,"expires_in":...}) goes to the listener on the main
// thread, in place of the QQ sign-in screen; the session lasts until logout.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private static final long EXPIRES_IN = 7776000;

    private static Tencent instance;
    private static String standInOpenId;
    private static JSONObject session;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** Test-facing: the openid the next sign-in gives; null makes it a cancel. Ends any earlier session. */
    public static synchronized void setStandInAccount(String openId) {
        standInOpenId = openId;
        session = null;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    public boolean isSessionValid() {
        synchronized (Tencent.class) {
            // This only checks that a session exists, whereas the SDK also checks that the token
            // has not expired.
            return session != null;
        }
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String openId;
                synchronized (Tencent.class) {
                    openId = standInOpenId;
                }
                if (openId == null) {
                    listener.onCancel();
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("openid", openId);
                    // The token is random and is not accepted by QQ's servers, unlike a real
                    // sign-in token.
                    response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
                    response.put("expires_in", EXPIRES_IN);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                    return;
                }
                synchronized (Tencent.class) {
                    session = response;
                }
                listener.onComplete(response);
            }
        });
        return 0;
    }

    /**
     * Reads the sign-in screen's answer (extra "key_response", JSON) from an activity result; as in
     * login, only the stand-in account a test set signs in, any other answer is a cancel.
     */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra("key_response");
        if (response == null) {
            listener.onCancel();
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            synchronized (Tencent.class) {
                if (!jsonObject.optString("openid").equals(standInOpenId)) {
                    jsonObject = null;
                } else {
                    session = jsonObject;
                }
            }
            if (jsonObject == null) {
                listener.onCancel();
                return false;
            }
            listener.onComplete(jsonObject);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), response));
        }
        return true;
    }

    public void logout(Context context) {
        synchronized (Tencent.class) {
            session = null;
        }
    }
}
