/*
 * Shows a grid of the photos in one album bucket and lets the user build a photo selection that is
 * kept in the list returned by getDrr on the AppGlobalVariable singleton. When exactly one photo
 * is selected, a helper button appears; its dialog starts a background task that uses that photo
 * as a reference and adds more photos from the same bucket. A candidate is added only if it
 * passes, in order, an EXIF date window, a minimum pixel size, an optional shared geocoded region
 * and an optional face similarity check. Face detection needs the OpenCV loader callback to have
 * built mCascadeClassifier first. Next opens StyleSettings; back returns to the parent activity.
 */
package com.melmelin.joyphotos.photoprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.melmelin.joyphotos.library.photopicker.ImageGridAdapter;
import com.melmelin.joyphotos.library.photopicker.ImageItem;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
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

public class SelectPhoto extends AppCompatActivity {

    private GridView selectPhotoGridView;
    private AlbumHelper albumHelper;
    private LinearLayout filterPhotoLinear;
    private ProgressDialog mProgressDlg;

    private List<ImageItem> imageItemList;
    private ImageBucket imageBucket;
    private ImageGridAdapter imageGridAdapter;
    /**
     * Stays null until initOpenCVFrontface succeeds; while it is null, getFace skips detection and
     * returns an empty list.
     */
    private CascadeClassifier mCascadeClassifier;
    /**
     * Makes the filter button's slide-in animation play only the first time the button appears in
     * this activity instance.
     */
    boolean isFilterAnimShowed = false;

