package com.lorbeno.uluc.enterprise.utils;

import android.content.Context;

/**
 * Screen size and dp/px conversions from the context's display metrics.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    public static int dp2px(Context context, int dpValue) {
        return dp2px(context, (float) dpValue);
    }

    /**
     * Pixels to dp, unrounded.
     */
    public static float px2dp(Context context, int pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return pxValue / density;
    }
}
