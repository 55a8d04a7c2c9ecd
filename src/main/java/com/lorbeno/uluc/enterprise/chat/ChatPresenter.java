package com.lorbeno.uluc.enterprise.chat;

import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.MessagingApi;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the stored conversations off the main thread and hands them to the view.
 */
public class ChatPresenter {
    private final ChatViewFab view;

    public ChatPresenter(ChatViewFab view) {
        this.view = view;
    }

    /**
     * groupOnly: only group conversations; otherwise single and group chats, restricted to the
     * secret ("[private]") ones when privateOnly, else without them.
     */
    public void initData(boolean groupOnly, boolean privateOnly) {
        Observable.fromCallable(() -> {
            List<Conversation> result = new ArrayList<>();
            List<Conversation> all = MessagingApi.getAllConversations();
            if (all == null) {
                return result;
            }
            for (Conversation conversation : all) {
                if (groupOnly) {
                    if (conversation.conversationType == 2) {
                        result.add(conversation);
                    }
                } else if (conversation.conversationType == 1 || conversation.conversationType == 2) {
                    if ((conversation.conversationFlag == 1) == privateOnly) {
                        result.add(conversation);
                    }
                }
            }
            return result;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::updateConversation, Throwable::printStackTrace);
    }
}
