package com.lorbeno.voip.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorbeno.uluc.enterprise.App;
import com.lorbeno.uluc.enterprise.chat.convert.ChatStore;
import com.lorbeno.uluc.enterprise.chat.convert.XmppConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static facade of the chat layer: conversations and messages kept on the device, sending over
 * the XMPP connection (a message sent while not connected stays stored as failed, status 2, and
 * is sent again after the next login), read marks, unread counts and the chat broadcasts.
 */
public class MessagingApi {
    private static final String TAG = "MessagingApi";
    /** Message types: 1 text, 3 image, 9 system notice, 14 group tips, 15 share link. */
    private static final int TYPE_SYSTEM = 9;
    private static final int TYPE_TIPS = 14;

    public static Context mContext = App.getInstance();

    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    static Context context() {
        if (mContext == null) {
            mContext = App.getInstance();
        }
        return mContext;
    }

    private static void prepare() {
        context();
        MLoginApi.ensureAccount();
    }

    /**
     * The single chat with userId ("[private]" suffix for a secret chat), created when missing;
     * null when userId is empty or the database is unavailable.
     */
    public static Conversation getConversation(String userId) {
        return getOrCreate(userId, false);
    }

    /**
     * The group conversation of groupId, created when missing; null when groupId is empty.
     */
    public static Conversation getConversationByGroupId(String groupId) {
        return getOrCreate(groupId, true);
    }

