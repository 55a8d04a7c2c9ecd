/*
 * Holds one chat's state as a serializable bean: row key, peer id, counts, last message, draft,
 * time and display flags. setContactNumber keeps conversationFlag in step with the peer id, so the
 * secret-chat flag follows the "[private]" suffix instead of being set on its own.
 */
package com.lorbeno.voip.api;

import java.io.Serializable;

/**
 * A chat with one contact (or, as GroupConversation, a group). conversationId is the row key;
 * contactNumber the peer's user id, with a "[private]" suffix for a secret chat
 * (conversationFlag 1, else 0). conversationType: 1 single, 2 group.
 */
public class Conversation implements Serializable {
    public String json;
    public String peerInfo;
    /**
     * Defaults to 1 (single); GroupConversation's constructor switches it to 2 and sets group as
     * well, so the two fields agree for groups.
     */
    public int conversationType = 1;
    public int conversationFlag;
    public boolean isMute;
    public boolean isTopUp;
    public String setTopTime;

    /**
     * Stays -1 until a key is assigned through setConversationId.
     */
    private int conversationId = -1;
    private String contactNumber;
    /**
     * A separate flag from conversationType; callers such as MessagingApi.sendBody read this one
     * to pick the chat type of a sent message.
     */
    private boolean group;
    private int msgCount;
    private int unreadCount;
    private Message lastMessage;
    private String draft;
    private String time;
    private String chairMan;
    private String convProperties;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * The peer id as stored, "[private]" suffix included.
     */
    public String getContactId() {
        return contactNumber;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
        // Recomputes the flag on every call, e.g. "alice[private]" gives 1, while "alice" or null
        // gives 0; writing conversationFlag directly afterwards lets it drift from the number.
        conversationFlag = contactNumber != null && contactNumber.endsWith("[private]") ? 1 : 0;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public int getUnReadMsgCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setChairMan(String chairMan) {
        this.chairMan = chairMan;
    }

    public void setConvProperties(String convProperties) {
        this.convProperties = convProperties;
    }
}
