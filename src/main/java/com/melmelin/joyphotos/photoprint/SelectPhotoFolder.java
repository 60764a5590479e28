/*
 * Lets the user pick photos from album folders or take a new one with the camera, then hands the
 * selection to StyleSettings through the shared AppGlobalVariable state. ImageBucketAdapter fills
 * the folder grid from AlbumHelper and reports back three ways: messages to mHandler for toasts, a
 * text callback that rewrites the action-bar title with a count, and a click callback that starts
 * the camera. A captured photo goes from the camera app to onActivityResult, through a media scan
 * and a size check against the chosen print size, and becomes the single PhotoData entry before
 * StyleSettings starts. The Back key and the home area both open a confirm dialog that returns to
 * the parent activity. Helpers for EXIF GPS geocoding and for OpenCV face detection and comparison
 * are also kept here.
 */
package com.melmelin.joyphotos.photoprint;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.library.photopicker.AlbumHelper;
import com.melmelin.joyphotos.library.photopicker.Bimp;
import com.melmelin.joyphotos.library.photopicker.ImageBucket;
import com.melmelin.joyphotos.library.photopicker.ImageBucketAdapter;
import com.melmelin.joyphotos.library.photopicker.ImageItem;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.MultiFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

/**
 * Activity that holds the picker state for one visit; imageFilePath must outlive the trip to the
 * camera app, so it is saved and restored with the instance state.
 */
public class SelectPhotoFolder extends AppCompatActivity {
    /**
     * Shared helper from AlbumHelper.getHelper(); defaultSetting must init it before findViews
     * asks it for buckets.
     */
    private AlbumHelper albumHelper;
    /**
     * Album folders last read from albumHelper; reassigned after a capture so the new photo can be
     * found by its path.
     */
    private List<ImageBucket> imageBucketList;
    private GridView selectPhotoFolderGridView;
    private ImageBucketAdapter imageBucketAdapter;

    /**
     * Request code for the combined camera and storage permission request made before the camera
     * is launched.
     */
    private final int PERMISSIONS_CAMERA = 101;

    /**
     * Absolute path of the JPEG the camera app is asked to write; set just before capture and read
     * back in onActivityResult.
     */
    private String imageFilePath;

