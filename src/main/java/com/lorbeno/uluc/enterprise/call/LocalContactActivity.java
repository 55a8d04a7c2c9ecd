/*
 * Hosts the local address-book picker fragment and returns the chosen contact's data to the caller
 * under "number" with RESULT_OK.
 */
package com.lorbeno.uluc.enterprise.call;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.contacts.ui.addnewcontact.FragmentAddContactLocalBook;

/**
 * 本机联系人界面
 */
public class LocalContactActivity extends BaseActivity implements FragmentAddContactLocalBook.OnContactsInteractionListener {

    @Override
    public void initView(Bundle savedInstanceState) {
        // On recreation, the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, new FragmentAddContactLocalBook());
        transaction.commit();
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_add_new_contact_acticity;
    }

    @Override
    public void onContactSelected(String uri, String data) {
        // The result reuses the launch intent, so the caller's original extras come back along
        // with "number".
        Intent intent = getIntent();

        intent.putExtra("number", data);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSelectionCleared() {

    }
}
