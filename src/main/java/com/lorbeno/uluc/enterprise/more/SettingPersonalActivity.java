package com.lorbeno.uluc.enterprise.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.login.bean.UserInfo;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

/**
 * My profile (extra "user_info", else the signed-in user): the account data, and the entries
 * that complete it (work and education experience).
 */
public class SettingPersonalActivity extends BaseActivity {

    private UserInfo userInfo;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_setting_personal;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusTextColor(true, this);
        bind(R.id.setting_personal_back).setOnClickListener(v -> finish());
        userInfo = getIntent().getParcelableExtra("user_info");
        if (userInfo == null) {
            userInfo = SPUtil.getUserInfo();
        }
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        ImageUtils.loadCircleImage(this, (ImageView) bind(R.id.setting_personal_avatar), userInfo.getAvatar(),
                ImageUtils.getDefaultContactImageResource(userInfo.getId()));
        String name = !TextUtils.isEmpty(userInfo.getName()) ? userInfo.getName() : userInfo.getUsername();
        ((TextView) bind(R.id.setting_personal_name)).setText(orDash(name));
        ((TextView) bind(R.id.setting_personal_mobile)).setText(orDash(userInfo.getMobile()));
        ((TextView) bind(R.id.setting_personal_email)).setText(orDash(userInfo.getEmail()));
        ((TextView) bind(R.id.setting_personal_job)).setText(orDash(userInfo.getJobPosition()));
        ((TextView) bind(R.id.setting_personal_org)).setText(orDash(userInfo.getOrganizationName()));
        bind(R.id.setting_personal_work).setOnClickListener(v -> open(AddWorkActivity.class));
        bind(R.id.setting_personal_edu).setOnClickListener(v -> open(AddEduExpActivity.class));
    }

    private void open(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("userId", !TextUtils.isEmpty(userInfo.getId()) ? userInfo.getId() : SPUtil.getUserID());
        startActivity(intent);
    }

    private static String orDash(String text) {
        return TextUtils.isEmpty(text) ? "未填写" : text;
    }
}
