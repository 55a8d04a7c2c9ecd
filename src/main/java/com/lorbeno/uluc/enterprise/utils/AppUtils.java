package com.lorbeno.uluc.enterprise.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Hands mail addresses and web links to other apps.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Opens a new mail to address in a mail app.
     */
    public static void sendMail(Context context, String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.trim()));
        start(context, intent);
    }

    /**
     * Opens url in a browser; a link without scheme gets http://.
     */
    public static void openWeb(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String link = url.trim();
        if (!link.contains("://")) {
            link = "http://" + link;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
