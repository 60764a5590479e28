// Stand-in for OpenCV's Android BaseLoaderCallback (org.opencv.android, not served): on a failed
// load it tells the user and closes the activity, as OpenCV's does.
package org.opencv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows one shutdown dialog for every status other than SUCCESS, whereas OpenCV's callback picks
 * its message by failure kind, such as market or install errors.
 */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    protected Context mAppContext;

    public BaseLoaderCallback(Context AppContext) {
        mAppContext = AppContext;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status == LoaderCallbackInterface.SUCCESS) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(mAppContext).create();
        dialog.setTitle("OpenCV error");
        dialog.setMessage("OpenCV was not initialised correctly. Application will be shut down");
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mAppContext instanceof Activity) {
                    ((Activity) mAppContext).finish();
                }
            }
        });
        dialog.show();
    }
}
