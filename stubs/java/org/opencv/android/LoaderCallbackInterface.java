// Stand-in for OpenCV's Android LoaderCallbackInterface (org.opencv.android, not served).
package org.opencv.android;

/**
 * Has no onPackageInstall or install statuses, unlike OpenCV's.
 */
public interface LoaderCallbackInterface {

    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
