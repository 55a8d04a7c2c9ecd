package com.lorbeno.voip.api;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local broadcasts of the IM layer: the action names and the sending helper.
 */
public class BroadcastApi {
    static final String ACTION_LOGIN_STATUS = "com.lorbeno.voip.mloginStatusChange";
    static final String ACTION_MESSAGE_INCOMING = "com.lorbeno.voip.messageIncoming";
    static final String ACTION_MESSAGE_STATUS = "com.lorbeno.voip.messageStatusChange";
    static final String ACTION_MESSAGE_HISTORY = "com.lorbeno.voip.messageHistory";
    static final String ACTION_GROUP_MEMBER = "com.lorbeno.voip.groupMember";
    static final String ACTION_BROADCAST_INCOMING = "com.lorbeno.voip.broadcastIncoming";

    /**
     * Sends com.lorbeno.voip.broadcastIncoming with the notice as "broadcast" and, when its body
     * is a JSON object, that text as "broadcast_json". A body starting with "{" that is not valid
     * JSON throws.
     */
    public static void sendIncomingBroadcast(Broadcast broadcast) throws JSONException {
        if (broadcast == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BROADCAST_INCOMING);
        intent.putExtra("broadcast", broadcast);
        String body = broadcast.getBody();
        if (!TextUtils.isEmpty(body) && body.trim().startsWith("{")) {
            intent.putExtra("broadcast_json", new JSONObject(body).toString());
        }
        send(intent);
    }

    static void send(Intent intent) {
        if (MessagingApi.context() != null) {
            LocalBroadcastManager.getInstance(MessagingApi.context()).sendBroadcast(intent);
        }
    }
}
