/*
 * Lets the user pick a conversation to share into. It loads conversations of type 2 on an IO
 * thread, keeps those whose conversationType is 2 in mDatas, and shows them through a ChatAdapter
 * with a search box that filters it. Tapping a row builds an ACTION_SEND intent from this
 * activity's own extras: an image for a "file" tag, text otherwise. It passes that intent with the
 * tapped conversation to SelectMemberActivity.sendSharedMessage, then opens the group or single
 * chat for that conversation. onCreate binds the views, then init attaches the adapter over
 * mDatas, then the load starts.
 */
package com.lorbeno.uluc.enterprise.ui.group.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.chat.ChatAdapter;
import com.lorbeno.uluc.enterprise.chat.chatim.GroupChatImActivity;
import com.lorbeno.uluc.enterprise.chat.chatim.SingleChatImActivity;
import com.lorbeno.uluc.enterprise.contacts.ui.selectmember.SelectMemberActivity;
import com.lorbeno.uluc.enterprise.utils.KeyBoardUtils;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.GroupConversation;
import com.lorbeno.voip.api.MessagingApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseActivity {

    @BindView(R.id.left_back)
    ImageView leftBack;
    @BindView(R.id.titleCenter)
    TextView titleCenter;
    @BindView(R.id.titleRight)
    TextView titleRight;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.image_search)
    ImageView imageSearch;
    @BindView(com.holdingfuture.flutterapp.R.id.search_edittext)
    EditText searchEdittext;
    @BindView(R.id.searchParent)
    LinearLayout searchParent;
    @BindView(com.holdingfuture.flutterapp.R.id.list_view)
    ListView listView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Created in init over mDatas and kept for the activity's life; later refreshes reach it
     * through updateList.
     */
    ChatAdapter chatAdapter;
    private Context mContext;

    /**
     * Refilled in place rather than replaced, so the reference handed to the adapter in init stays
     * the one that updateConversation changes.
     */
    List<Conversation> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        // Views must be bound after setContentView and before init, which dereferences listView
        // and searchEdittext.
        ButterKnife.bind(this);
        setStatusTextColor(true,this);
        mContext = this;
        titleRight.setVisibility(View.GONE);
        titleCenter.setText(getString(R.string.choose));
        // init runs before getChartList so the adapter and its listeners exist when the loaded
        // list is posted back.
        init();
        getChartList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when leaving; any exception from the helper is ignored so it
        // cannot abort onPause.
        try {
            KeyBoardUtils.closeInputMethod(this);
        } catch (Exception e) {
        }
    }

    /**
     * 切换线程
     */
    private void getChartList() {
        // The emitter body runs on Schedulers.io() and the subscriber on the main thread, where
        // views may be touched; one onNext is emitted per call.
        Observable.create((ObservableEmitter<List<Conversation>> emitter) -> {

            List<Conversation> list = null;
            // A null result is replaced by an empty list below, so the subscriber gets a list
            // rather than null.
            list = MessagingApi.getAllConversationsByType(2);

            if (list == null)
                list = new ArrayList<>();

            // Copies into a fresh list so the list sent downstream is not the one the API
            // returned.
            List<Conversation> conversations = new ArrayList<>();
            for (Conversation t : list) {
                conversations.add(t);
            }

            //整理成新的数据，通知列表连接，刷新ui
            emitter.onNext(conversations);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<Conversation> list) -> {
                    //通知列表刷新
                    updateConversation(new ArrayList<>(list));
                });
    }


    private void init() {
        // The assignment inside the call makes chatAdapter non-null before setOnItemClicListener
        // runs on the next line.
        listView.setAdapter(chatAdapter = new ChatAdapter(this, R.layout.item_chat, mDatas ,true));
        chatAdapter.setOnItemClicListener((conversation) -> {
            try {
                // A "tag" extra equal to "file" selects the image branch; a missing or different
                // tag falls to the text branch. Checking for null first avoids calling equals on
                // null.
                if(getIntent().getStringExtra("tag")!=null&&getIntent().getStringExtra("tag").equals("file")){
                    // The "file" extra is parsed as a Uri and sent as EXTRA_STREAM with type
                    // image/jpeg.
                    String file = getIntent().getStringExtra("file");
                    Intent intentshare = new Intent();
                    Uri uri = Uri.parse(file);
                    intentshare.setAction(Intent.ACTION_SEND);
                    intentshare.putExtra(Intent.EXTRA_STREAM,uri);
                    intentshare.setType("image/jpeg");

                    // The share is handed over first, then the chat for the same conversation is
                    // opened.
                    SelectMemberActivity.sendSharedMessage(this,conversation,intentshare);

                    // Group conversations are cast to GroupConversation for their group id; others
                    // open a single chat keyed by contact number. Both pass conversationFlag
                    // through.
                    if(conversation.isGroup()){
                        String mGroupId=((GroupConversation)conversation).getGroupID();
                        GroupChatImActivity.  launchToGroupChatIm(mContext, mGroupId, conversation.conversationFlag);
                    }else{
                        String from=conversation.getContactNumber();
                        SingleChatImActivity.launchToSingleChatIm(mContext, from, conversation.conversationFlag);
                    }

                }else{
                    //分享文字

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // Text shares carry the caller's "shareInfos" string list under the
                    // "multi_json_text" key rather than EXTRA_TEXT.
                    intent.putStringArrayListExtra("multi_json_text",getIntent().getStringArrayListExtra("shareInfos"));
                    SelectMemberActivity.sendSharedMessage(this,conversation,intent);
                    if(conversation.isGroup()){
                        String mGroupId=((GroupConversation)conversation).getGroupID();
                        GroupChatImActivity.  launchToGroupChatIm(mContext, mGroupId, conversation.conversationFlag);
                    }else{
                        String from=conversation.getContactNumber();
                        SingleChatImActivity.launchToSingleChatIm(mContext, from, conversation.conversationFlag);
                    }
                }
            } catch (Exception e) {
                // Any failure while building or sending the share is printed, and the activity
                // stays open.
                e.printStackTrace();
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
                // Each edit reapplies the adapter's filter with the full current text.
                if (chatAdapter != null)
                    chatAdapter.getFilter().filter(editable);
            }
        });
    }

    /**
     * 更新消息列表
     *
     * @param conversations
     */
    public void updateConversation(List<Conversation> conversations) {
        // Keeps only entries whose conversationType is 2. For example, for types [2, 1, 2], mDatas
        // ends with two items and the log reads "conversations size:3 mdatas size:2". A null
        // argument leaves mDatas and the adapter untouched.
        if (conversations != null) {

            mDatas.clear();
            for (int i = 0; i < conversations.size(); i++) {
                if (conversations.get(i).conversationType == 2) {
                    mDatas.add(conversations.get(i));
                }
            }
            Log.i(TAG, "conversations size:" + conversations.size() + " mdatas size:" + mDatas.size());

            // With no adapter, one is built over mDatas whose removeUnread listener calls
            // updateUnreadMessageCount with flag 3. Otherwise the refilled list is pushed with
            // updateList.
            if (chatAdapter == null) {
                this.chatAdapter = new ChatAdapter(this, R.layout.item_chat, mDatas);
                chatAdapter.setConversationItemListener(new ChatAdapter.OnConversationItemListener() {
                    @Override
                    public void removeUnread(int position, Conversation conversation) {
                            updateUnreadMessageCount(position, 3);
                    }
                });
                listView.setAdapter(chatAdapter);

            } else {
                chatAdapter.updateList(mDatas);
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
    public void updateUnreadMessageCount(int position, int conversationFlag) {
        // Re-pushes the current mDatas to the adapter, or builds the adapter exactly as
        // updateConversation does if none exists.
        if (mDatas !=null) {
            Log.i(TAG, "conversations size:" + mDatas.size() );
            if (chatAdapter == null) {
                this.chatAdapter = new ChatAdapter(this, R.layout.item_chat, mDatas);

                chatAdapter.setConversationItemListener(new ChatAdapter.OnConversationItemListener() {
                    @Override
                    public void removeUnread(int position, Conversation conversation) {
                            updateUnreadMessageCount(position, 3);
                    }
                });
                listView.setAdapter(chatAdapter);
            } else {
                chatAdapter.updateList(mDatas);
            }
        } else {
            Log.d(TAG, "no data find");
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Bound to the back arrow; closes the picker without sharing anything.
     */
    @OnClick(R.id.left_back)
    public void onViewClicked() {
        finish();
    }
}
