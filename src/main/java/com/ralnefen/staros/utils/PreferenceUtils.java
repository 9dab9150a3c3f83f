package com.ralnefen.staros.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnefen.staros.application.MyApplication;

import java.util.Set;

/**
 * Static access to the "staros_settings" file, the same one MyApplication.getStarosInstance()
 * opens. Every write is committed at once, so a read right after a put sees the new value.
 */
public class PreferenceUtils {

    private static SharedPreferences getSp() {
        return MyApplication.getContext().getSharedPreferences("staros_settings", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return getSp().getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).commit();
    }

    // Returns "" when the key is not set, never null
    public static String getString(String key) {
        return getSp().getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    // A null value removes the key
    public static void putString(String key, String value) {
        getSp().edit().putString(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getSp().edit().putInt(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return getSp().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getSp().edit().putLong(key, value).commit();
    }

    // Returns null when the key is not set. Do not modify the returned set, copy it first.
    public static Set<String> getSet(String key) {
        return getSp().getStringSet(key, null);
    }

    public static void putSet(String key, Set<String> value) {
        getSp().edit().putStringSet(key, value).commit();
    }

    public static void removeData(String key) {
        getSp().edit().remove(key).commit();
    }
}
