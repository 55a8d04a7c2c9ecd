/*
 * Sends friend requests and accepts received ones through ApiManager, showing a progress dialog
 * when the activity is a BaseActivity. inviteFriend2 and inviteFriend3 resolve the target id and
 * both go through invite, which posts setExchangeCardPrivacy. acceptFriend2 posts handle with a
 * CONSENT body built from the request's card_info. On success both paths set people.status, toast
 * and call the listener's onFriendStatusChanged; acceptFriend2 also sets FragmentFriend.refresh
 * and posts a friendnchanged event on the default EventBus.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.newfriend;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.contacts.FragmentFriend;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends friend requests and accepts them, with what the other side may see: the profile
 * (USER_INFO switch) and the chosen e-books.
 */
public class RequestFriendManager {

    /** Status of a request this user has sent. */
    public static final String STATUS_PROCESS = "PROCESS";
    /** Status of an accepted request. */
    public static final String STATUS_ACCEPTED = "accepted";

    /**
     * Lazily created single instance; the manager keeps no other state.
     */
    private static RequestFriendManager instance;

    /**
     * synchronized so two first calls on different threads cannot create two instances.
     */
    public static synchronized RequestFriendManager getInstance() {
        if (instance == null) {
            instance = new RequestFriendManager();
        }
        return instance;
    }

    /**
     * Asks this person to be a friend; ebookIds is a comma list ("" = none).
     */
    public void inviteFriend2(Activity activity, PeopleEntity people, RequestFriendListener listener,
                              boolean infoVisible, String ebookIds) {
        if (people == null) {
            Toast.makeText(activity, "没有要添加的人", Toast.LENGTH_SHORT).show();
            return;
        }
        // user_id is used when non-empty, otherwise subuser_id.
        String friendId = !TextUtils.isEmpty(people.user_id) ? people.user_id : people.subuser_id;
        invite(activity, friendId, people, listener, infoVisible, ebookIds);
    }

    /**
     * As inviteFriend2 for a person known only by id.
     */
    public void inviteFriend3(Activity activity, String userId, RequestFriendListener listener,
                              boolean infoVisible, String ebookIds) {
        // A fresh entity with both ids set to userId takes the PROCESS status on success, so the
        // listener gets an object to report on.
        PeopleEntity people = new PeopleEntity();
        people.user_id = userId;
        people.subuser_id = userId;
        invite(activity, userId, people, listener, infoVisible, ebookIds);
    }

    private void invite(Activity activity, String friendId, PeopleEntity people,
                        RequestFriendListener listener, boolean infoVisible, String ebookIds) {
        HashMap<String, Object> params = new HashMap<>();
        // The card list is always sent empty, and a null ebookIds is sent as "".
        params.put("cardIdList", new ArrayList<String>());
        params.put("friendId", friendId);
        params.put("privacyConfigList", privacy(infoVisible));
        params.put("ebookIds", ebookIds == null ? "" : ebookIds);
        showDialog(activity, "申请中...");
        ApiManager.getInstance().setExchangeCardPrivacy(params, activity, data -> {
            // The dialog is closed first on both branches.
            closeDialog(activity);
            if (data.success) {
                Toast.makeText(activity, "发起成功，等待对方验证", Toast.LENGTH_SHORT).show();
                // The status is set on the caller's entity before the listener runs, so the
                // listener already sees PROCESS.
                people.status = STATUS_PROCESS;
                if (listener != null) {
                    listener.onFriendStatusChanged(people);
                }
            } else {
                Toast.makeText(activity, data.msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Accepts the request kept in people.card_info (with its connectInfoId), sharing the profile
     * when infoVisible and the e-books of ebookIds.
     */
    public void acceptFriend2(Activity activity, PeopleEntity people, RequestFriendListener listener,
                              boolean infoVisible, List<String> ebookIds) {
        if (people == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        Map<String, Object> extObj = new HashMap<>();
        try {
            // card_info is parsed with fastjson, and only a JSON object is copied. Any other
            // value, or a parse failure, leaves extObj empty.
            Object parsed = JSON.parse(people.card_info);
            if (parsed instanceof Map) {
                extObj.putAll((Map<String, Object>) parsed);
            }
        } catch (Exception e) {
            // A request without readable card_info is answered by its apply_id only.
        }
        // connectInfoId and serviceType move from extObj to the top level. E.g. card_info
        // {"connectInfoId":"7","serviceType":"CARD_PUSH","name":"A"} gives connectInfoId "7" and
        // serviceType FRIEND_AUTH, and extObj keeps only name plus the fields added below.
        Object connectInfoId = extObj.remove("connectInfoId");
        extObj.remove("serviceType");
        // When card_info has no connectInfoId, the request's apply_id is sent in its place.
        params.put("connectInfoId", connectInfoId != null ? connectInfoId : people.apply_id);
        params.put("serviceType", "FRIEND_AUTH");
        // CONSENT replaces any status taken from card_info.
        extObj.put("status", "CONSENT");
        extObj.put("cardIdList", new ArrayList<String>());
        extObj.put("privacyConfigList", privacy(infoVisible));
        // ["3","5"] becomes "3,5"; null becomes "".
        extObj.put("ebookIds", ebookIds == null ? "" : TextUtils.join(",", ebookIds));
        params.put("extObj", extObj);
        showDialog(activity, "同意中...");
        ApiManager.getInstance().handle(params, activity, (ResponseData data) -> {
            closeDialog(activity);
            if (data.success) {
                people.status = STATUS_ACCEPTED;
                FragmentFriend.refresh = true;
                EventBusCarrier carrier = new EventBusCarrier();
                carrier.setEventType("friendnchanged");
                EventBus.getDefault().post(carrier);
                Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onFriendStatusChanged(people);
                }
            } else {
                Toast.makeText(activity, data.msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a one-entry list, e.g. true gives [{type: USER_INFO, value: "1"}] and false gives
     * value "0".
     */
    private static List<Map<String, String>> privacy(boolean infoVisible) {
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> info = new HashMap<>();
        info.put("type", "USER_INFO");
        info.put("value", infoVisible ? "1" : "0");
        list.add(info);
        return list;
    }

    /**
     * For an activity that is not a BaseActivity, no dialog is shown, and closeDialog likewise
     * does nothing.
     */
    private static void showDialog(Activity activity, String message) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog(message);
        }
    }

    private static void closeDialog(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).closeDialog();
        }
    }
}
