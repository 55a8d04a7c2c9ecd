/*
 * Takes a phone number, typed or returned by LocalContactActivity, and passes it to callPhone. A
 * picked number travels back through onActivityResult under REQUEST_LOCAL_CONTACT and is written
 * into the input field, so the dial button still reads it from there. The rate and settings
 * buttons open VoipRateActivity and CallSetingActivity.
 */
package com.lorbeno.uluc.enterprise.call;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.call.callnew.CallSetingActivity;
import com.lorbeno.uluc.enterprise.call.callnew.VoipRateActivity;

/**
 * The phone entry of the business tab: type or pick (phone book) a number and hand it to the
 * dialer; call rates and call settings.
 */
public class CallActivity extends BaseActivity {

    /**
     * Request code of the contact picker; onActivityResult reacts only to this code, so results of
     * other requests never touch the number field.
     */
    private static final int REQUEST_LOCAL_CONTACT = 0x61;

    private EditText numberEt;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_call;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusTextColor(true, this);
        bind(R.id.call_back).setOnClickListener(v -> finish());
        numberEt = bind(R.id.call_number);
        bind(R.id.call_dial).setOnClickListener(v -> {
            // The number is trimmed first, so input of only spaces counts as empty, gets the toast
            // and places no call.
            String number = numberEt.getText().toString().trim();
            if (TextUtils.isEmpty(number)) {
                showToast("请输入电话号码");
                return;
            }
            callPhone(number);
        });
        bind(R.id.call_contacts).setOnClickListener(v ->
                startActivityForResult(new Intent(this, LocalContactActivity.class), REQUEST_LOCAL_CONTACT));
        bind(R.id.call_rate).setOnClickListener(v -> lunchActivityNoFinish(VoipRateActivity.class));
        bind(R.id.call_setting).setOnClickListener(v -> lunchActivityNoFinish(CallSetingActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without an Intent leaves the field as it was; the null
        // check also keeps getStringExtra from being called on null.
        if (requestCode == REQUEST_LOCAL_CONTACT && resultCode == RESULT_OK && data != null) {
            String number = data.getStringExtra("number");
            if (!TextUtils.isEmpty(number)) {
                numberEt.setText(number);
                // The cursor goes to the end so further typing appends, e.g. "12345" puts it at 5.
                numberEt.setSelection(number.length());
            }
        }
    }
}
