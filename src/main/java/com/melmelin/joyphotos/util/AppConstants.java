package com.melmelin.joyphotos.util;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.CityData;
import com.melmelin.joyphotos.db.datamodel.FontData;
import com.melmelin.joyphotos.db.datamodel.FrameData;
import com.melmelin.joyphotos.db.datamodel.LanguageData;
import com.melmelin.joyphotos.db.datamodel.NavigationDrawerData;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.TextColorData;

import java.util.ArrayList;
import java.util.List;

import haoran.imagefilter.BrightnessFilter;
import haoran.imagefilter.ContrastFilter;
import haoran.imagefilter.CoolFilter;
import haoran.imagefilter.GrayscaleFilter;
import haoran.imagefilter.IImageFilter;
import haoran.imagefilter.InvertFilter;
import haoran.imagefilter.SaturationFilter;
import haoran.imagefilter.SepiaFilter;
import haoran.imagefilter.SharpenFilter;
import haoran.imagefilter.VignetteFilter;
import haoran.imagefilter.WarmFilter;

/**
 * App-wide constants: preference keys, gallery method names, the shop back end's URLs and the
 * fixed lists (cities, languages, drawer rows, fonts, text colours, filters, start-up pictures).
 * Every URL is built on the base address in R.string.server_url, read through the Application.
 * The city, language, drawer, font, text colour and filter lists are built once and the same
 * instance is returned on every call, so selection flags set through one call are seen by the next.
 */
public class AppConstants {
    /**
     * Keys in "SHARED_PREFERENCE" for the social login flags.
     */
    public static final String IS_FB_LOGIN = "is_fb_login";
    /**
     * Renaming any of these key strings leaves flags saved under the old name unread, so those
     * saved flags are no longer found.
     */
    public static final String IS_QQ_LOGIN = "is_qq_login";
    public static final String IS_Wx_LOGIN = "is_wx_login";

    /**
     * Gallery (ws.php) method names; sent as the "method" param and kept in HttpPostData.
     */
    public static final String METHOD_LOGIN = "pwg.session.login";
    /**
     * Each value must match the gallery's method name exactly. All gallery calls share one URL, so
     * this string alone picks the action.
     */
    public static final String METHOD_GET_STATUS = "pwg.session.getStatus";
    public static final String METHOD_USER_ADD = "pwg.users.add";
    public static final String METHOD_USER_SETINFO = "pwg.users.setInfo";
    public static final String METHOD_CATEGORIES_ADD = "pwg.categories.add";
    public static final String METHOD_CATEGORIES_GET_IMAGES = "pwg.categories.getImages";
    public static final String METHOD_IMAGES_ADD_SIMPLE = "pwg.images.addSimple";

    /**
     * Carries its own query string, so the URL already has "?" and further parameters follow with
     * "&" or go in the POST body, e.g. server_url + "ws.php?format=json".
     */
    private static final String URL_GALLERY = "ws.php?format=json";

    /**
     * Each stays null until its getter first runs and is never reset here, so a built list lasts
     * as long as the class is loaded.
     */
    private static List<CityData> cityList;
    private static List<LanguageData> languageList;
    private static List<NavigationDrawerData> navigationDrawerList;
    private static List<FontData> fontList;
    private static List<TextColorData> textColorList;
    private static List<IImageFilter> filterList;

    /**
     * Paths are appended with no separator, so server_url must end in "/". A base ending "/" plus
     * "api/register" gives ".../api/register"; without the slash, the last segment runs into
     * "api".
     */
    private static String getServerUrl() {
        return AppGlobalVariable.getInstance().getString(R.string.server_url);
    }

    /****************
     * Shop URLs
     ****************/
    public static String getURL_GET_PRODUCT_TYPE() {
        return getServerUrl() + "api/product_types";
    }

    public static String getURL_GET_ALL_PRODUCTS() {
        return getServerUrl() + "api/all_products";
    }

    public static String getURL_GET_ALL_ONLINE_NON_PRINTING_PRODUCTS() {
        return getServerUrl() + "api/online_non_printing_products";
    }

