package com.lorbeno.uluc.enterprise.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbeno.uluc.enterprise.App;

/**
 * The signed-in session and the app's small caches, in the app's shared preferences.
 */
public final class SPUtil {

    private static final String FILE = "uluc_enterprise";
    private static final String TOKEN = "token";
    private static final String USER_ID = "userId";

    private SPUtil() {
    }

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static String get(String key) {
        return prefs().getString(key, "");
    }

    public static void saveToken(String token) {
        put(TOKEN, token);
    }

    public static String getToken() {
        return get(TOKEN);
    }

    public static void saveUserID(String userId) {
        put(USER_ID, userId);
    }

    public static String getUserID() {
        return get(USER_ID);
    }
}
