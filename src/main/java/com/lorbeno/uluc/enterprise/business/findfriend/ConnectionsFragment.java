/*
 * One tab page of the people-discovery screen, listing people for a single category. The category
 * string is fixed when the instance is created and sent as the "type" parameter. initView builds
 * the list and then requests the first 10 results once. A successful response replaces the list.
 * Tapping a row converts the FriendItem into a PeopleEntity and opens AddNewFriendActicity with
 * it.
 */
package com.lorbeno.uluc.enterprise.business.findfriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.contacts.FriendItem;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.ui.newfriend.AddNewFriendActicity;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectionsFragment extends BaseFragment {
    /**
     * Category sent to the server, for example "POPULAR" or "HOMETOWN", as set by
     * FindFriendActivity.
     */
    private String type;
    private RecyclerView recyclerView;
    private ConnectionsAdapter friendAdapter;


    /**
     * Use this factory. type is set only here and is kept in a field and in the arguments Bundle.
     */
    public static ConnectionsFragment getInstance(String type) {
        ConnectionsFragment fragment = new ConnectionsFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        fragment.type = type;
        return fragment;
    }

    @Override
    public void initView(Bundle view) {
        // The field is lost when the system recreates the fragment through its no-argument
        // constructor. The arguments Bundle survives that, so the value is read back from there.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        friendAdapter = new ConnectionsAdapter(R.layout.layout_connections_item);
        friendAdapter.bindToRecyclerView(recyclerView);
        // The empty view stays visible until a response brings items, including when the request
        // fails.
        friendAdapter.setEmptyView(R.layout.view_empty);
        friendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final FriendItem item = friendAdapter.getItem(position);
                PeopleEntity peopleEntity = new PeopleEntity();
                // The same id fills both subuser_id and user_id. Only these seven fields are
                // copied to the entity.
                peopleEntity.subuser_id = item.id;
                peopleEntity.user_id = item.id;
                peopleEntity.name = item.username;
                peopleEntity.mobile = item.phoneNumber;
                peopleEntity.email = item.email;
                peopleEntity.icon_url = item.avatar;
                peopleEntity.gender = item.gender;
                Intent intent = new Intent(getActivity(), AddNewFriendActicity.class);
                intent.putExtra("AddNewFriendActicity", peopleEntity);
                startActivity(intent);
            }
        });
        // Runs on each initView, so every time the view is rebuilt the first page is fetched
        // again.
        searchPeople(type);
    }

    private void searchPeople(String type) {
        Map<String, String> map = new HashMap<>();
        // Always page 1 with 10 entries. This screen has no load-more, so at most 10 people are
        // shown.
        map.put("page", "1");
        map.put("pageSize", "10");
        map.put("type", type);
        ApiManager.getInstance().peopleSearch(map, getActivity(), new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                // On failure, or when the payload is not a JSON object, the adapter is left
                // unchanged.
                if (data.success && data.data instanceof JSONObject) {
                    List<FriendItem> items = new ArrayList<>();
                    JSONObject jsonObject = ((JSONObject) data.data);
                    if (jsonObject == null) {
                        return;
                    }
                    JSONArray array = jsonObject.optJSONArray("list");
                    // A missing "list" keeps whatever is shown. A present array, even an empty
                    // one, replaces the whole list.
                    if (array != null) {
                        items = JsonUtil.parseArray(array.toString(), FriendItem.class);
                        friendAdapter.setNewData(items);
                    }
                }
            }
        });
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_connections;
    }
}
