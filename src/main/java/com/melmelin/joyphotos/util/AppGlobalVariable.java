/*
 * Keeps app-wide settings, user and order details, chosen product data and screen metrics in one
 * Application subclass. Each value is held in a memory field and mirrored to the private
 * "SHARED_PREFERENCE" file. Most getters read that file on first use and cache the result,
 * treating null (objects) or 0 (numbers) as not yet loaded; setters replace the field and write
 * straight through with a synchronous commit. Lists and data objects are stored as Gson JSON text,
 * and doubles as raw long bits. At startup onCreate applies the stored language, seeds a guest
 * login and, on API 21 and later, links Firebase Analytics to a tracking preference.
 */
package com.melmelin.joyphotos.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.db.datamodel.FontData;
import com.melmelin.joyphotos.db.datamodel.FrameData;
import com.melmelin.joyphotos.db.datamodel.GetUsersAllOrdersByUserNameData;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.db.datamodel.ProductType;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;
import com.melmelin.joyphotos.db.datamodel.TypeData;
import com.melmelin.joyphotos.library.photopicker.ImageBucket;
import com.melmelin.joyphotos.library.photopicker.ImageItem;
import com.melmelin.joyphotos.view.SlideView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Other code reaches the stored values through getInstance(). The singleton field points at the
 * framework-created object only after onCreate has run, so calls made before that work on a
 * separate instance.
 */
public class AppGlobalVariable extends Application {
    /**
     * Preference handle shared by every accessor. Nearly every method reassigns it to the same
     * "SHARED_PREFERENCE" file before use. onCreate reads it straight after languageToSelect, so
     * that call must come first in onCreate.
     */
    private SharedPreferences prefs;
    /**
     * String caches for persisted values, where null means not yet loaded. A getter that finds
     * null reads the file and caches what it gets, even an empty default. due_date and bill_date
     * are never persisted and live only in memory.
     */
    private String model, release, deviceId, remittanceAccount, userName,
        userPassword, userFirstName, postNumber, ztoNumber, userEmail, bill_date, due_date, consumerDetails, note2, promoCode, last_4_card_no, mobile, userToken, shoppingCartParentClassName, order_number, photoEditParentClassName, peripheralDetailParentClassName, styleSettingsParentClassName, addressee, zipCode, country, city, county, areas, streets, address, secondAddress;
    /**
     * Product size list caches. Each stays null until its getter first runs; after that the getter
     * swaps a null parse result for a new ArrayList, so once loaded it stays non-null unless a
     * setter passes null.
     */
    private List<PhotoSizeData> listPhotoSizeData, listMugsPhotoSizeData, listCoasterPhotoSizeData, listPeripheralPhotoSizeData, listSmallPrintsPhotoSizeData, listLaminatingPrintsPhotoSizeData;
    /**
     * Frame list caches, loaded and stored the same way as the size lists, each under its own
     * preference key.
     */
    private List<FrameData> listFrameData, listPrintFrameData, listHeadFrameData, listMugsFrameData, listCoasterFrameData;
    /**
     * Print and non-print product type caches, kept under two separate keys.
     */
    private List<ProductType> listProductType, listNonPrintProductType;
    private List<TypeData> listTypeData;
    private List<ShoppingCartData> listShoppingCartData;
    /**
     * Image buckets by key, persisted as one JSON object under "bucket_list".
     */
    private HashMap<String, ImageBucket> bucketList;
    /**
     * String-to-string map persisted as a JSON object under "thumbnail_list".
     */
    private HashMap<String, String> thumbnailList;
    private List<ImageItem> imageList;
    private List<PhotoData> drr;
    /**
     * Boxed Booleans so null can mark "not loaded"; a primitive could not tell false from unread.
     */
    private Boolean isFirstAndNonCheckStatement, isSelectLanguage, isTransferWait, isOrderTrack, isPayment, isWechatShare, isFacebookShare, isQQShare, isPromoCodeVerification, isPrintText, hasBuildImagesBucketList;
    /**
     * Boxed for the same reason as the flags: null means unread, while 0.0 read back from the file
     * is cached as a real value.
     */
    private Double discount_pic_pcs, discount_pic_amt, discount_ship_amt;
    private PhotoSizeData photoSizeData;
    private FrameData frameData;
    private FontData fontData;
    /**
     * Primitive ints use 0 as the "not loaded" marker. A real stored 0 is indistinguishable, so
     * each getter call re-reads the file while the value is 0.
     */
    private int selectCityDataId, selectLanguageDataId, userId, listShoppingCartDataPosition, position, albumId, payment, order_id, discountsWay, printType, imageBucketPosition, drrPosition;
    /**
     * Order amounts, cached like the ints: 0 triggers a reread of the stored bits.
     */
    private double subtotal, discounts, postage, total;
    private GetUsersAllOrdersByUserNameData getUsersAllOrdersByUserNameData;
    private String bibleVerseType1, bibleVerseType2, bibleVerseType3;
    /**
     * Set only by initializeGa, which onCreate calls on API 21 and later; null below that.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;

    /**
     * Screen metric caches; 0 means not loaded and makes the getter read the stored value or its
     * fixed default.
     */
    private float m_scaledDensity, m_densityDpi;
    private int m_screen_width, m_screen_height;
    /**
     * Framework Application instance, assigned in onCreate.
     */
    private static AppGlobalVariable singleton;
    /**
     * Memory-only map; it is never written to preferences and is rebuilt empty after a restart.
     */
    private HashMap<String, SlideView> slideViewList;
    /**
     * Both login flags are overwritten by their getters on every call, so they hold the last value
     * read or written.
     */
    private boolean isQQLogin = false;
    private boolean isWxLogin = false;

    /**
     * Returns the stored singleton. If none exists yet, it constructs a plain instance and keeps
     * it; onCreate later replaces it with the framework's object, so references taken before then
     * point at a different instance.
     */
    public static AppGlobalVariable getInstance() {
        if (singleton == null) {
            singleton = new AppGlobalVariable();
        }
        return singleton;
    }

    /**
     * Runs once per process. It applies the stored locale, seeds a guest login when no user name
     * is stored, publishes this instance as the singleton and starts analytics where supported.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // also loads prefs
        languageToSelect(getApplicationContext());
        // Default "" when the key was never written, for example on first launch.
        String user_name = prefs.getString("user_name", "");

        // With no user name stored, both user_name and token become "guest", so getUserName and
        // getUserToken return "guest" until a real login overwrites them.
        if(user_name.equalsIgnoreCase("")){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("user_name", "guest");
            editor.putString("token", "guest");
            // commit writes synchronously, so the guest values are on disk before any screen can
            // read them.
            editor.commit();
        }
        // Assigned only after prefs has been set up, so getInstance() callers from here on get the
        // framework-created Application.
        singleton = this;

        // Firebase is set up only on API 21 and above; on older devices mFirebaseAnalytics stays
        // null and sendFirbaseEventData returns early.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            initializeGa();
        }
    }

    /**
     * Loads secondary dex files so classes outside the main dex can be found. MultiDex.install
     * runs both before and after the base context is attached.
     */
    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(this);
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Reads select_language_data_id and switches to the matching locale helper: 0 or 1 gives
     * zh-TW, 2 English, 3 Thai, 4 Korean, 5 Japanese, 6 zh-CN. For example, a stored 2 returns a
     * context configured for English. Any other value, such as 7, matches no case, and the context
     * comes back unchanged with the resources untouched.
     */
    public Context languageToSelect(Context context) {
        Context tmp = context;
        // Also caches the preference handle in prefs, which onCreate reads right after this call.
        prefs = tmp.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        int selectLanguageDataId = prefs.getInt("select_language_data_id", 0);
        switch (selectLanguageDataId) {
            // 0 is the default when nothing is stored, so a fresh install starts in zh-TW, the
            // same as an explicit choice of 1.
            case 0:
            case 1:
                tmp = languageToZhTW(tmp);
                break;
            case 2:
                tmp = languageToEn(tmp);
                break;
            case 3:
                tmp = languageToTh(tmp);
                break;
            case 4:
                tmp = languageToKo(tmp);
                break;
            case 5:
                tmp = languageToJa(tmp);
                break;
            case 6:
                tmp = languageToZhCN(tmp);
                break;
        }
        // On API 17 and above this may be a new configuration context; callers wanting localized
        // resources from it should use the returned value.
        return tmp;
    }

