/*
 * Shows a searchable friend list with a letter index and sends shared content to the friend the
 * user taps. Friend rows come from a ReadFriendContactTask loader registered under LOADER_ID. The
 * task reports results through setAdapter, which fills the VcardAdapter and the SideBar letters.
 * Each onResume asks ApiManager for friends and stores the response via Save2MutliProvider, then
 * reloads the loader with the current search word; every edit in the search box reloads it again.
 * A tap reads the tag, file and shareInfos extras of the current intent, sends them to that
 * friend's conversation and opens the group or single chat screen.
 */
package com.lorbeno.uluc.enterprise.ui.friends.view;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.widget.SideBar;
import com.lorbeno.uluc.enterprise.baseui.widget.ULListView;
import com.lorbeno.uluc.enterprise.chat.chatim.GroupChatImActivity;
import com.lorbeno.uluc.enterprise.chat.chatim.SingleChatImActivity;
import com.lorbeno.uluc.enterprise.contacts.VcardAdapter;
import com.lorbeno.uluc.enterprise.contacts.contract.FriendContract;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.ReadFriendContactTask;
import com.lorbeno.uluc.enterprise.contacts.tools.Save2MutliProvider;
import com.lorbeno.uluc.enterprise.contacts.ui.selectmember.SelectMemberActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.utils.KeyBoardUtils;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.GroupConversation;
import com.lorbeno.voip.api.MessagingApi;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

import org.json.JSONObject;

