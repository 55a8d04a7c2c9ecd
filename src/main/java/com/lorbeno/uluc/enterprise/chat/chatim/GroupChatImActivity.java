/*
 * Adds the group parts to the shared chat screen. The conversation is looked up by group id, and
 * the title gets the known member count. A meeting button picks members and opens the meeting room
 * with them. onChatOpened joins the room on WORKER when logged in, then reloads the conversation
 * and the title on the main thread.
 */
package com.lorbeno.uluc.enterprise.chat.chatim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.chat.convert.XmppConnection;
import com.lorbeno.uluc.enterprise.chat.group.ChooseGroupMemberActivity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.meeting.MeetingRoomActivity;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.GroupMember;
import com.lorbeno.voip.api.MLoginApi;
import com.lorbeno.voip.api.MessagingApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Group (room) chat; the title shows the topic and the known member count. Opening it joins the
 * room when connected, so its messages arrive.
 */
public class GroupChatImActivity extends ChatImActivity {
    /**
     * Request code matched against the member picker's result in onActivityResult.
     */
    private static final int REQUEST_MEETING = 8207;

    public static void launchToGroupChatIm(Context context, String groupId, int conversationFlag) {
        // A null context or an empty group id starts nothing.
        if (context == null || TextUtils.isEmpty(groupId)) {
            return;
        }
        start(context, GroupChatImActivity.class, groupId, conversationFlag);
    }

    @Override
    protected Conversation loadConversation(Intent intent) {
        // Only looks the conversation up; a null result makes the base initView end the screen.
        return MessagingApi.getConversationByGroupId(intent.getStringExtra(EXTRA_ID));
    }

    @Override
    protected String getChatTitle() {
        String title = ChatModule.getDisplayName(conversation);
        List<GroupMember> members = MessagingApi.getGroupMembers(conversation.getContactNumber());
        // With topic Team and 5 known members the title reads Team(5); an empty or missing member
        // list leaves the bare name.
        return members == null || members.isEmpty() ? title : title + "(" + members.size() + ")";
    }

    /**
     * A voice meeting of the group: the members picked in ChooseGroupMemberActivity are invited.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Skipped when the base initView ended the screen.
        if (conversation != null) {
            View meeting = bind(R.id.chat_im_meeting);
            meeting.setVisibility(View.VISIBLE);
            meeting.setOnClickListener(v -> startActivityForResult(new Intent(this, ChooseGroupMemberActivity.class)
                    .putExtra("group_id", conversation.getContactNumber()), REQUEST_MEETING));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEETING && resultCode == RESULT_OK && data != null) {
            ArrayList<String> members = new ArrayList<>();
            // Each picked contact adds its subuser_id to the invite list.
            for (PeopleEntity people : data.<PeopleEntity>getParcelableArrayListExtra("invite_members")) {
                members.add(people.subuser_id);
            }
            // The room id is passed empty, and the current user is passed as the creator.
            startActivity(new Intent(this, MeetingRoomActivity.class)
                    .putExtra("groupId", conversation.getContactNumber()).putExtra("roomId", "")
                    .putExtra("creator", SPUtil.getUserID()).putStringArrayListExtra("meberList", members));
        }
    }

    @Override
    protected void onChatOpened() {
        final String groupId = conversation.getContactNumber();
        // Joining needs a login; while offline the room is not joined here.
        if (!MLoginApi.isLogin()) {
            return;
        }
        // The join and the member check run on the shared WORKER thread; a failure is only
        // printed, and the title keeps its first value.
        WORKER.execute(() -> {
            try {
                XmppConnection.getInstance().joinMultiUserChat(groupId);
                XmppConnection.getInstance().checkGroupMember(groupId);
                // joining brings the room's name (its title in the presences)
                runOnUiThread(() -> {
                    // The conversation is reloaded so getChatTitle picks up the new topic and
                    // member count.
                    conversation = loadConversation(getIntent());
                    setChatTitle(getChatTitle());
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
