package com.lorbeno.uluc.enterprise.chat.chatim;

import android.text.TextUtils;

import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.CustomMessage;
import com.lorbeno.voip.api.GroupConversation;
import com.lorbeno.voip.api.ImageMessage;
import com.lorbeno.voip.api.Message;
import com.lorbeno.voip.api.MessagingApi;
import com.lorbeno.voip.api.TextMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat helpers shared by the screens: deleting a conversation, the one-line text of a message
 * and the shown name of a conversation or user.
 */
public class ChatModule {

    /**
     * Deletes the conversation with its messages; null is ignored.
     */
    public static void deleteConversation(Conversation conversation) {
        MessagingApi.deleteConversation(conversation);
    }

    /**
     * One line describing the message: its text, or a bracketed kind for other messages.
     */
    public static String getDigest(Message msg) {
        if (msg == null || msg.getKeyId() == -1) {
            return "";
        }
        if (msg instanceof ImageMessage) {
            return "[图片]";
        }
        if (msg instanceof TextMessage) {
            return msg.getBody() == null ? "" : msg.getBody();
        }
        JSONObject data = msg instanceof CustomMessage ? ((CustomMessage) msg).getJsonData() : null;
        if (data == null) {
            data = new JSONObject();
        }
        switch (msg.getType()) {
            case 15: {
                String title = data.optString("title");
                return "[链接]" + (TextUtils.isEmpty(title) ? data.optString("linkUrl") : title);
            }
            case 14: {
                StringBuilder names = new StringBuilder();
                JSONArray members = data.optJSONArray("members");
                for (int i = 0; members != null && i < members.length(); i++) {
                    JSONObject member = members.optJSONObject(i);
                    if (member != null) {
                        if (names.length() > 0) {
                            names.append("、");
                        }
                        names.append(getUserName(member.optString("name")));
                    }
                }
                String action = "";
                try {
                    action = new JSONObject(msg.getBody()).optString("action");
                } catch (Exception e) {
                    // no action
                }
                return names + ("join".equals(action) ? " 加入了群聊" : " 离开了群聊");
            }
            case 9: {
                String systemType = data.optString("systemType");
                if ("conference".equals(systemType)) {
                    return data.optString("creator") + " 发起了语音会议";
                } else if ("conferenceEnd".equals(systemType)) {
                    return "语音会议已结束";
                }
                return "[系统消息]";
            }
            default:
                String content = data.optString("content");
                return TextUtils.isEmpty(content) ? "[消息]" : content;
        }
    }

    /**
     * A group's topic (or id); for a single chat the contact's name (or id).
     */
    public static String getDisplayName(Conversation conversation) {
        if (conversation == null) {
            return "";
        }
        if (conversation instanceof GroupConversation) {
            GroupConversation group = (GroupConversation) conversation;
            return TextUtils.isEmpty(group.getGroupTopic()) ? "" + group.getGroupID() : group.getGroupTopic();
        }
        String name = getUserName(conversation.getContactNumber());
        return conversation.conversationFlag == 1 ? name + " [私密]" : name;
    }

    /**
     * The shown name of a user id ("[private]" ignored), or the id itself when unknown.
     */
    public static String getUserName(String userId) {
        PeopleEntity people = getPeople(userId);
        if (people != null) {
            String name = PeopleEntityQuery.getDisplayName(people);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return userId == null ? "" : userId.replace("[private]", "");
    }

    /**
     * The saved contact of a user id, or null.
     */
    public static PeopleEntity getPeople(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        try {
            PeopleEntity people = PeopleEntityQuery.getInstance().getByID(userId.replace("[private]", ""));
            return PeopleEntityQuery.hasFoundPeople(people) ? people : null;
        } catch (Exception e) {
            return null;
        }
    }
}
