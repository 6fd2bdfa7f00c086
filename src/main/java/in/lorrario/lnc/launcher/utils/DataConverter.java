/*
 * Converts between strings, numbers, JSON fields, timestamps, bitmaps and id lists, turning
 * failures into logged defaults instead of thrown exceptions. Each converter tries the standard
 * library conversion, logs the exception message under one tag, and returns a fixed fallback
 * value. The fallback is -1 for number parsing and JSON ints, null for the other JSON reads and
 * for timestamps, and "" or "0" for string formatting. The methods share no state except the log
 * tag.
 */
package in.lorrario.lnc.launcher.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DataConverter {

    private static String LOG_TAG = "DataConverter";

    public static Integer getIntegerValueOf(String s) {
        // -1 is both a valid result and the failure value: "42" gives 42, "abc" gives -1, and "-1"
        // also gives -1.
        Integer integer = -1;
        try {
            integer = Integer.valueOf(s);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
        return integer;
    }

    /**
     * This uses the same pattern as the Integer parser with -1L; the Float and Double versions
     * below fall back to -1.0.
     */
    public static Long getLongValueOf(String s) {
        Long lLong = -1L;
        try {
            lLong = Long.valueOf(s);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
        return lLong;
    }

    public static Float getFloatValueOf(String s) {
        Float fFloat = -1.0f;
        try {
            fFloat = Float.valueOf(s);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
        return fFloat;
    }

    public static Double getDoubleValueOf(String s) {
        Double dDouble = -1.0d;
        try {
            dDouble = Double.valueOf(s);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
        return dDouble;
    }


    public static String getStringValueOf(Integer i) {
        String s = "";
        try {
            s = Integer.toString(i);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
        return s;
    }

    public static String getStringValueOf(Double d) {
        String s = "";
        try {
            s = Double.toString(d);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
        return s;
    }

    /**
     * Maps true to "1" and false to "0", so a flag is written as a 0/1 digit.
     */
    public static String getStringValueOf(Boolean b) {
        String s = "0";
        try {
            s = b ? "1" : "0";
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
        return s;
    }

    public static Integer getIntegerValueOf(long value) {
        // Values inside the int range are narrowed unchanged; anything outside gives 0. For
        // example, 42L gives 42 but 3,000,000,000L gives 0, not the wrapped value a plain cast
        // would produce.
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            return (int) value;
        } else {
            return 0;
        }
    }

    /**
     * Returns -1 when the key is missing or the value can't be read as an int; org.json's getInt
     * also accepts numeric strings, so "5" yields 5.
     */
    public static int getIntFromJson(JSONObject node, String key) {
        int result = -1;
        try {
            result = node.getInt(key);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Unlike the int reader, the string, double, boolean and float readers return null on failure,
     * so callers must check for null.
     */
    public static String getStringFromJson(JSONObject node, String key) {
        String result = null;
        try {
            result = node.getString(key);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return result;
    }

    public static Double getDoubleFromJson(JSONObject node, String key) {
        Double result = null;
        try {
            result = node.getDouble(key);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return result;
    }

    public static Boolean getBooleanFromJson(JSONObject node, String key) {
        Boolean result = null;
        try {
            result = node.getBoolean(key);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return result;
    }

    public static Float getFloatFromJson(JSONObject node, String key) {
        Float result = null;
        try {
            // The field is read as a string and then parsed, so both 1.5 and "1.5" in the JSON
            // give 1.5f.
            result = Float.valueOf(node.getString(key));
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return result;
    }


    /**
     * Parses local time in the "yyyy-MM-dd'T'HH:mm:ss" form and returns null if parsing fails;
     * each call builds its own formatter, so no SimpleDateFormat is shared between threads.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date getTimeStampFromString(String timeStamp) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            date = sdf.parse(timeStamp);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
        return date;
    }

    /**
     * Uses the same pattern as the parser above, so the output parses back to the same instant to
     * the second; returns null if formatting throws.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeStamp(Date date) {
        String timeStamp = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            timeStamp = sdf.format(date);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
        return timeStamp;
    }

    // convert from bitmap to byte array
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 does not degrade the image.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    // convert from byte array to bitmap
    public static Bitmap getPhoto(byte[] image) {
        // Decodes the whole array; BitmapFactory returns null when the bytes are not a decodable
        // image.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    public static String getCommaSeparatedString(ArrayList<Integer> ids) {
        StringBuilder s = new StringBuilder();
        // A comma is added only before the second and later items: [3, 7, 9] gives "3,7,9", and an
        // empty list gives "".
        for (Object o : ids) {
            if (s.length() > 0) {
                s.append(',');
            }
            s.append(o.toString());
        }
        return s.toString();
    }

}