    /**
     * A no-argument Handler binds to the thread that creates it, here the main thread, so the
     * Runnables posted from the background analysis run on the UI thread. The grid adapter is also
     * given this handler; a message with what 0 shows the max-amount toast.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(SelectPhoto.this,
                            SelectPhoto.this.getString(R.string.select_photo_max_amount_front)
                                    + 0
                                    + SelectPhoto.this.getString(R.string.select_photo_max_amount_back),
                            Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }

    };

    /**
     * initOpenCV calls this directly after a successful static load, or hands it to the async
     * loader, which calls it later. Any status other than SUCCESS goes to BaseLoaderCallback's
     * default handling.
     */
    private BaseLoaderCallback mOpenCVLoadCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {

                // When OpenCV is ready, the face cascade is built.
                case LoaderCallbackInterface.SUCCESS: {
                    initOpenCVFrontface();
                }
                break;
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before onCreate, so every string and layout used here resolves in
        // the language chosen by languageToSelect.
        super.attachBaseContext(AppGlobalVariable.getInstance().languageToSelect(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: defaultSetting sets the content view and initialises albumHelper,
        // which findViews needs to load the bucket. initData builds the progress dialog used
        // later, and setLinstener needs filterPhotoLinear found in findViews.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        defaultSetting();
        queryDataBase();
        findViews();
        initData();
        setSystemServices();
        setLinstener();

        //sendLaunchFirebaseEvent
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            sendLaunchFirebaseEvent();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is consumed and sent to comeBack; repeats
        // from a held key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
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
     * Runs first in onCreate: the title shows the current size of the shared selection, and
     * albumHelper must be initialised before findViews asks it for buckets.
     */
    private void defaultSetting() {
        setContentView(R.layout.select_photo_layout);

        //actionBar背景色
        ColorDrawable actionBarColor = new ColorDrawable(this.getResources().getColor(R.color.action_bar_back_ground_color));
        getSupportActionBar().setBackgroundDrawable(actionBarColor);
        //ActionBar設為可自訂
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        addCustomActionBar(getString(R.string.select_photo_title_front) + AppGlobalVariable.getInstance().getDrr().size() + getString(R.string.select_photo_title_back), getString(R.string.select_photo_come_back_text));

        albumHelper = AlbumHelper.getHelper();
        albumHelper.init(this);
    }

    private void queryDataBase() {

    }

    private void findViews() {
        selectPhotoGridView = (GridView) findViewById(R.id.selectPhotoGridView);
        filterPhotoLinear = (LinearLayout) findViewById(R.id.filterPhotoLinear);

        selectPhotoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The bucket is picked by an index stored globally by an earlier screen; List.get throws
        // if that index is outside the returned list.
        List<ImageBucket> imageBucketList = albumHelper.getImagesBucketList(false);
        imageBucket = imageBucketList.get(AppGlobalVariable.getInstance().getImageBucketPosition());
        imageItemList = imageBucket.imageList;
        imageGridAdapter = new ImageGridAdapter(this, imageItemList, mHandler, imageBucket);
        selectPhotoGridView.setAdapter(imageGridAdapter);

//      判斷GridView中有無圖片被選取，如果有，出現Filter，反之
        imageGridAdapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            public void onListen(int count) {
                View customNavView = getSupportActionBar().getCustomView();
                TextView commonActionBarTitleTextView = (TextView) customNavView.findViewById(R.id.commonActionBarTitleTextView);
                commonActionBarTitleTextView.setText(getString(R.string.select_photo_title_front) + String.valueOf(count) + getString(R.string.select_photo_title_back));

                if (count == 1) {
                    showFilterPhotoBt();
                } else {
                    hindFilterPhotoBt();
                }
            }
        });

        // Item clicks here only redraw the grid through notifyDataSetChanged.
        selectPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                imageGridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * One non-cancelable, indeterminate dialog is created here and reused; the helper flow
     * replaces its message before showing it.
     */
    private void initData() {
        mProgressDlg = new ProgressDialog(SelectPhoto.this);
        mProgressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
        mProgressDlg.setCancelable(false);
        mProgressDlg.setIndeterminate(true);
    }

    private void setLinstener() {
        // On API 21 and up the click is logged as an event before the helper dialog opens.
        filterPhotoLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    AppGlobalVariable.getInstance().sendFirbaseEventData("啟動相片選擇器(相片)", "點擊選照小幫手");
                }

                showChooseAlert();
            }
        });
    }

    private void sendLaunchFirebaseEvent() {
        StringBuilder sb = new StringBuilder();
        sb.append("啟動相片選擇器(相片)");

        // The launch event carries only the label; the second argument is null.
        AppGlobalVariable.getInstance().sendFirbaseEventData(sb.toString(), null);
    }

    private void setSystemServices() {

    }

    /**
     * @param cmt_bartitle ActionBar要顯示的Title
     * @param leftTxt      Actionbar左上要顯示的文字
     *                     <p>
     *                     宣告ActionBar及使用自定義的View
     **/
    private void addCustomActionBar(String cmt_bartitle, String leftTxt) {
        View actionBarView = LayoutInflater.from(SelectPhoto.this).inflate(R.layout.common_action_bar_layout, null);
        TextView commonActionBarTitleTextView = (TextView) actionBarView
                .findViewById(R.id.commonActionBarTitleTextView);
        commonActionBarTitleTextView.setText(cmt_bartitle);
        commonActionBarTitleTextView.setSelected(true);

        TextView commonActionBarHomeTextView = (TextView) actionBarView
                .findViewById(R.id.commonActionBarHomeTextView);
        commonActionBarHomeTextView.setText(leftTxt);
        LinearLayout homeLinearLayout = (LinearLayout) actionBarView.findViewById(R.id.commonActionBarHomeLinearLayout);
        homeLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                comeBack();
            }
        });
        LinearLayout nextLinearLayout = (LinearLayout) actionBarView.findViewById(R.id.commonActionBarNextLinearLayout);
        nextLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Next with an empty selection shows an alert whose button only closes it;
                // otherwise this class name is stored as StyleSettings' parent, StyleSettings
                // starts and this activity finishes.
                if (AppGlobalVariable.getInstance().getDrr().size() == 0) { //storage empty
                    Context context = v.getContext();

                    AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
                    builder.setMessage(R.string.dialog_image_not_selcet).setPositiveButton(R.string.dialog_image_not_selcet_fire, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    AppGlobalVariable.getInstance().setStyleSettingsParentClassName(SelectPhoto.this.getClass().getName());
                    Intent intentToGo = new Intent();
                    intentToGo.setClass(SelectPhoto.this, StyleSettings.class);
                    SelectPhoto.this.startActivity(intentToGo);
                    SelectPhoto.this.finish();
                }
            }
        });

        // For the "HEAD" project type the Next button is made INVISIBLE, so it keeps its space in
        // the bar but cannot be used.
        String projectType = AppGlobalVariable.getInstance().getPhotoSizeData().getType();
        switch (projectType) {
            case "HEAD":
                nextLinearLayout.setVisibility(View.INVISIBLE);
                break;
        }

        getSupportActionBar().setCustomView(actionBarView);
    }

    private void comeBack() {
        // NavUtils builds the intent from the parent declared for this activity. The parent is
        // started and this one finished, so it does not stay on the back stack.
        Intent intentToGo = NavUtils.getParentActivityIntent(SelectPhoto.this);
        startActivity(intentToGo);
        SelectPhoto.this.finish();
    }

    /**
     * Builds the helper dialog around the first selected photo. The preview loads from the photo's
     * path and is turned upright from its EXIF orientation; if the EXIF read throws an
     * IOException, the preview stays unrotated.
     */
    private void showChooseAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.filter_photo_dialog_layout, null);
        final PhotoData photoData = AppGlobalVariable.getInstance().getDrr().get(0);
        final String urlString = photoData.getImagePath();
        final ImageView filterPreViewImageView = (ImageView) dialogView.findViewById(R.id.by_photo);
        filterPreViewImageView.setImageURI(Uri.parse(urlString));
        filterPreViewImageView.measure(0, 0);

        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(photoData.getImagePath());
            // 讀取圖片中相機方向資訊
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Example: ORIENTATION_ROTATE_90 gives a 90-degree view rotation and a top padding of
            // 150 px. ROTATE_180 only rotates, and any other value leaves rotation at 0.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    filterPreViewImageView.setPadding(0, 150, 0, 0);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    filterPreViewImageView.setPadding(0, 150, 0, 0);
                    break;
            }
            // 把圖片旋轉為正的方向
            filterPreViewImageView.setRotation(rotate);
        } catch (IOException e) {
            e.printStackTrace();
        }


        builder.setView(dialogView);
        // show() creates and displays the dialog and returns it, so both button handlers can
        // dismiss that instance.
        final AlertDialog dialog = builder.show();
        LinearLayout nobt = (LinearLayout) dialogView.findViewById(R.id.cancel_Linear);

        nobt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        LinearLayout okbt = (LinearLayout) dialogView.findViewById(R.id.yes_Linear);

        // Confirming shows the progress dialog with the analytics message, starts the task and
        // dismisses the helper dialog at once; the task still reads its checkbox and text views
        // through dialogView.
        okbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    AppGlobalVariable.getInstance().sendFirbaseEventData("啟動相片選擇器(相片)", "自動選照確認");
                }

                if (mProgressDlg != null && !mProgressDlg.isShowing()) {
                    mProgressDlg.setMessage(getString(R.string.photo_analytics));
                    mProgressDlg.show();
                }

                AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

                    @Override
                    protected String doInBackground(String... params) {

                        EditText editTextbydate = (EditText) dialogView.findViewById(R.id.by_date_edit);
                        String typeNumber = editTextbydate.getText().toString().trim();
                        // The day window defaults to 3. An empty or non-numeric entry keeps 3, and
                        // "7" gives 7. A negative number lets no photo pass, because the absolute
                        // day difference is never below zero.
                        int typeselect = 3;
                        try {
                            if (typeNumber != null && typeNumber.length() > 0) {
                                typeselect = Integer.parseInt(typeNumber);
                            }
                        } catch (NumberFormatException exception) {
                        }

                        boolean doGpsAnalytics = ((CheckBox) dialogView.findViewById(R.id.by_location_chb)).isChecked();
                        boolean doFaceRecognize = ((CheckBox) dialogView.findViewById(R.id.face_recognize_chb)).isChecked();
                        // The result is "STOP" or "OK", but onPostExecute refreshes the screen
                        // either way and does not read it.
                        String analysisResult = analysisSelect(photoData, typeselect, doGpsAnalytics, doFaceRecognize);
                        return analysisResult;
                    }

                    @Override
                    protected void onPostExecute(String s) {

                        addCustomActionBar(getString(R.string.select_photo_title_front) + AppGlobalVariable.getInstance().getDrr().size() + getString(R.string.select_photo_title_back),
                                getString(R.string.select_photo_folder_come_back_text));
                        imageGridAdapter.notifyDataSetChanged();

                        if (mProgressDlg != null && mProgressDlg.isShowing()) {
                            mProgressDlg.dismiss();
                        }

                        super.onPostExecute(s);
                    }

                };

                task.execute();
                dialog.dismiss();
            }
        });
    }

    /**
     * Visibility is set every time, but the animation is attached only on the first call, as
     * tracked by isFilterAnimShowed.
     */
    private void showFilterPhotoBt() {
        filterPhotoLinear.setVisibility(View.VISIBLE);
        if (!isFilterAnimShowed) {
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_bt_center_top);
            filterPhotoLinear.setAnimation(anim);
            filterPhotoLinear.setBaselineAligned(true);
            isFilterAnimShowed = true;
        }
    }

    private void hindFilterPhotoBt() {
        // GONE removes the button from layout, so the grid can take its space.
        filterPhotoLinear.setVisibility(View.GONE);
    }

    /**
     * Unchecks every button in the list except the one passed in, compared by reference, which
     * gives the list single-choice behaviour.
     */
    public static void processRadioButtonClick(CompoundButton buttonView, ArrayList<RadioButton> buttonList) {

        for (RadioButton button : buttonList) {
            if (button != buttonView) {
                button.setChecked(false);
            }
        }
    }

    private void showAlert(String msg) {
        // The progress dialog is closed first so the message is not left behind it; the alert has
        // no buttons and closes by the default cancel behaviour.
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(SelectPhoto.this);
        builder.setMessage(msg);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs on the task's background thread. A reference photo without an EXIF date, or a requested
     * check that finds nothing, posts an alert to the main thread and returns "STOP" before any
     * matching. Any exception is logged, closes the progress dialog and falls through to "OK".
     */
    private String analysisSelect(PhotoData data, int dateScope, boolean doGpsAnalytics, boolean doFaceRecognize) {

        try {
            ExifInterface exifInterface = new ExifInterface(data.getImagePath());
            String mImageDatetime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME); // 拍攝時間

            if (mImageDatetime != null) {
                // SimpleDateFormat.parse reads only the leading date and ignores the rest, so a
                // value shaped like yyyy:MM:dd HH:mm:ss becomes midnight of that day in local
                // time.
                Date dateOfOrigImage = new SimpleDateFormat("yyyy:MM:dd").parse(mImageDatetime);

                TreeSet<String> addressOfOrigImage = null;
                if (doGpsAnalytics) {
                    // The result is null only when a GPS tag is missing. A failed or empty geocode
                    // reply gives an empty set, which passes here, but then no candidate can share
                    // a region in matchPhoto.
                    addressOfOrigImage = getPhotoAddress(exifInterface);
                    if (addressOfOrigImage == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showAlert(getString(R.string.photo_no_gps));
                            }
                        });
                        return "STOP";
                    }
                }


                ArrayList<Mat> faces = null;
                if (doFaceRecognize) {
                    // getFace finds faces only once mCascadeClassifier exists. When initOpenCV
                    // takes the async path, the classifier is built later and this run may see no
                    // faces.
                    initOpenCV();
                    faces = getFace(data.getImagePath());
                    if (faces != null && faces.size() > 0) {

                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showAlert(getString(R.string.photo_no_face));
                            }
                        });
                        return "STOP";
                    }
                }


                // A null address set or a null face list tells matchPhoto to skip that check; only
                // the date window and size check always apply.
                matchPhoto(data, dateScope, dateOfOrigImage, addressOfOrigImage, faces);

            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(SelectPhoto.this.getString(R.string.photo_no_date));
                    }
                });
                return "STOP";
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            if (mProgressDlg != null && mProgressDlg.isShowing()) {
                mProgressDlg.dismiss();
            }
        }

        return "OK";
    }

    /**
     * Returns null when any of the four GPS tags is absent. Otherwise the tags become signed
     * decimal degrees joined as "lat,lng", for example "12.5,-45.25", and are sent to a geocoding
     * URL whose base comes from a string resource, with zh-TW as the language. The call blocks in
     * fetchModules, so it must not run on the main thread.
     */
    public TreeSet<String> getPhotoAddress(ExifInterface exifInterface) {
        TreeSet<String> addressOfImage = null;
        //gps data
        String attrLATITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        String attrLONGITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        String attrLATITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
        String attrLONGITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

        //gps address
        String lat_lng = null;
        if ((attrLATITUDE != null)
                && (attrLATITUDE_REF != null)
                && (attrLONGITUDE != null)
                && (attrLONGITUDE_REF != null)) {
            Double LATITUDE = convertRationalLatLonToFloat(attrLATITUDE, attrLATITUDE_REF);
            Double LONGITUDE = convertRationalLatLonToFloat(attrLONGITUDE, attrLONGITUDE_REF);
            lat_lng = String.valueOf(LATITUDE) + "," + String.valueOf(LONGITUDE);
        }

        if (lat_lng != null) {
            String address = getString(R.string.geocode_url) + "maps/api/geocode/json?latlng=" + lat_lng + "&language=zh-TW&sensor=true";
            JSONObject jsonObj = fetchModules(address);
            addressOfImage = parseGeoAddress(jsonObj);
        }

        return addressOfImage;
    }

    /**
     * EXIF stores each coordinate as three rationals "num/den,num/den,num/den". Example:
     * "25/1,30/1,3600/100" with ref "S" gives 25 + 30/60 + 36/3600 = 25.51, returned as -25.51.
     * Fewer than three parts or a part without "/" throws ArrayIndexOutOfBoundsException, and
     * non-numbers throw NumberFormatException.
     */
    public static Double convertRationalLatLonToFloat(
            String rationalString, String ref) {
        String[] parts = rationalString.split(",");

        String[] pair;
        pair = parts[0].split("/");
        Double degrees = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

        pair = parts[1].split("/");
        Double minutes = Double.parseDouble(pair[0].trim()) / Double.parseDouble((pair[1].trim()));

        pair = parts[2].split("/");
        Double seconds = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

        Double result = degrees + (minutes / 60) + (seconds / 3600);
        if ((ref.equals("S") || ref.equals("W"))) {
            return -result;
        }
        return result;
    }

    /**
     * A new Volley queue is made per call and stopped in finally. With a null body,
     * JsonObjectRequest sends a GET, and the RequestFuture serves as both response and error
     * listener. get waits at most 30 seconds; an interrupt, request error or timeout returns null.
     * Volley delivers results on the main thread, so blocking there would stall until the timeout.
     */
    private JSONObject fetchModules(String url) {
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, future, future);
        mRequestQueue.add(jsObjRequest);
        try {
            // This call will block, but that's ok, we're on the loader's thread
            JSONObject jsonObject = future.get(30, TimeUnit.SECONDS);
            return jsonObject;
        } catch (InterruptedException e) {
            // Exception handling
            Log.e("fetchModules", "InterruptedException e=" + e.toString());
        } catch (ExecutionException e) {
            // Exception handling
            Log.e("fetchModules", "ExecutionException e=" + e.toString());

        } catch (TimeoutException e) {
            e.printStackTrace();
        } finally {
            mRequestQueue.stop();
        }
        return null;
    }

    /**
     * Gathers the long_name of every address component, across all results, whose types include
     * "administrative_area_level_1". The TreeSet removes duplicates, so two results naming the
     * same region give one entry. A null or empty object returns an empty set; a JSONException,
     * such as a reply without "results", is logged and the names gathered so far are returned.
     */
    public static TreeSet<String> parseGeoAddress(JSONObject jobj) {
        TreeSet<String> locationSet = new TreeSet<String>();
        if (jobj != null && jobj.length() > 0) {
            try {
                JSONArray jresults = jobj.getJSONArray("results");
                if (jresults != null && jresults.length() > 0) {
                    for (int i = 0; i < jresults.length(); i++) {
                        JSONObject jaddress = jresults.getJSONObject(i);
                        if (jaddress != null && jaddress.length() > 0) {
                            JSONArray jaddr_compos_list = jaddress.getJSONArray("address_components");
                            if (jaddr_compos_list != null && jaddr_compos_list.length() > 0) {
                                for (int j = 0; j < jaddr_compos_list.length(); j++) {
                                    JSONObject jaddr_compos = jaddr_compos_list.getJSONObject(j);
                                    if (jaddr_compos != null && jaddr_compos.length() > 0) {
                                        String long_name = jaddr_compos.getString("long_name");
                                        JSONArray jtypes = jaddr_compos.getJSONArray("types");
                                        if (jtypes != null && jtypes.length() > 0) {
                                            boolean isQualifiedType = false;
                                            for (int p = 0; p < jtypes.length(); p++) {
                                                String type = jtypes.getString(p);
                                                if (type.equals("administrative_area_level_1")) {
                                                    isQualifiedType = true;
                                                }
                                            }
                                            if (isQualifiedType) {
                                                locationSet.add(long_name);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e("AsyncTask", "JSONException e = " + e);
            }
        }
        return locationSet;
    }

    /**
     * Walks every item in the current bucket and applies the filters in order: date window, pixel
     * size, shared region, then face similarity. The first failed filter skips the photo. Each
     * survivor is appended to the shared selection and marked selected, and an IOException on one
     * photo skips only that photo.
     */
    public void matchPhoto(PhotoData data, int dateScope, Date dateOfOrigImage, TreeSet<String> addressOfOrigImage, ArrayList<Mat> faces) {

        for (int i = 0; i < imageItemList.size(); i++) {
            ImageItem selectImage = imageItemList.get(i);

            // The reference photo itself and photos already selected are never compared.
            if(data.getImagePath().equals(selectImage.imagePath) || selectImage.isSelected){
                continue;
            }

            try {

                //Date time
                ExifInterface compareImageExifInterface = new ExifInterface(selectImage.imagePath);
                String compareImageDatetime = compareImageExifInterface.getAttribute(ExifInterface.TAG_DATETIME);//拍攝時間

                if (compareImageDatetime == null || compareImageDatetime.isEmpty()) {
                    continue;
                }

                try {
                    Date imageDate = new SimpleDateFormat("yyyy:MM:dd").parse(compareImageDatetime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dateOfOrigImage);
                    Long time = calendar.getTimeInMillis();
                    calendar.setTime(imageDate);

                    // Both dates are midnights, so the millisecond gap divided by 86400000 is a
                    // whole number of days, truncated toward zero. With a window of 3, a photo 3
                    // days before or after the reference passes and one 4 days away is skipped.
                    if (Math.abs((time - calendar.getTimeInMillis()) / (1000 * 60 * 60 * 24)) <= dateScope) {
                        ;
                    } else {
                        continue;
                    }
                } catch (ParseException e) {
                    if (mProgressDlg != null && mProgressDlg.isShowing()) {
                        mProgressDlg.dismiss();
                    }
                    e.printStackTrace();
                    continue;
                }


                //Image quality
                BitmapFactory.Options options = null;
                try {
                    // The photo is skipped when the size lookup throws an IOException or returns
                    // null.
                    options = Bimp.getImageSize(selectImage.imagePath);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                if (options == null) {
                    continue;
                }
                int outHeight = options.outHeight;
                int outWidth = options.outWidth;
                // Limits are the photo size data's height and width, each multiplied by 300, and
                // the image may meet them in either orientation. Example: height 6 and width 4
                // give limits 1800 and 1200; an image 1800 wide and 1200 high fails the first test
                // but passes the swapped one.
                float limitHeight = (AppGlobalVariable.getInstance().getPhotoSizeData().getHeight()) * 300.0F;
                float limitWidth = (AppGlobalVariable.getInstance().getPhotoSizeData().getWidth()) * 300.0F;
                if ((outHeight >= limitHeight & outWidth >= limitWidth) ||
                        (outWidth >= limitHeight & outHeight >= limitWidth)) {
                    ;
                } else {
                    continue;
                }

                //check GPS
                TreeSet<String> addressOfCompareImage = getPhotoAddress(compareImageExifInterface);

                // The region check runs only when the reference produced a set. A candidate with
                // no GPS tags or no region names is skipped, and one sharing at least one name
                // with the reference passes.
                if (addressOfOrigImage != null) {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        AppGlobalVariable.getInstance().sendFirbaseEventData("啟動相片選擇器(相片)", "自動選照-地點分析");
                    }

                    if (addressOfCompareImage != null && addressOfCompareImage.size() > 0) {
                        boolean isGpsMatch = false;
                        for (String address : addressOfCompareImage) {
                            if (addressOfOrigImage.contains(address)) {
                                isGpsMatch = true;
                            }
                        }
                        if (isGpsMatch) {
                            ;
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }

                //check Face Recognize
                if (faces != null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        AppGlobalVariable.getInstance().sendFirbaseEventData("啟動相片選擇器(相片)", "自動選照-人臉辨識");
                    }

                    if (faces.toArray().length > 0) {
                        ArrayList<Mat> compareFaces = getFace(selectImage.imagePath);
                        if (compareFaces.toArray().length > 0) {
                            if (compareFace(faces, compareFaces)) {
                                ;
                            } else continue;
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }

                // The new entry records the measured size and the current photo size data, and is
                // flagged as large enough since it passed the size test above. Setting isSelected
                // keeps a later run from adding the same photo again.
                PhotoData photoData = new PhotoData(selectImage.imagePath);
                photoData.setImageHeight(outHeight);
                photoData.setImageWidth(outWidth);
                photoData.setPhotoSizeData(AppGlobalVariable.getInstance().getPhotoSizeData());
                photoData.setIsImageSizeEnough(true);
                photoData.setImageItem(selectImage);
                AppGlobalVariable.getInstance().getDrr().add(photoData);
                selectImage.isSelected = true;

            } catch (IOException e) {
                if (mProgressDlg != null && mProgressDlg.isShowing()) {
                    mProgressDlg.dismiss();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * imread returns an empty Mat for an unreadable path, which gives an empty list. The image is
     * turned to grayscale in place. The minimum face side is 10% of the height, rounded, so 1200
     * rows gives 120; below 5 rows it rounds to 0 and stays 0.
     */
    private ArrayList<Mat> getFace(String uri) {
        ArrayList<Mat> result = new ArrayList<>();
        Mat image = Imgcodecs.imread(uri);
        if (image.empty()) {
            return result;
        }
        Imgproc.cvtColor(image, image, Imgproc.COLOR_BGR2GRAY);
        float mRelativeFaceSize = 0.1f;
        int mAbsoluteFaceSize = 0;

        int height = image.rows();
        if (Math.round(height * mRelativeFaceSize) > 0) {
            mAbsoluteFaceSize = Math.round(height * mRelativeFaceSize);
        }

        MatOfRect faces = new MatOfRect();

        if (mCascadeClassifier != null) {
            // Scale step 1.1, at least 2 neighbouring hits, flag value 2, and an empty maximum
            // Size, which leaves the largest face size unbounded.
            mCascadeClassifier.detectMultiScale(image, faces, 1.1, 2, 2,
                    new Size(mAbsoluteFaceSize, mAbsoluteFaceSize),
                    new Size());

        }
        if (faces.toArray().length > 0) {
            Rect[] rects = faces.toArray();
            for (Rect rect : rects) {
                // Each face is cut out as a sub-Mat of the gray image and resized to 100×100, so
                // crops from different photos have the same shape for compareHist.
                Mat majorFace = new Mat(image, rect);
                Mat outPut = new Mat();
                Imgproc.resize(majorFace, outPut, new Size(100, 100));
                result.add(outPut);
            }
        }
        return result;
    }

    /**
     * Returns true when any reference crop and any candidate crop correlate at 0.4 or higher.
     * compareHist with CV_COMP_CORREL treats the two 100×100 crops as arrays and gives a
     * coefficient from -1 to 1. convertTo changes the caller's Mats in place, so the reference
     * crops stay 32-bit float across later candidates.
     */
    public boolean compareFace(ArrayList<Mat> references, ArrayList<Mat> compares) {
        boolean result = false;
        for (Mat reference : references) {
            for (Mat compare : compares) {
                reference.convertTo(reference, CvType.CV_32F);
                compare.convertTo(compare, CvType.CV_32F);
                double temp = Imgproc.compareHist(reference, compare, Imgproc.CV_COMP_CORREL);
                if (temp >= 0.4) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * CascadeClassifier loads from a file path, so the raw resource is copied in 4096-byte chunks
     * into a file in the app's private "cascade" directory, replacing any earlier copy, and then
     * loaded. Any exception is only logged, and mCascadeClassifier keeps its earlier value, which
     * is null on the first run.
     */
    private void initOpenCVFrontface() {
        try {
            // load cascade file from application resources
            InputStream is = getResources().openRawResource(R.raw.lbpcascade_frontalface);
            File cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
            File cascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
            FileOutputStream os = new FileOutputStream(cascadeFile);

            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();

            mCascadeClassifier = new CascadeClassifier(cascadeFile.getAbsolutePath());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initOpenCV() {
        // initDebug tries the native libraries packaged with the app. On success the callback runs
        // at once with SUCCESS, so the classifier exists before getFace; otherwise initAsync asks
        // the OpenCV Manager service, and the callback comes later. It is called on each
        // face-analysis run, so the cascade file is copied again each time.
        if (!OpenCVLoader.initDebug()) {
            // Handle initialization error
            OpenCVLoader.initAsync("3.4.1", this, mOpenCVLoadCallback);
        } else {
            mOpenCVLoadCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }

    }

    @Override
    protected void onDestroy() {
        // The adapter is asked to recycle its bitmaps before the activity is torn down.
        imageGridAdapter.recycleBitmap();
        super.onDestroy();
    }
}
