/*
 * Static wrappers that read or write one typed value in a SharedPreferences object the caller
 * passes in; nothing is held here, so each call works only on the preferences it is given.
 */
package app.util;

import android.content.SharedPreferences;

/**
 * Reads and writes single values in the given SharedPreferences; each put saves at once with
 * apply().
 */
public class PreferenceHelper {

    /**
     * Returns defaultValue when the key is absent; SharedPreferences throws ClassCastException
     * when the key holds a value of another type.
     */
    public static boolean getBoolean(SharedPreferences preferences, String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static int getInt(SharedPreferences preferences, String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static void putInt(SharedPreferences preferences, String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static String getString(SharedPreferences preferences, String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void putString(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
