package com.lorbeno.uluc.enterprise.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorbeno.uluc.enterprise.App;

/**
 * Network state checks.
 */
public final class NetUtil {

    /**
     * Kinds of connection a network change can report.
     */
    public enum NetType {
        WIFI,
        MOBILE,
        NONE
    }

    private NetUtil() {
    }

    /**
     * Whether some network is connected. A null context falls back to the application.
     */
    public static boolean isNetworkAvailable(Context context) {
        Context appContext = context != null ? context.getApplicationContext() : App.getInstance();
        if (appContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
