/*
 * Typed read and write helpers over named SharedPreferences files. Each call opens the file by
 * name in private mode, reads or writes one key, and returns. Readers without a default fall back
 * to "", 0 or false. Writers use commit, so the value has been written to disk when the method
 * returns.
 */
package com.selrarex.gamepie.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    /**
     * A missing key reads as an empty string, so an absent value and a stored empty value look the
     * same here.
     */
    public static String getStringParam(Context context, String fileName, String key) {
        SharedPreferences pres = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String value = pres.getString(key, "");
        return value;
    }

    /**
     * defaultValue is returned only when the key is absent.
     */
    public static String getStringParam(Context context, String fileName, String key, String defaultValue) {
        SharedPreferences pres = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return pres.getString(key, defaultValue);
    }

    public static void saveStringParam(Context context, String fileName, String key, String value) {
        SharedPreferences pres = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pres.edit();
        editor.putString(key, value);
        // commit blocks until the write is persisted; it returns a success flag, which this method
        // ignores.
        editor.commit();
    }

    /**
     * value is unboxed for putLong, so passing null throws NullPointerException; saveFloatParam
     * follows the same rule.
     */
    public static void saveLongParam(Context context, String fileName, String key, Long value) {
        SharedPreferences pres = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pres.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void saveFloatParam(Context context, String fileName, String key, Float value) {
        SharedPreferences pres = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pres.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * Reading a key that was stored under a different type makes SharedPreferences throw
     * ClassCastException; this holds for every getter in this class.
     */
    public static Float getFloatParam(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getFloat(key, 0);
    }

    /**
     * def is unboxed, so a null default throws NullPointerException; the getLongParam overload
     * with a default behaves the same.
     */
    public static Float getFloatParam(Context context, String fileName, String key, Float def) {
        SharedPreferences pres = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return pres.getFloat(key, def);
    }

    public static Long getLongParam(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static Long getLongParam(Context context, String fileName, String key, Long def) {
        SharedPreferences pres = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return pres.getLong(key, def);
    }

    /**
     * An absent key reads as 0.
     */
    public static int getIntParam(Context context, String fileName, String key) {
        SharedPreferences pres = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return pres.getInt(key, 0);
    }

    public static int getIntParam(Context context, String fileName, String key, int defaultValue) {
        SharedPreferences pres = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return pres.getInt(key, defaultValue);
    }

    public static void saveIntParam(Context context, String fileName, String key, int value) {
        SharedPreferences pres = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pres.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * An absent key reads as false.
     */
    public static boolean getBooleanParam(Context context, String fileName, String key) {
        boolean value = false;
        SharedPreferences pres = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        value = pres.getBoolean(key, false);
        return value;
    }

    public static boolean getBooleanParam(Context context, String fileName, String key, boolean defaultValue) {
        SharedPreferences pres = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return pres.getBoolean(key, defaultValue);
    }

    /**
     * FloatWindow.setVisibility reads the FLOAT_VIEW key of SystemConfig.FILE_NAME through
     * getBooleanParam, so saving it as true there is what lets that window become visible.
     */
    public static void saveBooleanParam(Context context, String fileName, String key, boolean value) {
        SharedPreferences pres = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pres.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
