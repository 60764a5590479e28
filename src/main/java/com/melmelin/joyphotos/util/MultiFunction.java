package com.melmelin.joyphotos.util;

import android.os.Environment;

import com.melmelin.joyphotos.db.datamodel.PhotoData;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Small static helpers shared by the screens.
 */
public class MultiFunction {

    /**
     * Total number of copies: the sum of every photo's amount.
     */
    public static int getAmout(List<PhotoData> drr) {
        // An empty list gives 0.
        int amount = 0;
        for (int i = 0; i < drr.size(); i++) {
            amount += drr.get(i).getAmount();
        }
        return amount;
    }

    /**
     * Joins the arrays in the order given.
     */
    public static String[] join(String[]... arrays) {
        int length = 0;
        for (String[] array : arrays) {
            length += array.length;
        }
        String[] result = new String[length];
        int offset = 0;
        for (String[] array : arrays) {
            // Null elements are copied as they are. No arrays gives an empty array.
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Turns an EXIF date ("yyyy:MM:dd HH:mm:ss") into the printed date "yyyy/MM/dd". A value in
     * another form is returned as it is.
     */
    public static String dateDateFormat(String exifDateTime) {
        try {
            // Locale.US keeps the digits ASCII on any device. A new format is made per call
            // because SimpleDateFormat keeps state. For example, "2015:06:01 10:20:30" gives
            // "2015/06/01".
            Date date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(exifDateTime);
            return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return exifDateTime;
        }
    }

    /**
     * Splits a query string ("k1=v1&k2=v2", without the leading "url?") into a map. Keys and
     * values are kept as they are.
     */
    public static Map<String, String> URLRequest(String query) {
        Map<String, String> map = new HashMap<String, String>();
        // "a=1&b=&c" gives {a=1, b=, c=}. Empty pieces are skipped. A repeated key keeps its last
        // value. A piece starting with "=" becomes a whole key with an empty value.
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            } else if (pair.length() > 0) {
                map.put(pair, "");
            }
        }
        return map;
    }

    /**
     * Puts c between every two characters of s ("ABC", " " gives "A B C").
     */
    public static String addCharacter(String s, String c) {
        // An empty s gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0) {
                sb.append(c);
            }
            sb.append(s.charAt(i));
        }
        return sb.toString();
    }

    /**
     * The folder under the public Pictures directory, created if missing.
     */
    public static File getExtPubPicDir(String folder) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        // The folder is returned whether or not mkdirs succeeds.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The current time as a file name, e.g. "20240305_142501".
     */
    public static String getDateString() {
        // Two calls within the same second give the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }
}
