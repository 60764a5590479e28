/*
 * Runs the app's launch screen. It shows an image pager that advances one page every 5 seconds
 * while start is allowed, and on a first run a language and city picker. It can also show a promo
 * image dialog taken from an intent extra and a privacy statement dialog. It asks for runtime
 * permissions, starts LongRunningService and registers the FCM token with a backend. Selection
 * state is shared through the AppGlobalVariable singleton and the isSelect flags on the
 * AppConstants city and language lists. attachBaseContext picks defaults before onCreate, and
 * onCreate must find the views before initData and setLinstener use them.
 */
package com.melmelin.joyphotos;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.os.LocaleListCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.melmelin.joyphotos.adapter.CityAdapter;
import com.melmelin.joyphotos.adapter.ImageAdapter;
import com.melmelin.joyphotos.adapter.LanguageAdapter;
import com.melmelin.joyphotos.alarm.LongRunningService;
import com.melmelin.joyphotos.db.datamodel.CityData;
import com.melmelin.joyphotos.db.datamodel.LanguageData;
import com.melmelin.joyphotos.fragement.StartContentFragement;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Launch activity. Its public fields are read and written from outside, so ImageAdapter and the
 * fragment can reach the pager, the url list and the decoded image cache. Auto-advance is driven
 * by a Handler and Runnable pair that runs on the main thread.
 */
public class StartAd extends AppCompatActivity {
    /**
     * The photo wall pager, set in findViews. initData, setLinstener and the auto-advance runnable
     * all dereference it, so findViews must run before any of them.
     */
    public ViewPager images_vp;

    /**
     * The same list object is handed to ImageAdapter in initData. The language dialog's confirm
     * button clears and refills it in place, then notifies the adapter, so no new adapter is
     * needed. Its size is the divisor in onPageSelected, so it must not be empty when a page is
     * selected.
     */
    public List<String> urls;

    private ImageAdapter imageAdapter;

    private StartContentFragement startContentFragement;

    private Context context;

    /**
     * Decoded startup images keyed "background_0", "background_1" and so on by their index in ids.
     * It is filled in initData and recycled in onDestroy.
     */
    public HashMap<String, Bitmap> imagesCache = new HashMap<>();

    /**
     * Gate for auto-advance, checked in onResume and on touch release. It changes only through
     * setIsCanStart, which also starts or stops the runnable itself.
     */
    private Boolean isCanStart = false;

    /**
     * Null until the FCM instance-id success callback in onResume fills it. The registration
     * AsyncTask reads it on a background thread, and onRequestPermissionsResult registers only
     * once it is set.
     */
    private String mFcmToken;

    /**
     * Raw resource ids from AppConstants, decoded one by one into imagesCache.
     */
    public List<Integer> ids;