    public static String getURL_GET_ALL_FRAMES() {
        return getServerUrl() + "api/all_frames";
    }

    public static String getURL_GET_PRINT_FRAMES() {
        return getServerUrl() + "api/print_frames";
    }

    public static String getURL_GET_HEAD_FRAMES() {
        return getServerUrl() + "api/head_frames";
    }

    public static String getURL_GET_TYPES() {
        return getServerUrl() + "api/types";
    }

    public static String getURL_GET_NEWEST_VERSION() {
        return getServerUrl() + "api/newest_version";
    }

    public static String getURL_REGISTER() {
        return getServerUrl() + "api/register";
    }

    public static String getURL_SUGGEST_PRODUCTS() {
        return getServerUrl() + "api/suggest_products";
    }

    public static String getURL_CALCULATE_PROMO_TOTAL_AMT() {
        return getServerUrl() + "api/calculate_promo_total_amt";
    }

    public static String getURL_CREATE_ORDER() {
        return getServerUrl() + "api/create_order";
    }

    public static String getURL_GET_USERS_ALL_ORDERS_BY_USERNAME() {
        return getServerUrl() + "api/users_all_orders_by_username";
    }

    public static String getURL_URL_USER_INFO_ADD() {
        return getServerUrl() + "api/user_info_add";
    }

    public static String getURL_GET_USER_INFO_BY_NAME() {
        return getServerUrl() + "api/user_info_by_name";
    }

    public static String getURL_PUSH_SMS_VERIFY() {
        return getServerUrl() + "api/push_sms_verify";
    }

    public static String getURL_VERIFY_CHECK() {
        return getServerUrl() + "api/verify_check";
    }

    public static String getURL_PAYPAL_SET_EXPRESS_CHECKOUT() {
        return getServerUrl() + "api/paypal_set_express_checkout";
    }

    /**
     * Checkout page prefix; the caller appends the token.
     */
    public static String getURL_PAYPAL() {
        // Example: token "EC-1" yields base + "paypal/checkout?token=EC-1". The token is appended
        // as is, so it must already be URL-safe.
        return getServerUrl() + "paypal/checkout?token=";
    }

    /**
     * Redirect prefixes; the query string follows after "?".
     */
    public static String getURL_PAYPAL_SUCCESS() {
        return getServerUrl() + "paypal/success";
    }

    public static String getURL_PAYPAL_FAIL() {
        return getServerUrl() + "paypal/fail";
    }

    public static String getURL_PAYPAL_CANCEL() {
        return getServerUrl() + "paypal/cancel";
    }

    /****************
     * Gallery URLs: these share one address and are told apart by METHOD_*.
     ****************/
    public static String getURL__LOGIN() {
        return getServerUrl() + URL_GALLERY;
    }

    public static String getURL_GET_STATUS() {
        return getServerUrl() + URL_GALLERY;
    }

    public static String getURL__USER_ADD() {
        return getServerUrl() + URL_GALLERY;
    }

    public static String getURL_USER_SETINFO() {
        return getServerUrl() + URL_GALLERY;
    }

    /**
     * Album and photo upload for the checkout; also the gallery address.
     */
    public static String getURL_CATEGORIES_ADD() {
        return getServerUrl() + URL_GALLERY;
    }

    public static String getURL_CATEGORIES_GET_IMAGES() {
        return getServerUrl() + URL_GALLERY;
    }

    public static String getURL_IMAGES_ADD_SIMPLE() {
        return getServerUrl() + URL_GALLERY;
    }

    /**
     * Not on ws.php, so it takes neither a METHOD_* name nor format=json.
     */
    public static String getURL_RESET_PASSWD() {
        return getServerUrl() + "password.php";
    }

    /****************
     * Start-up slideshow
     ****************/

    /**
     * Bundled pictures shown until the matching URL picture has downloaded.
     */
    public static List<Integer> getIdsList() {
        // Kept in the same order as getUrlsList, slide_1 with img/slide_1.png and so on, so a
        // picture added to one list needs the same position in the other.
        List<Integer> list = new ArrayList<Integer>();
        list.add(R.raw.slide_1);
        list.add(R.raw.slide_2);
        list.add(R.raw.slide_3);
        return list;
    }

