/*
 * Paged people-search screen. An incoming keyWord extra starts a search at once. The confirm
 * button resets to page 1 and searches the box text. Scrolling to the end asks for the next page
 * of 10 and appends it. Each request remembers the page it asked for. A reply whose page no longer
 * matches the current one is dropped, and a failed later page rolls the counter back so the next
 * scroll retries it.
 */
package com.lorbeno.uluc.enterprise.business.findfriend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.contacts.FriendItem;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFriendActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchEt;
    private TextView titleTextView;
    /**
     * The query used for every page. It changes only when the confirm button is pressed, so
     * editing the box alone does not affect load-more.
     */
    private String keyWord;
    private RecyclerView recyclerView;
    private ConnectionsAdapter friendAdapter;
    /**
     * 1-based number of the most recently requested page. It is reset to 1 for each new keyword.
     */
    private int page = 1;

    @Override
    public void initView(Bundle savedInstanceState) {
        keyWord = getIntent().getStringExtra("keyWord");
        bind(R.id.left_back).setOnClickListener(this);
        titleTextView = bind(R.id.titleCenter);
        titleTextView.setText("人脉");
        bind(R.id.titleRight).setVisibility(View.GONE);
        searchEt = bind(R.id.edit_search);
        bind(R.id.text_ensure).setOnClickListener(this);
        initRecycler();
    }

    private void initRecycler() {
        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        friendAdapter = new ConnectionsAdapter(R.layout.layout_connections_item);
        friendAdapter.bindToRecyclerView(recyclerView);
        friendAdapter.setEmptyView(R.layout.view_empty);
        friendAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // With an empty box no request is sent. loadMoreComplete clears the loading footer
                // so load-more can fire again later.
                if (TextUtils.isEmpty(searchEt.getText())) {
                    friendAdapter.loadMoreComplete();
                    return;
                }
                // Incremented before the request, which records the new value for
                // choosing between replace and append.
                page++;
                searchPeople(keyWord);
            }
        }, recyclerView);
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
                // The view-count request runs without being awaited. The detail screen opens right
                // away, and a failure only shows a toast.
                ApiManager.getInstance().lookPersonHotCountPlusOne(SearchFriendActivity.this, item.id, new ApiManager.RequestCallbackListenser() {
                    @Override
                    public void callback(ResponseData data) {
                        if (!data.success) {
                            showToast(data.msg);
                        }
                    }
                });
                DetailPersonActivity.gotoDetailPersonActivity(view.getContext(), peopleEntity);
            }
        });
        // A null or empty extra skips the first search, leaving the empty view until the user
        // confirms a keyword.
        if (!TextUtils.isEmpty(keyWord)) {
            searchEt.setText(keyWord);
            searchPeople(keyWord);
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_search_friend2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.text_ensure:
                if (TextUtils.isEmpty(searchEt.getText())) {
                    showToast("请先输入关键字");
                    return;
                }
                // Reset before the request, so its reply goes down the replace path rather than
                // appending to old results.
                page = 1;
                keyWord = searchEt.getText().toString();
                searchPeople(keyWord);
                break;
        }
    }

    private void searchPeople(String key) {
        Map<String, String> map = new HashMap<>();
        // Snapshot of the page at send time. For example, page 2 is in flight when the user
        // confirms a new keyword: page becomes 1, and the page-2 reply sees 2 != 1 and is dropped.
        final int requestPage = page;
        map.put("page", requestPage + "");
        map.put("pageSize", "10");
        map.put("type", "ALL");
        map.put("key", key);
        ApiManager.getInstance().peopleSearch(map, this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                // Called before the staleness check, so the loading footer is cleared even for a
                // dropped reply.
                friendAdapter.loadMoreComplete();
                if (requestPage != page) {
                    return;
                }
                // A failed page 3 sets page back to 2, so the next load-more asks for 3 again.
                // Page 1 is never lowered.
                if (!data.success && page > 1) {
                    page--;
                }
                if (data.success && data.data instanceof JSONObject) {
                    List<FriendItem> items = new ArrayList<>();
                    JSONObject jsonObject = ((JSONObject) data.data);
                    JSONArray array = jsonObject.optJSONArray("list");
                    items = JsonUtil.parseArray(array.toString(), FriendItem.class);
                    // The page this request asked for decides between replace and append.
                    if (requestPage == 1) {
                        friendAdapter.setNewData(items);
                    } else {
                        friendAdapter.addData(items);
                    }
                    // optBoolean gives false when the key is absent, so load-more stays enabled.
                    // loadMoreEnd stops further load-more requests for the current list.
                    Boolean isLastPage = jsonObject.optBoolean("isLastPage");
                    if (isLastPage) {
                        friendAdapter.loadMoreEnd();
                    }
                }
            }
        });
    }
}
