package com.lorbeno.uluc.enterprise.chat;

import com.lorbeno.voip.api.Conversation;

import java.util.List;

/**
 * View side of ChatPresenter: a screen listing conversations.
 */
public interface ChatViewFab {
    void updateConversation(List<Conversation> conversations);

    void updateUnreadMessageCount(int position, int conversationFlag);
}