    /**
     * A new list on every call; callers clear and refill the list they got earlier.
     */
    public static List<String> getUrlsList() {
        List<String> list = new ArrayList<String>();
        list.add(getServerUrl() + "img/slide_1.png");
        list.add(getServerUrl() + "img/slide_2.png");
        list.add(getServerUrl() + "img/slide_3.png");
        return list;
    }

    /****************
     * Country and Language
     ****************/

    /**
     * Ids 1 and 2 use the Taiwan address form, 3 is Singapore, 4 is China. StartAd stores the last
     * entry on every start, so that one must not be 4, the city that skips push registration.
     */
    public static List<CityData> getCityList() {
        // List order is not id order: index 0 holds id 2 and id 1 comes last, so a position in
        // this list is not a city id.
        if (cityList == null) {
            cityList = new ArrayList<CityData>();
            cityList.add(new CityData(2, R.string.city_kaohsiung, false, false));
            cityList.add(new CityData(3, R.string.city_singapore, false, false));
            cityList.add(new CityData(4, R.string.city_china, false, false));
            cityList.add(new CityData(1, R.string.city_taipei, false, false));
        }
        return cityList;
    }

    /**
     * Ids: 1 zh-TW, 2 en, 3 th, 4 ko, 5 ja, 6 zh-CN. The first entry is id 6, the language that a
     * first launch stores.
     */
    public static List<LanguageData> getLanguageList() {
        // Position and id differ here too: index 0 holds id 6, index 1 holds id 1.
        if (languageList == null) {
            languageList = new ArrayList<LanguageData>();
            // Literal strings rather than resources, so each language name shows in its own script
            // whatever locale is active.
            languageList.add(new LanguageData(6, "简体中文", false));
            languageList.add(new LanguageData(1, "繁體中文", false));
            languageList.add(new LanguageData(2, "English", false));
            languageList.add(new LanguageData(3, "ไทย", false));
            languageList.add(new LanguageData(4, "한국어", false));
            languageList.add(new LanguageData(5, "日本語", false));
        }
        return languageList;
    }

    /****************
     * Drawer
     ****************/

    /**
     * Ids: 1 products, 2 order tracking, 3 log in/out, 4 share, 5 contact us, 6 terms statement,
     * 7 city and language, 8 anniversaries, 9 privacy policy. Entry 0 is id 1.
     */
    public static List<NavigationDrawerData> getNavigationDrawerList() {
        // Rows 0 to 8 hold ids 1 to 9 in order, so position + 1 equals the id. Inserting a row
        // shifts the position of every later id.
        if (navigationDrawerList == null) {
            navigationDrawerList = new ArrayList<NavigationDrawerData>();
            navigationDrawerList.add(new NavigationDrawerData(1, R.string.navigation_drawer_titles_print_photos,
                    R.string.navigation_drawer_titles_print_photos, R.string.navigation_drawer_titles_print_photos));
            navigationDrawerList.add(new NavigationDrawerData(2, R.string.navigation_drawer_titles_order_tracking,
                    R.string.navigation_drawer_titles_order_tracking, R.string.navigation_drawer_titles_order_tracking));
            // The only row whose last title differs from the other two; every other row repeats
            // one string three times.
            navigationDrawerList.add(new NavigationDrawerData(3, R.string.navigation_drawer_titles_log_in,
                    R.string.navigation_drawer_titles_log_in, R.string.navigation_drawer_titles_log_out));
            navigationDrawerList.add(new NavigationDrawerData(4, R.string.navigation_drawer_titles_share,
                    R.string.navigation_drawer_titles_share, R.string.navigation_drawer_titles_share));
            navigationDrawerList.add(new NavigationDrawerData(5, R.string.navigation_drawer_titles_contact_us,
                    R.string.navigation_drawer_titles_contact_us, R.string.navigation_drawer_titles_contact_us));
            navigationDrawerList.add(new NavigationDrawerData(6, R.string.navigation_drawer_titles_statement,
                    R.string.navigation_drawer_titles_statement, R.string.navigation_drawer_titles_statement));
            navigationDrawerList.add(new NavigationDrawerData(7, R.string.navigation_drawer_titles_city_language,
                    R.string.navigation_drawer_titles_city_language, R.string.navigation_drawer_titles_city_language));
            navigationDrawerList.add(new NavigationDrawerData(8, R.string.navigation_drawer_titles_anniversary,
                    R.string.navigation_drawer_titles_anniversary, R.string.navigation_drawer_titles_anniversary));
            navigationDrawerList.add(new NavigationDrawerData(9, R.string.navigation_drawer_titles_privacy_policy,
                    R.string.navigation_drawer_titles_privacy_policy, R.string.navigation_drawer_titles_privacy_policy));
        }
        return navigationDrawerList;
    }