    /**
     * Face detector built in initOpenCVFrontface; it stays null if loading the model fails, and
     * getFace then finds no faces.
     */
    private CascadeClassifier mCascadeClassifier;
    /**
     * Indeterminate, non-cancelable wait dialog built in initData; showAlert dismisses it if it is
     * showing.
     */
    private ProgressDialog mProgressDlg;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language chosen in the shared settings, so resources for
        // this activity resolve in that locale.
        super.attachBaseContext(AppGlobalVariable.getInstance().languageToSelect(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so turning the device does not recreate the activity while the user
        // browses.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Order matters: defaultSetting sets the content view and initializes albumHelper, and
        // findViews relies on both.
        defaultSetting();
        queryDataBase();
        findViews();
        initData();
        setSystemServices();
        setLinstener();

        // The open event is logged only on Lollipop and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            logOpenEvent();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held Back key is caught and replaced by the confirm dialog;
        // repeats and other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            comeBack();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppGlobalVariable.getInstance().setBucketList(AppGlobalVariable.getInstance().getBucketList());
        AppGlobalVariable.getInstance().setDrr(AppGlobalVariable.getInstance().getDrr());
    }

    /**
     * Handles the camera's result; only request code 1 with RESULT_OK is acted on, so a cancelled
     * capture leaves the screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((resultCode == RESULT_OK) && (requestCode == 1)) {
            // The new file is scanned into the media store first, so the rebuilt album list below
            // can contain it.
            MediaScannerConnection.scanFile(SelectPhotoFolder.this, new String[]{imageFilePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            // The scanner answers on its own thread; the dialogs and the next screen need the UI thread.
                            runOnUiThread(new Runnable() { public void run() {
                            BitmapFactory.Options imageTemp = null;

                            try {
                                // Reads only the image dimensions; an IOException is printed and
                                // leaves imageTemp null, which leads to the error dialog.
                                imageTemp = Bimp.getImageSize(imageFilePath);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (imageTemp == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SelectPhotoFolder.this);

                                builder.setMessage(R.string.dialog_get_image_size_error)
                                        .setPositiveButton(R.string.dialog_get_image_size_error_fire, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            } else {
                                int imageHeight = imageTemp.outHeight;
                                int imageWidth = imageTemp.outWidth;
                                float maxLength;
                                float minLength;

                                // Required pixel lengths are the print size's height and width
                                // each times 300; for a size of 6 by 4 that gives 1800 and 1200.
                                maxLength = (float) AppGlobalVariable.getInstance().getPhotoSizeData().getHeight() * 300;
                                minLength = (float) AppGlobalVariable.getInstance().getPhotoSizeData().getWidth() * 300;

                                // The photo passes in either orientation: with limits 1800 and
                                // 1200, a 4000x3000 image passes the first test, a 3000x4000 one
                                // the second, and a 1600x1200 one fails both.
                                if (((imageHeight >= maxLength) & (imageWidth >= minLength)) ||
                                        ((imageWidth >= maxLength) & (imageHeight >= minLength))) {
                                    ImageItem tempImageItem = null;

                                    // The bucket cache is cleared and read again so the
                                    // just-scanned photo is in the list.
                                    AlbumHelper.getHelper().clearImagesBucketList();
                                    imageBucketList = albumHelper.getImagesBucketList(false);

                                    // Linear search over every folder and image for the item whose
                                    // path equals the captured file; the flag stops the outer loop
                                    // at the first match.
                                    for (int i = 0; i < imageBucketList.size(); i++) {
                                        boolean stopListener = false;

                                        for (int j = 0; j < imageBucketList.get(i).imageList.size(); j++) {

                                            if (imageBucketList.get(i).imageList.get(j).imagePath.equals(imageFilePath)) {
                                                tempImageItem = imageBucketList.get(i).imageList.get(j);

                                                stopListener = true;

                                                break;
                                            }
                                        }

                                        if (stopListener) {
                                            break;
                                        }
                                    }

                                    String PhotoPath = tempImageItem.imagePath;

                                    PhotoData tempPhotoData = new PhotoData(PhotoPath);
                                    tempPhotoData.setImageHeight(imageHeight);
                                    tempPhotoData.setImageWidth(imageWidth);
                                    tempPhotoData.setPhotoSizeData(AppGlobalVariable.getInstance().getPhotoSizeData());
                                    // Marked as large enough, since this branch passed the size
                                    // test.
                                    tempPhotoData.setIsImageSizeEnough(true);
                                    tempPhotoData.setImageItem(tempImageItem);

                                    // Resets the shared selection through setDrr(null) and adds
                                    // this photo to it, so a capture takes the place of folder
                                    // picks.
                                    AppGlobalVariable.getInstance().setDrr(null);
                                    AppGlobalVariable.getInstance().getDrr().add(tempPhotoData);

                                    // Records this class as the caller in the shared state before
                                    // StyleSettings starts.
                                    AppGlobalVariable.getInstance().setStyleSettingsParentClassName(SelectPhotoFolder.this.getClass().getName());

                                    Intent intentClass = new Intent();
                                    intentClass.setClass(SelectPhotoFolder.this, StyleSettings.class);

                                    SelectPhotoFolder.this.startActivity(intentClass);
                                    // This activity finishes, so returning from StyleSettings does
                                    // not land back here.
                                    SelectPhotoFolder.this.finish();
                                } else {
                                    // Too small: the user can dismiss the dialog, or go on anyway
                                    // with the photo flagged as not large enough.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectPhotoFolder.this);

                                    builder.setMessage(R.string.dialog_image_size_not_enough)
                                            .setPositiveButton(R.string.dialog_image_size_not_enough_cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            })
                                            .setNegativeButton(R.string.dialog_image_size_not_enough_fire, new DialogInterface.OnClickListener() {
                                                // Same lookup and hand-off as the passing branch;
                                                // the only difference is
                                                // setIsImageSizeEnough(false).
                                                public void onClick(DialogInterface dialog, int id) {
                                                    ImageItem tempImageItem = null;

                                                    AlbumHelper.getHelper().clearImagesBucketList();
                                                    imageBucketList = albumHelper.getImagesBucketList(false);

                                                    for (int i = 0; i < imageBucketList.size(); i++) {
                                                        boolean stopListener = false;

                                                        for (int j = 0; j < imageBucketList.get(i).imageList.size(); j++) {
                                                            if (imageBucketList.get(i).imageList.get(j).imagePath.equals(imageFilePath)) {
                                                                tempImageItem = imageBucketList.get(i).imageList.get(j);

                                                                stopListener = true;

                                                                break;
                                                            }
                                                        }

                                                        if (stopListener) {
                                                            break;
                                                        }
                                                    }

                                                    String PhotoPath = tempImageItem.imagePath;

                                                    PhotoData tempPhotoData = new PhotoData(PhotoPath);
                                                    tempPhotoData.setImageHeight(imageHeight);
                                                    tempPhotoData.setImageWidth(imageWidth);
                                                    tempPhotoData.setPhotoSizeData(AppGlobalVariable.getInstance().getPhotoSizeData());
                                                    tempPhotoData.setIsImageSizeEnough(false);
                                                    tempPhotoData.setImageItem(tempImageItem);

                                                    AppGlobalVariable.getInstance().setDrr(null);
                                                    AppGlobalVariable.getInstance().getDrr().add(tempPhotoData);

                                                    AppGlobalVariable.getInstance().setStyleSettingsParentClassName(SelectPhotoFolder.this.getClass().getName());

                                                    Intent intentClass = new Intent();
                                                    intentClass.setClass(SelectPhotoFolder.this, StyleSettings.class);

                                                    SelectPhotoFolder.this.startActivity(intentClass);
                                                    SelectPhotoFolder.this.finish();
                                                }
                                            });

                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            }
                            }});
                        }
                    });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept because the activity may be destroyed while the camera app is in front, and
        // onActivityResult needs the path afterwards.
        outState.putString("imageFilePath", imageFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageFilePath = savedInstanceState.getString("imageFilePath");
    }

    /**
     * Receives messages from ImageBucketAdapter, which gets this handler in findViews; the what
     * code picks the toast.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // Toast built from two string resources with a literal 0 between them.
                case 0: {
                    Toast.makeText(SelectPhotoFolder.this, getString(R.string.select_photo_max_amount_front)
                            + "0" + getString(R.string.select_photo_max_amount_back), Toast.LENGTH_SHORT).show();
                    break;
                }
                // For codes 1 and 2, msg.obj and msg.arg1 are placed between three string
                // resources; code 1 uses the select strings and code 2 the cancel strings.
                case 1: {
                    Toast.makeText(SelectPhotoFolder.this, getString(R.string.select_photo_folder_select_1)
                            + msg.obj + getString(R.string.select_photo_folder_select_2) +
                            msg.arg1 + getString(R.string.select_photo_folder_select_3), Toast.LENGTH_SHORT).show();

                    break;
                }
                case 2: {
                    Toast.makeText(SelectPhotoFolder.this, getString(R.string.select_photo_folder_cancel_1)
                            + msg.obj + getString(R.string.select_photo_folder_cancel_2) +
                            msg.arg1 + getString(R.string.select_photo_folder_cancel_3), Toast.LENGTH_SHORT).show();

                    break;
                }
            }
        }
    };

    /**
     * Sets the layout and the action bar, then initializes the album helper.
     */
    private void defaultSetting() {
        setContentView(R.layout.select_photo_folder_layout);

        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.action_bar_back_ground_color));
        getSupportActionBar().setBackgroundDrawable(cd);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // The title reflects the shared selection: a plain folder title when it is empty,
        // otherwise the count between two strings, so three selected photos give front + 3 + back.
        if (AppGlobalVariable.getInstance().getDrr().size() == 0) {
            addCustomActionBar(getString(R.string.select_photo_folder_title),
                    getString(R.string.select_photo_folder_come_back_text));
        } else {
            addCustomActionBar(getString(R.string.select_photo_title_front)
                    + AppGlobalVariable.getInstance().getDrr().size()
                    + getString(R.string.select_photo_title_back),
                    getString(R.string.select_photo_folder_come_back_text));
        }

