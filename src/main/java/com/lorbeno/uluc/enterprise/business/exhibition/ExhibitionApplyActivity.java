/*
 * Exhibitor sign-up form for one exhibition, whose id arrives in the "id" intent extra. On start
 * it fills the name and mobile fields from stored user info, fills the company name from the
 * stored card's card_info JSON, and asks the server how many users have applied. Confirm sends the
 * name, phone and attendance count through exhOrgApply, and the screen closes on success.
 */
package com.lorbeno.uluc.enterprise.business.exhibition;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitionApplyActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Read once in initView and passed to both the count request and the application; it is null
     * if the extra is absent.
     */
    String id;
    private TextView titleTextView;
    private TextView mobileTv,nameTv,orgNameTv,allPeople;
    private EditText countEt;
    @Override
    public void initView(Bundle savedInstanceState) {
        id = getIntent().getStringExtra("id");

        bind(R.id.left_back).setOnClickListener(this);
        titleTextView = (TextView) bind(R.id.titleCenter);
        titleTextView.setText("展销会参展商报名页");

        bind(R.id.titleRight).setVisibility(View.GONE);

        allPeople=(TextView) bind(R.id.text_all_people);
        nameTv = (TextView) bind(R.id.text_name);
        mobileTv = (TextView) bind(R.id.text_mobile);
        orgNameTv = (TextView) bind(R.id.text_org_name);
        countEt = (EditText) bind(R.id.edit_count);

        bind(R.id.btn_ensure).setOnClickListener(this);


        nameTv.setText(SPUtil.getUserInfo().getName());
        mobileTv.setText(SPUtil.getUserInfo().getMobile());

        // With no stored card the company field is enabled for manual entry; otherwise its text
        // comes from the card.
        PeopleEntity peopleEntity = SPUtil.getMyVcard(null);
        if(peopleEntity==null){
            orgNameTv.setEnabled(true);
        }else {
            JSONObject jsonObject = null;
            try {
                // card_info is parsed as JSON and then rebuilt into a PeopleEntity; a
                // JSONException takes the catch path, which also enables the field.
                jsonObject = new JSONObject(peopleEntity.card_info);
                peopleEntity = PeopleEntity.parseJsonFromVcardQrcode(jsonObject);
                // A missing entity or an empty company name leaves the field blank.
                if(peopleEntity==null || TextUtils.isEmpty(peopleEntity.companyName)){
                    orgNameTv.setText("");
                }else {
                    //这里的字符串是字符串的null
                    if(!"null".equals(peopleEntity.companyName)){
                        orgNameTv.setText(peopleEntity.companyName);
                    }else{
                        orgNameTv.setText("");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                orgNameTv.setEnabled(true);
            };

        }
        // The applicant count is requested whether or not the card could be read.
        getApplyCount(id);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.btn_ensure:
                // An empty attendance field makes confirm do nothing and show no message; the
                // other fields are not checked.
                if(TextUtils.isEmpty(countEt.getText())){
                    return;
                }
                applyExhi(id);
                break;
        }
    }

    private void applyExhi(String id) {
        // The dialog is closed in the callback for both outcomes; on success finish() runs before
        // closeDialog().
        showDialog("申请中...");
        Map<String, String> map = new HashMap<>();
        map.put("applyUsername", nameTv.getText().toString());
        map.put("applyContactPhone", mobileTv.getText().toString());
        // Attendance is sent exactly as typed, with no parsing here.
        map.put("attendance", countEt.getText().toString());
        ApiManager.getInstance().exhOrgApply(map, id, this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData responseData) {
                if(responseData.success){
                    showToast("报名成功");
                    finish();
                }else{
                    // On failure the server's message is shown and the form stays open for another
                    // try.
                    showToast(responseData.msg);
                }
                closeDialog();
            }
        });
    }

    private void getApplyCount(String id){
        ApiManager.getInstance().exhApplyCount(id, this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData responseData) {
                if(responseData.success){
                    // On success data is cast to JSONObject and its "rows" value is the count;
                    // optInt yields 0 when the key is missing. A failed response leaves the label
                    // unchanged.
                    JSONObject jsonObject = (JSONObject) responseData.data;
                    int count = jsonObject.optInt("rows");
                    allPeople.setText("截至目前已有"+count+"名用户参加");
                }
            }
        });
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_exhibition_apply;
    }
}
