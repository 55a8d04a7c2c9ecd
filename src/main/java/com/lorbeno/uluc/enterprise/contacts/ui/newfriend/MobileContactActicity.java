/*
 * Hosts the address-book fragment and acts as its interaction listener. The fragment is added once
 * into the container. A selected contact's data is used as a phone number for an SMS invitation
 * that opens in the system SMS app. Clearing the selection does nothing.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.newfriend;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.contacts.ui.addnewcontact.FragmentAddContactLocalBook;

/**
 * Invite people of the phone's address book: a tapped contact gets an SMS invitation (the
 * user sends it from the SMS app).
 */
public class MobileContactActicity extends BaseActivity implements FragmentAddContactLocalBook.OnContactsInteractionListener {

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_mobile_contact;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusTextColor(true, this);
        ((TextView) bind(R.id.mobile_contact_title)).setText("手机通讯录");
        bind(R.id.mobile_contact_back).setOnClickListener(v -> finish());
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mobile_contact_container, new FragmentAddContactLocalBook())
                    .commit();
        }
    }

    @Override
    public void onContactSelected(String uri, String data) {
        // data is taken as the phone number; when it is null or empty, a toast replaces the
        // invitation.
        if (TextUtils.isEmpty(data)) {
            showToast("该联系人没有手机号");
            return;
        }
        // ACTION_SENDTO with an smsto: uri opens a messaging app with the recipient filled in, and
        // sms_body prefills a text naming the app; the user still has to send it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + data));
        intent.putExtra("sms_body", "我正在使用" + getString(R.string.app_name) + "，邀请你一起来交换名片、拓展人脉。");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("没有可发送短信的应用");
        }
    }

    @Override
    public void onSelectionCleared() {
    }
}
