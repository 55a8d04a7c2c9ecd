/*
 * Lets the user choose privacy switches before a card exchange or friend request, then submits
 * those choices. initView turns on every SwitchView under rootView and wires the next button. That
 * button picks a path from the intent extras: a face-to-face exchange returns the switch values as
 * an activity result, an accept sends an approval, and otherwise the exchangeInfo type chooses an
 * apply, deliver or plain exchange request. Each submit path clears and refills the shared values
 * list from the switches, builds a parameter map, calls ApiManager and finishes with RESULT_OK on
 * success. Static helpers let other screens accept or refuse a pending request or back-push
 * without opening this screen.
 */
package com.lorbeno.uluc.enterprise.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.widget.SwitchView;
import com.lorbeno.uluc.enterprise.contacts.FragmentFriend;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.utils.MyCustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardExchangePrivacySetActivity extends BaseActivity
        implements View.OnClickListener {
    private RelativeLayout titltLayout;
    private TextView rightTextView;
    private String cardId, url;
    private boolean exchange;
    /**
     * Shared buffer of {type, value} maps filled by getAllChildValues; every submit path clears it
     * first so switch entries from an earlier click do not pile up.
     */
    List<HashMap<String, String>> values = new ArrayList<>();

    public CardExchangePrivacySetActivity() {
        url = ApiManager.getCardUrl("search_company");
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_card_privacy_setting;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusTextColor(false, this);
        bind(R.id.left_back).setOnClickListener(this);
        rightTextView = (TextView) bind(R.id.titleRight);
        rightTextView.setVisibility(View.GONE);
        titltLayout = (RelativeLayout) bind(R.id.title_bar_contanier);
        ((ImageView) bind(R.id.left_back)).setImageResource(R.mipmap.back);
        ((TextView) bind(R.id.titleCenter)).setTextColor(getResources().getColor(R.color.colorPrimary_light));
        titltLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary_vip));

        // getExtras() is null when the activity was started with no extras, so every launch must
        // pass a bundle or this line throws; the other extras reads below rely on the same bundle.
        exchange = getIntent().getExtras().getBoolean("exchange", false);
        ((TextView) bind(R.id.titleCenter)).setText("隐私设置");
        goneView(bind(R.id.privacy_USER_ORG_SEARCHABLE));
        goneView(bind(R.id.search_find_me_view));
        bind(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bind(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Priority is faceToface first, then accept, then the exchangeInfo type;
                // getBoolean returns false for an absent key, so a launch with neither flag falls
                // through to the exchangeInfo branch.
                if (getIntent().getExtras().getBoolean("faceToface")) {
                    faceTofaceExchange();
                } else {
                    if (getIntent().getExtras().getBoolean("accept")){
                        acceptCardExchange();
                    }else {
                        String exchangeCard = getIntent().getExtras().getString("exchangeInfo");
                        JSONObject object1;
                        try {
                            object1 = new JSONObject(exchangeCard);
                            String type = object1.optString("type");
                            // "EXCHANGECARDS" goes to setApplyCardExchange(false) and
                            // "DELIVERCARDS" to setApplyCardExchange(true); any other type,
                            // including a missing one for which optString gives "", goes to
                            // setCardExchange.
                            if ("EXCHANGECARDS".equals(type)){
                                setApplyCardExchange(false);
                            }else if ("DELIVERCARDS".equals(type)){
                                setApplyCardExchange(true);
                            }else {
                                setCardExchange();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setCardExchange();
                        }
                    }
                }
            }
        });
        // Runs after the layout is bound, so every switch starts in the on state and the user only
        // turns off what they want hidden.
        bindAllChildViews(bind(R.id.rootView));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Walks the view tree depth first; each SwitchView found at any depth gets the primary colours
     * and is switched on, and all other leaf views are left untouched.
     */
    private void bindAllChildViews(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = group.getChildAt(i);
                if (childView instanceof ViewGroup)
                    bindAllChildViews(childView);
                else if (childView instanceof SwitchView) {
                    ((SwitchView) childView).setColor(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
                    ((SwitchView) childView).toggleSwitch(true);
                }
            }
        }
    }

    // Collects every switch (by its tag) into values, skipping USER_SEARCHABLE
    private void getAllChildValues(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = group.getChildAt(i);
                if (childView instanceof ViewGroup)
                    getAllChildValues(childView);
                else if (childView instanceof SwitchView) {
                    SwitchView v2 = (SwitchView) childView;
                    // getTag() must be set on every switch in the layout, or toString() throws.
                    // Example: a switch tagged X that is on yields {"type":"X","value":"1"}, and
                    // the same switch off yields "0".
                    if (!"USER_SEARCHABLE".equals(v2.getTag().toString())) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("type", v2.getTag().toString());
                        map.put("value", v2.isOpened() ? "1" : "0");
                        values.add(map);
                    }
                }
            }
        }
    }

    /**
     * Face-to-face mode sends nothing to the server. The caller gets the switch list as a fastjson
     * array string, for example [{"type":"X","value":"1"}], in the "content" extra of the result
     * intent.
     */
    private void faceTofaceExchange() {
        values.clear();
        getAllChildValues(bind(R.id.rootView));
        Intent intent = new Intent();
        intent.putExtra("content", JSON.toJSONString(values));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Refuses a back-push. info is parsed into a fastjson map and marked backPushStatus=REFUSE
     * with type=BACK_PUSH_HANDLE. serviceType is CARD_EXCHANGE when isCard is true and FRIEND_AUTH
     * otherwise. connectInfoId is copied to the top level, while the whole edited map goes along
     * as extObj.
     */
    public static void refuseCardBackExchange(BaseActivity activity, boolean isCard, String info, ApiManager.RequestCallbackListenser listener) {
        activity.showDialog("处理中...");
        HashMap<String, Object> param = new HashMap<>();
        Map<String, Object> cardInfo = (Map<String, Object>) JSON.parse(info);
        if (isCard)
            param.put("serviceType", "CARD_EXCHANGE");
        else param.put("serviceType", "FRIEND_AUTH");
        cardInfo.put("backPushStatus", "REFUSE");
        cardInfo.put("type", "BACK_PUSH_HANDLE");
        param.put("connectInfoId", cardInfo.get("connectInfoId"));
        param.put("extObj", cardInfo);
        ApiManager.getInstance().handle(param, activity, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                // The progress dialog closes in both outcomes, but listener runs only on success;
                // on failure the user just sees data.msg.
                activity.closeDialog();
                if (data.success) {
                    listener.callback(data);
                    activity.showToast("操作成功");
                } else {
                    activity.showToast(data.msg);
                }
            }
        });
    }

    /**
     * Same request shape as refuseCardBackExchange, except it sets status=REFUSE and leaves any
     * type field in info as it was.
     */
    public static void refuseCardExchange(BaseActivity activity, boolean isCard, String info, ApiManager.RequestCallbackListenser listener) {
        activity.showDialog("处理中...");
        HashMap<String, Object> param = new HashMap<>();
        Map<String, Object> cardInfo = (Map<String, Object>) JSON.parse(info);
        if (isCard)
            param.put("serviceType", "CARD_EXCHANGE");
        else param.put("serviceType", "FRIEND_AUTH");
        cardInfo.put("status", "REFUSE");
        param.put("connectInfoId", cardInfo.get("connectInfoId"));
        param.put("extObj", cardInfo);
        ApiManager.getInstance().handle(param, activity, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                activity.closeDialog();
                if (data.success) {
                    listener.callback(data);
                    activity.showToast("操作成功");
                } else {
                    activity.showToast(data.msg);
                }
            }
        });
    }

    /**
     * Accepts a normal exchange: serviceType is always CARD_EXCHANGE and extObj carries
     * status=AGREE along with every field already in info.
     */
    public static void acceptCardExchange(BaseActivity activity, String info, ApiManager.RequestCallbackListenser listener) {
        activity.showDialog("处理中...");
        HashMap<String, Object> param = new HashMap<>();
        Map<String, Object> cardInfo = (Map<String, Object>) JSON.parse(info);
        param.put("serviceType", "CARD_EXCHANGE");
        cardInfo.put("status", "AGREE");
        param.put("connectInfoId", cardInfo.get("connectInfoId"));
        param.put("extObj", cardInfo);
        ApiManager.getInstance().handle(param, activity, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                activity.closeDialog();
                if (data.success) {
                    listener.callback(data);
                    activity.showToast("操作成功");
                } else {
                    activity.showToast(data.msg);
                }
            }
        });
    }

    /**
     * Accepts a back-push: sets backPushStatus=AGREE and type=BACK_PUSH_HANDLE, mirroring
     * refuseCardBackExchange with isCard true.
     */
    public static void acceptBackPushCardExchange(BaseActivity activity, String info, ApiManager.RequestCallbackListenser listener) {
        activity.showDialog("处理中...");
        HashMap<String, Object> param = new HashMap<>();
        Map<String, Object> cardInfo = (Map<String, Object>) JSON.parse(info);
        param.put("serviceType", "CARD_EXCHANGE");
        cardInfo.put("backPushStatus", "AGREE");
        cardInfo.put("type", "BACK_PUSH_HANDLE");
        param.put("connectInfoId", cardInfo.get("connectInfoId"));
        param.put("extObj", cardInfo);
        ApiManager.getInstance().handle(param, activity, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                activity.closeDialog();
                if (data.success) {
                    listener.callback(data);
                    activity.showToast("操作成功");
                } else {
                    activity.showToast(data.msg);
                }
            }
        });
    }

    /**
     * In-screen accept that also sends the user's switch choices. The card ids come from
     * exchangeInfo, the request identity comes from card_info, and the serviceType inside
     * card_info decides how the reply is shaped.
     */
    private void acceptCardExchange() {
        showDialog("同意中...");
        HashMap<String, Object> params = new HashMap<>();
        String exchangeCard = getIntent().getExtras().getString("exchangeInfo");
        List<String> cardIdList = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(exchangeCard).optJSONArray("cardIdList");
            for (int i = 0; i < array.length(); i++) {
                cardIdList.add(array.optString(i));
            }
            // card_info is read twice, once with org.json to pull connectInfoId and once with
            // fastjson to get a map that can be edited and sent as extObj.
            params.put("connectInfoId", new JSONObject(getIntent().getExtras().getString("card_info")).optString("connectInfoId"));
            Map<String, Object> cardInfo = (Map<String, Object>) JSON.parse(getIntent().getExtras().getString("card_info"));
            String type = (String) cardInfo.get("serviceType");
            // serviceType and connectInfoId are removed from the extObj map because params carries
            // them at the top level instead.
            cardInfo.remove("serviceType");
            cardInfo.remove("connectInfoId");
            values.clear();
            getAllChildValues(bind(R.id.rootView));
            // Example: with card_info {"serviceType":"CARD_PUSH","connectInfoId":"c1"}, params
            // gets connectInfoId c1 and serviceType CARD_EXCHANGE, and extObj gets type=BACK_PUSH
            // plus fromCardIdList and hfUserPrivacyConfigList. CARD_EXCHANGE sends status=AGREE
            // with the same keys, and any other type sends status=CONSENT under cardIdList and
            // privacyConfigList with FRIEND_AUTH.
            if ("CARD_PUSH".equals(type)){
                cardInfo.put("type", "BACK_PUSH");
                cardInfo.put("fromCardIdList", cardIdList);
                cardInfo.put("hfUserPrivacyConfigList", values);
                params.put("serviceType", "CARD_EXCHANGE");
            }else if ("CARD_EXCHANGE".equals(type)) {
                cardInfo.put("status", "AGREE");
                cardInfo.put("fromCardIdList", cardIdList);
                cardInfo.put("hfUserPrivacyConfigList", values);
                params.put("serviceType", "CARD_EXCHANGE");
            }else {
                cardInfo.put("status", "CONSENT");
                cardInfo.put("cardIdList", cardIdList);
                cardInfo.put("privacyConfigList", values);
                params.put("serviceType", "FRIEND_AUTH");
            }
            params.put("extObj", cardInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiManager.getInstance().handle(params, this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                closeDialog();
                if (data.success) {
                    EventBusCarrier carrier = new EventBusCarrier();
                    // Sets the static refresh flag on FragmentFriend and posts a "friendnchanged"
                    // event, so friend lists refresh whether or not their subscriber is active
                    // right now.
                    FragmentFriend.refresh = true;
                    carrier.setEventType("friendnchanged");
                    EventBus.getDefault().post(carrier);
                    setResult(Activity.RESULT_OK);
                    finish();
                    showToast("操作成功");
                } else {
                    showToast(data.msg);
                }
            }
        });
    }

    /**
     * Handles both outgoing apply requests. applyType true delivers the user's cards through
     * setApplyCardPrivacy, and false asks for an exchange through setExchangeCardOnlyPrivacy. Both
     * use the keys fromCardIdList, toUserId and hfUserPrivacyConfigList.
     */
    private void setApplyCardExchange(boolean applyType) {
        showDialog("申请中...");
        HashMap<String, Object> params = new HashMap<>();
        String exchangeCard = getIntent().getExtras().getString("exchangeInfo");
        List<String> cardIdList = new ArrayList<>();
        String firendId = null;
        try {
            JSONObject object = new JSONObject(exchangeCard);
            JSONArray array = object.optJSONArray("cardIdList");
            for (int i = 0; i < array.length(); i++) {
                cardIdList.add(array.optString(i));
            }
            // The key is read as "firendId" from exchangeInfo; optString gives "" when the key is
            // absent.
            firendId = object.optString("firendId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If exchangeInfo failed to parse, this sends an empty card list and a null toUserId.
        params.put("fromCardIdList", cardIdList);
        params.put("toUserId", firendId);
        values.clear();
        getAllChildValues(bind(R.id.rootView));
        params.put("hfUserPrivacyConfigList", values);
        if (applyType){
            ApiManager.getInstance().setApplyCardPrivacy(params, this, new ApiManager.RequestCallbackListenser() {
                @Override
                public void callback(ResponseData data) {
                    closeDialog();
                    if (data.success) {
                        setResult(Activity.RESULT_OK);
                        // The deliver path finishes straight away, while the exchange path below
                        // waits for the user to confirm the dialog before it finishes.
                        finish();
                        showToast("递名片成功");
                    } else {
                        showToast(data.msg);
                    }
                }
            });
        }else {
            ApiManager.getInstance().setExchangeCardOnlyPrivacy(params, this, new ApiManager.RequestCallbackListenser() {
                @Override
                public void callback(ResponseData data) {
                    closeDialog();
                    if (data.success) {
                        MyCustomDialog.getInstance(getActivity()).makeConfirm("提示", "申请交换名片成功", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                        showToast("申请交换名片成功");
                    } else {
                        showToast(data.msg);
                    }
                }
            });
        }
    }

    /**
     * Sends a plain exchange request from the same exchangeInfo fields. It uses the key names
     * cardIdList, friendId and privacyConfigList instead of the from/to names used by
     * setApplyCardExchange.
     */
    private void setCardExchange() {
        showDialog("申请中...");
        HashMap<String, Object> params = new HashMap<>();
        String exchangeCard = getIntent().getExtras().getString("exchangeInfo");
        List<String> cardIdList = new ArrayList<>();
        String firendId = null;
        try {
            JSONObject object = new JSONObject(exchangeCard);
            JSONArray array = object.optJSONArray("cardIdList");
            for (int i = 0; i < array.length(); i++) {
                cardIdList.add(array.optString(i));
            }
            firendId = object.optString("firendId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("cardIdList", cardIdList);
        params.put("friendId", firendId);
        values.clear();
        getAllChildValues(bind(R.id.rootView));
        params.put("privacyConfigList", values);
        ApiManager.getInstance().setExchangeCardPrivacy(params, this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                closeDialog();
                if (data.success) {
                    // The screen closes with RESULT_OK only when the confirm button is pressed;
                    // the toast below shows at once.
                    MyCustomDialog.getInstance(getActivity()).makeConfirm("提示", "发起成功，等待对方验证", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                    showToast("申请成功");
                } else {
                    showToast(data.msg);
                }
            }
        });
    }

    /**
     * Sends one switch's tag and requested state for cardId. On success the switch is set to
     * enable; on failure it is set back to !enable and the server message is shown, so the switch
     * reflects what the server accepted.
     */
    private void setSearchEnable(SwitchView v, boolean enable) {
        ApiManager.getInstance().setCardPrivacy(cardId, enable, (String) v.getTag(), this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                if (data.success)
                    v.toggleSwitch(enable);
                else {
                    v.toggleSwitch(!enable);
                    showToast(data.msg);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Only the back arrow is routed here; the cancel and next buttons have their own listeners
        // set in initView.
        switch (view.getId()) {
            case R.id.left_back:
                finish();
                break;
        }
    }
}