public class FriendListActivity extends BaseActivity implements ReadFriendContactTask.onContactReadFinishListener {
    /**
     * Loader id shared by the task constructor, initLoader and destroyLoader; all three must use
     * the same value so onDestroy tears down the loader that onCreate started.
     */
    private static final int LOADER_ID = 0x24;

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
    EditText searchEdittext;//搜索框
    @BindView(R.id.searchParent)
    LinearLayout searchParent;//搜索栏
    @BindView(R.id.all_contacts)
    RadioButton allContacts;
    @BindView(R.id.sealchat_contact)
    RadioButton sealchatContact;
    @BindView(R.id.contacts_tab)
    SegmentedGroup contactsTab;
    @BindView(R.id.search_contanier)
    LinearLayout searchContanier;
    /**
     * Runs the friend queries; initView reassigns it, and afterTextChanged, loadFriendData and
     * onDestroy act on whichever instance the field holds at that moment.
     */
    ReadFriendContactTask mReadContactTask;
    @BindView(R.id.friend_list_view)
    ULListView friendListView;
    private VcardAdapter friendAdapter;
    @BindView(R.id.contactheader_catalog)
    TextView contactheaderCatalog;//字母索引
    @BindView(R.id.LL_friend)
    LinearLayout LLFriend;
    @BindView(R.id.sideBar)
    SideBar sideBar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    private Context mContext;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private ContentObserver contactChangeObserver;
    /**
     * Last search text: an empty string after the box is cleared and null until the user first
     * types; onResume reuses it so a returning user keeps the same filter.
     */
    private String mSearchWord;
    /**
     * Overlay label handed to the side bar through setTextView; it starts INVISIBLE and onResume
     * hides it again.
     */
    TextView mDialogText;
    WindowManager mWindowManager;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so item clicks, which read tag, file and shareInfos through
        // getIntent(), use the newest share request instead of the intent that first launched the
        // activity.
        this.setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard on leaving; any exception from it is swallowed so pausing does
        // not fail.
        try {
            KeyBoardUtils.closeInputMethod(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity as listener before initLoader so the first query result reaches
        // setAdapter.
        mReadContactTask = new ReadFriendContactTask(getActivity(), LOADER_ID);
        mReadContactTask.registerListener(this);
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, mReadContactTask.getLoader());

        // Observes FriendContract.CONTENT_URI and, because notifyForDescendants is true, every URI
        // beneath it.
        Uri livingUri = FriendContract.CONTENT_URI;
        ContactChangeObserver observer = new ContactChangeObserver(new Handler());
        contactChangeObserver = observer;
        getContentResolver().registerContentObserver(livingUri, true, observer);
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        // Binding must run before initListView, which uses the injected sideBar and
        // friendListView.
        ButterKnife.bind(this);
        setStatusTextColor(true, this);
        mContext = this;
        initListView();
        titleRight.setVisibility(View.GONE);
        titleCenter.setText(getString(R.string.choose));

        searchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every edit reloads the loader with the full current text; an empty or null Editable
            // becomes the empty string.
            @Override
            public void afterTextChanged(Editable s) {
                Log.d("FragmentFriend", "afterTextChanged");
                if (mReadContactTask != null) {
                    if (TextUtils.isEmpty(s)) {
                        mSearchWord = "";
                        loadFriendData(mSearchWord);
                    } else {
                        mSearchWord = s.toString();
                        loadFriendData(mSearchWord);
                    }
                }
            }
        });

        // Assigns a new task instance and registers this activity on it; later searches and
        // reloads go through this instance.
        mReadContactTask = new ReadFriendContactTask(getActivity(), LOADER_ID);
        mReadContactTask.registerListener(this);
    }

    private void initListView() {
        mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mDialogText = (TextView) inflater.inflate(R.layout.side_bar_list_position, null);

        mDialogText.setVisibility(View.INVISIBLE);
        contactheaderCatalog = (TextView) bind(R.id.contactheader_catalog);
        // Links the side bar to the list view it indexes.
        sideBar.setListView(friendListView, true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        try {
            sideBar.setTextView(mDialogText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        friendAdapter = new VcardAdapter(getActivity());
        friendListView.setAdapter(friendAdapter);
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from the adapter that setAdapter fills, so each item is a
                // PeopleEntity.
                PeopleEntity peopleEntity = (PeopleEntity) parent.getItemAtPosition(position);
                try {
                    // A tag equal to "file" sends the file extra as a JPEG stream. Any other tag,
                    // or no tag, sends the shareInfos string list as multi_json_text. Every branch
                    // then looks up the conversation by user_id, sends the intent and opens that
                    // chat.
                    if (getIntent().getStringExtra("tag") != null) {
                        if (getIntent().getStringExtra("tag").equals("file")) {
                            Uri uri = Uri.parse(getIntent().getStringExtra("file"));
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.setType("image/jpeg");
                            Conversation conversation = MessagingApi.getConversation(peopleEntity.user_id);
                            SelectMemberActivity.sendSharedMessage(FriendListActivity.this, conversation, intent);
                            // Group conversations open by group id and others by contact number;
                            // conversationFlag is passed on unchanged.
                            if (conversation.isGroup()) {
                                GroupConversation groupConversation = (GroupConversation) conversation;
                                String groupId = groupConversation.getGroupID();
                                GroupChatImActivity.launchToGroupChatIm(mContext, groupId, conversation.conversationFlag);
                            } else {
                                String nodeId = conversation.getContactNumber();
                                SingleChatImActivity.launchToSingleChatIm(mContext, nodeId, conversation.conversationFlag);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putStringArrayListExtra("multi_json_text", getIntent().getStringArrayListExtra("shareInfos"));
                            Conversation conversation = MessagingApi.getConversation(peopleEntity.user_id);
                            SelectMemberActivity.sendSharedMessage(FriendListActivity.this, conversation, intent);
                            if (conversation.isGroup()) {
                                GroupConversation groupConversation = (GroupConversation) conversation;
                                String groupId = groupConversation.getGroupID();
                                GroupChatImActivity.launchToGroupChatIm(mContext, groupId, conversation.conversationFlag);
                            } else {
                                String nodeId = conversation.getContactNumber();
                                SingleChatImActivity.launchToSingleChatIm(mContext, nodeId, conversation.conversationFlag);
                            }
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putStringArrayListExtra("multi_json_text", getIntent().getStringArrayListExtra("shareInfos"));
                        Conversation conversation = MessagingApi.getConversation(peopleEntity.user_id);
                        SelectMemberActivity.sendSharedMessage(FriendListActivity.this, conversation, intent);
                        if (conversation.isGroup()) {
                            GroupConversation groupConversation = (GroupConversation) conversation;
                            String groupId = groupConversation.getGroupID();
                            GroupChatImActivity.launchToGroupChatIm(mContext, groupId, conversation.conversationFlag);
                        } else {
                            String nodeId = conversation.getContactNumber();
                            SingleChatImActivity.launchToSingleChatIm(mContext, nodeId, conversation.conversationFlag);
                        }
                    }
                } catch (Exception e) {
                    // A failure while building, sending or opening the chat is printed, and the
                    // tap has no further effect.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created in onCreate with a no-argument Handler, so callbacks arrive on the main thread's
     * looper; onChange only writes a log line.
     */
    private class ContactChangeObserver extends ContentObserver {

        public ContactChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            Log.i(TAG, "contact hasChanged..");
        }
    }


    /**
     * 加载好友数据，等同于刷新数据
     */
    private void loadFriendData(String arg) {
        // Resetting the loader with a new filter runs the query again, and the result comes back
        // through setAdapter; this does nothing while no task exists.
        if (mReadContactTask != null) {
            mReadContactTask.resetLoader(arg);
        }
    }


    @OnClick(R.id.left_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches the friend list from the server and stores it through Save2MutliProvider; the
        // loader reset below queries again with the current search word.
        refreshList();

        mDialogText.setVisibility(View.INVISIBLE);
        loadFriendData(mSearchWord);
    }

    public void refreshList() {
        // The callback casts the response data to JSONObject before saving it.
        ApiManager.getInstance().
                getFriendsUsers(getActivity(),
                        responseData -> Save2MutliProvider.save_Personnel_Friends((JSONObject) responseData.data));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes onCreate: detaches the listener, destroys the loader with the same id, then
        // unregisters the content observer.
        mReadContactTask.unregisterListener(this);
        LoaderManager.getInstance(this).destroyLoader(LOADER_ID);

        if (contactChangeObserver != null)
            getActivity().getContentResolver().unregisterContentObserver(contactChangeObserver);
    }

    @Override
    public void setAdapter(List<PeopleEntity> contactEntities, char[] letters) {
        friendAdapter.setData(contactEntities);
        sideBar.resetLetters(letters);
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_friend_list;
    }

}
