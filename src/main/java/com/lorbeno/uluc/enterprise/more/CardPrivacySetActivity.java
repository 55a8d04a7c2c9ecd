/*
 * Shows and edits the privacy settings of the card named by the cardId extra, sending each change
 * to the server through ApiManager.setCardPrivacy. initView attaches listeners to every
 * SwitchView, then loads the current values with getCardPrivacy and uses them to set the switches
 * and build the company list. The ids of the organizations allowed to search the card are kept as
 * one comma-separated string in currentCompanyIds. The load callback, the removal dialog and
 * onActivityResult all read and replace that string, and the dialog and onActivityResult replace
 * it only after the server accepts the new value.
 */
package com.lorbeno.uluc.enterprise.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.widget.SwitchView;
import com.lorbeno.uluc.enterprise.business.ChooseCompanyH5Activity;
import com.lorbeno.uluc.enterprise.home.CompanyItem;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.utils.MyCustomDialog;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardPrivacySetActivity extends BaseActivity implements View.OnClickListener{

    private TextView rightTextView;
    private RelativeLayout titltLayout;
    /**
     * True when the screen is opened in exchange mode, which hides the organization-search rows
     * and shows the cancel and next buttons instead.
     */
    private boolean exchange;

    private String cardId;

    @Override
    public void initView(Bundle savedInstanceState) {
        this.setStatusTextColor(false, this);
        bind(R.id.left_back).setOnClickListener(this);
        rightTextView = bind(R.id.titleRight);
        rightTextView.setVisibility(View.GONE);
        titltLayout = bind(R.id.title_bar_contanier);
        ((ImageView) bind(R.id.left_back)).setImageResource(R.mipmap.back);
        ((TextView)bind(R.id.titleCenter)).setTextColor(getResources().getColor(R.color.colorPrimary_light));
        titltLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary_vip));
        // The starting Intent must carry extras, because getExtras() is dereferenced directly here
        // and again for cardId.
        exchange = getIntent().getExtras().getBoolean("exchange");
        ((TextView)bind(R.id.titleCenter)).setText("名片隐私设置");
        if (exchange){
            ((TextView)bind(R.id.titleCenter)).setText("隐私设置");
            goneView(bind(R.id.privacy_USER_ORG_SEARCHABLE));
            goneView(bind(R.id.search_find_me_view));

            bind(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            bind(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }else {
            // Outside exchange mode the commit buttons are hidden and each switch change is sent
            // immediately instead.
            goneView(bind(R.id.commit_buttons));
        }
        // Listeners are attached before the load request is sent, so the switches are already
        // wired when its callback sets their states.
        bindAllChildViews(bind(R.id.rootView));
        bind(R.id.privacy_USER_ORG_SEARCHABLE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The token is read when the row is clicked rather than when the activity is
                // built, so the picker gets the current token; request code 1001 is matched in
                // onActivityResult.
                bundle.putString("url",url + SPUtil.getToken());
                lunchActivityForResult(ChooseCompanyH5Activity.class,1001,bundle);
            }
        });

        cardId = getIntent().getExtras().getString("cardId");
        ApiManager.getInstance().getCardPrivacy(this, cardId, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData responseData) {

                if (responseData.success){
                    JSONObject jsonObject = (JSONObject) responseData.data;
                    // Each list entry carries a type naming one privacy setting, its value and,
                    // for the organization entry, an ext string of company names.
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray != null){

                        for (int i = 0 ;i < jsonArray.length();i++){
                            JSONObject data = jsonArray.optJSONObject(i);
                            String type = data.optString("type");
                            String value = data.optString("value");
                            if ("USER_ORG_SEARCHABLE".equals(type)){


                                // A value of "0" or an empty value means no organizations are
                                // chosen, so the list stays empty and currentCompanyIds keeps its
                                // empty default.
                                if (!"0".equals(value)&&(!TextUtils.isEmpty(value))){

                                    currentCompanyIds = value;
                                    updateCompanys(value,data.optString("ext"));
                                }

                            }else {
                                // Switches are matched to settings by their view tag, which must
                                // equal the server's type string; types without a matching tag are
                                // ignored.
                                SwitchView switchView = bind(R.id.rootView).findViewWithTag(type);
                                if (switchView != null){
                                    // A missing or empty value is treated as on, so only an
                                    // explicit value other than "1" turns a switch off.
                                    if ("1".equals(value) || TextUtils.isEmpty(value)){
                                        switchView.toggleSwitch(true);
                                    }else {
                                        switchView.toggleSwitch(false);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        });

    }

    /**
     * Comma-separated organization ids currently allowed to search the card, with "" meaning none.
     */
    String currentCompanyIds = "";
    /**
     * Rebuilds the company list by pairing the id at each position in value with the name at the
     * same position in ext.
     */
    private void updateCompanys(String value,String ext) {

        String[] ids = value.split(",");
        String[] external = ext.split(",");

        LinearLayout linearLayout = bind(R.id.choose_company_list);
        linearLayout.removeAllViews();
        for (int i = 0 ;i < ids.length; i++){
            CompanyItem companyItem = new CompanyItem();
            companyItem.organizationId = ids[i];
            // When there are fewer names than ids, the extra ids reuse the last name; for example,
            // value "a,b,c" with ext "X,Y" gives a→X, b→Y, c→Y.
            if (external.length < ids.length){
                if (i >= external.length){
                    companyItem.organizationName = external[external.length -1];
                }else {
                    companyItem.organizationName = external[i];
                }
            }else {
                companyItem.organizationName = external[i];
            }
            if (TextUtils.isEmpty(companyItem.organizationName)){
                companyItem.organizationName = "";
            }
            addChildView(companyItem);
        }
    }

    private void addChildView(CompanyItem value) {
        LinearLayout linearLayout = bind(R.id.choose_company_list);

        View view = View.inflate(this,R.layout.activity_card_privacy_company_item,null);
        // The organization id is stored as the row's tag, both for the click handler and for
        // finding the row again to remove it.
        view.setTag(value.organizationId);
        ((TextView) view.findViewById(R.id.text_search_find_me2)).setText(value.organizationName);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String organizationId = (String) v.getTag();
                MyCustomDialog.getInstance(getActivity()).makeConfirm("提示", "移除该公司？", "提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Builds the new id list without the clicked id, each kept id prefixed by
                        // a comma; for example, "a,b,c" minus b gives ",a,c", which becomes "a,c",
                        // and removing the only id gives "".
                        String ids = new String(currentCompanyIds);
                        String[] split = ids.split(",");
                        String requstStr  = "";
                        for (int i = 0 ; i < split.length ; i++){
                            if (!split[i].equals(organizationId)){
                                requstStr = requstStr + "," + split[i];
                            }
                        }
                        if (requstStr.startsWith(",")){
                            requstStr = requstStr.substring(1);
                        }
                        final String finalRequstStr = requstStr;
                        ApiManager.getInstance().setCardPrivacy(cardId, finalRequstStr, "USER_ORG_SEARCHABLE", CardPrivacySetActivity.this, new ApiManager.RequestCallbackListenser() {
                            @Override
                            public void callback(ResponseData responseData) {
                                // Local state and the row change only after the server accepts the
                                // shortened list, so a failure leaves both as they were and shows
                                // the server message.
                                if (responseData.success){
                                    currentCompanyIds = finalRequstStr;
                                    linearLayout.removeView(linearLayout.findViewWithTag(organizationId));
                                }else {
                                    showToast(responseData.msg);
                                }
                            }
                        });

                    }
                });
            }
        });
        linearLayout.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            CompanyItem companyItem = data.getParcelableExtra("companyItem");
            if (companyItem == null){
                return;
            }

            String ids = new String(currentCompanyIds);
            // Appends the picked id; with an empty list, "" plus id 7 gives ",7", and the leading
            // comma is stripped below to leave "7".
            ids = ids + "," + companyItem.organizationId;

            String requstStr  = ids;
            if (requstStr.startsWith(",")){
                requstStr = requstStr.substring(1);
            }
            final String finalRequstStr = requstStr;
            ApiManager.getInstance().setCardPrivacy(cardId, finalRequstStr, "USER_ORG_SEARCHABLE", this, new ApiManager.RequestCallbackListenser() {
                @Override
                public void callback(ResponseData responseData) {
                    // As with removal, the new id string is stored and the row added only once the
                    // server confirms.
                    if (responseData.success){
                        currentCompanyIds = finalRequstStr;
                        addChildView(companyItem);
                    }else {
                        showToast(responseData.msg);
                    }
                }
            });

        }
    }


    /**
     * Walks the view tree depth first and gives every SwitchView it reaches the app colours and a
     * listener that saves the change.
     */
    private void bindAllChildViews(View view) {
        if (view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0 ;i < viewGroup.getChildCount(); i++){
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof ViewGroup){
                    bindAllChildViews(childAt);
                }else if (childAt instanceof  SwitchView){
                    final SwitchView switchView = (SwitchView) childAt;
                    switchView.setColor(getResources().getColor(R.color.colorPrimary),getResources().getColor(R.color.colorPrimaryDark));
                    switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                        @Override public void toggleToOn(SwitchView view) {
                            // The switch is flipped at once for feedback; setSearchEnable flips it
                            // back if the server rejects the change.
                            switchView.toggleSwitch(true);
                            setSearchEnable(view,true);
                        }
                        @Override
                        public void toggleToOff(SwitchView view) {
                            switchView.toggleSwitch(false);
                            setSearchEnable(view,false);
                        }

                    });
                }
            }
        }
    }

    /**
     * Base address of the company picker page, built once when the activity is created; the token
     * is appended on each click.
     */
    String url = ApiManager.getCardUrl("search_company");
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.left_back){
            finish();
        }
    }


    void setFindBySearchViewState(boolean isSearchBySystem,String user_phone_searchable) {

        // Resolves the switch by resource name at run time, so a setting named "X" must have a
        // view with id privacy_X.
        int id = getResources().getIdentifier("privacy_" + user_phone_searchable, "id", getPackageName());
        if (isSearchBySystem){
            SwitchView viewById = (SwitchView) bind(R.id.rootView).findViewById(id);
            viewById.toggleSwitch(true);
        }else {
            SwitchView viewById = (SwitchView) bind(R.id.rootView).findViewById(id);
            viewById.toggleSwitch(false);
        }

    }

    private void setDefaultValue() {

    }

    private void setSearchEnable(final SwitchView vew, final boolean isEnable) {

        // The switch's tag is sent as the setting type, so a switch's tag must match the server's
        // type name, as in the load callback.
        ApiManager.getInstance().setCardPrivacy(cardId, isEnable,(String)vew.getTag(),this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData responseData) {
                if (responseData.success){
                    vew.toggleSwitch(isEnable);
                }else {
                    vew.toggleSwitch(!isEnable);
                    showToast(responseData.msg);
                }
            }
        });
    }

    @Override
    public int getRootLayoutId() {
        // Layout that holds the switches, the company list and the commit buttons found by bind.
        return R.layout.activity_card_privacy_setting;
    }
}
