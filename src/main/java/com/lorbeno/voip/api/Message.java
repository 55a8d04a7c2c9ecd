package com.lorbeno.voip.api;

import java.io.Serializable;

/**
 * One stored chat message. body is the raw json_data of the row (plain text for text messages),
 * keyId the row key (-1 before it is stored). status: 15 sending, 2 failed, 3 received/delivered,
 * 5 delivered (receipt), 12 read. chatType: 1 single, 2 group.
 */
public class Message implements Serializable {
    private int keyId = -1;
    private String body;
    private int type;
    private int status;
    private int chatType = 1;
    private int conversationId = -1;
    private String globalMsgId;
    private String globalMsgTime;
    private String sender;
    private String receiver;
    private String errorInfo;
    private boolean isSender;
    private boolean isRead;

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public String getGlobalMsgId() {
        return globalMsgId;
    }

    public void setGlobalMsgId(String globalMsgId) {
        this.globalMsgId = globalMsgId;
    }

    public String getGlobalMsgTime() {
        return globalMsgTime;
    }

    public void setGlobalMsgTime(String globalMsgTime) {
        this.globalMsgTime = globalMsgTime;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public boolean isSender() {
        return isSender;
    }

    public void setIsSender(boolean isSender) {
        this.isSender = isSender;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * The other party of the message: the receiver of a sent message, else the sender.
     */
    public String getPeerInfo() {
        return isSender ? receiver : sender;
    }

    /**
     * Extra formatting options of a custom message body; the defaults add nothing.
     */
    public static class Options implements Serializable {
    }
}
