/*
 * Edits the signature kept in the locally stored moment info of the current user. The field is
 * filled from the user extra, or from the stored info when there is none, and stays empty for an
 * empty or literal "null" signature. Saving reloads the stored info by user ID, sets the trimmed
 * text and stores it again.
 */
package com.lorbeno.uluc.enterprise.moments.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.moments.bean.User;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

/**
 * Edits the signature of the current user's moments header; saved with the moment info.
 */
public class SignatureActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_USER = "user";

    private EditText signatureEt;
    private User user;

    /**
     * Without an Activity context, the start needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void go2FeedPage(Context context, User user) {
        Intent intent = new Intent(context, SignatureActivity.class);
        intent.putExtra(EXTRA_USER, user);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_signature;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        user = (User) getIntent().getSerializableExtra(EXTRA_USER);
        if (user == null) {
            // Falls back to the stored info of the current user ID.
            user = SPUtil.getMomentInfo(SPUtil.getUserID());
        }
        bind(R.id.left_back).setOnClickListener(this);
        ((TextView) bind(R.id.titleCenter)).setText(R.string.moments_signature);
        TextView saveTv = bind(R.id.titleRight);
        saveTv.setText(R.string.save);
        saveTv.setOnClickListener(this);
        signatureEt = bind(R.id.edit_content);
        // The text "null" is treated as no signature.
        if (!TextUtils.isEmpty(user.signature) && !"null".equals(user.signature)) {
            signatureEt.setText(user.signature);
            signatureEt.setSelection(signatureEt.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titleRight) {
            // The save writes into the info fetched now, not into the user extra, so only the
            // signature changes; an empty field saves an empty string.
            User info = SPUtil.getMomentInfo(SPUtil.getUserID());
            info.signature = signatureEt.getText().toString().trim();
            SPUtil.saveMomentInfo(info);
        }
        // Back and save both close the screen; other clicks go nowhere else.
        finish();
    }
}
