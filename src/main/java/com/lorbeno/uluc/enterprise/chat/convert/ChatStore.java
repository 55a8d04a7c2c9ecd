/*
 * Static facade over the ChatStoreHelper singleton for callers outside the package. Each method
 * fetches the instance through store() and forwards its arguments unchanged, covering
 * conversations, messages, unread counts, drafts and group members. deleteConversation is the only
 * method here that combines several helper calls.
 */
package com.lorbeno.uluc.enterprise.chat.convert;

import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.CustomMessage;
import com.lorbeno.voip.api.GroupMember;
import com.lorbeno.voip.api.Message;

import java.util.List;

/**
 * Public door to the package-private ChatStoreHelper for the messaging API in
 * com.lorbeno.voip.api.
 */
public final class ChatStore {

    /**
     * Private constructor, since the class holds only static methods.
     */
    private ChatStore() {
    }

    /**
     * Looks the singleton up on every call instead of keeping a reference here.
     */
    private static ChatStoreHelper store() {
        return ChatStoreHelper.getInstance();
    }

    public static CustomMessage createNewMsg(String conversationId, String sender, String receiver,
                                             String uuid, String body, int chatType) {
        // Every message created through this facade passes null as the helper's last argument.
        return store().createNewMsg(conversationId, sender, receiver, uuid, body, chatType, null);
    }

    public static int createConversationById(String id, boolean isGroup) {
        return store().createConversationById(id, isGroup);
    }

    public static Conversation getConversationById(String id) {
        return store().getConversationById(id);
    }

    public static Conversation getConversationByKeyId(int keyId) {
        return store().getConversationByKeyId(keyId);
    }

    public static List<Conversation> getAllConversations() {
        return store().getAllConversations();
    }

    /**
     * startPoint, pageSize and isTopLoad are handed through as given; the helper defines what they
     * mean for paging.
     */
    public static List<Message> getMessages(int conversationKeyId, int startPoint, int pageSize, boolean isTopLoad) {
        return store().getMessages(conversationKeyId, startPoint, pageSize, isTopLoad);
    }

    public static Message getMessageByKeyId(int keyId) {
        return store().getMessageByKeyId(keyId);
    }

    public static Message resendMsg(int keyId) {
        return store().resendMsg(keyId);
    }

    public static void updateMsgStatus(int keyId, int status) {
        store().updateMsgStatus(keyId, status);
    }

    public static void conversationRead(int conversationKeyId) {
        store().conversationRead(conversationKeyId);
    }

    public static int getCountOfAllUnreadMsg(int chatType) {
        return store().getCountOfAllUnreadMsg(chatType);
    }

    public static void deleteMsgs(int conversationKeyId, int[] msgKeyIds) {
        store().deleteMsgs(conversationKeyId, msgKeyIds);
    }

    /**
     * Removes the conversation's messages first, then, for a group only, its members, keyed by the
     * contact number rather than the conversation id. The conversation row itself is removed last.
     */
    public static void deleteConversation(Conversation conversation) {
        store().deleteAllMessages(conversation.getConversationId());
        if (conversation.isGroup()) {
            store().deleteGroupMembers(conversation.getContactNumber());
        }
        store().deleteConversation(conversation.getConversationId());
    }

    public static List<GroupMember> getGroupMembers(String groupId) {
        return store().getGroupMembersByConversationId(groupId);
    }

    public static int saveDraft(int conversationKeyId, String draft) {
        return store().saveDraft(conversationKeyId, draft);
    }
}
