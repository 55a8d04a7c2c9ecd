/*
 * Opens and loads a one-to-one chat. launchToSingleChatIm checks its input and starts this
 * activity through the base start helper. loadConversation later reads the user id back from the
 * intent to fetch the conversation, and the title is that conversation's display name.
 */
package com.lorbeno.uluc.enterprise.chat.chatim;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.MessagingApi;

/**
 * One-to-one chat with a user; conversationFlag 1 opens the secret ("[private]") chat.
 */
public class SingleChatImActivity extends ChatImActivity {

    public static void launchToSingleChatIm(Context context, String userId, int conversationFlag) {
        // A null context or an empty user id makes the launch do nothing.
        if (context == null || TextUtils.isEmpty(userId)) {
            return;
        }
        start(context, SingleChatImActivity.class, userId, conversationFlag);
    }

    @Override
    protected Conversation loadConversation(Intent intent) {
        String userId = intent.getStringExtra(EXTRA_ID);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // With flag 1 the secret chat is keyed by the id plus the suffix, e.g. "u42" becomes
        // "u42[private]"; the endsWith check keeps an id that already has the suffix from getting
        // it twice.
        if (intent.getIntExtra(EXTRA_FLAG, 0) == 1 && !userId.endsWith("[private]")) {
            userId = userId + "[private]";
        }
        return MessagingApi.getConversation(userId);
    }

    @Override
    protected String getChatTitle() {
        return ChatModule.getDisplayName(conversation);
    }
}