    /**
     * One request code shared by checkPermission and sendRegistrationIdToBackend, so both requests
     * end in the same branch of onRequestPermissionsResult.
     */
    private final int PERMISSIONS_REQUEST_ALL = 100;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the default language and city from
        // autoChooseCountryAndLanguage are stored before languageToSelect produces the context
        // that becomes this activity's base.
        autoChooseCountryAndLanguage();
        super.attachBaseContext(AppGlobalVariable.getInstance().languageToSelect(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks portrait. The screen-size code below still normalises width and height in case the
        // metrics arrive in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Runs before any view exists. It either starts the anniversary service at once or defers
        // it to the permission callback.
        checkPermission();

        // Overwrites the stored city id on every launch with the id of the last city in the list.
        // An earlier choice is therefore replaced until the picker's confirm button stores a new
        // one.
        checkSimCountry();

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        AppGlobalVariable.getInstance().setScaledDensity(metrics.scaledDensity);
        AppGlobalVariable.getInstance().setDensityDpi(metrics.densityDpi);

        // Stores the shorter side as width and the longer as height. For example, metrics of 1920
        // wide and 1080 high are saved as width 1080 and height 1920; equal sides take the else
        // branch with the same result.
        if (metrics.heightPixels > metrics.widthPixels) {
            AppGlobalVariable.getInstance().setScreenWidth(metrics.widthPixels);
            AppGlobalVariable.getInstance().setScreenHeight(metrics.heightPixels);
        } else {
            AppGlobalVariable.getInstance().setScreenWidth(metrics.heightPixels);
            AppGlobalVariable.getInstance().setScreenHeight(metrics.widthPixels);
        }

        AppGlobalVariable.getInstance().setmodel(Build.MODEL);

        AppGlobalVariable.getInstance().setRelease(Build.VERSION.RELEASE);

        setContentView(R.layout.start_ad_layout);

        // The fragment is created here and kept in a field because the pager listener, the
        // language dialog and setIsCanStart call into it. commit() schedules the add rather than
        // running it immediately.
        startContentFragement = new StartContentFragement();
        getSupportFragmentManager().beginTransaction().add(R.id.container, startContentFragement).commit();

        queryDataBase();

        // Sets context to the application context. The dialogs below pass it to the language
        // switches, so this must run before them.
        defaultSetting();

        findViews();

        // Decodes the images and attaches ImageAdapter to images_vp, which findViews has just set.
        initData();

        setSystemServices();

        // Installs the page and touch listeners. Both use images_vp and startContentFragement,
        // which are set above.
        setLinstener();

        // The Firebase event helper is called only on API 21 and above, the same guard the touch
        // listener uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sendStartPageEvent();
        }

        // Only on a fresh start, so the promo dialog is not shown again when the activity is
        // recreated with saved state.
        if (savedInstanceState == null) {
            // The extra is used as an image URL. A null or empty value skips the dialog.
            String promoCode = getIntent().getStringExtra("GcmIntentService");

            if (promoCode != null && !promoCode.equals("")) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.promo_code_correctly_dialog_layout, null);

                ImageView imageView = (ImageView) view.findViewById(R.id.img);
                // Downloads the image off the main thread and sets it into the dialog's ImageView
                // when it arrives, so the dialog appears first with an empty image.
                new LoadImageTask(imageView).execute(promoCode);

                LinearLayout promoCodeCorrectlyLinearLayout = (LinearLayout) view.findViewById(R.id.promoCodeCorrectlyLinearLayout);
                // Hides the confirmation section so the dialog shows only the downloaded image.
                promoCodeCorrectlyLinearLayout.setVisibility(View.GONE);

                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                // The empty listener leaves the default behaviour, which dismisses the dialog on
                // click.
                builder1.setView(view)
                        .setPositiveButton(R.string.dialog_promo_code_correctly_fire, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {}
                        });
                AlertDialog alertDialog = builder1.create();
                alertDialog.show();
            }
        }

        // The first-run picker is built only while no language has been confirmed. Its confirm
        // button sets that flag, so later launches skip this block.
        if (!AppGlobalVariable.getInstance().getIsSelectLanguage()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.select_language_dialog_layout, null);

            TextView selectLanguageTextView = (TextView) view.findViewById(R.id.selectLanguageTextView);
            ListView languageListView = (ListView) view.findViewById(R.id.languageListView);
            AppGlobalVariable.getInstance().languageToSelect(context);

            // Resets every city's isSelect to its default flag, so the dialog starts from the
            // defaults rather than from earlier taps.
            for (int i = 0; i < AppConstants.getCityList().size(); i++) {
                AppConstants.getCityList().get(i).setIsSelect(AppConstants.getCityList().get(i).getDefaultIsSelect());
            }

            // Marks the language with id 1 as selected and clears all others. If no entry has id
            // 1, none is selected.
            for (int i = 0; i < AppConstants.getLanguageList().size(); i++) {
                if (AppConstants.getLanguageList().get(i).getId() == 1) {
                    AppConstants.getLanguageList().get(i).setIsSelect(true);
                } else {
                    AppConstants.getLanguageList().get(i).setIsSelect(false);
                }
            }

            final TextView welcomeTextView = (TextView) view.findViewById(R.id.welcomeTextView);
            final TextView selectACityTextView = (TextView) view.findViewById(R.id.selectACityTextView);
            final LinearLayout selectCityLinearLayout = (LinearLayout) view.findViewById(R.id.selectCityLinearLayout);
            final TextView livingCityTextView = (TextView) view.findViewById(R.id.livingCityTextView);
            final TextView selectLocationTextView = (TextView) view.findViewById(R.id.selectLocationTextView);

            // Shows the first selected city's name. When none is selected, the loop reaches the
            // last index and shows the select_location prompt. An empty city list leaves the text
            // as inflated.
            for (int i = 0; i < AppConstants.getCityList().size(); i++) {
                if (AppConstants.getCityList().get(i).getIsSelect()) {
                    selectLocationTextView.setText(AppConstants.getCityList().get(i).getName());
                    break;
                } else {
                    if (i == (AppConstants.getCityList().size() - 1)) {
                        selectLocationTextView.setText(R.string.select_location);
                    }
                }
            }

            // Tapping the city row switches the application context to the currently selected
            // language, by id 1 to 6, before building the city list dialog. A selected id outside
            // 1 to 6 switches nothing.
            selectCityLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < AppConstants.getLanguageList().size(); j++) {
                        if (AppConstants.getLanguageList().get(j).getIsSelect()) {
                            switch (AppConstants.getLanguageList().get(j).getId()) {
                                case 1:
                                    AppGlobalVariable.getInstance().languageToZhTW(context);
                                    break;
                                case 2:
                                    AppGlobalVariable.getInstance().languageToEn(context);
                                    break;
                                case 3:
                                    AppGlobalVariable.getInstance().languageToTh(context);
                                    break;
                                case 4:
                                    AppGlobalVariable.getInstance().languageToKo(context);
                                    break;
                                case 5:
                                    AppGlobalVariable.getInstance().languageToJa(context);
                                    break;
                                case 6:
                                    AppGlobalVariable.getInstance().languageToZhCN(context);
                                    break;
                            }
                        }
                    }

                    LayoutInflater inflater = LayoutInflater.from(StartAd.this);
                    View view = inflater.inflate(R.layout.select_city_dialog_layout, null);

                    ListView cityListView = (ListView) view.findViewById(R.id.cityListView);

                    // CityAdapter works on the shared city list, so the flags set by a click are
                    // the same ones the label code and the confirm button read.
                    CityAdapter cityAdapter = new CityAdapter(StartAd.this, AppConstants.getCityList());
                    cityListView.setAdapter(cityAdapter);

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(StartAd.this);
                    builder1.setTitle(R.string.select_cities)
                            .setView(view);
                    // Built before the item listener is attached so the listener can dismiss this
                    // exact dialog after a choice.
                    final AlertDialog alertDialog = builder1.create();

                    cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // Single selection: every flag is cleared, then only the tapped
                            // position is set. The language switch that follows mirrors the one
                            // above.
                            for (int i = 0; i < AppConstants.getCityList().size(); i++) {
                                AppConstants.getCityList().get(i).setIsSelect(false);
                            }
                            AppConstants.getCityList().get(position).setIsSelect(true);

                            for (int j = 0; j < AppConstants.getLanguageList().size(); j++) {
                                if (AppConstants.getLanguageList().get(j).getIsSelect()) {
                                    switch (AppConstants.getLanguageList().get(j).getId()) {
                                        case 1:
                                            AppGlobalVariable.getInstance().languageToZhTW(context);
                                            break;
                                        case 2:
                                            AppGlobalVariable.getInstance().languageToEn(context);
                                            break;
                                        case 3:
                                            AppGlobalVariable.getInstance().languageToTh(context);
                                            break;
                                        case 4:
                                            AppGlobalVariable.getInstance().languageToKo(context);
                                            break;
                                        case 5:
                                            AppGlobalVariable.getInstance().languageToJa(context);
                                            break;
                                        case 6:
                                            AppGlobalVariable.getInstance().languageToZhCN(context);
                                            break;
                                    }
                                }
                            }

                            selectLocationTextView.setText(AppConstants.getCityList().get(position).getName());

                            AppGlobalVariable.getInstance().languageToSelect(context);

                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();

                    // Runs right after show(), before the user can pick a city. Every path in this
                    // dialog ends with languageToSelect in the same way.
                    AppGlobalVariable.getInstance().languageToSelect(context);
                }
            });

            // LanguageAdapter shares the language list whose flags the item listener below sets,
            // and notifyDataSetChanged after each tap redraws the marks.
            final LanguageAdapter languageAdapter = new LanguageAdapter(this, AppConstants.getLanguageList());
            languageListView.setAdapter(languageAdapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The positive button gets a null listener and the dialog cannot be cancelled. The
            // real handler is attached in onShow, which lets it return without dismissing when no
            // city is chosen.
            builder.setView(view)
                    .setPositiveButton(R.string.dialog_promo_code_correctly_fire, null)
                    .setCancelable(false);
            final AlertDialog alertDialog = builder.create();

            // getButton returns the button only after the dialog has been shown, so the override
            // is installed in onShow.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            // Stores the id of the first selected city. If none is selected, the
                            // last iteration runs the shake branch and returns with the dialog
                            // still open.
                            for (int i = 0; i < AppConstants.getCityList().size(); i++){
                                if (AppConstants.getCityList().get(i).getIsSelect()) {
                                    AppGlobalVariable.getInstance().setSelectCityDataId(AppConstants.getCityList().get(i).getId());
                                    break;
                                } else {
                                    if (i == (AppConstants.getCityList().size() - 1)) {
                                        // No city chosen: shake the city selector and keep the dialog open
                                        Animation shakeAnimation = new TranslateAnimation(0, 10, 0, 0);
                                        shakeAnimation.setInterpolator(new CycleInterpolator(5));
                                        shakeAnimation.setDuration(500);
                                        selectCityLinearLayout.startAnimation(shakeAnimation);
                                        return;
                                    }
                                }
                            }
                            // Stores the first selected language id and applies it. If nothing is
                            // selected, the stored id stays unchanged.
                            for (int i = 0; i < AppConstants.getLanguageList().size(); i++){
                                if (AppConstants.getLanguageList().get(i).getIsSelect()) {

                                    AppGlobalVariable.getInstance().setSelectLanguageDataId(AppConstants.getLanguageList().get(i).getId());
                                    AppGlobalVariable.getInstance().languageToSelect(context);
                                    break;
                                }
                            }
                            // Marks the picker as done so onResume can fetch the FCM token and
                            // later launches skip the dialog.
                            AppGlobalVariable.getInstance().setIsSelectLanguage(true);
                            alertDialog.dismiss();
                            // Refills the adapter's own list object and notifies it, so the pager
                            // redraws with the url list for the confirmed choice.
                            urls.clear();
                            urls.addAll(AppConstants.getUrlsList());
                            imageAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });

            languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Single selection on the language list: all flags are cleared, then the
                    // tapped entry is set.
                    for (int i = 0; i < AppConstants.getLanguageList().size(); i++) {
                        AppConstants.getLanguageList().get(i).setIsSelect(false);
                    }
                    AppConstants.getLanguageList().get(position).setIsSelect(true);

                    // Switches the application context to the tapped language so the setText calls
                    // below resolve strings in it. Ids outside 1 to 6 switch nothing.
                    switch (AppConstants.getLanguageList().get(position).getId()) {
                        case 1:
                            AppGlobalVariable.getInstance().languageToZhTW(context);
                            break;
                        case 2:
                            AppGlobalVariable.getInstance().languageToEn(context);
                            break;
                        case 3:
                            AppGlobalVariable.getInstance().languageToTh(context);
                            break;
                        case 4:
                            AppGlobalVariable.getInstance().languageToKo(context);
                            break;
                        case 5:
                            AppGlobalVariable.getInstance().languageToJa(context);
                            break;
                        case 6:
                            AppGlobalVariable.getInstance().languageToZhCN(context);
                            break;
                    }

                    // Reloads the dialog's texts from resources so it changes language without
                    // being rebuilt. The city label is recomputed the same way as when the dialog
                    // was opened.
                    welcomeTextView.setText(R.string.welcome);
                    selectACityTextView.setText(R.string.select_a_city);
                    livingCityTextView.setText(R.string.living_city);

                    for (int i = 0; i < AppConstants.getCityList().size(); i++){
                        if (AppConstants.getCityList().get(i).getIsSelect()) {
                            selectLocationTextView.setText(AppConstants.getCityList().get(i).getName());
                            break;
                        } else {
                            if (i == (AppConstants.getCityList().size() - 1)) {
                                selectLocationTextView.setText(R.string.select_location);
                            }
                        }
                    }

                    selectLanguageTextView.setText(R.string.select_language);

                    // After any language tap, the positive button shows
                    // dialog_select_language_fire instead of its initial label.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.dialog_select_language_fire);

                    // The fragment behind the dialog reloads its texts too, so both change
                    // language together.
                    startContentFragement.reSetText();

                    languageAdapter.notifyDataSetChanged();

                    AppGlobalVariable.getInstance().languageToSelect(context);
                }
            });

            alertDialog.show();
        }
    }

    @Override
    protected void onResume() {
        // Auto-advance restarts 5000 ms after resume only when start is allowed. onPause removes
        // it again.
        if (isCanStart) {
            autoViewPagerHandler.postDelayed(runnable, 5000);
        }

        super.onResume();

        // The token is requested on each resume once the picker is done, except when the selected
        // city id is 4. checkPlayServices may show an error dialog or finish the activity, and
        // returns false in both cases.
        if (AppGlobalVariable.getInstance().getIsSelectLanguage()) {
            if (AppGlobalVariable.getInstance().getSelectCityDataId() != 4) {
                if (checkPlayServices()) {
                    // The success listener is bound to this activity, so the Tasks API removes it
                    // when the activity stops. When it fires, the token is stored in the field and
                    // registration starts.
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                                @Override
                                public void onSuccess(InstanceIdResult instanceIdResult) {
                                    String newToken = instanceIdResult.getToken();
                                    mFcmToken = newToken;
                                    Log.e("FCM", "FCM token received");
                                    registerInBackground();
                                }
                            });
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Removes the pending advance so the pager does not scroll while the activity is paused.
        if (autoViewPagerHandler != null) {
            autoViewPagerHandler.removeCallbacks(runnable);
        }

        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and does nothing. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void queryDataBase() {

    }

    private void defaultSetting() {
        // The application context, not the activity, is what the language switches and AsyncTask
        // code receive. Dialogs use StartAd.this instead.
        context = getApplicationContext();
    }

    private void findViews() {
        images_vp = (ViewPager) findViewById(R.id.imageWallViewpager);
    }

    private void initData() {
        // With, for example, three ids, this loop stores keys background_0, background_1 and
        // background_2.
        ids = AppConstants.getIdsList();
        for (int i = 0; i < ids.size(); i++) {
            InputStream is = getResources().openRawResource(ids.get(i));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            // A sample size of 1 decodes each image at full resolution.
            options.inSampleSize = 1;
            // The stream is closed right after decoding. If decoding fails, decodeStream returns
            // null and the null is stored in the cache.
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imagesCache.put("background_" + String.valueOf(i), bitmap);
        }

        // The adapter is created with this activity and with urls, the list object the language
        // dialog later refreshes in place.
        urls = AppConstants.getUrlsList();
        imageAdapter = new ImageAdapter(urls, StartAd.this);
        images_vp.setAdapter(imageAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Handled only on API 23 and above, the only case in which checkPermission calls
        // requestPermissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                case PERMISSIONS_REQUEST_ALL:
                    boolean isGrantAll = grantResults.length > 0;
                    // Registration and the anniversary service start only when every requested
                    // permission was granted; an empty result array, as when the request is
                    // cancelled, counts as refused. Registration waits for the FCM token, whose
                    // arrival registers again.
                    for (int result : grantResults) {
                        isGrantAll = isGrantAll && (result == PackageManager.PERMISSION_GRANTED);
                    }

                    if (isGrantAll) {
                        if (mFcmToken != null) {
                            registerInBackground();
                        }
                        registAnniversaryNotify();
                    }
                    break;
            }
        }
    }

    private void checkPermission() {
        // Collects only the permissions not yet granted: phone state, needed for the device id,
        // and external storage read.
        ArrayList<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // If nothing is left to request the service is started at once; otherwise it starts
            // from onRequestPermissionsResult. Below API 23 the permissions come with the install,
            // so it starts at once.
            if (permissions.size() > 0) {
                // Copies the list into the array that requestPermissions takes. The answer arrives
                // later in onRequestPermissionsResult.
                String[] permissionArray = new String[permissions.size()];
                for (int i = 0; i < permissions.size(); i++) {
                    permissionArray[i] = permissions.get(i);
                }
                requestPermissions(permissionArray, PERMISSIONS_REQUEST_ALL);
            } else {
                registAnniversaryNotify();
            }
        } else {
            registAnniversaryNotify();
        }
    }

    private void setSystemServices() {

    }

    /****************
     * Photo Wall Handler
     ****************/
    final Handler autoViewPagerHandler = new Handler();
    /**
     * Advances the pager by one page and reposts itself every 5000 ms, forming a loop that stops
     * only through removeCallbacks. It runs on the main thread because the Handler was created
     * with the activity.
     */
    final Runnable runnable = new Runnable() {
        int viewPagerpisition = 0;

        @Override
        public void run() {
            // Moves to the current item plus one. For example, on page 3 it moves to page 4,
            // animated by setCurrentItem's default smooth scroll.
            viewPagerpisition = images_vp.getCurrentItem() + 1 ;
            images_vp.setCurrentItem(viewPagerpisition);
            autoViewPagerHandler.postDelayed(runnable, 5000);
        }
    };

    private void setLinstener() {
        images_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Maps the pager index to a dot index by taking the remainder. For example, page 9
                // with 4 urls gives dot 1.
                startContentFragement.changePointView(i % urls.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        images_vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the pager stops the loop. Release reposts it only while start is
                // allowed, and a cancelled gesture falls to default, which posts nothing.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Auto-advance stops while a finger is down and starts again 5 s after it
                        // lifts, once start is allowed.
                        autoViewPagerHandler.removeCallbacks(runnable);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            AppGlobalVariable.getInstance().sendFirbaseEventData("啟動首頁", "使用者主動翻頁");
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isCanStart) {
                            autoViewPagerHandler.postDelayed(runnable, 5000);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch events to the ViewPager, so swiping still
                // works.
                return false;
            }
        });
    }

    /****************
     * Firebase
     ****************/
    private void sendStartPageEvent() {
        // Logs the launch-screen event with no extra detail. onCreate calls this only on API 21
        // and above.
        AppGlobalVariable.getInstance().sendFirbaseEventData("啟動首頁", null);
    }

    /**
     * Downloads one bitmap from the URL given to execute. Any exception yields a null result,
     * which keeps the view's current image.
     */
    class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView resultView;

        LoadImageTask(ImageView resultView) {
            this.resultView = resultView;
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            Bitmap my_bitmap = null;
            try {
                // Only the first argument is used as the URL.
                URL url = new URL(arg0[0]);
                URLConnection conn= url.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();

                my_bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return my_bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            // The tag is set even when the result is null. The image is replaced only on a
            // successful decode.
            resultView.setTag(result);
            if (result != null) {
                resultView.setImageBitmap(result);
            }
        }
    }

    /****************
     * Privacy Alert
     ****************/
    public void privacyAlert() {
        // Shows the non-cancelable privacy statement with two clickable phrases. The formatted
        // read_statement must contain both phrases, because each span range comes from indexOf,
        // and -1 would give an invalid range. Only the first occurrence of each phrase is linked.
        TextView textView = new TextView(this);

        final String statememt_1 = getString(R.string.read_statement_1);
        final String statememt_2 = getString(R.string.read_statement_2);

        String appName = getString(R.string.app_name);
        SpannableStringBuilder spanText;
        // The app name and both phrase strings are inserted into the read_statement format, so
        // phrase positions depend on that format in each locale.
        String statementText = String.format(getString(R.string.read_statement), appName, statememt_1, statememt_2);

        spanText = new SpannableStringBuilder(statementText);
        // Each link is drawn in the action bar colour without an underline. A tap opens the
        // matching URL in a WebView dialog.
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.action_bar_back_ground_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                privacyAlertStatement(statememt_1, getString(R.string.policy_new_url));
            }
        }, statementText.indexOf(statememt_1), statementText.indexOf(statememt_1) + statememt_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.action_bar_back_ground_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                privacyAlertStatement(statememt_2, getString(R.string.statement_url));
            }
        }, statementText.indexOf(statememt_2), statementText.indexOf(statememt_2) + statememt_2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spanText);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps the tapped link from showing a background colour.
        textView.setHighlightColor(Color.TRANSPARENT);

        LinearLayout lay = new LinearLayout(this);
        lay.setPadding(30, 0, 30, 0);
        lay.addView(textView);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog privacyAlertDialog = builder.setCancelable(false)
                .setTitle(getString(R.string.navigation_drawer_titles_statement))
                .setView(lay)
                .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Agreeing clears the first-run flag, so setIsCanStart does not show this
                        // dialog again.
                        AppGlobalVariable.getInstance().setIsFirstAndNonCheckStatement(false);
                    }
                })
                .setNegativeButton(R.string.dis_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (autoViewPagerHandler != null) {
                            autoViewPagerHandler.removeCallbacks(runnable);
                        }

                        // Disagreeing stops auto-advance and closes the activity.
                        finish();
                    }
                }).create();

        privacyAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The buttons exist only after show, so their colours are set in onShow.
                privacyAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dimgrey));
                privacyAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.action_bar_back_ground_color));
            }
        });
        privacyAlertDialog.show();
    }

    /**
     * Shows the page at url in a WebView inside a non-cancelable dialog. Its only button shows
     * privacyAlert again. statementName is not used in the body.
     */
    public void privacyAlertStatement(String statementName, String url) {
        WebView webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();

        // JavaScript is enabled and network images are blocked for the loaded page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        LinearLayout lay = new LinearLayout(this);
        lay.setPadding(0, 0, 0, 0);
        lay.addView(webView);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog privacyAlertDialog = builder.setCancelable(false)
                .setView(lay)
                .setPositiveButton(R.string.read_back, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        privacyAlert();
                    }
                }).create();

        privacyAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                privacyAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.action_bar_back_ground_color));
            }
        });
        privacyAlertDialog.show();

        // Loading starts after the dialog is shown, so the page fills in while the dialog is
        // already visible.
        webView.loadUrl(url);
    }

    /****************
     * AnniversaryAlarm
     ****************/
    private void registAnniversaryNotify() {
        // Starts LongRunningService only when it is not already running, so repeated calls from
        // checkPermission and the permission callback start it once.
        Log.i("Anniversary", "StartAd LongRunningService isLive=" + isServiceRunning());
        if (!isServiceRunning()) {
            Intent i = new Intent(this, LongRunningService.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startService(i);
        }
    }

    /**
     * Detects the service by comparing the fully qualified class name with each running service.
     * The name must match LongRunningService's package and class. On newer APIs getRunningServices
     * lists only the caller's own services, which still covers this app's service.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.melmelin.joyphotos.alarm.LongRunningService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /****************
     * FirebaseMessaging
     ****************/
    private boolean checkPlayServices() {
        // Returns true only when Play services report success. A recoverable error shows the
        // platform's error dialog with request code 9000 and returns false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                // An unrecoverable result closes the activity, so the FCM path ends the launch
                // screen on such devices.
                Log.i("JoyPhotosFCM", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Reads the installed versionCode. Asking for this app's own package should not fail, so the
     * checked exception is rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Runs the backend post and the token save in order on a background thread. The returned
     * message and onPostExecute have no effect.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                String msg = "Device registered, mFcmToken=" + mFcmToken;

                // sendRegistrationIdToBackend catches its own IOException, so storeFCMToken runs
                // whether or not the post succeeded.
                sendRegistrationIdToBackend();

                storeFCMToken();

                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Sends device id and FCM token to the register URL. On API 23 and above without phone-state
     * permission it asks for it and skips the post, and the permission callback registers again
     * once the token is known.
     */
    private void sendRegistrationIdToBackend() {
        boolean permissionGrant = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
                permissionGrant = false;
                String[] permissionArray = new String[]{Manifest.permission.READ_PHONE_STATE};
                requestPermissions(permissionArray, PERMISSIONS_REQUEST_ALL);
            }
        }

        if (permissionGrant) {
            String url = AppConstants.getURL_REGISTER();
            // getDeviceId needs READ_PHONE_STATE, which the check above ensures on API 23 and
            // above.
            String deviceId = ((TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            Map<String, String> params = new HashMap<String, String>();
            params.put("device_id", deviceId);
            params.put("android_fcm_token", mFcmToken);
            try {
                post(url, params);
                // The device id is saved only after a 200 response. A failed post only logs.
                AppGlobalVariable.getInstance().setDeviceId(deviceId);
            } catch (IOException e) {
                Log.e("JoyPhotosFCM", "Failed to register the deviceID =  " + deviceId);
            }
        }
    }

    /**
     * Saves the token and the current versionCode in private preferences named after this class.
     * commit writes synchronously, which is acceptable because this runs on the background thread.
     */
    private void storeFCMToken() {
        final SharedPreferences prefs = getSharedPreferences(
                StartAd.class.getSimpleName(), Context.MODE_PRIVATE);
        int appVersion = getAppVersion(this);
        Log.i("JoyPhotosFCM", "Saving fcm token on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fcm_token", mFcmToken);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    /**
     * Posts the map as a form body. A malformed endpoint becomes an unchecked
     * IllegalArgumentException rather than an IOException.
     */
    private static void post(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        // Joins the pairs as key=value separated by '&' in the map's iteration order. For example,
        // two entries give device_id=...&android_fcm_token=..., with no trailing '&'.
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();

        byte[] bytes = body.getBytes();

        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length mode sends the exact byte count, so the body must be written in full
            // before the response is read.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            // Any status other than 200 is reported as an IOException to the caller.
            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // The connection is disconnected on every path, including the IOException thrown
            // above.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /****************
     * IsCanStart
     ****************/
    public void setIsCanStart(Boolean canStart) {
        // Acts only when the value changes. True starts the 5-second advance, shows the privacy
        // dialog while the first-run statement flag is set and shows the fragment's photo print
        // layout. False stops the advance and hides that layout.
        if (isCanStart != canStart) {
            isCanStart = canStart;
            if (isCanStart) {
                autoViewPagerHandler.postDelayed(runnable, 5000);
                if (AppGlobalVariable.getInstance().getIsFirstAndNonCheckStatement()) {
                    privacyAlert();
                }
                startContentFragement.setStartPhotoPrintRelativeLayoutIsVisible(true);
            } else {
                if (autoViewPagerHandler != null) {
                    autoViewPagerHandler.removeCallbacks(runnable);
                }
                startContentFragement.setStartPhotoPrintRelativeLayoutIsVisible(false);
            }
        }
    }

    /****************
     * Country and Language
     ****************/
    private void autoChooseCountryAndLanguage() {
        // Runs from attachBaseContext before onCreate, so it touches only shared state, not views.
        // It does nothing once a language has been confirmed.
        Log.d("yoghurt", "autoChooseCountryAndLanguage start");

        if (!AppGlobalVariable.getInstance().getIsSelectLanguage()) {
            LocaleListCompat localeListCompat = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());

            localeListCompat.get(0).getCountry();
            localeListCompat.get(0).getLanguage();

            /**
             * By default, the first language entry is marked as selected and language id 6 is stored
             */
            for (LanguageData language : AppConstants.getLanguageList()
                 ) {
                // The break means only the first entry is marked. An empty list skips the body and
                // leaves isSelectLanguage false.
                AppGlobalVariable.getInstance().setSelectLanguageDataId(6);
                language.setIsSelect(true);
                AppGlobalVariable.getInstance().setIsSelectLanguage(true);
                break;
            }

            /**
             *  The last city in the list ends up as the selected one
             */
            for (CityData city : AppConstants.getCityList()
                 ) {
                // An empty city list leaves the stored city id unchanged.
                AppGlobalVariable.getInstance().setSelectCityDataId(city.getId());
            }
        }
    }

    /**
     * automatically set the country
     */

    private void checkSimCountry(){
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.getSimCountryIso();

        //set the default country
        int countryId = AppConstants.getCityList().get(0).getId();
        // Each pass overwrites countryId, so the last city wins. For example, ids 1, 2 and 3 store
        // 3. The get(0) above requires a non-empty list.
        for (CityData city:AppConstants.getCityList()
             ) {
            countryId = city.getId();
        }
        AppGlobalVariable.getInstance().setSelectCityDataId(countryId);
    }

    /**
     * memory recycle
     */
    @Override
    protected void onDestroy() {
        // Recycles each cached bitmap once, skipping nulls and ones already recycled. Any
        // Throwable is caught so cleanup cannot stop destruction.
        try {
            Collection<Bitmap> bitmaps = imagesCache.values();
            for (Bitmap bitmap : bitmaps
                 ) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // super.onDestroy runs after the cache cleanup whether or not that cleanup threw.
        super.onDestroy();
    }

}
