/*
 * Lists friend and card-exchange requests from getApplyFriends and routes the row actions. load
 * fetches the first page and rebuilds requests from each item's ext JSON plus the item's id, type,
 * status and createTime. It then hands a copy to NewFriendAdapter. The listener opens details,
 * deletes through deleteNotice and answers by serviceType: card pushes and back pushes are
 * accepted or refused in place through CardExchangePrivacySetActivity, other requests go to
 * AcceptNewFriendActicity. Each finished answer reloads the list.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.newfriend;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.more.CardExchangePrivacySetActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * All friend and card-exchange requests (getApplyFriends): open the person, accept, refuse,
 * delete.
 */
public class NewFriendActicity extends BaseActivity {

    /**
     * Only page "1" with up to 100 requests is fetched.
     */
    private static final int PAGE_SIZE = 100;
    private static final int REQUEST_ANSWER = 0x23;

    private NewFriendAdapter adapter;
    private final List<PeopleEntity> requests = new ArrayList<>();

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_new_friend_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusTextColor(true, this);
        ((TextView) bind(R.id.new_friend_list_title)).setText("新的朋友");
        bind(R.id.new_friend_list_back).setOnClickListener(v -> finish());
        bind(R.id.new_friend_list_add).setOnClickListener(v -> lunchActivityNoFinish(MobileContactActicity.class));
        ListView listView = bind(R.id.new_friend_list);
        // The empty view shows while the adapter has no rows.
        listView.setEmptyView(bind(R.id.new_friend_list_empty));
        adapter = new NewFriendAdapter(this, listener);
        listView.setAdapter(adapter);
        load();
    }

    private void load() {
        ApiManager.getInstance().getApplyFriends(this, "1", String.valueOf(PAGE_SIZE), data -> {
            // A failure toasts its message. A success without an object payload returns quietly
            // and leaves the current list as it is.
            if (!data.success || !(data.data instanceof JSONObject)) {
                if (!data.success) {
                    showToast(data.msg);
                }
                return;
            }
            requests.clear();
            JSONArray array = ((JSONObject) data.data).optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    // A missing ext gives an empty object. The outer item's id, type and status
                    // are then copied in as connectInfoId, serviceType and status; the handlers
                    // below read connectInfoId and serviceType back from card_info.
                    JSONObject ext = new JSONObject(object.optString("ext", "{}"));
                    ext.put("connectInfoId", object.optString("id"));
                    ext.put("serviceType", object.optString("type"));
                    ext.put("status", object.optString("status"));
                    // The outer createTime is used only when ext has none or has 0.
                    if (ext.optLong("createTime") == 0) {
                        ext.put("createTime", object.optLong("createTime"));
                    }
                    requests.add(PeopleEntity.parseJsonFromInvite(ext));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A copy is passed, so the adapter never works on the requests list itself.
            adapter.setData(new ArrayList<>(requests));
        });
    }

    private final NewFriendAdapter.OnFriendClickListener listener = new NewFriendAdapter.OnFriendClickListener() {
        @Override
        public void onItemClickListener(PeopleEntity people) {
            DetailPersonActivity.gotoDetailPersonActivity(NewFriendActicity.this, people);
        }

        @Override
        public void onDeleteClickListener(PeopleEntity entity) {
            // Unreadable card_info leaves the id empty, and the delete call still goes out with
            // "".
            String connectInfoId = "";
            try {
                connectInfoId = new JSONObject(entity.card_info).optString("connectInfoId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiManager.getInstance().deleteNotice(NewFriendActicity.this, connectInfoId, data -> {
                if (data.success) {
                    // On success the row is dropped locally and the list is redrawn without a
                    // reload.
                    requests.remove(entity);
                    adapter.setData(new ArrayList<>(requests));
                } else {
                    showToast(data.msg);
                }
            });
        }

        @Override
        public void callFriendRequest(String action, PeopleEntity people) {
            String type = "";
            try {
                type = new JSONObject(people.card_info).optString("serviceType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any type other than FRIEND_AUTH counts as a card exchange, including the empty type
            // left by unreadable card_info.
            boolean isCard = !"FRIEND_AUTH".equals(type);
            // REJECT with CARD_BACK_PUSH goes to refuseCardBackExchange, and any other REJECT to
            // refuseCardExchange. For other actions, CARD_PUSH and CARD_BACK_PUSH are accepted
            // directly; everything else opens the accept screen, e.g. APPLY with FRIEND_AUTH.
            if ("REJECT".equals(action)) {
                if ("CARD_BACK_PUSH".equals(type)) {
                    CardExchangePrivacySetActivity.refuseCardBackExchange(NewFriendActicity.this, true,
                            people.card_info, data -> load());
                } else {
                    CardExchangePrivacySetActivity.refuseCardExchange(NewFriendActicity.this, isCard,
                            people.card_info, data -> load());
                }
            } else if ("CARD_PUSH".equals(type)) {
                CardExchangePrivacySetActivity.acceptCardExchange(NewFriendActicity.this, people.card_info, data -> load());
            } else if ("CARD_BACK_PUSH".equals(type)) {
                CardExchangePrivacySetActivity.acceptBackPushCardExchange(NewFriendActicity.this, people.card_info, data -> load());
            } else {
                Intent intent = new Intent(NewFriendActicity.this, AcceptNewFriendActicity.class);
                // The key "AddNewFriendActicity" is the one AcceptNewFriendActicity reads its
                // person from.
                intent.putExtra("AddNewFriendActicity", people);
                startActivityForResult(intent, REQUEST_ANSWER);
            }
        }

        @Override
        public void onFriendStatusChanged(PeopleEntity people) {
            load();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads whatever the result code, a cancel included.
        if (requestCode == REQUEST_ANSWER) {
            load();
        }
    }
}
