// Stand-in for the Facebook SDK's FacebookSdk (not served): keeps the application context the
// app initialises it with; sign-in and Graph calls are answered by the other stand-ins.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
