package com.lorbeno.uluc.enterprise.chat.chatim;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorbeno.uluc.enterprise.chat.convert.XmppConnection;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.GroupMember;
import com.lorbeno.voip.api.MLoginApi;
import com.lorbeno.voip.api.MessagingApi;

import java.util.List;

/**
 * Group (room) chat; the title shows the topic and the known member count. Opening it joins the
 * room when connected, so its messages arrive.
 */
public class GroupChatImActivity extends ChatImActivity {

    public static void launchToGroupChatIm(Context context, String groupId, int conversationFlag) {
        if (context == null || TextUtils.isEmpty(groupId)) {
            return;
        }
        start(context, GroupChatImActivity.class, groupId, conversationFlag);
    }

    @Override
    protected Conversation loadConversation(Intent intent) {
        return MessagingApi.getConversationByGroupId(intent.getStringExtra(EXTRA_ID));
    }

    @Override
    protected String getChatTitle() {
        String title = ChatModule.getDisplayName(conversation);
        List<GroupMember> members = MessagingApi.getGroupMembers(conversation.getContactNumber());
        return members == null || members.isEmpty() ? title : title + "(" + members.size() + ")";
    }

    @Override
    protected void onChatOpened() {
        final String groupId = conversation.getContactNumber();
        if (!MLoginApi.isLogin()) {
            return;
        }
        WORKER.execute(() -> {
            try {
                XmppConnection.getInstance().joinMultiUserChat(groupId);
                XmppConnection.getInstance().checkGroupMember(groupId);
                // joining brings the room's name (its title in the presences)
                runOnUiThread(() -> {
                    conversation = loadConversation(getIntent());
                    setChatTitle(getChatTitle());
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
