/*
 * Shows the user's friends as a checkable, letter-indexed list and keeps the user's picks in the
 * shared static list Contans.CACHE_SELECT. A ReadFriendContactTask loader delivers rows to
 * setAdapter, and typing in the search box restarts it with the typed word. onResume asks the
 * server for the friend list, writes it to the provider through Save2MutliProvider, and reloads.
 * Each row's isSelected flag is recomputed from the shared selection whenever rows arrive, a row
 * is tapped, or the detail screen returns. Confirming posts the selection on EventBus and calls
 * App.exit.
 */
package com.lorbeno.uluc.enterprise.ui.friends.view;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.holdingfuture.flutterapp.R;
import com.lorbeno.uluc.enterprise.App;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.widget.SearchView;
import com.lorbeno.uluc.enterprise.baseui.widget.SideBar;
import com.lorbeno.uluc.enterprise.baseui.widget.ULListView;
import com.lorbeno.uluc.enterprise.common.Contans;
import com.lorbeno.uluc.enterprise.contacts.VcardAdapter;
import com.lorbeno.uluc.enterprise.contacts.contract.FriendContract;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.contacts.tools.ReadFriendContactTask;
import com.lorbeno.uluc.enterprise.contacts.tools.Save2MutliProvider;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.ui.org.model.Member;
import com.lorbeno.uluc.enterprise.ui.org.view.SelectedOrgDetailActivity;
import com.lorbeno.uluc.enterprise.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FriendListSActivity extends BaseActivity implements ReadFriendContactTask.onContactReadFinishListener {

    @BindView(com.lorbeno.uluc.enterprise.R.id.left_back)
    ImageView leftBack;

    @BindView(R.id.rcv_friend)
    ULListView rcvFriend;

    @BindView(R.id.tv_select_count)
    TextView tvSelectCount;

    @BindView(R.id.iv_select_detail)
    ImageView ivSelectDetail;
    @BindView(R.id.search_edittext)
    SearchView searchEdittext;
    @BindView(R.id.btn_ok_select)
    TextView btnOkSelect;
    //底部选择布局
    @BindView(R.id.select_bottom_container)
    LinearLayout selectBottomContainer;

    @BindView(com.lorbeno.uluc.enterprise.R.id.titleCenter)
    TextView titleCenter;

    @BindView(com.lorbeno.uluc.enterprise.R.id.titleRight)
    TextView titleRight;


    @BindView(com.lorbeno.uluc.enterprise.R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(com.lorbeno.uluc.enterprise.R.id.searchParent)
    LinearLayout searchParent;

    ReadFriendContactTask mReadContactTask;
    @BindView(com.lorbeno.uluc.enterprise.R.id.sideBar)
    SideBar sideBar;
    @BindView(com.lorbeno.uluc.enterprise.R.id.progressBar)
    ProgressBar progressBar;

    TextView mDialogText;
    VcardAdapter mAdapter;

    private static final int LOADER_ID = 36;

    ArrayList<PeopleEntity> mDatas = new ArrayList<>();

    /**
     * Unregisters the observer registered in onCreate so the content resolver stops calling into
     * this destroyed activity; removeActivity pairs with addActivity in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.contactChangeObserver != null) {
            this.getContentResolver().unregisterContentObserver(this.contactChangeObserver);
        }
        App.getInstance().removeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lorbeno.uluc.enterprise.R.layout.activity_friend_list_s);
        ButterKnife.bind(FriendListSActivity.this);
        this.setStatusTextColor(true, this);
        App.getInstance().addActivity(this);


        this.mReadContactTask = new ReadFriendContactTask(this, LOADER_ID);
        this.mReadContactTask.registerListener(this);

        this.sideBar.setListView(rcvFriend, true);
        // The letter popup is inflated without a parent and handed to the side bar; a failure
        // there is only printed, so the screen still opens.
        this.mDialogText = (TextView) LayoutInflater.from(this).inflate(com.lorbeno.uluc.enterprise.R.layout.side_bar_list_position, null);


        try {
            this.sideBar.setTextView(mDialogText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts the loader under LOADER_ID; its results reach setAdapter through the listener
        // registered on the task.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, mReadContactTask.getLoader());

        Uri uri = FriendContract.CONTENT_URI;
        this.contactChangeObserver = new ContactChangeObserver(new Handler());
        // notifyForDescendants is true, so a change to any URI under FriendContract.CONTENT_URI
        // reaches the observer.
        this.getContentResolver().registerContentObserver(uri, true, this.contactChangeObserver);


        titleCenter.setText(getString(com.lorbeno.uluc.enterprise.R.string.choose));
        mAdapter = new VcardAdapter(this, true);
        rcvFriend.setAdapter(mAdapter);
        rcvFriend.setOnItemClickListener(onItemClickListener);
        // The label shows how many members are in the shared selection, followed by the 人 suffix,
        // and is rewritten after every change to that list.
        tvSelectCount.setText(Contans.CACHE_SELECT.size() + "人");
        searchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // A cleared box sets mSearchWord to "" rather than leaving it null, and both branches
            // reset the loader, so every edit re-runs the query with the current word.
            @Override
            public void afterTextChanged(final Editable s) {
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
        mReadContactTask = new ReadFriendContactTask(this, LOADER_ID);
        mReadContactTask.registerListener(this);
    }

    /**
     * Stays null until the first edit, so the first onResume passes null to resetLoader.
     */
    private String mSearchWord;

    /**
     * Does nothing while the task is null; otherwise the loader restarts with the given filter.
     */
    private void loadFriendData(String searchWord) {
        if (this.mReadContactTask != null)
            this.mReadContactTask.resetLoader(searchWord);

    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    /**
     * Both steps run on every resume; the server result is saved asynchronously, so the immediate
     * reload reads whatever the provider holds at that moment.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList();
        loadFriendData(mSearchWord);


    }


    /**
     * The callback casts data.data to a JSONObject and only saves it to the provider; the list
     * itself is not touched here.
     */
    public void refreshList() {
        ApiManager.getInstance().getFriendsUsers(FriendListSActivity.this, (data) -> {
            JSONObject jsonObject = (JSONObject) data.data;
            Save2MutliProvider.save_Personnel_Friends(jsonObject);
        });
    }


    ContactChangeObserver contactChangeObserver;

    /**
     * onChange only logs; the shown list is not reloaded from here.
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
     * The detail button sends the de-duplicated selection under "selects" with request code 4097,
     * which onActivityResult handles on return.
     */
    @OnClick({com.lorbeno.uluc.enterprise.R.id.left_back, R.id.iv_select_detail, R.id.btn_ok_select})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case com.lorbeno.uluc.enterprise.R.id.left_back:
                finish();
                break;
            case R.id.iv_select_detail:
                Intent intent = new Intent(FriendListSActivity.this, SelectedOrgDetailActivity.class);
                intent.putExtra("selects", Contans.removeDuplicate(Contans.CACHE_SELECT));
                startActivityForResult(intent, 4097);
                break;
            case R.id.btn_ok_select:
                // With REQUEST_CODE 4102 the selection is wrapped in an EventBusCarrier with event
                // type "All"; any other value, including a missing extra (-1), posts the raw list.
                // Both paths then call App.exit.
                if (getIntent().getIntExtra("REQUEST_CODE", -1) == 4102) {
                    EventBusCarrier carrier = new EventBusCarrier();
                    carrier.setEventType("All");
                    carrier.setExtra(Contans.CACHE_SELECT);
                    EventBus.getDefault().post(carrier);
                    App.getInstance().exit();
                } else {
                    EventBus.getDefault().post(Contans.CACHE_SELECT);
                    App.getInstance().exit();
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 4098 from request 4097 triggers this. The detail screen may have
        // changed CACHE_SELECT, so each row's flag is rebuilt by matching subuser_id against
        // member ids, which costs rows × selected comparisons.
        if (requestCode == 4097 && resultCode == 4098) {

            //更新选中状态
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).isSelected = false;

                for (int k = 0; k < Contans.CACHE_SELECT.size(); k++) {
                    if (mDatas.get(i).subuser_id.equals(Contans.CACHE_SELECT.get(k).getId())) {

                        mDatas.get(i).isSelected = true;
                    }
                }
            }

            mAdapter.notifyDataSetChanged();
            tvSelectCount.setText(Contans.CACHE_SELECT.size() + "人");
        }

    }

    /**
     * Toggles the tapped row and mirrors the change into CACHE_SELECT. Selecting adds a Member
     * built from the display name, subuser_id and icon_url only when no cached member already has
     * that id. Deselecting removes cached entries whose id matches.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is used as an index into mDatas, the same list setAdapter gives to the
            // adapter.
            mDatas.get(position).isSelected = !mDatas.get(position).isSelected;


            if (mDatas.get(position).isSelected) {
                boolean notCached = true;
                for (int i = 0; i < Contans.CACHE_SELECT.size(); i++) {
                    if (mDatas.get(position).subuser_id.equals(Contans.CACHE_SELECT.get(i).getId())) {
                        notCached = false;
                    }
                }
                if (notCached) {
                    Member member = new Member();
                    member.setUsername(PeopleEntityQuery.getDisplayName(mDatas.get(position)));
                    member.setId(mDatas.get(position).subuser_id);
                    member.setAvatar(mDatas.get(position).icon_url);
                    Contans.CACHE_SELECT.add(member);
                }
            } else {
                for (int i = 0; i < Contans.CACHE_SELECT.size(); i++) {
                    if (mDatas.get(position).subuser_id.equals(Contans.CACHE_SELECT.get(i).getId())) {
                        Contans.CACHE_SELECT.remove(i);
                    }
                }
            }


            mAdapter.notifyDataSetChanged();
            tvSelectCount.setText(Contans.CACHE_SELECT.size() + "人");
        }
    };


    /**
     * Loader callback: it replaces mDatas with the new rows, recomputes every flag, then gives the
     * rows and the letters to the adapter and the side bar.
     */
    @Override
    public void setAdapter(List<PeopleEntity> datas, char[] letters) {

        this.mDatas.clear();
        this.mDatas.addAll(datas);


        // With REQUEST_CODE 16, the flags come from MENBER_SELECT and every flagged row is then
        // dropped. For example, 10 friends with 3 already in MENBER_SELECT leaves 7 rows, all
        // unselected.
        if (getIntent().getIntExtra("REQUEST_CODE", -1) == 16) {
            //更新选中状态
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).isSelected = false;

                for (int k = 0; k < Contans.MENBER_SELECT.size(); k++) {
                    if (mDatas.get(i).subuser_id.equals(Contans.MENBER_SELECT.get(k).getId())) {

                        mDatas.get(i).isSelected = true;
                    }
                }
            }

            // drop entries that are already members
            Iterator<PeopleEntity> it = mDatas.iterator();
            // Iterator.remove is used because removing through the list inside a for-each loop
            // would throw ConcurrentModificationException.
            while (it.hasNext()) {
                if (it.next().isSelected == true) {
                    it.remove();
                }
            }
        }
        else {
            //更新选中状态
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).isSelected = false;

                for (int k = 0; k < Contans.CACHE_SELECT.size(); k++) {
                    if (mDatas.get(i).subuser_id.equals(Contans.CACHE_SELECT.get(k).getId())) {

                        mDatas.get(i).isSelected = true;
                    }
                }
            }
        }

        this.mAdapter.setData(mDatas);
        // The side bar index is replaced with the letters the loader computed for this result.
        this.sideBar.resetLetters(letters);
    }

}
