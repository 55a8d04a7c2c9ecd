package com.lorbeno.contact.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short messages on screen.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    /**
     * Shows text for duration (Toast.LENGTH_SHORT or LENGTH_LONG); empty text shows nothing.
     */
    public static void showToast(Context context, String text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
