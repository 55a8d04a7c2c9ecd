package com.lorbeno.uluc.enterprise.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorbeno.uluc.enterprise.ui.friends.view.SelectMemberActivity3;
import com.lorbeno.voip.api.ImageMessage;
import com.lorbeno.voip.api.Message;

import java.io.File;
import java.util.ArrayList;

/**
 * Sharing inside the app: link clean-up and sending a message to a picked conversation.
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    /**
     * Trims a link and gives it http:// when it has no scheme.
     */
    public static String linkCheck(String link) {
        if (link == null) {
            return "";
        }
        String url = link.trim();
        if (url.isEmpty() || url.contains("://")) {
            return url;
        }
        return "http://" + url;
    }

    /**
     * Lets the user pick a conversation and sends message there: an image message sends its
     * thumbnail file, any other message its body as text.
     */
    public static void shareMessage(Context context, Message message) {
        if (context == null || message == null) {
            return;
        }
        Intent intent = new Intent(context, SelectMemberActivity3.class);
        String thumbPath = message instanceof ImageMessage ? ((ImageMessage) message).getThumbPath() : null;
        if (!TextUtils.isEmpty(thumbPath)) {
            intent.putExtra("file", Uri.fromFile(new File(thumbPath)).toString())
                    .putExtra("tag", "file");
        } else {
            ArrayList<String> shareInfos = new ArrayList<>();
            shareInfos.add(message.getBody());
            intent.putStringArrayListExtra("shareInfos", shareInfos)
                    .putExtra("tag", "text");
        }
        context.startActivity(intent);
    }
}