    /****************
     * Products and frames (the lists loaded from the shop, kept in AppGlobalVariable)
     ****************/
    public static List<PhotoSizeData> getPhotoSizeList() {
        // These three build nothing; the result is whatever AppGlobalVariable returns at the
        // moment of the call.
        return AppGlobalVariable.getInstance().getListPhotoSizeData();
    }

    public static List<FrameData> getPrintFrameList() {
        return AppGlobalVariable.getInstance().getListPrintFrameData();
    }

    public static List<FrameData> getHeadFrameList() {
        return AppGlobalVariable.getInstance().getListHeadFrameData();
    }

    /****************
     * Photo edit
     ****************/

    /**
     * Fonts for the text stamp; each asset is a file under assets/fonts.
     */
    public static List<FontData> getFontList() {
        if (fontList == null) {
            fontList = new ArrayList<FontData>();
            // Asset paths are case-sensitive, so each must match the file's spelling exactly,
            // DejaVuSans.ttf and not dejavusans.ttf.
            fontList.add(new FontData("DejaVu Sans", "fonts/DejaVuSans.ttf"));
            fontList.add(new FontData("DejaVu Serif", "fonts/DejaVuSerif.ttf"));
            fontList.add(new FontData("DejaVu Sans Mono", "fonts/DejaVuSansMono.ttf"));
            fontList.add(new FontData("DejaVu Sans Condensed", "fonts/DejaVuSansCondensed.ttf"));
        }
        return fontList;
    }

    /**
     * Text stamp colours; entry 0 is the default colour.
     */
    public static List<TextColorData> getTextColorList() {
        if (textColorList == null) {
            textColorList = new ArrayList<TextColorData>();
            // Ids run 1 to 8 in list order, so position + 1 equals the id. Colours are #RRGGBB
            // with no alpha digits.
            textColorList.add(new TextColorData(1, R.drawable.text_color_1, "#FF6600"));
            textColorList.add(new TextColorData(2, R.drawable.text_color_2, "#FFFFFF"));
            textColorList.add(new TextColorData(3, R.drawable.text_color_3, "#000000"));
            textColorList.add(new TextColorData(4, R.drawable.text_color_4, "#FF0000"));
            textColorList.add(new TextColorData(5, R.drawable.text_color_5, "#FFCC00"));
            textColorList.add(new TextColorData(6, R.drawable.text_color_6, "#33CC33"));
            textColorList.add(new TextColorData(7, R.drawable.text_color_7, "#3366FF"));
            textColorList.add(new TextColorData(8, R.drawable.text_color_8, "#FF66CC"));
        }
        return textColorList;
    }

    /**
     * Colour filters offered in the photo editor.
     */
    public static List<IImageFilter> getFilterList() {
        // Ten entries at indexes 0 to 9; reordering them changes which filter each index reaches.
        if (filterList == null) {
            filterList = new ArrayList<IImageFilter>();
            filterList.add(new GrayscaleFilter());
            filterList.add(new SepiaFilter());
            filterList.add(new WarmFilter());
            filterList.add(new CoolFilter());
            filterList.add(new BrightnessFilter());
            filterList.add(new ContrastFilter());
            filterList.add(new SaturationFilter());
            filterList.add(new SharpenFilter());
            filterList.add(new VignetteFilter());
            filterList.add(new InvertFilter());
        }
        return filterList;
    }
}
