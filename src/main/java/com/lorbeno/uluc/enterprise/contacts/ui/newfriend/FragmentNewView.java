/*
 * A LinearLayout that shows pending friend and card-exchange requests in a ListView backed by
 * NewFriendAdapter, and sizes its parent so a sticky header layout can fit it. The constructor
 * inflates the layout, hides its top bar and search field and attaches the adapter, but nothing is
 * fetched until setActivity supplies the host Activity. Loading happens only when
 * ApiManager.isNewFunction() is true; rows are parsed from the server reply, then the height and
 * adapter are updated on the UI thread. Row actions from the adapter lead to detail screens,
 * confirm dialogs, server calls or a card-picker page, and the host must forward onActivityResult
 * so a CARD_PICKER result reloads the list.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.newfriend;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.widget.StickyNavLayout;
import com.lorbeno.uluc.enterprise.contacts.UserDetailH5Activity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.more.CardExchangePrivacySetActivity;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.MyCustomDialog;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.lorbeno.uluc.enterprise.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNewView extends LinearLayout {

    private static final String TAG = "FragmentNewView";
    private ListView mNewFriendListView;
    private NewFriendAdapter mNewFriendAdapter;
    /**
     * Request code shared by all three card-picker launches in callFriendRequest; onActivityResult
     * reloads only when this code comes back with RESULT_OK.
     */
    private static final int CARD_PICKER = 0x77;

    public FragmentNewView(Context context) {
        super(context);
        // Inflating with a null parent means the layout's root layout_* attributes are not
        // applied; addView then uses default params. initView has to run after addView because its
        // findViewById calls search this view's children.
        View root = inflate(context, getRootLayoutId(), null);
        addView(root);
        initView();
    }

    private void loadNewFriendData() {
        // In the other mode this view never fetches anything, so the list stays empty and the
        // parent height is left as it is.
        if(ApiManager.isNewFunction()){
            getFriendApplyList();
        }
    }

    public boolean refresh;

    /**
     * Needs setActivity to have run first, since getActivity() is passed to the request and used
     * for runOnUiThread. The arguments "1" and "3" go to getApplyFriends as given, and a failed
     * response changes nothing on screen.
     */
    public void getFriendApplyList() {
        ApiManager.getInstance().getApplyFriends(getActivity(), "1", 3 + "", new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                if (data.success) {
                    final List<PeopleEntity> pendingList = new ArrayList<>();
                    // Assumes data.data is a JSONObject that holds a "list" array; each element
                    // carries an "ext" JSON string plus outer id, type, status and createTime
                    // fields.
                    JSONObject jsonObject = (JSONObject) data.data;
                    JSONArray array = jsonObject.optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject object = array.getJSONObject(i);
                            // ext arrives as a string and is parsed into its own object, and the
                            // outer fields are copied into it. PeopleEntity.parseJsonFromInvite
                            // therefore sees a single object, and the delete and action handlers
                            // later read connectInfoId and serviceType from card_info.
                            JSONObject ext = new JSONObject(object.optString("ext"));
                            ext.put("connectInfoId", object.optString("id"));
                            ext.put("serviceType", object.optString("type"));
                            ext.put("status", object.optString("status"));
                            // optLong returns 0 when the key is absent, so the outer createTime is
                            // used whenever ext has none or has 0. For example, ext createTime 0
                            // with outer createTime 500 stores 500, while ext createTime 300 is
                            // left as 300.
                            if (ext.optLong("createTime") == 0) {
                                ext.put("createTime", object.optLong("createTime"));
                            }
                            PeopleEntity peopleEntity = PeopleEntity.parseJsonFromInvite(ext);
                            pendingList.add(peopleEntity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The list is built inside the callback and the views are touched only inside
                    // runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int count = pendingList.size();
                            // The container is resized to the new row count before the adapter's
                            // data is replaced, so both reflect the same list.
                            updateLayoutHeight(count);
                            mNewFriendAdapter.updateList(pendingList);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets the parent's height to 58dp per row, converted to pixels. For example, 3 rows give
     * 174dp and 0 rows collapse the parent to 0. The parent must be a FrameLayout whose layout
     * params are LinearLayout.LayoutParams, otherwise the casts throw.
     */
    private void updateLayoutHeight(int count) {
        int dp = 58;
        int height = dp * count;
        height = ScreenUtils.dp2px(getContext(), height);
        FrameLayout frameLayout = (FrameLayout) getParent();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.height = height;
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.requestLayout();
        // stick_view is looked up from the window's root view so the StickyNavLayout remeasures
        // with the new header height; if the id is absent there, the result is null.
        View root = frameLayout.getRootView();
        StickyNavLayout stickView = (StickyNavLayout) root.findViewById(R.id.stick_view);
        stickView.requestLayout();
    }

    private Activity activity;

    /**
     * Storing the Activity also starts a load, so each call issues a new fetch in the new-function
     * mode.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        loadNewFriendData();
    }

    private Activity getActivity() {
        return activity;
    }

    RequestFriendManager requestFriendManager;

    public void initView() {
        mNewFriendListView = (ListView) findViewById(R.id.friend_list_view);
        requestFriendManager = RequestFriendManager.getInstance();
        // The shared new-friend layout's top bar and search box are hidden in this embedded use.
        findViewById(R.id.top_bar).setVisibility(GONE);
        findViewById(R.id.text_search).setVisibility(GONE);
        initListView();
    }

    private void initListView() {
        mNewFriendAdapter = new NewFriendAdapter(getContext(), requestFriendListener);
        // The adapter is created with requestFriendListener, so every row click, delete and action
        // button is routed through the handlers below.
        mNewFriendAdapter.setNoTimeFlag(true);
        mNewFriendListView.setAdapter(mNewFriendAdapter);
    }

    NewFriendAdapter.OnFriendClickListener requestFriendListener = new NewFriendAdapter.OnFriendClickListener() {
        @Override
        public void onItemClickListener(PeopleEntity people) {
            // The new mode opens the detail screen with the row's entity directly. The old mode
            // opens it only for "accepted" rows, after looking the person up locally by
            // subuser_id, and does nothing if the lookup returns null.
            if (ApiManager.isNewFunction()) {
                DetailPersonActivity.gotoDetailPersonActivity(getActivity(), people);
            } else {
                if ("accepted".equals(people.status)) {
                    Log.i(TAG, "entity.subuser_id===" + people.subuser_id);
                    String userId = people.subuser_id;
                    PeopleEntity peopleEntity = PeopleEntityQuery.getInstance().getByID(userId);
                    if (peopleEntity != null) {
                        DetailPersonActivity.gotoDetailPersonActivity(getActivity(), peopleEntity);
                    }
                } else {
                    // Rows in the old mode that are not accepted go to AcceptNewFriendActicity,
                    // with the entity under the extra key "AddNewFriendActicity".
                    Intent intent = new Intent(getActivity(), AcceptNewFriendActicity.class);
                    intent.putExtra("AddNewFriendActicity", people);
                    getActivity().startActivity(intent);
                }
            }
        }

        @Override
        public void onDeleteClickListener(final PeopleEntity entity) {
            // The new mode deletes by the connectInfoId stored in card_info; if card_info is not
            // valid JSON, the exception is printed and no request is sent. The old mode deletes by
            // apply_id.
            if (ApiManager.isNewFunction()) {
                try {
                    JSONObject jsonObject = new JSONObject(entity.card_info);
                    ApiManager.getInstance().deleteNotice(getActivity(), jsonObject.optString("connectInfoId"), new ApiManager.RequestCallbackListenser() {
                        @Override
                        public void callback(ResponseData data) {
                            if (data.success) {
                                // A successful delete removes the row locally and resizes the
                                // container to the remaining count, without fetching the list
                                // again.
                                mNewFriendAdapter.removeItem(entity);
                                mNewFriendAdapter.notifyDataSetChanged();
                                updateLayoutHeight(mNewFriendAdapter.getList().size());
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ApiManager.getInstance().deleteFriendApply(entity.apply_id, getActivity(), new ApiManager.RequestCallbackListenser() {
                    @Override
                    public void callback(ResponseData data) {
                        if (data.success) {
                            mNewFriendAdapter.removeItem(entity);
                            mNewFriendAdapter.notifyDataSetChanged();
                            updateLayoutHeight(mNewFriendAdapter.getList().size());
                        }
                    }
                });
            }
        }

        @Override
        public void callFriendRequest(String action, final PeopleEntity peopleEntity) {
            if (ApiManager.isNewFunction()) {
                if ("REJECT".equals(action)) {
                    // For a rejection, the entity status "APPLY" selects between the two
                    // card-exchange refusals by serviceType; any other status calls
                    // refuseCardExchange with false instead of true.
                    if ("APPLY".equals(peopleEntity.status)) {
                        // type stays null when card_info cannot be parsed, which sends the flow to
                        // the refuseCardExchange branch.
                        String type = null;
                        try {
                            JSONObject json = new JSONObject(peopleEntity.card_info);
                            type = json.optString("serviceType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("CARD_BACK_PUSH".equals(type)) {
                            MyCustomDialog.getInstance(getActivity()).makeConfirm("提示", " 是否拒绝与此人回递名片?", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CardExchangePrivacySetActivity.refuseCardBackExchange((BaseActivity) getActivity(), true, peopleEntity.card_info, new ApiManager.RequestCallbackListenser() {
                                        @Override
                                        public void callback(ResponseData data) {
                                            if (data.success) {
                                                // After a successful server call the whole list is
                                                // fetched again rather than edited locally, which
                                                // also resets the container height.
                                                getFriendApplyList();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            MyCustomDialog.getInstance(getActivity()).makeConfirm("提示", " 是否拒绝与此人交换名片?", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CardExchangePrivacySetActivity.refuseCardExchange((BaseActivity) getActivity(), true, peopleEntity.card_info, new ApiManager.RequestCallbackListenser() {
                                        @Override
                                        public void callback(ResponseData data) {
                                            if (data.success) {
                                                getFriendApplyList();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        MyCustomDialog.getInstance(getActivity()).makeConfirm("提示", " 是否拒绝添加此人为好友?", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CardExchangePrivacySetActivity.refuseCardExchange((BaseActivity) getActivity(), false, peopleEntity.card_info, new ApiManager.RequestCallbackListenser() {
                                    @Override
                                    public void callback(ResponseData data) {
                                        if (data.success) {
                                            getFriendApplyList();
                                        }
                                    }
                                });
                            }
                        });
                    }
                } else if ("APPLY".equals(action)) {
                    // serviceType "CARD_PUSH" and "CARD_BACK_PUSH" are accepted with a direct
                    // server call after confirmation; any other type opens the card picker with
                    // type=EXCHANGECARDS.
                    String type = null;
                    try {
                        JSONObject json = new JSONObject(peopleEntity.card_info);
                        type = json.optString("serviceType");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if ("CARD_PUSH".equals(type)) {
                        MyCustomDialog.getInstance(getActivity()).makeConfirm("提示", "是否确认收下此人的名片?", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CardExchangePrivacySetActivity.acceptCardExchange((BaseActivity) getActivity(), peopleEntity.card_info, new ApiManager.RequestCallbackListenser() {
                                    @Override
                                    public void callback(ResponseData data) {
                                        if (data.success) {
                                            getFriendApplyList();
                                        }
                                    }
                                });
                            }
                        });

                    } else if ("CARD_BACK_PUSH".equals(type)) {
                        MyCustomDialog.getInstance(getActivity()).makeConfirm("提示", "是否确认收下此人的回递名片?", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CardExchangePrivacySetActivity.acceptBackPushCardExchange((BaseActivity) getActivity(), peopleEntity.card_info, new ApiManager.RequestCallbackListenser() {
                                    @Override
                                    public void callback(ResponseData data) {
                                        if (data.success) {
                                            getFriendApplyList();
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        MyCustomDialog.getInstance(getActivity()).makeConfirm("提示", "是否确认与此人交换名片?", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), UserDetailH5Activity.class);
                                // The session token is appended directly to the URL from
                                // ApiManager.getCardUrl("card_picker"), followed by userId and
                                // type query parameters; the picker also gets accept=true, the raw
                                // card_info and a title.
                                intent.putExtra("website", ApiManager.getCardUrl("card_picker") + SPUtil.getToken() + "&userId=" + peopleEntity.subuser_id + "&type=EXCHANGECARDS");
                                intent.putExtra("accept", true);
                                intent.putExtra("card_info", peopleEntity.card_info);
                                intent.putExtra("title", "交换名片");
                                // Started for a result on the host Activity, so the reply reaches
                                // this view only if the host calls this view's onActivityResult.
                                getActivity().startActivityForResult(intent, CARD_PICKER);
                            }
                        });
                    }
                } else if ("RESENT".equals(action)) {
                    // "RESENT" always asks for confirmation, then opens the same picker with
                    // type=DELIVERCARDS.
                    MyCustomDialog.getInstance(getActivity()).makeConfirm("提示", "是否确认向此人回递名片?", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), UserDetailH5Activity.class);
                            intent.putExtra("website", ApiManager.getCardUrl("card_picker") + SPUtil.getToken() + "&userId=" + peopleEntity.subuser_id + "&type=DELIVERCARDS");
                            intent.putExtra("accept", true);
                            intent.putExtra("card_info", peopleEntity.card_info);
                            intent.putExtra("title", "回递名片");
                            getActivity().startActivityForResult(intent, CARD_PICKER);
                        }
                    });

                } else {
                    // Unlike the other picker launches, this path shows no confirm dialog.
                    Intent intent = new Intent(getActivity(), UserDetailH5Activity.class);
                    intent.putExtra("website", ApiManager.getCardUrl("card_picker") + SPUtil.getToken() + "&userId=" + peopleEntity.subuser_id + "&type=ADDFRIEND");
                    intent.putExtra("accept", true);
                    intent.putExtra("card_info", peopleEntity.card_info);
                    intent.putExtra("title", "选择名片");
                    getActivity().startActivityForResult(intent, CARD_PICKER);
                }
            } else {
                // The old mode ignores action and always opens the privacy screen with the entity
                // under "mDetailEntity".
                Intent intent = new Intent(getActivity(), AcceptFriendPrivaceActivity.class);
                intent.putExtra("mDetailEntity", peopleEntity);
                getActivity().startActivity(intent);
            }
        }

        @Override
        public void onFriendStatusChanged(PeopleEntity people) {
            // Replaces the row in place, with no server call and no height change, since the row
            // count stays the same.
            mNewFriendAdapter.updateItem(people);
        }
    };

    /**
     * Not called by Android itself for a View; the host Activity has to pass its results here. A
     * reload happens only for CARD_PICKER with RESULT_OK, and only in the new-function mode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CARD_PICKER && resultCode == Activity.RESULT_OK) {
            loadNewFriendData();
        }

    }


    /**
     * Public and called from the constructor before initView, so an override must return a layout
     * that has friend_list_view, top_bar and text_search.
     */
    public int getRootLayoutId() {
        return R.layout.contacts_new_friend_layout;
    }
}
