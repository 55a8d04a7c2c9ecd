/*
 * Password-recovery entry screen: the recovery button opens ResetPsdActivity, and the back arrow
 * closes this screen.
 */
package com.lorbeno.uluc.enterprise.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;

/**
 * 找回密码
 */
public class RecoverySettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * btRecovery leads to the password reset by OTP (ResetPsdActivity).
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        initListener(this, R.id.btRecovery);

    }

    @Override
    protected void setTopBar() {
        super.setTopBar();
        // The back arrow is wired to this activity's onClick, so it shares one switch with the
        // recovery button registered in initView.
        bind(R.id.left_back).setOnClickListener(this);
        ((TextView) bind(R.id.titleCenter)).setText(R.string.recovery_settings);
        bind(R.id.titleRight).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_back:
                finish();
                break;
            case R.id.btRecovery:
                // Only this case navigates; every other id falls through and does nothing.
                lunchActivityNoFinish(ResetPsdActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_recovery_setting;
    }
}
