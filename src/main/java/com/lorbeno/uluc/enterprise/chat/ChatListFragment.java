/*
 * Shows the conversation list for one mode and keeps it current: each onResume, and each of four
 * local broadcasts while resumed, asks ChatPresenter for data with the group and private flags.
 * updateConversation, from the ChatViewFab interface, replaces the adapter's data. The adapter's
 * unread callback goes through updateUnreadMessageCount, which redraws and informs MainActivity
 * when that is the host. The receiver is registered in initView and removed in onDestroyView.
 */
package com.lorbeno.uluc.enterprise.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorbeno.uluc.enterprise.MainActivity;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.chat.chatim.GroupChatImActivity;
import com.lorbeno.uluc.enterprise.chat.chatim.SingleChatImActivity;
import com.lorbeno.uluc.enterprise.contacts.ui.selectmember.SelectMemberActivity;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.GroupConversation;
import com.lorbeno.voip.api.MessagingApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list hosted by GroupChatListActivity. Its "data_key" arguments choose the mode:
 * group_chats (groups only), isPrivate (secret chats), shareMode (a tap sends "shareInfo", or
 * the host intent's shared content, to that conversation and opens it); otherwise all chats.
 */
public class ChatListFragment extends BaseFragment implements ChatViewFab {
    private ChatAdapter chatAdapter;
    private ChatPresenter presenter;
    private boolean groupOnly;
    private boolean privateOnly;
    private boolean shareMode;
    private String shareInfo;

    /**
     * Broadcasts refresh only while added and resumed; updates missed while paused are picked up
     * by the refresh in onResume.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && isResumed()) {
                refresh();
            }
        }
    };

    @Override
    public int getRootLayoutId() {
        return R.layout.frgament_group_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            groupOnly = args.getBoolean("group_chats");
            privateOnly = args.getBoolean("isPrivate");
            shareMode = args.getBoolean("shareMode");
            shareInfo = args.getString("shareInfo");
        }
        if (getActivity() != null) {
            // shareMode wins over isPrivate, which wins over group_chats; with shareMode and
            // isPrivate both true the title is "发送给".
            getActivity().setTitle(shareMode ? "发送给" : privateOnly ? "私密聊天" : groupOnly ? "群聊" : "消息");
        }
        bind(R.id.progressBar).setVisibility(View.GONE);
        ListView listView = bind(R.id.list_view);
        // The empty view is built in code and inserted at index 0 of the ListView's parent, which
        // must therefore be a ViewGroup; the ListView shows it while the adapter has no rows.
        TextView empty = new TextView(getActivity());
        empty.setText("暂无会话");
        empty.setPadding(0, 48, 0, 48);
        empty.setGravity(android.view.Gravity.CENTER);
        ((android.view.ViewGroup) listView.getParent()).addView(empty, 0);
        listView.setEmptyView(empty);
        // The adapter starts empty and is filled by the first refresh; passing shareMode as
        // pickMode removes the delete menu while sharing.
        chatAdapter = new ChatAdapter(getActivity(), R.layout.item_chat, new ArrayList<>(), shareMode);
        // With this listener set the adapter does not open chats itself; onConversationClick
        // handles navigation.
        chatAdapter.setOnItemClicListener(this::onConversationClick);
        chatAdapter.setConversationItemListener((position, conversation) ->
                updateUnreadMessageCount(position, conversation.conversationFlag));
        listView.setAdapter(chatAdapter);
        presenter = new ChatPresenter(this);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter("com.lorbeno.voip.messageIncoming");
        filter.addAction("com.lorbeno.voip.groupMember");
        filter.addAction("com.lorbeno.voip.messageHistory");
        filter.addAction("com.lorbeno.voip.mloginStatusChange");
        manager.registerReceiver(refreshReceiver, filter);
    }

    private void refresh() {
        if (presenter != null) {
            presenter.initData(groupOnly, privateOnly);
        }
    }

    private void onConversationClick(Conversation conversation) {
        // In share mode the content is sent before the chat opens: shareInfo text if present,
        // otherwise SelectMemberActivity sends from the host's Intent.
        if (shareMode && getActivity() != null) {
            if (!TextUtils.isEmpty(shareInfo)) {
                MessagingApi.sendTextMessage(conversation, shareInfo);
            } else {
                SelectMemberActivity.sendSharedMessage(getActivity(), conversation, getActivity().getIntent());
            }
        }
        if (conversation.isGroup()) {
            GroupChatImActivity.launchToGroupChatIm(getActivity(), ((GroupConversation) conversation).getGroupID(),
                    conversation.conversationFlag);
        } else {
            SingleChatImActivity.launchToSingleChatIm(getActivity(), conversation.getContactNumber(),
                    conversation.conversationFlag);
        }
        // Finishing the host after opening the chat means back from the chat does not return to
        // this picker.
        if (shareMode && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void updateConversation(List<Conversation> conversations) {
        // A list arriving after the fragment was detached, or before initView built the adapter,
        // is dropped.
        if (isAdded() && chatAdapter != null) {
            chatAdapter.updateList(conversations);
        }
    }

    @Override
    public void updateUnreadMessageCount(int position, int conversationFlag) {
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
        // Hosts other than MainActivity only get the redraw above.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateUnreadMessageCount(position, conversationFlag);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the same receiver instance registered in initView, so a recreated view does not
        // add a second registration.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        }
        super.onDestroyView();
    }
}
