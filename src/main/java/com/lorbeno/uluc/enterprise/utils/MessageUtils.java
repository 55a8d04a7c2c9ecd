package com.lorbeno.uluc.enterprise.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.lorbeno.uluc.enterprise.App;

/**
 * Call and message feedback.
 */
public final class MessageUtils {

    /** Length of the single call buzz, in milliseconds. */
    private static final long CALL_VIBRATE_MS = 200L;

    private MessageUtils() {
    }

    /**
     * Vibrates once briefly, e.g. when a call connects. Does nothing without a vibrator or the
     * permission to use it.
     */
    public static void playCallVibratorOneTime() {
        Vibrator vibrator = (Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(CALL_VIBRATE_MS, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(CALL_VIBRATE_MS);
            }
        } catch (SecurityException e) {
            Log.e("MessageUtils", "vibrate not allowed: " + e.getMessage());
        }
    }
}
