/*
 * Shows a list of privacy rows, each with a checkbox and a switch: a fixed "personal" row first,
 * one row per organization fetched from the server, and a fixed "group" row last. The static
 * values list holds the selection. When the user leaves by the back arrow, the confirm button or
 * system back, the row views are walked and each checked row is saved as a map of type, key and
 * switch state; organization rows also add their IM group id to groupIds. Because both lists are
 * static and the result Intent is empty, they carry the result and survive to restore the rows the
 * next time the screen opens.
 */
package com.lorbeno.uluc.enterprise.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.widget.SwitchView;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.home.OrgInfoEntity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：权限设置
 */

public class PrivacyMomentActivity extends BaseActivity {

    /**
     * One map per checked row, with keys "type", "key" (the entity id) and "value" ("1" or "0");
     * it is kept across openings and drives the initial row state in initPricacyList.
     */
    public static List<HashMap<String, Object>> values = new ArrayList<>();
    /**
     * IM group ids of the checked organization rows, in the order they appear on screen; it is
     * filled together with values.
     */
    public static List<String> groupIds = new ArrayList<>();


    @Override
    public void initView(Bundle savedInstanceState) {
        TextView leftText = bind(R.id.titleCenter);
        leftText.setText("权限设置");
        goneView(bind(R.id.titleRight));

        bind(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear first so the walk rebuilds the selection from the current UI instead of
                // appending to the previous one; the returned Intent carries no data.
                values.clear();
                groupIds.clear();
                getAllChildValues(bind(R.id.item_info_layout));
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        bind(R.id.btVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                values.clear();
                groupIds.clear();
                getAllChildValues(bind(R.id.item_info_layout));
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        //初始化呈现UI
        initPricacyList(new ArrayList<OrgInfoEntity>());

        // Until this response arrives, only the two fixed rows are shown; on success the whole
        // list is rebuilt with the organizations added.
        getOrgInfo(this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                if (data.success) {
                    JSONArray array = ((JSONObject) data.data).optJSONArray("list");
                    List<OrgInfoEntity> list = new ArrayList<>();
                    // Each outer entry holds its own "list" array, and all of them are flattened
                    // into one list, e.g. entries with 3 and 2 organizations give 5 rows plus the
                    // 2 fixed ones, 7 in all.
                    for (int i = 0; i < array.length(); i++) {
                        String str = array.optJSONObject(i).optJSONArray("list").toString();
                        List<OrgInfoEntity> subList = JsonUtil.parseArray(str, OrgInfoEntity.class);
                        list.addAll(subList);
                    }
                    initPricacyList(list);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same save step as the two buttons, so leaving by system back also keeps the current
        // selection.
        values.clear();
        groupIds.clear();
        getAllChildValues(bind(R.id.item_info_layout));
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    /**
     * Recurses depth first through nested groups and reads only rows whose checkbox is checked;
     * unchecked rows leave no entry at all.
     */
    private void getAllChildValues(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ViewGroup)
                    getAllChildValues(child);
                else if (child instanceof SwitchView) {
                    SwitchView sv = (SwitchView) child;
                    // Relies on the switch being a direct child of the inflated row root, which
                    // holds the checkbox and carries the OrgInfoEntity tag set in initPricacyList.
                    View itemParent = (View) sv.getParent();
                    CheckBox cb = itemParent.findViewById(R.id.check_item);
                    HashMap<String, Object> value = new HashMap<>();
                    if (cb.isChecked()) {
                        OrgInfoEntity info = (OrgInfoEntity) itemParent.getTag();
                        // The type comes from the id: "group" gives IM_GROUP, "personal" gives
                        // FRIEND_INFO, and any other id is an organization, giving ORG_INFO and
                        // adding its group id.
                        if ("group".equals(info.getId())) {
                            value.put("type", "IM_GROUP");
                        } else if ("personal".equals(info.getId())) {
                            value.put("type", "FRIEND_INFO");
                        } else {
                            value.put("type", "ORG_INFO");
                            groupIds.add(info.getImGroupId());
                        }
                        value.put("value", sv.isOpened() ? "1" : "0");
                        value.put("key", info.getId());
                        values.add(value);
                    }
                }
            }
        }
    }

    public static void getOrgInfo(Activity act, ApiManager.RequestCallbackListenser listenser) {
        ApiManager.getInstance().fetchOrgList(act, listenser);
    }

    /**
     * Adds the two fixed entries to the list it is given, then inflates one row per entry, in list
     * order.
     */
    private void initPricacyList(List<OrgInfoEntity> privacyItemInfo) {
        ViewGroup layout = bind(R.id.item_info_layout);
        layout.removeAllViews();

        OrgInfoEntity entity = new OrgInfoEntity();
        entity.setOrganizationName("个人动态");
        entity.setId("personal");
        privacyItemInfo.add(0, entity);

        entity = new OrgInfoEntity();
        entity.setOrganizationName("是否同步发送到所选的组织群聊");
        entity.setId("group");
        privacyItemInfo.add(entity);

        for (int i = 0; i < privacyItemInfo.size(); i++) {
            View v = View.inflate(this, R.layout.item_privacy_info, null);
            layout.addView(v);
            CheckBox cb = v.findViewById(R.id.check_item);
            v.setTag(privacyItemInfo.get(i));
            TextView tv = v.findViewById(R.id.item1);
            tv.setText(privacyItemInfo.get(i).getOrganizationName());
            SwitchView sv = v.findViewById(R.id.privacy_item1);
            // A row found in the saved selection was checked last time, so it is shown checked
            // with its switch restored ("0" is off; anything else is on).
            HashMap<String, Object> value = foundMap(privacyItemInfo.get(i).getId());
            if (value != null) {
                cb.setChecked(true);
                if ("0".equals(value.get("value"))) {
                    sv.toggleSwitch(false);
                } else {
                    sv.toggleSwitch(true);
                }
            } else {
                // With no saved selection at all, as on first use, every row starts checked;
                // otherwise a row missing from the saved list was unchecked last time. Either way
                // its switch starts on.
                if (values.isEmpty()) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
                sv.toggleSwitch(true);
            }
        }
    }

    /**
     * Linear search by "key"; returns the first match, or null when no saved entry has this id.
     */
    HashMap<String, Object> foundMap(String id) {
        for (int j = 0; j < values.size(); j++) {
            HashMap<String, Object> value = values.get(j);
            if (value.get("key").equals(id)) {
                return value;
            }
        }
        return null;
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_privacy_moment_setting;
    }
}