        // init takes this activity as context and must run before getImagesBucketList in
        // findViews.
        albumHelper = AlbumHelper.getHelper();
        albumHelper.init(this);
    }

    private void findViews() {
        selectPhotoFolderGridView = (GridView) findViewById(R.id.selectPhotoFolderGridView);
        // Fills the grid from the helper's buckets; the adapter gets mHandler for its toast
        // messages.
        imageBucketList = albumHelper.getImagesBucketList(false);
        imageBucketAdapter = new ImageBucketAdapter(this, imageBucketList, mHandler);
        selectPhotoFolderGridView.setAdapter(imageBucketAdapter);
        // The adapter calls this with a count, and it rewrites the custom action-bar title the
        // same way defaultSetting builds it.
        imageBucketAdapter.setTextCallback(new ImageBucketAdapter.TextCallback() {
            public void onListen(int count) {
                TextView titleTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarTitleTextView);

                titleTextView.setText(SelectPhotoFolder.this.getString(R.string.select_photo_title_front)
                        + count + SelectPhotoFolder.this.getString(R.string.select_photo_title_back));
            }
        });
        // Camera path: check permissions, build the output file, then hand its Uri to the camera
        // app.
        imageBucketAdapter.setClickCallback(new ImageBucketAdapter.ClickCallback() {
            public void onClick() {
                // Runtime permissions exist only from Marshmallow; older versions go straight to
                // the capture.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean isAllGranted = true;

                    // 判斷是否所有的權限都已經授予了
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                         || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                         || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                         //相機權限 || 寫入權限 || 讀取權限:
                        isAllGranted = false;
                    }

                    // If any of the three is missing, all three are requested together and this
                    // tap returns without opening the camera.
                    if (!isAllGranted) {
                        // 一次請求多個權限, 如果有權限沒有被授予的, 才需要彈出授權對話方塊
                        requestPermissions(
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                PERMISSIONS_CAMERA     // 自訂常數, 請求碼
                        );

                        return;
                    }
                }

                // The photo goes into a public pictures subfolder and is named from
                // MultiFunction.getDateString plus .jpg.
                String folderName = "joyphotos/picture";
                File circleDir = MultiFunction.getExtPubPicDir(folderName);
                String imageFileName = MultiFunction.getDateString();

                File takePhotoFilePath = new File(circleDir, imageFileName + ".jpg");
                imageFilePath = takePhotoFilePath.toString();

                Uri uri = null;

                // From Nougat on, a file Uri cannot be passed to another app, so a content Uri
                // from the FileProvider with authority packageName + ".provider" is used; older
                // versions pass the file Uri directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //版本大於等於24
                    uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getApplicationContext().getPackageName() + ".provider", takePhotoFilePath);
                } else {
                    uri = Uri.fromFile(takePhotoFilePath);
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The read and write grants let the camera app write through the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Request code 1 is the code onActivityResult checks.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * The dialog is only set up here; showAlert is where it gets dismissed.
     */
    private void initData() {
        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
        mProgressDlg.setCancelable(false);
        mProgressDlg.setIndeterminate(true);
    }

    private void queryDataBase() {
    }

    private void setSystemServices() {
    }

    private void setLinstener() {
    }

    /**
     * 記錄開啟(相片選擇器)次數
     */
    private void logOpenEvent() {
        // Sends a named event through the shared analytics helper with no extra parameters.
        AppGlobalVariable.getInstance().sendFirbaseEventData("啟動相片選擇器(相簿)", null);
    }

    /**
     * Inflates the shared action-bar layout, fills the title and home text, wires the home and
     * next areas, and installs it as the custom view.
     */
    private void addCustomActionBar(String titleText, String homeText) {
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.common_action_bar_layout, null);
        TextView commonActionBarTitleTextView = (TextView) mCustomView.findViewById(R.id.commonActionBarTitleTextView);

        commonActionBarTitleTextView.setText(titleText);
        // A title set to marquee ellipsizing in the layout scrolls only while selected.
        commonActionBarTitleTextView.setSelected(true);

        TextView commonActionBarHomeTextView = (TextView) mCustomView.findViewById(R.id.commonActionBarHomeTextView);
        commonActionBarHomeTextView.setText(homeText);

        LinearLayout commonActionBarHomeLinearLayout = (LinearLayout) mCustomView.findViewById(R.id.commonActionBarHomeLinearLayout);
        commonActionBarHomeLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Home goes through the same confirm dialog as the Back key.
                comeBack();
            }
        });

        LinearLayout nextLinearLayout = (LinearLayout) mCustomView.findViewById(R.id.commonActionBarNextLinearLayout);
        nextLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Next refuses to go on with an empty shared selection and shows a dialog instead.
                if (AppGlobalVariable.getInstance().getDrr().size() == 0) {
                    Context context = v.getContext();
                    AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);

                    builder.setMessage(R.string.dialog_image_not_selcet)
                            .setPositiveButton(R.string.dialog_image_not_selcet_fire, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    // Same hand-off as after a capture, but the existing selection is kept.
                    AppGlobalVariable.getInstance().setStyleSettingsParentClassName(SelectPhotoFolder.this.getClass().getName());

                    Intent intent = new Intent();
                    intent.setClass(SelectPhotoFolder.this, StyleSettings.class);

                    SelectPhotoFolder.this.startActivity(intent);
                    SelectPhotoFolder.this.finish();
                }
            }
        });

        /* HEAD 類型時隱藏下一步按鈕 */
        switch (AppGlobalVariable.getInstance().getPhotoSizeData().getType()) {
            case "HEAD": {
                // INVISIBLE hides the next area but keeps its space in the layout.
                nextLinearLayout.setVisibility(View.INVISIBLE);

                break;
            }
        }

        getSupportActionBar().setCustomView(mCustomView);
    }

    /**
     * Returns null unless all four GPS EXIF tags are present; otherwise converts each value with
     * its ref through SelectPhoto.convertRationalLatLonToFloat, joins them as "lat,lon", and hands
     * the geocoding reply to SelectPhoto.parseGeoAddress.
     */
    private TreeSet<String> getPhotoAddress(ExifInterface exif) {
        TreeSet<String> set = null;
        String LATITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        String LONGITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        String LATITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
        String LONGITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

        String Address = null;

        if ((LATITUDE != null) && (LATITUDE_REF != null) && (LONGITUDE != null)
                && (LONGITUDE_REF != null)) {
            Double lat = SelectPhoto.convertRationalLatLonToFloat(LATITUDE, LATITUDE_REF);
            Double lon = SelectPhoto.convertRationalLatLonToFloat(LONGITUDE, LONGITUDE_REF);

            Address = lat + "," + lon;
        }

        if (Address != null) {
            // fetchModules blocks, so this method must run off the UI thread too.
            JSONObject jsonObj = fetchModules("HTTP://maps.google.com/maps/api/geocode/json?latlng=" + Address + "&language=zh-TW&sensor=true");
            set = SelectPhoto.parseGeoAddress(jsonObj);
        }

        return set;
    }

    /**
     * Makes one synchronous JSON GET: it queues a request whose listener and error listener are
     * both a RequestFuture, then waits on the future for at most 30 seconds.
     */
    private JSONObject fetchModules(String url) {
        JSONObject finalHttpResponse = null;
        // A new queue for each call; the finally block stops it whatever the outcome.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, future, future);

        requestQueue.add(jsObjRequest);

        try {
            // Interruption, a request error or the timeout each leave the result null. Volley
            // delivers to the main thread, so calling this from the UI thread would block until
            // the timeout.
            finalHttpResponse = future.get(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e("fetchModules", "InterruptedException e=" + e.toString());
        } catch (ExecutionException e) {
            Log.e("fetchModules", "ExecutionException e=" + e.toString());
        } catch (TimeoutException e) {
            e.printStackTrace();
        } finally {
            requestQueue.stop();
        }

        return finalHttpResponse;
    }

    /**
     * Asks before leaving: the positive button, with the cancel text, only closes; the negative
     * button, with the fire text, starts the parent activity and finishes this one.
     */
    private void comeBack() {
        Context context = this;
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);

        builder.setMessage(R.string.dialog_reset_select_photo)
                .setPositiveButton(R.string.dialog_reset_select_photo_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton(R.string.dialog_reset_select_photo_fire, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // NavUtils takes the parent activity from the manifest declaration for
                        // this activity.
                        Intent upIntent = NavUtils.getParentActivityIntent((Activity) context);

                        SelectPhotoFolder.this.startActivity(upIntent);
                        ((Activity) context).finish();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showAlert(final String message) {
        // Any progress dialog is dismissed first so the alert is not left under it.
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
        }

        // No buttons are set, so the user closes the alert with Back.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /** 初始化OpenCV，失敗時改用OpenCV Manager非同步載入 */
    private void initOpenCV() {
        // initDebug tries the OpenCV libraries packaged with the app; if that fails, initAsync
        // asks the OpenCV Manager for the given version and reports through the callback. On
        // success the callback is called directly, so both routes end in onManagerConnected.
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync("3.4.1", this, mOpenCVLoadCallback);
        } else {
            mOpenCVLoadCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    private BaseLoaderCallback mOpenCVLoadCallback = new BaseLoaderCallback(this) {
        public void onManagerConnected(final int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    // The extra native library is loaded before the cascade, and only on success.
                    System.loadLibrary("detection_based_tracker");

                    initOpenCVFrontface();

                    break;
                }
                // Other statuses go to BaseLoaderCallback's default handling.
                default: {
                    super.onManagerConnected(status);

                    break;
                }
            }
        }
    };

    /** 使用lbpcascade_frontalface.xml的人臉識別模型 */
    private void initOpenCVFrontface() {
        // CascadeClassifier loads from a file path, so the raw model resource is copied into a
        // private app directory and the classifier is built from that copy; any exception is
        // printed and leaves mCascadeClassifier unchanged.
        try {
            InputStream is = getResources().openRawResource(R.raw.lbpcascade_frontalface);

          /* 獲取存放模型的目錄，並建立模型檔案，作為臨時存放用*/
            File cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
            File mCascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
            FileOutputStream os = new FileOutputStream(mCascadeFile);

          /* 將模型檔案內容讀到臨時檔案:mCascadeFile*/
            byte[] buffer = new byte[4096];
            int bytesRead;

            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0 , bytesRead);
            }

            is.close();
            os.close();

          /* 呼叫OpenCV API，將模型檔案載入到人臉臉偵測器cascade:mCascadeClassifier*/
            mCascadeClassifier = new CascadeClassifier(mCascadeFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 將圖檔提取出人臉 */
    private ArrayList<Mat> getFace(String path) {
        // Returns one 100x100 grayscale crop for each detected face; the list is empty if no faces
        // are found or the classifier is missing.
        Mat img_input;
        MatOfRect faces = new MatOfRect();//存放人臉
        ArrayList<Mat> output = new ArrayList<Mat>();

        //讀取照片，轉為灰階
        img_input = Imgcodecs.imread(path);
        Imgproc.cvtColor(img_input, img_input, Imgproc.COLOR_RGB2GRAY);

        float relative_side_length = 0.2f;
        int absoluteMinSize = 0;

        //找出人臉，可設移動間格"2"與臉最小值
        if (Math.round(img_input.rows() * relative_side_length) > 0) {
            // The smallest face side is 20% of the image height, so 1000 rows give 200 pixels; at
            // 2 rows or fewer the rounded value is 0 and the minimum stays 0.
            absoluteMinSize = Math.round(img_input.rows() * relative_side_length);
        }

        if (mCascadeClassifier != null) {
            // Scale step 1.1, at least 2 neighbouring hits, flag 2, and an empty max size, which
            // leaves no upper limit.
            mCascadeClassifier.detectMultiScale(img_input, faces, 1.1, 2, 2,
                    new Size(absoluteMinSize, absoluteMinSize), new Size());
        }

        //開始把圖丟給辨識器
        if (faces.toArray().length > 0) {
            //把人臉存在input_rect
            Rect[] input_rect = faces.toArray();
            for (Rect rect : input_rect) {
                Mat tmp = img_input.submat(rect);
                Mat transImage = new Mat();//壓縮影像，以方便比對
                // Every crop is resized to 100x100 so crops from different photos match element
                // for element in compareFace.
                Imgproc.resize(tmp, transImage, new Size(100, 100));
                output.add(transImage);
            }
        }
        return output;
    }

    /** 進行直方圖校對 */
    public boolean compareFace(ArrayList<Mat> input, ArrayList<Mat> ref) {
        // True if any pair of input and reference crops reaches a correlation of at least 0.4; if
        // either list is empty the loops do not run and the result is false.
        boolean is_ture = false;

        for (Mat in : input) {
            for (Mat re : ref) {
                double probability = 0;

                // Both Mats are converted to 32-bit float in place, which changes the caller's
                // Mats; each crop is passed to compareHist as the histogram itself.
                in.convertTo(in, CvType.CV_32F);
                re.convertTo(re, CvType.CV_32F);
                // HISTCMP_CORREL gives 1 for identical data, and lower values for less alike data;
                // 0.4 is the cutoff checked below.
                probability = Imgproc.compareHist(in, re, Imgproc.HISTCMP_CORREL);

                //最重要的－－臨界值
                if (probability >= 0.4)
                    is_ture = true;
            }
        }

        return is_ture;
    }

    /*防呆強制回收Bitmap暫存*/
    @Override
    protected void onDestroy() {
        // The adapter's bitmaps are recycled before the activity is torn down.
        imageBucketAdapter.recycleBitmap();

        super.onDestroy();
    }
}
