// Stand-in for OpenCV's Android OpenCVLoader (org.opencv.android, not served): loads the native
// OpenCV library served with org.openpnp:opencv (nu.pattern.OpenCV.loadLocally) instead of the
// app's bundled one or the OpenCV Manager app.
package org.opencv.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class OpenCVLoader {

    private static final String TAG = "OpenCVLoader";

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "OpenCV native library not loaded: " + e);
            return false;
        }
    }

    /** Loads the library and tells the callback on the main thread, as the manager's answer would. */
    public static boolean initAsync(String version, Context appContext, final LoaderCallbackInterface callback) {
        final boolean loaded = initDebug();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onManagerConnected(loaded ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
            }
        });
        // Always true, even after a failed load; the version argument is ignored.
        return true;
    }
}
