/*
 * Entry screen for finding people. It holds a search box, four category tabs backed by
 * ConnectionsFragment, a grid of hot search words and a short people list. A typed keyword, a
 * tapped hot word or the "more" link opens SearchFriendActivity with a keyWord extra. The hot-word
 * grid first shows six placeholder entries, and getSearchKey replaces them when the server
 * answers. Tapping a person builds a PeopleEntity and, depending on ApiManager.isNewFunction,
 * opens either the detail screen or the add-friend screen.
 */
package com.lorbeno.uluc.enterprise.business.findfriend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.contacts.FriendItem;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity;
import com.lorbeno.uluc.enterprise.contacts.ui.newfriend.AddNewFriendActicity;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.home.KeyboardUtils;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindFriendActivity extends BaseActivity implements View.OnClickListener {
    private EditText searchEt;
    private TextView titleTextView;
    private SlidingTabLayout tableLayout;
    /**
     * Pages shown by the ViewPager, in tab order. getCount takes its size from this list, while
     * page titles come from mTitles by the same index.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Must stay the same length and order as mFragments. A fragment at an index with no title
     * would make getPageTitle throw ArrayIndexOutOfBoundsException.
     */
    private final String[] mTitles = {"精选", "同乡", "同行", "同学"};
    private ViewPager viewPager;
    private MyPagerAdapter mAdapter;
    private RecyclerView wordRecyclerView;
    private HotWordAdapter wordAdapter;
    private RecyclerView friendRecyclerView;
    private ConnectionsAdapter friendAdapter;

    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.left_back).setOnClickListener(this);
        titleTextView = bind(R.id.titleCenter);
        titleTextView.setText("人脉");
        bind(R.id.titleRight).setVisibility(View.GONE);
        searchEt = bind(R.id.edit_search);
        bind(R.id.text_ensure).setOnClickListener(this);
        bind(R.id.text_more).setOnClickListener(this);
        tableLayout = bind(R.id.id_stickynavlayout_indicator);
        viewPager = bind(R.id.id_stickynavlayout_viewpager);
        // Index 0 here pairs with mTitles[0]. Each string becomes that fragment's "type" request
        // parameter.
        mFragments.add(ConnectionsFragment.getInstance("POPULAR"));
        mFragments.add(ConnectionsFragment.getInstance("HOMETOWN"));
        mFragments.add(ConnectionsFragment.getInstance("SAMEINDUSTRY"));
        mFragments.add(ConnectionsFragment.getInstance("ALUMNA"));
        // The fragments are added above before the adapter is built, because getCount reads
        // mFragments.size() once the adapter is attached.
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Bound after setAdapter, because the tab strip builds its tabs from the pager's adapter.
        tableLayout.setViewPager(viewPager);
        tableLayout.setCurrentTab(0);
        initRecycler();
    }

    private void initRecycler() {
        wordRecyclerView = bind(R.id.recycler_word);
        // Three columns, so the six placeholder words fill two rows.
        wordRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        wordAdapter = new HotWordAdapter(R.layout.layout_hot_word_item);
        wordAdapter.bindToRecyclerView(wordRecyclerView);
        List<String> wordList = new ArrayList<>();
        // Placeholder entries that remain if the hot-word request fails. Tapping one then searches
        // for that placeholder text.
        for (int i = 0; i < 6; i++) {
            wordList.add("热搜词");
        }
        wordAdapter.setNewData(wordList);
        wordAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The word is put into the box first and then read back from it, so the extra
                // equals the tapped word and the box shows what was searched.
                searchEt.setText(wordAdapter.getItem(position));
                Bundle bundle = new Bundle();
                bundle.putString("keyWord", searchEt.getText().toString());
                lunchActivityNoFinish(SearchFriendActivity.class, bundle);
            }
        });
        // Issued after wordAdapter is bound, so the callback always has an adapter to fill.
        getSearchKey();

        friendRecyclerView = bind(R.id.recycler_friend);
        friendRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        friendAdapter = new ConnectionsAdapter(R.layout.layout_connections_item);
        friendAdapter.bindToRecyclerView(friendRecyclerView);
        friendAdapter.setEmptyView(R.layout.view_empty);
        // Starts with an empty list so the empty view shows. Only searchPeople fills this list.
        List<FriendItem> items = new ArrayList<>();
        friendAdapter.setNewData(items);
        friendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final FriendItem item = friendAdapter.getItem(position);
                PeopleEntity peopleEntity = new PeopleEntity();
                peopleEntity.subuser_id = item.id;
                peopleEntity.user_id = item.id;
                peopleEntity.name = item.username;
                peopleEntity.mobile = item.phoneNumber;
                peopleEntity.email = item.email;
                peopleEntity.icon_url = item.avatar;
                peopleEntity.gender = item.gender;
                // Both branches receive the same PeopleEntity. The flag only chooses which screen
                // opens.
                if(ApiManager.isNewFunction()){
                    DetailPersonActivity.gotoDetailPersonActivity(FindFriendActivity.this, peopleEntity);
                }else {
                    Intent intent = new Intent(FindFriendActivity.this, AddNewFriendActicity.class);
                    intent.putExtra("AddNewFriendActicity", peopleEntity);
                    startActivity(intent);
                }
            }
        });
    }

    private void getSearchKey() {
        Map<String, String> map = new HashMap<>();
        map.put("searchType", "USER");

        // On failure, a non-object payload or a missing "list", the placeholders stay in the grid.
        ApiManager.getInstance().getSearchKey(map, this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                if (data.success && data.data instanceof JSONObject) {
                    List<String> items = new ArrayList<>();
                    JSONArray array = ((JSONObject) data.data).optJSONArray("list");
                    if (array == null) {
                        return;
                    }
                    items = JsonUtil.parseArray(array.toString(), String.class);
                    wordAdapter.setNewData(items);
                }
            }
        });
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_find_friend;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.text_ensure:
                // Only fully empty text is rejected. Whitespace-only input passes and is sent as
                // the keyword.
                if (TextUtils.isEmpty(searchEt.getText())) {
                    showToast("请先输入关键字");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("keyWord", searchEt.getText().toString());
                lunchActivityNoFinish(SearchFriendActivity.class, bundle);
                break;
            case R.id.text_more:
                // With an empty box it launches with no extras, so SearchFriendActivity gets a
                // null keyWord and does not search on open.
                if (TextUtils.isEmpty(searchEt.getText())) {
                    lunchActivity(SearchFriendActivity.class);
                } else {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("keyWord", searchEt.getText().toString());
                    lunchActivityNoFinish(SearchFriendActivity.class, bundle1);
                }
                break;
        }
    }

    /**
     * Returns the prebuilt instances from mFragments, so each position always shows the same
     * fragment object and type.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    /**
     * Fetches at most 3 people across all types (type "ALL") for the given key and replaces the
     * friend list. The keyboard is hidden on every response, successful or not.
     */
    private void searchPeople(String key) {
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("pageSize", "3");
        map.put("type", "ALL");
        map.put("key", key);
        ApiManager.getInstance().peopleSearch(map, this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                KeyboardUtils.hideKeyboard(searchEt);
                if (data.success && data.data instanceof JSONObject) {
                    List<FriendItem> items = new ArrayList<>();
                    JSONObject jsonObject = ((JSONObject) data.data);
                    JSONArray array = jsonObject.optJSONArray("list");
                    items = JsonUtil.parseArray(array.toString(), FriendItem.class);
                    friendAdapter.setNewData(items);
                }
            }
        });
    }
}