    /**
     * Switches to Locale.TAIWAN. On API 17 and above it sets the locale and builds a new context
     * from the passed one; on older versions it sets the deprecated locale field and returns the
     * same context. Both paths then push the configuration into the Application's resources.
     */
    public Context languageToZhTW(Context context) {
        Context tmp = context;
        Configuration configuration = getResources().getConfiguration();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // createConfigurationContext exists only from API 17, hence the version split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(Locale.TAIWAN);
            tmp = tmp.createConfigurationContext(configuration);
        } else {
            configuration.locale = Locale.TAIWAN;
        }
        // Runs in both branches, so strings looked up through the Application's own resources also
        // follow the new locale, not just the returned context.
        getResources().updateConfiguration(configuration, displayMetrics);
        return tmp;
    }

    /**
     * Uses Locale.ENGLISH, which sets only the language and no country, so resources without an
     * English qualifier fall back to the defaults.
     */
    public Context languageToEn(Context context) {
        Context tmp = context;
        Configuration configuration = getResources().getConfiguration();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(Locale.ENGLISH);
            tmp = tmp.createConfigurationContext(configuration);
        } else {
            configuration.locale = Locale.ENGLISH;
        }
        getResources().updateConfiguration(configuration, displayMetrics);

        return tmp;
    }

    /**
     * Thai has no Locale constant, so the locale is built from the "th" language code.
     */
    public Context languageToTh(Context context) {
        Context tmp = context;
        Configuration configuration = getResources().getConfiguration();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(new Locale("th"));
            tmp = tmp.createConfigurationContext(configuration);
        } else {
            configuration.locale = new Locale("th");
        }
        getResources().updateConfiguration(configuration, displayMetrics);
        return tmp;
    }

    /**
     * Unlike the three methods above, this one and the next two take configuration and display
     * metrics from the passed context's resources rather than from the Application's; they too
     * apply them to the Application's resources.
     */
    public Context languageToKo(Context context) {
        Context tmp = context;
        Configuration configuration = tmp.getResources().getConfiguration();
        DisplayMetrics displayMetrics = tmp.getResources().getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(Locale.KOREAN);
            // On API 17 and above the returned context is derived from the passed context,
            // carrying its configuration with Korean set.
            tmp = tmp.createConfigurationContext(configuration);
        } else {
            configuration.locale = Locale.KOREAN;
        }
        getResources().updateConfiguration(configuration, displayMetrics);
        return tmp;
    }

    /**
     * Same flow as languageToKo with Locale.JAPANESE.
     */
    public Context languageToJa(Context context) {
        Context tmp = context;
        Configuration configuration = tmp.getResources().getConfiguration();
        DisplayMetrics displayMetrics = tmp.getResources().getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(Locale.JAPANESE);
            tmp = tmp.createConfigurationContext(configuration);
        } else {
            configuration.locale = Locale.JAPANESE;
        }
        getResources().updateConfiguration(configuration, displayMetrics);
        return tmp;
    }

    /**
     * Same flow as languageToKo with Locale.CHINA (zh-CN), the choice for stored id 6.
     */
    public Context languageToZhCN(Context context) {
        Context tmp = context;
        Configuration configuration = tmp.getResources().getConfiguration();
        DisplayMetrics displayMetrics = tmp.getResources().getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(Locale.CHINA);
            tmp = tmp.createConfigurationContext(configuration);
        } else {
            configuration.locale = Locale.CHINA;
        }
        getResources().updateConfiguration(configuration, displayMetrics);
        return tmp;
    }

    /**
     * Creates the analytics instance and then watches the default shared preferences for changes
     * to the tracking switch.
     */
    private void initializeGa() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // This is the app's default preference file, separate from "SHARED_PREFERENCE" used by
        // every other accessor here, so the tracking switch must be written there to take effect.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The preferences hold their listeners only weakly, so this long-lived Application keeps the
        // listener in a field; that keeps it reachable for as long as the process runs.
        sp.registerOnSharedPreferenceChangeListener(trackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Changes to other keys in that file are ignored.
                if (key.equals("trackingPreference")) {
                    // A removed or missing value reads as false and turns collection off.
                    boolean enable = sharedPreferences.getBoolean(key, false);
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(enable);
                }
            }
        });
    }

    /**
     * Reads SCREEN_SCALEDENSITY once, defaulting to 1 when it was never stored, and caches it. A
     * cached 0 triggers another read.
     */
    public float getScaledDensity() {
        if (m_scaledDensity == 0) {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            float scaledDensity = prefs.getFloat("SCREEN_SCALEDENSITY", 1);
            m_scaledDensity = scaledDensity;
        }
        return m_scaledDensity;
    }

    /**
     * The field always takes the new value, but only positive values are persisted. Setting 0
     * leaves the old stored value, which the next getter call then reloads.
     */
    public void setScaledDensity(float scaledDensity) {
        this.m_scaledDensity = scaledDensity;
        if (this.m_scaledDensity > 0) {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat("SCREEN_SCALEDENSITY", scaledDensity);
            editor.commit(); // 提交修改
        }
    }

    /**
     * For example, setScreenWidth(0) stores nothing and leaves the field at 0, so getScreenWidth
     * returns the last stored width or 480. setScreenWidth(-1) keeps -1 in memory without storing
     * it, and the getter returns -1 because it is non-zero.
     */
    public void setScreenWidth(int screen_width) {
        m_screen_width = screen_width;
        if (m_screen_width > 0) {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("SCREEN_WIDTH", m_screen_width);
            editor.commit(); // 提交修改
        }
    }

    /**
     * Persists only positive heights; see setScreenWidth for how 0 and negative values behave.
     */
    public void setScreenHeight(int screen_height) {
        m_screen_height = screen_height;
        if (m_screen_height > 0) {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("SCREEN_HEIGHT", m_screen_height);
            editor.commit(); // 提交修改
        }
    }

    /**
     * Falls back to 480 when no width was ever stored.
     */
    public int getScreenWidth() {
        if (m_screen_width == 0) {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            int screen_width = prefs.getInt("SCREEN_WIDTH", 480);
            m_screen_width = screen_width;
        }
        return m_screen_width;
    }

    /**
     * Falls back to 800 when no height was ever stored.
     */
    public int getScreenHeight() {
        if (m_screen_height == 0) {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            int screen_height = prefs.getInt("SCREEN_HEIGHT", 800);
            m_screen_height = screen_height;
        }
        return m_screen_height;
    }

    /**
     * Falls back to 160, Android's baseline density, when nothing was stored.
     */
    public float getDensityDpi() {
        if (m_densityDpi == 0) {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            float densityDpi = prefs.getFloat("SCREEN_DENSITYDPI", 160);
            m_densityDpi = densityDpi;
        }
        return m_densityDpi;
    }

    /**
     * Same rule as the other metric setters: memory always updates, and storage only for positive
     * values.
     */
    public void setDensityDpi(float densityDpi) {
        this.m_densityDpi = densityDpi;
        if (this.m_densityDpi > 0) {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat("SCREEN_DENSITYDPI", densityDpi);
            editor.commit(); // 提交修改
        }
    }

    /**
     * Default "" is non-null, so after the first read the result is cached even when nothing was
     * stored.
     */
    public String getModel() {
        if (model != null) {
            return model;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            model = prefs.getString("model", "");
            return model;
        }
    }

    /**
     * Passing null sets the field to null and removes the key, so the next getModel reads the
     * default "".
     */
    public void setmodel(String str) {
        model = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("model", str);
        editor.commit(); // 提交修改
    }

    /**
     * Cached after the first read; default "".
     */
    public String getRelease() {
        if (release != null) {
            return release;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            release = prefs.getString("release", "");
            return release;
        }
    }

    /**
     * Writes through immediately; a null value clears the stored key.
     */
    public void setRelease(String str) {
        release = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("release", str);
        editor.commit(); // 提交修改
    }

    /**
     * Reads "device_id" once and caches it; default "".
     */
    public String getDeviceId_2() {
        if (deviceId != null) {
            return deviceId;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            deviceId = prefs.getString("device_id", "");
            return deviceId;
        }
    }

    /**
     * Stores under "device_id", the key getDeviceId_2 reads.
     */
    public void setDeviceId(String str) {
        deviceId = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("device_id", str);
        editor.commit(); // 提交修改
    }

    /**
     * Unlike the other flags, this one defaults to true, so a fresh install reports true until it
     * is set to false.
     */
    public Boolean getIsFirstAndNonCheckStatement() {
        if (isFirstAndNonCheckStatement != null) {
            return isFirstAndNonCheckStatement;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            isFirstAndNonCheckStatement = prefs.getBoolean("is_first_and_non_check_statement", true);
            return isFirstAndNonCheckStatement;
        }
    }

    /**
     * b is unboxed for putBoolean, so null sets the field and then throws before anything is
     * stored; the next getter reads the old file value.
     */
    public void setIsFirstAndNonCheckStatement(Boolean b) {
        isFirstAndNonCheckStatement = b;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_first_and_non_check_statement", b);
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to false when never set.
     */
    public Boolean getIsSelectLanguage() {
        if (isSelectLanguage != null) {
            return isSelectLanguage;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            isSelectLanguage = prefs.getBoolean("is_select_language", false);
            return isSelectLanguage;
        }
    }

    /**
     * Requires a non-null Boolean; see setIsFirstAndNonCheckStatement.
     */
    public void setIsSelectLanguage(Boolean b) {
        isSelectLanguage = b;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_select_language", b);
        editor.commit(); // 提交修改
    }

    /**
     * A stored 0 is re-read on every call, because 0 also marks the field as unloaded.
     */
    public int getSelectCityDataId() {
        if (selectCityDataId != 0) {
            return selectCityDataId;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            selectCityDataId = prefs.getInt("select_city_data_id", 0);
            return selectCityDataId;
        }
    }

    /**
     * Memory and file always change together, including for 0.
     */
    public void setSelectCityDataId(int i) {
        selectCityDataId = i;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("select_city_data_id", i);
        editor.commit(); // 提交修改
    }

    /**
     * Holds the id languageToSelect switches on. Changing it does not relocalize anything by
     * itself; the new locale applies when languageToSelect next runs, for example on the next
     * onCreate.
     */
    public int getSelectLanguageDataId() {
        if (selectLanguageDataId != 0) {
            return selectLanguageDataId;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            selectLanguageDataId = prefs.getInt("select_language_data_id", 0);
            return selectLanguageDataId;
        }
    }

    /**
     * Stores under "select_language_data_id", the same key languageToSelect reads directly.
     */
    public void setSelectLanguageDataId(int i) {
        selectLanguageDataId = i;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("select_language_data_id", i);
        editor.commit(); // 提交修改
    }

    /**
     * Loads the list once from its JSON key and caches it. A missing key, text that fails to parse
     * or a null result leaves an empty ArrayList, so this getter never returns null.
     */
    public List<PhotoSizeData> getListPhotoSizeData() {
        if (listPhotoSizeData != null) {
            return listPhotoSizeData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("listPhotoSizeData", new Gson().toString());
            try {
                Gson gson = new Gson();
                // Gson needs the anonymous TypeToken subclass to keep the element type at runtime;
                // with a raw List it would build generic maps instead of PhotoSizeData objects.
                Type type = new TypeToken<List<PhotoSizeData>>() {
                }.getType();
                listPhotoSizeData = gson.fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Catches both a thrown parse error and a parse that yielded null, so callers can
            // iterate without a null check.
            if (listPhotoSizeData == null) {
                listPhotoSizeData = new ArrayList<PhotoSizeData>();
            }
            return listPhotoSizeData;
        }
    }

    /**
     * Gson turns a null list into the text "null". The next cold read parses that back to null,
     * and the getter replaces it with an empty list.
     */
    public void setListPhotoSizeData(List<PhotoSizeData> list) {
        listPhotoSizeData = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("listPhotoSizeData", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Same load-once flow as getListPhotoSizeData, under "listLaminatingPrintsPhotoSizeData".
     */
    public List<PhotoSizeData> getListLaminatingPrintsPhotoSizeData() {
        if (listLaminatingPrintsPhotoSizeData != null) {
            return listLaminatingPrintsPhotoSizeData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("listLaminatingPrintsPhotoSizeData", new Gson().toString());
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<PhotoSizeData>>() {
                }.getType();
                listLaminatingPrintsPhotoSizeData = gson.fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listLaminatingPrintsPhotoSizeData == null) {
                listLaminatingPrintsPhotoSizeData = new ArrayList<PhotoSizeData>();
            }
            return listLaminatingPrintsPhotoSizeData;
        }
    }

    /**
     * The returned list is the same object the caller passed, so later changes to it alter the
     * cache but not the stored JSON until this setter runs again.
     */
    public void setListLaminatingPrintsPhotoSizeData(List<PhotoSizeData> list) {
        listLaminatingPrintsPhotoSizeData = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("listLaminatingPrintsPhotoSizeData", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Load-once JSON list under "listSmallPrintsPhotoSizeData"; never returns null.
     */
    public List<PhotoSizeData> getListSmallPrintsPhotoSizeData() {
        if (listSmallPrintsPhotoSizeData != null) {
            return listSmallPrintsPhotoSizeData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("listSmallPrintsPhotoSizeData", new Gson().toString());
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<PhotoSizeData>>() {
                }.getType();
                listSmallPrintsPhotoSizeData = gson.fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listSmallPrintsPhotoSizeData == null) {
                listSmallPrintsPhotoSizeData = new ArrayList<PhotoSizeData>();
            }
            return listSmallPrintsPhotoSizeData;
        }
    }

    /**
     * Stores the list as JSON under the key its getter reads.
     */
    public void setListSmallPrintsPhotoSizeData(List<PhotoSizeData> list) {
        listSmallPrintsPhotoSizeData = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("listSmallPrintsPhotoSizeData", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Load-once JSON list under "listPeripheralPhotoSizeData"; falls back to an empty list.
     */
    public List<PhotoSizeData> getListPeripheralPhotoSizeData() {
        if (listPeripheralPhotoSizeData != null) {
            return listPeripheralPhotoSizeData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("listPeripheralPhotoSizeData", new Gson().toString());
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<PhotoSizeData>>() {
                }.getType();
                listPeripheralPhotoSizeData = gson.fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listPeripheralPhotoSizeData == null) {
                listPeripheralPhotoSizeData = new ArrayList<PhotoSizeData>();
            }
            return listPeripheralPhotoSizeData;
        }
    }

    /**
     * Note the lower-case "l" in the name when calling it; it writes the key
     * getListPeripheralPhotoSizeData reads.
     */
    public void setlistPeripheralPhotoSizeData(List<PhotoSizeData> list) {
        listPeripheralPhotoSizeData = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("listPeripheralPhotoSizeData", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Load-once JSON list under "listMugsPhotoSizeData"; never returns null.
     */
    public List<PhotoSizeData> getListMugsPhotoSizeData() {
        if (listMugsPhotoSizeData != null) {
            return listMugsPhotoSizeData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("listMugsPhotoSizeData", new Gson().toString());
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<PhotoSizeData>>() {
                }.getType();
                listMugsPhotoSizeData = gson.fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listMugsPhotoSizeData == null) {
                listMugsPhotoSizeData = new ArrayList<PhotoSizeData>();
            }
            return listMugsPhotoSizeData;
        }
    }

    /**
     * Replaces the cache and the stored JSON together.
     */
    public void setListMugsPhotoSizeData(List<PhotoSizeData> list) {
        listMugsPhotoSizeData = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("listMugsPhotoSizeData", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Load-once JSON list under "listCoasterPhotoSizeData"; never returns null.
     */
    public List<PhotoSizeData> getListCoasterPhotoSizeData() {
        if (listCoasterPhotoSizeData != null) {
            return listCoasterPhotoSizeData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("listCoasterPhotoSizeData", new Gson().toString());
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<PhotoSizeData>>() {
                }.getType();
                listCoasterPhotoSizeData = gson.fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listCoasterPhotoSizeData == null) {
                listCoasterPhotoSizeData = new ArrayList<PhotoSizeData>();
            }
            return listCoasterPhotoSizeData;
        }
    }

    /**
     * Replaces the cache and the stored JSON together.
     */
    public void setListCoasterPhotoSizeData(List<PhotoSizeData> list) {
        listCoasterPhotoSizeData = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("listCoasterPhotoSizeData", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Frame list loaded once from "listPrintFrameData" with a FrameData type token; falls back to
     * an empty list.
     */
    public List<FrameData> getListPrintFrameData() {
        if (listPrintFrameData != null) {
            return listPrintFrameData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("listPrintFrameData", new Gson().toString());
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<FrameData>>() {
                }.getType();
                listPrintFrameData = gson.fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listPrintFrameData == null) {
                listPrintFrameData = new ArrayList<FrameData>();
            }
            return listPrintFrameData;
        }
    }

    /**
     * Writes the frame list as JSON; a null list is stored as "null" and later reads back as
     * empty.
     */
    public void setListPrintFrameData(List<FrameData> list) {
        listPrintFrameData = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("listPrintFrameData", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Load-once frame list under "listHeadFrameData"; never returns null.
     */
    public List<FrameData> getListHeadFrameData() {
        if (listHeadFrameData != null) {
            return listHeadFrameData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("listHeadFrameData", new Gson().toString());
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<FrameData>>() {
                }.getType();
                listHeadFrameData = gson.fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listHeadFrameData == null) {
                listHeadFrameData = new ArrayList<FrameData>();
            }
            return listHeadFrameData;
        }
    }

    /**
     * Replaces the cache and the stored JSON together.
     */
    public void setListHeadFrameData(List<FrameData> list) {
        listHeadFrameData = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("listHeadFrameData", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Load-once frame list under "listMugsFrameData"; never returns null.
     */
    public List<FrameData> getListMugsFrameData() {
        if (listMugsFrameData != null) {
            return listMugsFrameData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("listMugsFrameData", new Gson().toString());
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<FrameData>>() {
                }.getType();
                listMugsFrameData = gson.fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listMugsFrameData == null) {
                listMugsFrameData = new ArrayList<FrameData>();
            }
            return listMugsFrameData;
        }
    }

    /**
     * Replaces the cache and the stored JSON together.
     */
    public void setListMugsFrameData(List<FrameData> list) {
        listMugsFrameData = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("listMugsFrameData", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Load-once frame list under "listCoasterFrameData"; never returns null.
     */
    public List<FrameData> getListCoasterFrameData() {
        if (listCoasterFrameData != null) {
            return listCoasterFrameData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("listCoasterFrameData", new Gson().toString());
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<FrameData>>() {
                }.getType();
                listCoasterFrameData = gson.fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listCoasterFrameData == null) {
                listCoasterFrameData = new ArrayList<FrameData>();
            }
            return listCoasterFrameData;
        }
    }

    /**
     * Replaces the cache and the stored JSON together.
     */
    public void setListCoasterFrameData(List<FrameData> list) {
        listCoasterFrameData = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("listCoasterFrameData", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Load-once frame list under "listFrameData"; never returns null.
     */
    public List<FrameData> getListFrameData() {
        if (listFrameData != null) {
            return listFrameData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("listFrameData", new Gson().toString());
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<FrameData>>() {
                }.getType();
                listFrameData = gson.fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listFrameData == null) {
                listFrameData = new ArrayList<FrameData>();
            }
            return listFrameData;
        }
    }

    /**
     * Replaces the cache and the stored JSON together.
     */
    public void setListFrameData(List<FrameData> list) {
        listFrameData = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("listFrameData", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Load-once TypeData list under "listTypeData"; never returns null.
     */
    public List<TypeData> getListTypeData() {
        if (listTypeData != null) {
            return listTypeData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("listTypeData", new Gson().toString());
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<TypeData>>() {
                }.getType();
                listTypeData = gson.fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listTypeData == null) {
                listTypeData = new ArrayList<TypeData>();
            }
            return listTypeData;
        }
    }

    /**
     * Replaces the cache and the stored JSON together.
     */
    public void setListTypeData(List<TypeData> list) {
        listTypeData = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("listTypeData", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * The print and non-print product type getters read different keys ("listProductType" and
     * "nonlistProductType") and cache into their own fields (listProductType and
     * listNonPrintProductType).
     */
    public List<ProductType> getListPrintProductTypeData() {
        if (listProductType != null) {
            return listProductType;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("listProductType", new Gson().toString());
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<ProductType>>() {
                }.getType();
                listProductType = gson.fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Like the other list getters, a failed or null parse becomes an empty list.
            if (listProductType == null) {
                listProductType = new ArrayList<ProductType>();
            }
            return listProductType;
        }
    }

    /**
     * Cached in its own field, so loading the print list does not fill this one.
     */
    public List<ProductType> getListNonPrintProductTypeData() {
        if (listNonPrintProductType != null) {
            return listNonPrintProductType;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("nonlistProductType", new Gson().toString());
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<ProductType>>() {
                }.getType();
                listNonPrintProductType = gson.fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listNonPrintProductType == null) {
                listNonPrintProductType = new ArrayList<ProductType>();
            }
            return listNonPrintProductType;
        }
    }

    /**
     * Writing either product type list replaces only its own field.
     */
    public void setListPrintProductTypeData(List<ProductType> list) {
        listProductType = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("listProductType", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Writes "nonlistProductType", the key getListNonPrintProductTypeData reads.
     */
    public void setListNonPrintProductTypeData(List<ProductType> list) {
        listNonPrintProductType = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("nonlistProductType", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Unlike the list getters this has no fallback: if the key is missing or parsing fails, it
     * returns null. Null is not cached, so each later call retries the read.
     */
    public PhotoSizeData getPhotoSizeData() {
        if (photoSizeData != null) {
            return photoSizeData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("photo_size_data", new Gson().toString());
            try {
                // The type token carries PhotoSizeData's generic parameter, ProductPicPath, so
                // Gson can build the nested values with that type.
                photoSizeData = new Gson().fromJson(str, new TypeToken<PhotoSizeData<ProductPicPath>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return photoSizeData;
        }
    }

    /**
     * Serializes with Gson; storing null writes "null", which reads back as null.
     */
    public void setPhotoSizeData(PhotoSizeData d) {
        photoSizeData = d;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("photo_size_data", new Gson().toJson(d));
        editor.commit(); // 提交修改
    }

    /**
     * Returns null when nothing usable is stored, and re-reads on each call until a value loads.
     */
    public FrameData getFrameData() {
        if (frameData != null) {
            return frameData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("frame_data", new Gson().toString());
            try {
                // A plain class literal is enough here because FrameData is read without generic
                // parameters.
                frameData = new Gson().fromJson(str, FrameData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return frameData;
        }
    }

    /**
     * Replaces the cached and stored frame together.
     */
    public void setFrameData(FrameData d) {
        frameData = d;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("frame_data", new Gson().toJson(d));
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to false.
     */
    public Boolean getIsPrintText() {
        if (isPrintText != null) {
            return isPrintText;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            isPrintText = prefs.getBoolean("is_print_text", false);
            return isPrintText;
        }
    }

    /**
     * Requires a non-null Boolean because it is unboxed for storage.
     */
    public void setIsPrintText(Boolean b) {
        isPrintText = b;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_print_text", b);
        editor.commit(); // 提交修改
    }

    /**
     * A stored 0 is indistinguishable from unloaded and is re-read each call.
     */
    public int getPrintType() {
        if (printType != 0) {
            return printType;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            printType = prefs.getInt("print_type", 0);
            return printType;
        }

    }

    /**
     * Memory and file always change together.
     */
    public void setPrintType(int i) {
        printType = i;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("print_type", i);
        editor.commit(); // 提交修改
    }

    /**
     * Default is null, so with nothing stored the getter returns null and reads the file again on
     * every call.
     */
    public String getBibleVerseType1() {
        if (bibleVerseType1 != null) {
            return bibleVerseType1;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            bibleVerseType1 = prefs.getString("bible_verse_type_1", null);
            return bibleVerseType1;
        }
    }

    /**
     * A null argument clears the stored key, and the getter then keeps returning null.
     */
    public void setBibleVerseType1(String str) {
        bibleVerseType1 = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bible_verse_type_1",str);
        editor.commit(); // 提交修改
    }

    /**
     * Same null-default behaviour as getBibleVerseType1, under "bible_verse_type_2".
     */
    public String getBibleVerseType2() {
        if (bibleVerseType2 != null) {
            return bibleVerseType2;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            bibleVerseType2 = prefs.getString("bible_verse_type_2", null);
            return bibleVerseType2;
        }
    }

    /**
     * Stores under "bible_verse_type_2".
     */
    public void setBibleVerseType2(String str) {
        bibleVerseType2 = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bible_verse_type_2",str);
        editor.commit(); // 提交修改
    }

    /**
     * Same null-default behaviour, under "bible_verse_type_3".
     */
    public String getBibleVerseType3() {
        if (bibleVerseType3 != null) {
            return bibleVerseType3;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            bibleVerseType3 = prefs.getString("bible_verse_type_3", null);
            return bibleVerseType3;
        }
    }

    /**
     * Stores under "bible_verse_type_3".
     */
    public void setBibleVerseType3(String str) {
        bibleVerseType3 = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bible_verse_type_3",str);
        editor.commit(); // 提交修改
    }

    /**
     * Returns null when nothing usable is stored, and re-reads on each call until a value loads.
     */
    public FontData getFontData() {
        if (fontData != null) {
            return fontData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("font_data", new Gson().toString());
            try {
                fontData = new Gson().fromJson(str, FontData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fontData;
        }
    }

    /**
     * Serializes the font with Gson; null is stored as "null".
     */
    public void setFontData(FontData d) {
        fontData = d;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("font_data", new Gson().toJson(d));
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to "" and is cached from the first read.
     */
    public String getStyleSettingsParentClassName() {
        if (styleSettingsParentClassName != null) {
            return styleSettingsParentClassName;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            styleSettingsParentClassName = prefs.getString("styleSettingsParentClassName", "");
            return styleSettingsParentClassName;
        }
    }

    /**
     * Stores under "styleSettingsParentClassName".
     */
    public void setStyleSettingsParentClassName(String str) {
        styleSettingsParentClassName = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("styleSettingsParentClassName", str);
        editor.commit(); // 提交修改
    }

    /**
     * Builds the map from the stored JSON object one key at a time. The result is never null: with
     * nothing stored it parses "{}" and returns an empty map.
     */
    public HashMap<String, String> getThumbnailList() {
        if (thumbnailList != null) {
            return thumbnailList;
        } else {
            // The field is assigned before parsing, so a parse failure still caches this map and
            // stops later calls from retrying.
            thumbnailList = new HashMap<String, String>();
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            // Default "{}", an empty JSON object, gives an empty map without an exception.
            String str = prefs.getString("thumbnail_list", new JSONObject().toString());
            JSONObject dataJson = null;
            try {
                dataJson = new JSONObject(str);
                Iterator names = dataJson.keys();
                String key = null;
                String value = null;
                while(names.hasNext()) {
                    key = (String)names.next();
                    // Each value is cast to String. A non-string value throws, the exception is
                    // caught, and the map keeps only the entries added before it.
                    value = (String)dataJson.get(key);
                    thumbnailList.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return thumbnailList;
        }
    }

    /**
     * Wraps the map in a JSONObject and stores its text, the format the getter parses back key by
     * key.
     */
    public void setThumbnailList(HashMap<String, String> list) {
        thumbnailList = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        JSONObject dataJson = new JSONObject(list);
        editor.putString("thumbnail_list", dataJson.toString());
        editor.commit(); // 提交修改
    }

    /**
     * The map is stored as Gson JSON; each member is read back into an ImageBucket. Any member
     * that fails is caught, and the map keeps the entries added so far.
     */
    public HashMap<String, ImageBucket> getBucketList() {
        if (bucketList != null) {
            return bucketList;
        } else {
            // Assigned before parsing, so even a failed parse leaves a non-null map cached.
            bucketList = new HashMap<String, ImageBucket>();
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            // With nothing stored, "{}" yields an empty map.
            String str = prefs.getString("bucket_list", new JSONObject().toString());
            JSONObject dataJson = null;
            try {
                dataJson = new JSONObject(str);
                Iterator names = dataJson.keys();
                String key = null;
                ImageBucket value = null;
                while(names.hasNext()) {
                    key = (String)names.next();
                    // Each member is parsed on its own, so members come back as ImageBucket
                    // objects rather than raw JSON maps.
                    value = new Gson().fromJson(dataJson.getJSONObject(key).toString(), ImageBucket.class);
                    bucketList.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bucketList;
        }
    }

    /**
     * Stores the whole map as one Gson JSON object. Its top-level keys are the map keys, which the
     * getter walks with JSONObject.
     */
    public void setBucketList(HashMap<String, ImageBucket> list) {
        bucketList = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bucket_list", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to false until set.
     */
    public Boolean getHasBuildImagesBucketList() {
        if (hasBuildImagesBucketList != null) {
            return hasBuildImagesBucketList;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            hasBuildImagesBucketList = prefs.getBoolean("has_build_images_bucket_list", false);
            return hasBuildImagesBucketList;
        }
    }

    /**
     * Requires a non-null Boolean.
     */
    public void setHasBuildImagesBucketList(Boolean b) {
        hasBuildImagesBucketList = b;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("has_build_images_bucket_list", b);
        editor.commit(); // 提交修改
    }

    /**
     * 0 doubles as "not loaded", so a stored 0 is re-read each call.
     */
    public int getImageBucketPosition() {
        if (imageBucketPosition != 0) {
            return imageBucketPosition;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            imageBucketPosition = prefs.getInt("image_bucket_position", 0);
            return imageBucketPosition;
        }
    }

    /**
     * Memory and file always change together.
     */
    public void setImageBucketPosition(int i) {
        imageBucketPosition = i;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("image_bucket_position", i);
        editor.commit(); // 提交修改
    }

    /**
     * Reads the stored JSON array once into a fresh list. The list is created first, so the result
     * is non-null and empty when nothing parses.
     */
    public List<PhotoData> getDrr() {
        if (drr != null) {
            return drr;
        } else {
            drr = new ArrayList<PhotoData>();

            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("drr", new Gson().toString());
            try {
                Gson gson = new Gson();
                // Parsing into an array class gives typed PhotoData elements without a TypeToken.
                PhotoData[] data = gson.fromJson(str, PhotoData[].class);
                // A null parse result makes addAll throw; the exception is caught and the list
                // stays empty.
                Collections.addAll(drr, data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return drr;
        }
    }

    /**
     * Stores the list as a JSON array, the form getDrr reads back.
     */
    public void setDrr(List<PhotoData> list) {
        drr = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("drr", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to "" and is cached from the first read.
     */
    public String getPhotoEditParentClassName() {
        if (photoEditParentClassName != null) {
            return photoEditParentClassName;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            photoEditParentClassName = prefs.getString("photoEditParentClassName", "");
            return photoEditParentClassName;
        }
    }

    /**
     * Stores under "photoEditParentClassName".
     */
    public void setPhotoEditParentClassName(String str) {
        photoEditParentClassName = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("photoEditParentClassName", str);
        editor.commit(); // 提交修改
    }

    /**
     * 0 doubles as "not loaded" and is re-read each call.
     */
    public int getDrrPosition() {
        if (drrPosition != 0) {
            return drrPosition;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            drrPosition = prefs.getInt("drr_position", 0);
            return drrPosition;
        }
    }

    /**
     * Memory and file always change together.
     */
    public void setDrrPosition(int i) {
        drrPosition = i;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("drr_position", i);
        editor.commit(); // 提交修改
    }

    /**
     * Load-once cart list with the same empty-list fallback as the other list getters.
     */
    public List<ShoppingCartData> getListShoppingCartData() {
        if (listShoppingCartData != null) {
            return listShoppingCartData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("listShoppingCartData", new Gson().toString());
            try {
                Gson gson = new Gson();
                AppGlobalVariable.getInstance().getSelectCityDataId();
                // The token names ShoppingCartData<ProductPicPath> so Gson builds the nested
                // values with that generic type.
                Type type = new TypeToken<List<ShoppingCartData<ProductPicPath>>>() {
                }.getType();
                listShoppingCartData = gson.fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The fallback list is raw ShoppingCartData, matching the field's declared element
            // type.
            if (listShoppingCartData == null) {
                listShoppingCartData = new ArrayList<ShoppingCartData>();
            }
            return listShoppingCartData;
        }
    }

    /**
     * Replaces the cached and stored cart together; a null list reads back as empty.
     */
    public void setListShoppingCartData(List<ShoppingCartData> list) {
        listShoppingCartData = list;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("listShoppingCartData", new Gson().toJson(list));
        editor.commit(); // 提交修改
    }

    /**
     * Creates an empty map on first use; nothing here is read from or written to preferences.
     */
    public HashMap<String, SlideView> getSlideViewList() {
        if (slideViewList != null) {
            return slideViewList;
        } else {
            slideViewList = new HashMap<String, SlideView>();
            return slideViewList;
        }
    }

    /**
     * Memory only; the map does not survive a process restart.
     */
    public void setSlideViewList(HashMap<String, SlideView> list) {
        slideViewList = list;
    }

    /**
     * Defaults to "" and is cached from the first read.
     */
    public String getShoppingCartParentClassName() {
        if (shoppingCartParentClassName != null) {
            return shoppingCartParentClassName;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            shoppingCartParentClassName = prefs.getString("shoppingCartParentClassName", "");
            return shoppingCartParentClassName;
        }
    }

    /**
     * Stores under "shoppingCartParentClassName".
     */
    public void setShoppingCartParentClassName(String str) {
        shoppingCartParentClassName = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("shoppingCartParentClassName", str);
        editor.commit(); // 提交修改
    }

    /**
     * Reads the "user_id" key; 0 is both the default and the "not loaded" marker.
     */
    public int getUserLocaleId() {
        if (userId != 0) {
            return userId;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            userId = prefs.getInt("user_id", 0);
            return userId;
        }
    }

    /**
     * Stores under "user_id".
     */
    public void setUserLocaleId(int i) {
        userId = i;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_id", i);
        editor.commit(); // 提交修改
    }

    /**
     * After onCreate's seeding, a cold read returns "guest" until a real name is set.
     */
    public String getUserName() {
        if (userName != null) {
            return userName;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            userName = prefs.getString("user_name", "");
            return userName;
        }
    }

    /**
     * Stores under "user_name", the key onCreate checks at startup.
     */
    public void setUserName(String str) {
        userName = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_name", str);
        editor.commit(); // 提交修改
    }

    /**
     * Stores the flag under AppConstants.IS_Wx_LOGIN and keeps it in the field.
     */
    public void setWxLogin(boolean isWxLogin) {
        this.isWxLogin = isWxLogin;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AppConstants.IS_Wx_LOGIN, isWxLogin);
        editor.commit(); // 提交修改
    }

    /**
     * Always reads the file instead of trusting the field, so it reflects the last commit; default
     * false.
     */
    public boolean getIsWxLogin() {
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        isWxLogin = prefs.getBoolean(AppConstants.IS_Wx_LOGIN, false);
        return isWxLogin;
    }

    /**
     * Stores the flag under AppConstants.IS_QQ_LOGIN.
     */
    public void setQQLogin(boolean isQQLogin) {
        this.isQQLogin = isQQLogin;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AppConstants.IS_QQ_LOGIN, isQQLogin);
        editor.commit(); // 提交修改
    }

    /**
     * Reads the stored flag on every call; default false.
     */
    public boolean getIsQQLogin() {
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        isQQLogin = prefs.getBoolean(AppConstants.IS_QQ_LOGIN, false);
        return isQQLogin;
    }

    /**
     * Stores the flag under AppConstants.IS_FB_LOGIN, the key getIsFBLogin reads.
     */
    public void setFBLogin(boolean isFBLogin) {
        this.isQQLogin = isFBLogin;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AppConstants.IS_FB_LOGIN, isFBLogin);
        editor.commit(); // 提交修改
    }

    /**
     * Reads AppConstants.IS_FB_LOGIN from the file on every call, defaulting to false.
     */
    public boolean getIsFBLogin() {
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        isQQLogin = prefs.getBoolean(AppConstants.IS_FB_LOGIN, false);
        return isQQLogin;
    }

    /**
     * Starts as "guest" after onCreate's seeding, until a login stores a real token.
     */
    public String getUserToken() {
        if (userToken != null) {
            return userToken;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            userToken = prefs.getString("token", "");
            return userToken;
        }
    }

    /**
     * Stores under "token", the key onCreate seeds.
     */
    public void setUserToken(String str) {
        userToken = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", str);
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to "" and is cached from the first read.
     */
    public String getUserPassword() {
        if (userPassword != null) {
            return userPassword;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            userPassword = prefs.getString("user_password", "");
            return userPassword;
        }
    }

    /**
     * Stores under "user_password".
     */
    public void setUserPassword(String str) {
        userPassword = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_password", str);
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to "" and is cached from the first read.
     */
    public String getUserFirstName() {
        if (userFirstName != null) {
            return userFirstName;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            userFirstName = prefs.getString("user_first_name", "");
            return userFirstName;
        }
    }

    /**
     * Stores under "user_first_name".
     */
    public void setUserFirstName(String str) {
        userFirstName = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_first_name", str);
        editor.commit(); // 提交修改
    }

    /**
     * Reads the "mobile" key; defaults to "".
     */
    public String getUserMobile() {
        if (mobile != null) {
            return mobile;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            mobile = prefs.getString("mobile", "");
            return mobile;
        }
    }

    /**
     * Stores under "mobile".
     */
    public void setUserMobile(String str) {
        mobile = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("mobile", str);
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to "" and is cached from the first read.
     */
    public String getUserEmail() {
        if (userEmail != null) {
            return userEmail;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            userEmail = prefs.getString("user_email", "");
            return userEmail;
        }
    }

    /**
     * Stores under "user_email".
     */
    public void setUserEmail(String str) {
        userEmail = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_email", str);
        editor.commit(); // 提交修改
    }

    /**
     * Default null, so without a stored order number it returns null and re-reads each call.
     */
    public String getOrder_number() {
        if (order_number != null) {
            return order_number;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            order_number = prefs.getString("order_number", null);
            return order_number;
        }
    }

    /**
     * Null clears the stored key.
     */
    public void setOrder_number(String str) {
        order_number = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("order_number", str);
        editor.commit(); // 提交修改
    }

    /**
     * 0 doubles as "not loaded" and is re-read each call.
     */
    public int getListShoppingCartDataPosition() {
        if (listShoppingCartDataPosition != 0) {
            return listShoppingCartDataPosition;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            listShoppingCartDataPosition = prefs.getInt("list_shopping_cart_data_position", 0);
            return listShoppingCartDataPosition;
        }
    }

    /**
     * Memory and file always change together.
     */
    public void setListShoppingCartDataPosition(int p) {
        listShoppingCartDataPosition = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("list_shopping_cart_data_position", p);
        editor.commit(); // 提交修改
    }

    /**
     * Reads the generic "position" key; 0 is re-read each call.
     */
    public int getPosition() {
        if (position != 0) {
            return position;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            position = prefs.getInt("position", 0);
            return position;
        }
    }

    /**
     * Stores under "position".
     */
    public void setPosition(int p) {
        position = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("position", p);
        editor.commit(); // 提交修改
    }

    /**
     * 0 doubles as "not loaded" and is re-read each call.
     */
    public int getAlbumId() {
        if (albumId != 0) {
            return albumId;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            albumId = prefs.getInt("album_id", 0);
            return albumId;
        }
    }

    /**
     * Stores under "album_id".
     */
    public void setAlbumId(int p) {
        albumId = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("album_id", p);
        editor.commit(); // 提交修改
    }

    /**
     * Address fields from here on share one pattern: a "" default, cached once read, each under
     * its own key.
     */
    public String getAddressee() {
        if (addressee != null) {
            return addressee;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            addressee = prefs.getString("addressee", "");
            return addressee;
        }
    }

    /**
     * Stores under "addressee".
     */
    public void setAddressee(String p) {
        addressee = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("addressee", p);
        editor.commit(); // 提交修改
    }

    /**
     * Reads "zip_code"; defaults to "".
     */
    public String getZipCode() {
        if (zipCode != null) {
            return zipCode;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            zipCode = prefs.getString("zip_code", "");
            return zipCode;
        }
    }

    /**
     * Stores under "zip_code".
     */
    public void setZipCode(String p) {
        zipCode = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("zip_code", p);
        editor.commit(); // 提交修改
    }

    /**
     * Reads "country"; defaults to "".
     */
    public String getCountry() {
        if (country != null) {
            return country;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            country = prefs.getString("country", "");
            return country;
        }
    }

    /**
     * Stores under "country".
     */
    public void setCountry(String p) {
        country = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("country", p);
        editor.commit(); // 提交修改
    }

    /**
     * Reads "city"; defaults to "".
     */
    public String getCity() {
        if (city != null) {
            return city;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            city = prefs.getString("city", "");
            return city;
        }
    }

    /**
     * Stores under "city".
     */
    public void setCity(String p) {
        city = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("city", p);
        editor.commit(); // 提交修改
    }

    /**
     * Reads "county"; defaults to "".
     */
    public String getCounty() {
        if (county != null) {
            return county;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            county = prefs.getString("county", "");
            return county;
        }
    }

    /**
     * Stores under "county".
     */
    public void setCounty(String p) {
        county = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("county", p);
        editor.commit(); // 提交修改
    }

    /**
     * Reads "areas"; defaults to "".
     */
    public String getAreas() {
        if (areas != null) {
            return areas;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            areas = prefs.getString("areas", "");
            return areas;
        }
    }

    /**
     * Stores under "areas".
     */
    public void setAreas(String p) {
        areas = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("areas", p);
        editor.commit(); // 提交修改
    }

    /**
     * Reads "streets"; defaults to "".
     */
    public String getStreets() {
        if (streets != null) {
            return streets;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            streets = prefs.getString("streets", "");
            return streets;
        }
    }

    /**
     * Stores under "streets".
     */
    public void setStreets(String p) {
        streets = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("streets", p);
        editor.commit(); // 提交修改
    }

    /**
     * Reads "address"; defaults to "".
     */
    public String getAddress() {
        if (address != null) {
            return address;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            address = prefs.getString("address", "");
            return address;
        }
    }

    /**
     * Stores under "address".
     */
    public void setAddress(String p) {
        address = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("address", p);
        editor.commit(); // 提交修改
    }

    /**
     * Reads "second_address"; defaults to "".
     */
    public String getSecondAddress() {
        if (secondAddress != null) {
            return secondAddress;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            secondAddress = prefs.getString("second_address", "");
            return secondAddress;
        }
    }

    /**
     * Stores under "second_address".
     */
    public void setSecondAddress(String p) {
        secondAddress = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("second_address", p);
        editor.commit(); // 提交修改
    }

    /**
     * 0 doubles as "not loaded" and is re-read each call.
     */
    public int getPayment() {
        if (payment != 0) {
            return payment;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            payment = prefs.getInt("payment", 0);
            return payment;
        }

    }

    /**
     * Stores under "payment".
     */
    public void setPayment(int i) {
        payment = i;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("payment", i);
        editor.commit(); // 提交修改
    }

    /**
     * 0 doubles as "not loaded" and is re-read each call.
     */
    public int getDiscountsWay() {
        if (discountsWay != 0) {
            return discountsWay;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            discountsWay = prefs.getInt("discounts_way", 0);
            return discountsWay;
        }
    }

    /**
     * Stores under "discounts_way".
     */
    public void setDiscountsWay(int i) {
        discountsWay = i;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("discounts_way", i);
        editor.commit(); // 提交修改
    }

    /**
     * SharedPreferences has no double type, so the value is kept as its 64-bit pattern in a long.
     * For example, 12.5 is stored as its bit pattern and read back as exactly 12.5, with no float
     * rounding. The default, the bits of 0, decodes to 0.0.
     */
    public double getSubtotal() {
        if (subtotal != 0) {
            return subtotal;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            // A subtotal of exactly 0.0 is never cached, so each call re-reads it.
            subtotal = Double.longBitsToDouble(prefs.getLong("subtotal", Double.doubleToLongBits(0)));
            return subtotal;
        }
    }

    /**
     * Raw bits keep the exact value, which the getter decodes with longBitsToDouble.
     */
    public void setSubtotal(double p) {
        subtotal = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("subtotal", Double.doubleToRawLongBits(p));
        editor.commit(); // 提交修改
    }

    /**
     * Stored as long bits, like subtotal; 0.0 means unloaded.
     */
    public double getDiscounts() {
        if (discounts != 0) {
            return discounts;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            discounts = Double.longBitsToDouble(prefs.getLong("discounts", Double.doubleToLongBits(0)));
            return discounts;
        }
    }

    /**
     * Stores the exact bit pattern under "discounts".
     */
    public void setDiscounts(double p) {
        discounts = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("discounts", Double.doubleToRawLongBits(p));
        editor.commit(); // 提交修改
    }

    /**
     * Stored as long bits; 0.0 means unloaded.
     */
    public double getPostage() {
        if (postage != 0) {
            return postage;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            postage = Double.longBitsToDouble(prefs.getLong("postage", Double.doubleToLongBits(0)));
            return postage;
        }
    }

    /**
     * Stores the exact bit pattern under "postage".
     */
    public void setPostage(double p) {
        postage = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("postage", Double.doubleToRawLongBits(p));
        editor.commit(); // 提交修改
    }

    /**
     * Stored as long bits; 0.0 means unloaded.
     */
    public double getTotal() {
        if (total != 0) {
            return total;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            total = Double.longBitsToDouble(prefs.getLong("total", Double.doubleToLongBits(0)));
            return total;
        }
    }

    /**
     * Stores the exact bit pattern under "total".
     */
    public void setTotal(double p) {
        total = p;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("total", Double.doubleToRawLongBits(p));
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to false; cached from the first read.
     */
    public Boolean getIsFacebookShare() {
        if (isFacebookShare != null) {
            return isFacebookShare;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            isFacebookShare = prefs.getBoolean("is_facebook_share", false);
            return isFacebookShare;
        }
    }

    /**
     * Defaults to false; cached from the first read.
     */
    public Boolean getIsWechatShare() {
        if (isWechatShare != null) {
            return isWechatShare;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            isWechatShare = prefs.getBoolean("is_wechat_share", false);
            return isWechatShare;
        }
    }

    /**
     * Requires a non-null Boolean because it is unboxed for storage.
     */
    public void setIsWechatShare(Boolean b) {
        isWechatShare = b;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_wechat_share", b);
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to false; cached from the first read.
     */
    public Boolean getIsQQShare() {
        if (isQQShare != null) {
            return isQQShare;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            isQQShare = prefs.getBoolean("is_qq_share", false);
            return isQQShare;
        }
    }

    /**
     * Requires a non-null Boolean.
     */
    public void setIsQQShare(Boolean b) {
        isQQShare = b;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_qq_share", b);
        editor.commit(); // 提交修改
    }

    /**
     * Requires a non-null Boolean; stores under "is_facebook_share".
     */
    public void setIsFacebookShare(Boolean b) {
        isFacebookShare = b;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_facebook_share", b);
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to false; cached from the first read.
     */
    public Boolean getIsPromoCodeVerification() {
        if (isPromoCodeVerification != null) {
            return isPromoCodeVerification;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            isPromoCodeVerification = prefs.getBoolean("is_promo_code_verification", false);
            return isPromoCodeVerification;
        }
    }

    /**
     * Requires a non-null Boolean.
     */
    public void setIsPromoCodeVerification(Boolean b) {
        isPromoCodeVerification = b;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_promo_code_verification", b);
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to "" and is cached from the first read.
     */
    public String getPromoCode() {
        if (promoCode != null) {
            return promoCode;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            promoCode = prefs.getString("promo_code", "");
            return promoCode;
        }
    }

    /**
     * Stores under "promo_code".
     */
    public void setPromoCode(String str) {
        promoCode = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("promo_code", str);
        editor.commit(); // 提交修改
    }

    /**
     * Unlike the primitive double getters, a stored 0.0 is boxed into a non-null Double and
     * cached, so the file is read only once.
     */
    public Double getDiscount_pic_pcs() {
        if (discount_pic_pcs != null) {
            return discount_pic_pcs;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            discount_pic_pcs = Double.longBitsToDouble(prefs.getLong("discount_pic_pcs", Double.doubleToLongBits(0)));
            return discount_pic_pcs;
        }
    }

    /**
     * d is unboxed for doubleToRawLongBits, so null sets the field to null and then throws before
     * anything is stored.
     */
    public void setDiscount_pic_pcs(Double d) {
        discount_pic_pcs = d;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("discount_pic_pcs", Double.doubleToRawLongBits(d));
        editor.commit(); // 提交修改
    }

    /**
     * Boxed and cached after one read; defaults to 0.0.
     */
    public Double getDiscount_pic_amt() {
        if (discount_pic_amt != null) {
            return discount_pic_amt;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            discount_pic_amt = Double.longBitsToDouble(prefs.getLong("discount_pic_amt", Double.doubleToLongBits(0)));
            return discount_pic_amt;
        }
    }

    /**
     * Requires a non-null Double.
     */
    public void setDiscount_pic_amt(Double d) {
        discount_pic_amt = d;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("discount_pic_amt", Double.doubleToRawLongBits(d));
        editor.commit(); // 提交修改
    }

    /**
     * Boxed and cached after one read; defaults to 0.0.
     */
    public Double getDiscount_ship_amt() {
        if (discount_ship_amt != null) {
            return discount_ship_amt;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            discount_ship_amt = Double.longBitsToDouble(prefs.getLong("discount_ship_amt", Double.doubleToLongBits(0)));
            return discount_ship_amt;
        }
    }

    /**
     * Requires a non-null Double.
     */
    public void setDiscount_ship_amt(Double d) {
        discount_ship_amt = d;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("discount_ship_amt", Double.doubleToRawLongBits(d));
        editor.commit(); // 提交修改
    }

    /**
     * 0 doubles as "not loaded" and is re-read each call.
     */
    public int getOrder_id() {
        if (order_id != 0) {
            return order_id;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            order_id = prefs.getInt("order_id", 0);
            return order_id;
        }
    }

    /**
     * Stores under "order_id".
     */
    public void setOrder_id(int i) {
        order_id = i;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("order_id", i);
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to "" and is cached from the first read.
     */
    public String getRemittanceAccount() {
        if (remittanceAccount != null) {
            return remittanceAccount;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            remittanceAccount = prefs.getString("remittance_account", "");
            return remittanceAccount;
        }
    }

    /**
     * Stores under "remittance_account".
     */
    public void setRemittanceAccount(String str) {
        remittanceAccount = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("remittance_account", str);
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to "" and is cached from the first read.
     */
    public String getLast_4_card_no() {
        if (last_4_card_no != null) {
            return last_4_card_no;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            last_4_card_no = prefs.getString("last_4_card_no", "");
            return last_4_card_no;
        }
    }

    /**
     * Stores under "last_4_card_no".
     */
    public void setLast_4_card_no(String str) {
        last_4_card_no = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_4_card_no", str);
        editor.commit(); // 提交修改
    }

    /**
     * The key is camel case, "isOrderTrack", unlike the snake case used by most other flags; keep
     * it as is or stored values will not be found.
     */
    public Boolean getIsOrderTrack() {
        if (isOrderTrack != null) {
            return isOrderTrack;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            isOrderTrack = prefs.getBoolean("isOrderTrack", false);
            return isOrderTrack;
        }
    }

    /**
     * Requires a non-null Boolean.
     */
    public void setIsOrderTrack(Boolean b) {
        isOrderTrack = b;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isOrderTrack", b);
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to false; cached from the first read.
     */
    public Boolean getIsPayment() {
        if (isPayment != null) {
            return isPayment;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            isPayment = prefs.getBoolean("is_payment", false);
            return isPayment;
        }
    }

    /**
     * Requires a non-null Boolean.
     */
    public void setIsPayment(Boolean b) {
        isPayment = b;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_payment", b);
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to false; cached from the first read.
     */
    public Boolean getIsTransferWait() {
        if (isTransferWait != null) {
            return isTransferWait;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            isTransferWait = prefs.getBoolean("is_transfer_wait", false);
            return isTransferWait;
        }
    }

    /**
     * Requires a non-null Boolean.
     */
    public void setIsTransferWait(Boolean b) {
        isTransferWait = b;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_transfer_wait", b);
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to "" and is cached from the first read.
     */
    public String getConsumerDetails() {
        if (consumerDetails != null) {
            return consumerDetails;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            consumerDetails = prefs.getString("consumer_details", "");
            return consumerDetails;
        }
    }

    /**
     * Stores under "consumer_details".
     */
    public void setConsumerDetails(String str) {
        consumerDetails = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("consumer_details", str);
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to "" and is cached from the first read.
     */
    public String getNote2() {
        if (note2 != null) {
            return note2;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            note2 = prefs.getString("note2", "");
            return note2;
        }
    }

    /**
     * Stores under "note2".
     */
    public void setNote2(String str) {
        note2 = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("note2", str);
        editor.commit(); // 提交修改
    }

    /**
     * Memory only; returns null until set and after any process restart.
     */
    public String getDueDate() {
        return due_date;
    }

    /**
     * Not persisted.
     */
    public void setDueDate(String str) {
        due_date = str;
    }

    /**
     * Memory only; returns null until set and after any process restart.
     */
    public String getBillDate() {
        return bill_date;
    }

    /**
     * Not persisted.
     */
    public void setBillDate(String str) {
        bill_date = str;
    }

    /**
     * If eventName is null, the screen name itself is the event name and no parameters are
     * sent. Otherwise eventName is the event name and the screen goes in as a parameter.
     * mFirebaseAnalytics is only set on API 21 and above; below that nothing is sent.
     */
    public void sendFirbaseEventData(String screen, String eventName) {
        // Guards devices below API 21 and any call made before initializeGa has run.
        if (mFirebaseAnalytics == null) return;

        Bundle params = new Bundle();
        // For example, ("Home", null) logs an event named "Home" with an empty bundle, while
        // ("Home", "tap") logs "tap" with the screen stored as a parameter.
        if (eventName == null) {
            mFirebaseAnalytics.logEvent(screen, params);
        } else {
            params.putString("畫面", screen);
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * Returns null when nothing usable is stored, and re-reads on each call until a value loads.
     */
    public GetUsersAllOrdersByUserNameData getGetUsersAllOrdersByUserNameData() {
        if (getUsersAllOrdersByUserNameData != null) {
            return getUsersAllOrdersByUserNameData;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            String str = prefs.getString("getUsersAllOrdersByUserNameData", new Gson().toString());
            try {
                getUsersAllOrdersByUserNameData = new Gson().fromJson(str, GetUsersAllOrdersByUserNameData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return getUsersAllOrdersByUserNameData;
        }
    }

    /**
     * Serializes the order data with Gson; null is stored as "null".
     */
    public void setGetUsersAllOrdersByUserNameData(GetUsersAllOrdersByUserNameData d) {
        getUsersAllOrdersByUserNameData = d;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("getUsersAllOrdersByUserNameData", new Gson().toJson(d));
        editor.commit(); // 提交修改
    }

    /**
     * Defaults to "" and is cached from the first read.
     */
    public String getPostNumber() {
        if (postNumber != null) {
            return postNumber;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            postNumber = prefs.getString("postNumber", "");
            return postNumber;
        }
    }

    /**
     * Defaults to "" and is cached from the first read.
     */
    public String getZtoNumber() {
        if (ztoNumber != null) {
            return ztoNumber;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            ztoNumber = prefs.getString("ztoNumber", "");
            return ztoNumber;
        }
    }

    /**
     * Stores under "postNumber".
     */
    public void setPostNumber(String str) {
        postNumber = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("postNumber", str);
        editor.commit(); // 提交修改
    }

    /**
     * Stores under "ztoNumber".
     */
    public void setZtoNumber(String str) {
        ztoNumber = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ztoNumber", str);
        editor.commit(); // 提交修改
    }
    /**
     * Defaults to "" and is cached from the first read.
     */
    public String getPeripheralDetailParentClassName() {
        if (peripheralDetailParentClassName != null) {
            return peripheralDetailParentClassName;
        } else {
            prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
            peripheralDetailParentClassName = prefs.getString("peripheralDetailParentClassName", "");
            return peripheralDetailParentClassName;
        }
    }

    /**
     * Stores under "peripheralDetailParentClassName".
     */
    public void setPeripheralDetailParentClassName(String str) {
        peripheralDetailParentClassName = str;
        prefs = this.getSharedPreferences("SHARED_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("peripheralDetailParentClassName", str);
        editor.commit(); // 提交修改
    }

    /**
     * Scans the installed package list for one exact package name and returns true on the first
     * match. The list holds only packages the platform lets this app see, so the answer depends on
     * that visibility.
     */
    public static boolean isWeixinAvilible(Context context) {// 传入Context对象
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                // An exact, case-sensitive comparison; a package with a similar name does not
                // count.
                if (pn.equals("com.tencent.mm"))
                    return true;
            }
        }

        return false;
    }


    /**
     * Returns true if any of three package names is installed. One of them is the same name
     * isWeixinAvilible checks, so both methods return true on a device that has only that package.
     */
    public static boolean isQQAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;

                // The first match ends the scan.
                if (pn.equals("com.tencent.mobileqq") || pn.equals("com.tencent.qqlite") || pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isWeixinAvilible, with a different single package name.
     */
    public static boolean isFBAvilible(Context context) {// 传入Context对象
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.facebook.katana"))
                    return true;
            }
        }

        return false;
    }

}
