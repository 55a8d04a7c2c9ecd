/*
 * Shows the group chat list and reloads it through ChatPresenter.initData(true, false). Reloads
 * happen when the view is created, 500 ms after creation and after each resume, when the fragment
 * becomes visible or unhidden, and on local broadcasts for login status, incoming messages, group
 * member changes and history messages. updateConversation, part of the ChatViewFab contract the
 * presenter is built with, hands lists to the adapter; unread changes go to a MainActivity host.
 * Receivers live from onCreateView to onDestroyView and EventBus from onStart to onStop.
 * filterSearch applies search text to the adapter.
 */
package com.lorbeno.uluc.enterprise.ui.group.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.holdingfuture.flutterapp.R;
import com.lorbeno.uluc.enterprise.App;
import com.lorbeno.uluc.enterprise.MainActivity;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.chat.ChatAdapter;
import com.lorbeno.uluc.enterprise.chat.ChatPresenter;
import com.lorbeno.uluc.enterprise.chat.ChatViewFab;
import com.lorbeno.uluc.enterprise.chat.chatim.GroupChatImActivity;
import com.lorbeno.uluc.enterprise.contacts.FragmentContacts;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.http.netstatus.NetStatusReceiver;
import com.lorbeno.uluc.enterprise.utils.KeyBoardUtils;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.NetUtil;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.GroupConversation;
import com.lorbeno.voip.api.Message;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupListFragment extends BaseFragment
        implements ChatViewFab, FragmentContacts.SearchCallback {

    @BindView(R.id.list_view)
    ListView listView;
    @BindView(com.lorbeno.uluc.enterprise.R.id.progressBar)
    ProgressBar progressBar;
    ChatAdapter chatAdapter;
    /**
     * Initial backing list for the adapter made in init; later lists reach the adapter through
     * updateList, not through this field.
     */
    List<Conversation> mDatas = new ArrayList<>();
    private Unbinder unbinder;

    /**
     * Set in onCreateView; refreshConversationList dereferences it, so refreshes must not run
     * before then.
     */
    ChatPresenter presenter;

    long time = System.currentTimeMillis();

    public static final GroupListFragment newInstance() {
        GroupListFragment fragment = new GroupListFragment();
        return fragment;
    }

    /**
     * Bound to the looper of the thread that creates the fragment; the delayed refreshes below are
     * posted to it.
     */
    Handler mHandler = new Handler();
    /**
     * A single reused runnable, so a pending history refresh can be found and cancelled by
     * removeCallbacks.
     */
    Runnable historyRunnable = new Runnable() {
        @Override
        public void run() {
            refreshConversationList();
        }
    };

    /**
     * Coalesces bursts of history broadcasts. Each one with chatType 2 cancels the pending refresh
     * and schedules a new one 100 ms out, so three broadcasts 30 ms apart give one refresh 100 ms
     * after the third. Other chat types, and broadcasts while not resumed, are ignored.
     */
    private BroadcastReceiver mMessageFromHistoryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, final Intent intent) {
            String conversationId = intent.getStringExtra("from_to");
            int chatType = intent.getIntExtra("chatType", -1);
            if (chatType != 2) {
                return;
            }
            if (isResumed()) {
                mHandler.removeCallbacks(historyRunnable);
                mHandler.postDelayed(historyRunnable, 100);
            }
        }
    };

    /**
     * Refreshes immediately, with no delay, whenever a member change arrives while the fragment is
     * resumed.
     */
    private BroadcastReceiver mGroupMemberChangedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, final Intent intent) {
            int memberAction = intent.getIntExtra("group_status", -1);
            Log.i(TAG, "mGroupMemberChangedReceiver~~ ");

            String groupId = intent.getStringExtra("group_to");

            if (isResumed()) {
                refreshConversationList();
            }
        }
    };

    private BroadcastReceiver MsgIncomingReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, final Intent intent) {
            // Broadcasts can arrive after the fragment is detached; this check stops any work
            // then.
            if (!isAdded()) {
                return;
            }
            // An intent without a "message" extra is logged and dropped; otherwise the key and
            // conversation id are logged and, while resumed, the list is refreshed.
            Message msg = (Message) intent.getSerializableExtra("message");
            if (msg == null) {
                Log.i(TAG, "incoming msg is null ");
                return;
            }
            String msgKey = String.valueOf(msg.getKeyId());

            Log.i(TAG, "MsgIncomingReceiver~~ msgKeyId:" + msgKey + " conversationId:" + msg.getConversationId());

            if (isResumed()) {
                refreshConversationList();

            }
        }
    };

    /**
     * Maps the numeric status to a label used only in the log, with "unknown" for other codes.
     * Unlike the other receivers, it refreshes whether or not the fragment is resumed, as long as
     * it is added.
     */
    private BroadcastReceiver MLoginStatusChangedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, final Intent intent) {
            if (!isAdded()) {
                return;
            }
            int status = intent.getIntExtra("mlogin_status", -1);
            String statusString = "unknown";
            switch (status) {
                case 0:
                    statusString = "status_user_logout";
                    break;
                case 1:
                    statusString = "status_connecting";
                    break;
                case 2:
                    statusString = "status_register_ok";
                    break;
                case 5:
                    statusString = "status_register_account_error";
                    break;
                case 3:
                    statusString = "status_server_force_logout";
                    break;
                case 8:
                    statusString = "status_disconnected";
                    // On status 8 App.grLogin(false) is called only if a network is available;
                    // without one nothing is retried here.
                    if (NetUtil.isNetworkAvailable(getActivity())) {
                        App.grLogin(false);
                    }
                    break;
                case 4:
                    statusString = "status_reconnect";
                    break;
            }
            Log.i(TAG, "MLoginStatusChangedReceiver~~  status:" + statusString);

            refreshConversationList();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts a fresh runnable that refreshes 500 ms later, on top of any refresh
        // caused by visibility changes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshConversationList();
            }
        }, 500);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)  //"处理事件的模式"，这里表示主线程，也就是说运行在UI线程，这样我们以便修改UI界面。
    public void onMessageEvent(EventBusCarrier carrier) {
        switch (carrier.getEventType()) {
            case "friendnchanged":
                PeopleEntity friend = (PeopleEntity) carrier.getObject();//得到传递的对象
                if (friend != null) {
                    chatAdapter.updateUserInfo(friend);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check keeps a repeated onStart from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    //监听当前页面是否交互
    //在onCreate之前调用
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView has created the presenter. The null check skips
        // the refresh until then. It refreshes only when the page becomes visible.
        if (getUserVisibleHint() && presenter != null) {
            refreshConversationList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view comes from BaseFragment; binding must precede init, which uses listView.
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, root);
        init();
        registerReceiver();
        // The presenter gets this fragment as its ChatViewFab; the immediate refresh below needs
        // it in place.
        presenter = new ChatPresenter(this);
        refreshConversationList();

        // A second refresh 500 ms later runs as well as the immediate one.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshConversationList();
            }
        }, 500);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        return root;
    }

    /**
     * Every refresh path in this fragment goes through this call.
     */
    private void refreshConversationList() {
        presenter.initData(true, false);
    }

    /**
     * Registers the network-state receiver and four LocalBroadcastManager receivers by action
     * string; onDestroyView undoes each one.
     */
    private void registerReceiver() {
        NetStatusReceiver.registerNetworkStateReceiver(getActivity());
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(MLoginStatusChangedReceiver, new IntentFilter("com.lorbeno.voip.mloginStatusChange"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(MsgIncomingReceiver, new IntentFilter("com.lorbeno.voip.messageIncoming"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mGroupMemberChangedReceiver, new IntentFilter("com.lorbeno.voip.groupMember"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageFromHistoryReceiver, new IntentFilter("com.lorbeno.voip.messageHistory"));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back from hidden refreshes the list; becoming hidden does nothing.
        if (!hidden) {
            refreshConversationList();
        }
    }

    private void init() {

        listView.setAdapter(chatAdapter = new ChatAdapter((BaseActivity) getActivity(), com.lorbeno.uluc.enterprise.R.layout.item_chat, mDatas, true));

        chatAdapter.setOnItemClicListener((conversation) -> {
            // Every tapped row is cast to GroupConversation, so the list must hold only group
            // conversations or the tap throws ClassCastException.
            GroupConversation conversation1 = (GroupConversation) conversation;
            String mGroupId = conversation1.getGroupID();
            GroupChatImActivity.launchToGroupChatIm(mContext, mGroupId, conversation.conversationFlag);

        });
        // Clearing a row's unread state reports flag 3 to the host through
        // updateUnreadMessageCount.
        chatAdapter.setConversationItemListener((position, conversation) -> {
            updateUnreadMessageCount(position, 3);
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // A swiped-open row is closed as soon as scrolling starts by touch or fling; the
                // idle state leaves it open.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_FLING ||
                        i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (chatAdapter != null) {
                        chatAdapter.closeCurrentSwipeView();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(MLoginStatusChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(MsgIncomingReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGroupMemberChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageFromHistoryReceiver);
        NetStatusReceiver.unRegisterNetworkStateReceiver(getActivity());
        // unbinder is nulled after unbind so a repeated onDestroyView skips the binding's
        // second-unbind exception.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public int getRootLayoutId() {
        // Layout for the fragment's root, taken from the enterprise R class.
        return com.lorbeno.uluc.enterprise.R.layout.frgament_group_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    /**
     * 更新消息列表
     *
     * @param conversations
     */
    @Override
    public void updateConversation(List<Conversation> conversations) {
        // Lists may arrive after the fragment is detached; nothing is touched then, and a null
        // list is only logged.
        if (!isAdded()) {
            return;
        }
        if (conversations != null) {
            Log.i(TAG, "conversations size:" + conversations.size());
            // With no adapter, one is built directly over the given list, with the same click and
            // unread listeners as init; otherwise the list goes to updateList. No type filtering
            // happens here, unlike the activity.
            if (chatAdapter == null) {
                this.chatAdapter = new ChatAdapter((BaseActivity) getActivity(), com.lorbeno.uluc.enterprise.R.layout.item_chat, conversations);
                chatAdapter.setOnItemClicListener((conversation) -> {

                    GroupConversation conversation1 = (GroupConversation) conversation;
                    String mGroupId = conversation1.getGroupID();
                    GroupChatImActivity.launchToGroupChatIm(mContext, mGroupId, conversation.conversationFlag);
                });
                chatAdapter.setConversationItemListener(new ChatAdapter.OnConversationItemListener() {
                    @Override
                    public void removeUnread(int position, Conversation conversation) {
                            updateUnreadMessageCount(position, 3);
                    }
                });
                listView.setAdapter(chatAdapter);
            } else {
                chatAdapter.updateList(conversations);
            }
        } else {
            Log.d(TAG, "no data find");
        }
    }

    /**
     * 更新消息未读数目ui
     *
     * @param conversationFlag
     */
    @Override
    public void updateUnreadMessageCount(int position, int conversationFlag) {
        // Skips the update once the host activity has been destroyed.
        if (isActivityDestryed()) {
            return;
        }
        // Only a MainActivity host receives the count. The call is posted to its UI thread, and
        // any exception from the cast or the call is ignored.
        if (getActivity() instanceof MainActivity) {
            try {
                MainActivity activity = (MainActivity) getActivity();
                activity.runOnUiThread(() -> {
                    activity.updateUnreadMessageCount(position, conversationFlag);
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when leaving; any failure is ignored.
        try {
            KeyBoardUtils.closeInputMethod(getActivity());
        } catch (Exception e) {
        }
    }

    @Override
    public void filterSearch(String search) {
        if (chatAdapter == null) {
            return;
        }
        chatAdapter.getFilter().filter(search);
    }
}
