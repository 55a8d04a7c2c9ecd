package com.lorbeno.uluc.enterprise.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a place on the Baidu web map.
 */
public final class MapUtils {

    private MapUtils() {
    }

    /**
     * Shows a marker at latitude/longitude (WGS84) titled with location, through the Baidu
     * marker link in whatever app views it. Nothing happens without such an app.
     */
    public static void goBaiduMap(double longitude, double latitude, String location, Context context) {
        String name = location == null ? "" : Uri.encode(location);
        String url = "http://api.map.baidu.com/marker?location=" + latitude + "," + longitude
                + "&coord_type=wgs84&title=" + name + "&content=" + name
                + "&output=html&src=" + Uri.encode(context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("MapUtils", "no app to open the map: " + e.getMessage());
        }
    }
}
