/*
 * Static helper that turns dp into pixels with the screen density of the given Resources; 8dp on a
 * density-2 screen gives 16px.
 */
package com.lorbeno.uluc.enterprise.moments.nineimage;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversion for the picture grid.
 */
public class TDevice {

    private TDevice() {
    }

    public static float dipToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
