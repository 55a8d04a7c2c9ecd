/*
 * Lets the user pick a recent conversation as the destination for content handed over in this
 * screen's intent extras ("tag", "file", "shareInfos"). The conversation list is loaded on an
 * RxJava IO thread, and only conversation types 1 and 2 are kept in mDatas. That list feeds a
 * ChatAdapter whose filter follows the search box. Tapping a row sends the share through
 * SelectMemberActivity.sendSharedMessage and then opens the matching group or single chat. The
 * friend and group buttons pass the same three extras on to their list screens, and an EventBus
 * subscription, active from onStart to onStop, pushes changed user info into the adapter.
 */
package com.lorbeno.uluc.enterprise.ui.friends.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.holdingfuture.flutterapp.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.chat.ChatAdapter;
import com.lorbeno.uluc.enterprise.chat.chatim.GroupChatImActivity;
import com.lorbeno.uluc.enterprise.chat.chatim.SingleChatImActivity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.ui.selectmember.SelectMemberActivity;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.ui.group.view.GroupListActivity;
import com.lorbeno.uluc.enterprise.utils.KeyBoardUtils;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.GroupConversation;
import com.lorbeno.voip.api.MessagingApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectMemberActivity3 extends BaseActivity {


    @BindView(com.lorbeno.uluc.enterprise.R.id.left_back)
    ImageView leftBack;
    @BindView(com.lorbeno.uluc.enterprise.R.id.titleCenter)
    TextView titleCenter;
    @BindView(com.lorbeno.uluc.enterprise.R.id.titleRight)
    TextView titleRight;
    @BindView(com.lorbeno.uluc.enterprise.R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.search_edittext)
    EditText searchEdittext;
    @BindView(com.lorbeno.uluc.enterprise.R.id.searchParent)
    LinearLayout searchParent;
    @BindView(R.id.btn_my_friends)
    TextView btnMyFriends;
    @BindView(R.id.btn_my_org_list)
    TextView btnMyOrgList;
    @BindView(com.lorbeno.uluc.enterprise.R.id.expandablelistview)
    ListView expandablelistview;
    @BindView(com.lorbeno.uluc.enterprise.R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Set to this in onCreate, so the anonymous click listener in init can launch chat screens
     * without qualifying the outer class.
     */
    private Context mContext;
    ChatAdapter chatAdapter;
    /**
     * Passed to the ChatAdapter constructor in init; updateConversation clears and refills this
     * same list in place and then hands it to the adapter again.
     */
    List<Conversation> mDatas = new ArrayList<>();
    @BindView(com.lorbeno.uluc.enterprise.R.id.btn_my_group_list)
    TextView btnMyGroupList;
    /**
     * Holds the subscription from getChartList; it is disposed in onDestroy so a late result does
     * not reach a destroyed activity.
     */
    private Disposable conversationDisposable;

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Only called while registered, between onStart and onStop, and always on the main thread.
     * Only "friendnchanged" is handled and other event types are ignored. Its payload is cast to
     * PeopleEntity, and a null payload is skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusCarrier event) {
        switch (event.getEventType()) {
            case "friendnchanged":
                PeopleEntity peopleEntity = (PeopleEntity) event.getObject();
                if (peopleEntity != null) {
                    chatAdapter.updateUserInfo(peopleEntity);
                }
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check matters because EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so no events are delivered while the screen is
        // stopped.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lorbeno.uluc.enterprise.R.layout.activity_select_member3);
        // Binding needs the content view set just above, since the views are looked up from the
        // window's decor view.
        ButterKnife.bind(this);
        setStatusTextColor(true, this);
        mContext = this;
        titleRight.setVisibility(View.GONE);
        titleCenter.setText(getString(com.lorbeno.uluc.enterprise.R.string.choose));
        // init attaches the adapter and listeners to the bound views, so it must come after
        // ButterKnife.bind.
        init();
        getChartList();
    }

    /**
     * Emits one list, copied into a typed ArrayList, from MessagingApi on the IO scheduler. A null
     * result becomes an empty list, so updateConversation then clears mDatas instead of keeping
     * old rows. Errors are only logged, and the displayed list stays as it was.
     */
    private void getChartList() {
        conversationDisposable = Observable.create((ObservableEmitter<List<Conversation>> subscriber) -> {
                    List allConversations = MessagingApi.getAllConversations();
                    if (allConversations == null) {
                        allConversations = new ArrayList();
                    }
                    List<Conversation> conversations = new ArrayList<>();
                    for (Conversation con : (List<Conversation>) allConversations) {
                        conversations.add(con);
                    }
                    subscriber.onNext(conversations);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(conversations -> updateConversation(new ArrayList<>(conversations)),
                        throwable -> Log.d(TAG, "load conversations failed:" + throwable));
    }

    /**
     * Creates the adapter over mDatas with the extra true argument and sets up the row click and
     * search handlers. After this, chatAdapter is non-null for the rest of the activity's life.
     */
    private void init() {
        chatAdapter = new ChatAdapter(this, com.lorbeno.uluc.enterprise.R.layout.item_chat, mDatas, true);
        expandablelistview.setAdapter(chatAdapter);
        chatAdapter.setOnItemClicListener(new ChatAdapter.OnItemClicListener() {
            @Override
            public void onItemClick(Conversation conversation) {
                try {
                    // a "file" tag shares the passed file as an image, otherwise the share texts are sent
                    if (getIntent().getStringExtra("tag") != null && getIntent().getStringExtra("tag").equals("file")) {
                        // The "file" extra is read as a URI string and sent as EXTRA_STREAM with
                        // type image/jpeg.
                        Uri path = Uri.parse(getIntent().getStringExtra("file"));
                        Intent selectedIntent = new Intent();
                        selectedIntent.setAction(Intent.ACTION_SEND);
                        selectedIntent.putExtra(Intent.EXTRA_STREAM, path);
                        selectedIntent.setType("image/jpeg");
                        SelectMemberActivity.sendSharedMessage(SelectMemberActivity3.this, conversation, selectedIntent);
                        // Group rows are cast to GroupConversation to get the group ID, and other
                        // rows open a single chat by contact number. Both carry the row's
                        // conversationFlag.
                        if (conversation.isGroup()) {
                            String groupId = ((GroupConversation) conversation).getGroupID();
                            GroupChatImActivity.launchToGroupChatIm(mContext, groupId, conversation.conversationFlag);
                        } else {
                            String contactNumber = conversation.getContactNumber();
                            SingleChatImActivity.launchToSingleChatIm(mContext, contactNumber, conversation.conversationFlag);
                        }
                    } else {
                        Intent resultIntent3 = new Intent();
                        resultIntent3.setAction(Intent.ACTION_SEND);
                        resultIntent3.setType("text/plain");
                        // The "shareInfos" string list is forwarded under the key
                        // "multi_json_text". If the extra is absent, a null list is put.
                        resultIntent3.putStringArrayListExtra("multi_json_text", getIntent().getStringArrayListExtra("shareInfos"));
                        SelectMemberActivity.sendSharedMessage(SelectMemberActivity3.this, conversation, resultIntent3);
                        if (conversation.isGroup()) {
                            String groupId = ((GroupConversation) conversation).getGroupID();
                            GroupChatImActivity.launchToGroupChatIm(mContext, groupId, conversation.conversationFlag);
                        } else {
                            String contactNumber = conversation.getContactNumber();
                            SingleChatImActivity.launchToSingleChatIm(mContext, contactNumber, conversation.conversationFlag);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (chatAdapter != null) {
                    Filter filter = chatAdapter.getFilter();
                    filter.filter(editable);
                }
            }
        });
    }

    @OnClick({com.lorbeno.uluc.enterprise.R.id.left_back, com.lorbeno.uluc.enterprise.R.id.titleRight, R.id.btn_my_friends, R.id.btn_my_org_list, com.lorbeno.uluc.enterprise.R.id.btn_my_group_list})
    public void onViewClicked(View view) {
        // The friend and group buttons forward "file", "tag" and "shareInfos" unchanged, so the
        // next screen can perform the same share. titleRight is hidden in onCreate and does
        // nothing here.
        switch (view.getId()) {
            case com.lorbeno.uluc.enterprise.R.id.left_back:
                finish();
                break;
            case R.id.btn_my_friends:
                startActivity(new Intent(SelectMemberActivity3.this, FriendListActivity.class)
                        .putExtra("file", getIntent().getStringExtra("file"))
                        .putExtra("tag", getIntent().getStringExtra("tag"))
                        .putStringArrayListExtra("shareInfos", getIntent().getStringArrayListExtra("shareInfos")));
                break;
            case com.lorbeno.uluc.enterprise.R.id.btn_my_group_list:
                startActivity(new Intent(SelectMemberActivity3.this, GroupListActivity.class)
                        .putExtra("file", getIntent().getStringExtra("file"))
                        .putExtra("tag", getIntent().getStringExtra("tag"))
                        .putStringArrayListExtra("shareInfos", getIntent().getStringArrayListExtra("shareInfos")));
                break;
            case com.lorbeno.uluc.enterprise.R.id.titleRight:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any failure while closing the soft keyboard is ignored, so pausing never fails because
        // of it.
        try {
            KeyBoardUtils.closeInputMethod(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate never reached getChartList.
        if (conversationDisposable != null) {
            conversationDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Keeps only entries whose conversationType is 1 or 2. For example, an input with types 1, 3,
     * 2, 2, 4 leaves three rows in mDatas while the log reports size 5. A null list is only logged
     * and leaves mDatas untouched. An existing adapter gets updateList, and otherwise a new
     * adapter is built with the unread listener.
     */
    public void updateConversation(List<Conversation> list) {
        if (list != null) {
            mDatas.clear();
            for (int i = 0; i < list.size(); i++) {
                {
                    if (list.get(i).conversationType == 1 || list.get(i).conversationType == 2) {
                        mDatas.add(list.get(i));
                    }
                }
            }
            Log.i(TAG, "conversations size:" + list.size() + " mdatas size:" + mDatas.size());

            if (chatAdapter == null) {
                chatAdapter = new ChatAdapter(this, com.lorbeno.uluc.enterprise.R.layout.item_chat, mDatas);
                chatAdapter.setConversationItemListener(new ChatAdapter.OnConversationItemListener() {
                    @Override
                    public void removeUnread(int position, Conversation item) {
                        // Clearing unread on a row re-pushes mDatas to the adapter through
                        // updateUnreadMessageCount with eventType 3.
                        updateUnreadMessageCount(position, 3);
                    }
                });


                expandablelistview.setAdapter(chatAdapter);
            } else {
                chatAdapter.updateList(mDatas);
            }
        } else {
            Log.d(TAG, "no data find");
        }
    }


    /**
     * Does not touch any counts itself; it pushes the current mDatas into the adapter, or builds
     * and attaches a new adapter when none exists.
     */
    public void updateUnreadMessageCount(int potion, int eventType) {
        if (mDatas != null) {
            Log.i(TAG, "conversations size:" + mDatas.size());
            if (chatAdapter == null) {
                chatAdapter = new ChatAdapter(this, com.lorbeno.uluc.enterprise.R.layout.item_chat, mDatas);
                chatAdapter.setConversationItemListener(new ChatAdapter.OnConversationItemListener() {
                    @Override
                    public void removeUnread(int position, Conversation item) {
                        updateUnreadMessageCount(position, 3);
                    }
                });
                expandablelistview.setAdapter(chatAdapter);
            } else {
                chatAdapter.updateList(mDatas);
            }

        } else {
            Log.d(TAG, "no data find");
        }
    }

    /**
     * Left empty because this activity does all of its view setup in onCreate.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
    }

}