    private static Conversation getOrCreate(String id, boolean group) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        prepare();
        Conversation conversation = ChatStore.getConversationById(id);
        if (conversation == null && ChatStore.createConversationById(id, group) > -1) {
            conversation = ChatStore.getConversationById(id);
        }
        return conversation;
    }

    /**
     * Conversations holding a message or a draft, pinned first, then newest first.
     */
    public static List<Conversation> getAllConversations() {
        prepare();
        return ChatStore.getAllConversations();
    }

    /**
     * Like getAllConversations, only those of conversationType (1 single, 2 group).
     */
    public static List<Conversation> getAllConversationsByType(int conversationType) {
        List<Conversation> result = new ArrayList<>();
        for (Conversation conversation : getAllConversations()) {
            if (conversation.conversationType == conversationType) {
                result.add(conversation);
            }
        }
        return result;
    }

    /**
     * One page of a conversation, oldest first: the newest pageSize messages for startKeyId -1,
     * else the ones before (isTopLoad) or after the message startKeyId.
     */
    public static List<Message> getMessages(int conversationKeyId, int startKeyId, int pageSize, boolean isTopLoad) {
        prepare();
        return ChatStore.getMessages(conversationKeyId, startKeyId, pageSize, isTopLoad);
    }

    public static List<GroupMember> getGroupMembers(String groupId) {
        prepare();
        return ChatStore.getGroupMembers(groupId);
    }

    /**
     * Stores text as a text message of the conversation and sends it.
     */
    public static Message sendTextMessage(Conversation conversation, String text) {
        return sendBody(conversation, text);
    }

    /**
     * Stores an image message (url of the uploaded picture, local thumbPath if any) and sends it.
     */
    public static Message sendImageMessage(Conversation conversation, String url, String thumbPath) {
        try {
            JSONObject data = new JSONObject();
            data.put("url", url);
            if (!TextUtils.isEmpty(thumbPath)) {
                data.put("thumbPath", thumbPath);
            }
            return sendBody(conversation, CustomMessage.getFormatMessageJson("ImageMessage", data, 3, null));
        } catch (JSONException e) {
            Log.e(TAG, "image message: " + e.getMessage());
            return null;
        }
    }

    /**
     * Stores and sends a custom message: messageType names it, data is its content.
     */
    public static Message sendCustomMessage(Conversation conversation, String messageType, JSONObject data, int type) {
        try {
            return sendBody(conversation, CustomMessage.getFormatMessageJson(messageType, data, type, null));
        } catch (JSONException e) {
            Log.e(TAG, "custom message: " + e.getMessage());
            return null;
        }
    }

    private static Message sendBody(Conversation conversation, String body) {
        if (conversation == null || TextUtils.isEmpty(body)) {
            return null;
        }
        prepare();
        final String target = conversation.getContactNumber();
        final boolean group = conversation.isGroup();
        final String uuid = UUID.randomUUID().toString();
        CustomMessage msg = ChatStore.createNewMsg(target, MLoginApi.currentAccount.id, target, uuid, body, group ? 2 : 1);
        if (msg == null) {
            return null;
        }
        send(target, uuid, body, group);
        return msg;
    }

    private static void send(final String target, final String uuid, final String body, final boolean group) {
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                XmppConnection.getInstance().sendCustomMessage(target, uuid, body, group);
            }
        });
    }

    /**
     * Sends the stored message keyId of conversation conversationKeyId again (status back to 15).
     */
    public static void reSendMsg(int conversationKeyId, int keyId, boolean silent) {
        prepare();
        Conversation conversation = ChatStore.getConversationByKeyId(conversationKeyId);
        Message msg = ChatStore.resendMsg(keyId);
        if (conversation == null || msg == null) {
            return;
        }
        msg.setStatus(15);
        if (!silent) {
            sendMessageStatusChangeBroadcast(msg);
        }
        send(conversation.getContactNumber(), msg.getGlobalMsgId(), msg.getBody(), conversation.isGroup());
    }

    /**
     * Stores a local notice (not sent) in conversationId, e.g. a conference start: messageType
     * names it, json is its data, chatType 2 for a group.
     */
    public static Message insertSystemMessage(String conversationId, String sender, String messageType,
                                              String json, int chatType) {
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        prepare();
        try {
            JSONObject data = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            String body = CustomMessage.getFormatMessageJson(messageType, data, TYPE_SYSTEM, null);
            return ChatStore.createNewMsg(conversationId, sender, MLoginApi.currentAccount.id, null, body, chatType);
        } catch (JSONException e) {
            Log.e(TAG, "system message: " + e.getMessage());
            return null;
        }
    }

    /**
     * Maps a stored body to its message: a JSON body by its messageType (ShareLinkMessage,
     * ImageMessage, TextMessage, TipsMessage, anything else a CustomMessage), any other body is a
     * text message. The body is kept as given.
     */
    public static CustomMessage parseMessageInfo(String body) {
        CustomMessage msg = null;
        if (body != null && body.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                String messageType = json.optString("messageType");
                if ("ShareLinkMessage".equals(messageType)) {
                    msg = new ShareLinkMessage();
                    msg.setType(15);
                } else if ("ImageMessage".equals(messageType)) {
                    msg = new ImageMessage();
                } else if ("TextMessage".equals(messageType)) {
                    msg = new TextMessage();
                } else if ("TipsMessage".equals(messageType)) {
                    msg = new CustomMessage();
                    msg.setType(TYPE_TIPS);
                } else if (!TextUtils.isEmpty(messageType)) {
                    msg = new CustomMessage();
                    msg.setType(TYPE_SYSTEM);
                }
                if (msg != null) {
                    msg.parseData(json);
                }
            } catch (JSONException e) {
                msg = null;
            }
        }
        if (msg == null) {
            msg = new TextMessage();
        }
        msg.setBody(body);
        return msg;
    }

    /**
     * Marks every message of the conversation read and clears its unread count.
     */
    public static void markConversationRead(int conversationKeyId) {
        prepare();
        ChatStore.conversationRead(conversationKeyId);
    }

    /**
     * Unread messages: chatType -1 all, 2 groups, 1 single chats.
     */
    public static int getUnreadMsgCount(int chatType) {
        prepare();
        return ChatStore.getCountOfAllUnreadMsg(chatType);
    }

    /**
     * Deletes the conversation with its messages (and members, for a group).
     */
    public static void deleteConversation(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        prepare();
        ChatStore.deleteConversation(conversation);
    }

    public static void deleteMessage(Message msg) {
        if (msg == null) {
            return;
        }
        prepare();
        ChatStore.deleteMsgs(msg.getConversationId(), new int[]{msg.getKeyId()});
    }

    public static void saveDraft(int conversationKeyId, String draft) {
        prepare();
        ChatStore.saveDraft(conversationKeyId, draft);
    }

    /** com.lorbeno.voip.messageIncoming with the stored message as "message". */
    public static void sendIncomingMsgBroadcast(Message msg) {
        Intent intent = new Intent(BroadcastApi.ACTION_MESSAGE_INCOMING);
        intent.putExtra("message", msg);
        BroadcastApi.send(intent);
    }

    /** com.lorbeno.voip.messageStatusChange with the message as "message". */
    public static void sendMessageStatusChangeBroadcast(Message msg) {
        Intent intent = new Intent(BroadcastApi.ACTION_MESSAGE_STATUS);
        intent.putExtra("message", msg);
        BroadcastApi.send(intent);
    }

    /** com.lorbeno.voip.groupMember for groupId ("group_to"), "group_status" 0: members changed. */
    public static void sendGroupMemberBroadcast(String groupId) {
        sendGroupInfoChangeBroadcast(groupId, 0);
    }

    /** com.lorbeno.voip.groupMember for groupId with status ("group_status", 1: info changed). */
    public static void sendGroupInfoChangeBroadcast(String groupId, int status) {
        Intent intent = new Intent(BroadcastApi.ACTION_GROUP_MEMBER);
        intent.putExtra("group_to", groupId);
        intent.putExtra("group_status", status);
        BroadcastApi.send(intent);
    }
}
