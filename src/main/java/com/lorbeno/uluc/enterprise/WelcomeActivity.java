/*
 * Starts the permission check on create. Once it passes, go2lunch waits a second and replaces this
 * screen with MainActivity when a token is stored, or with LoginNewActivity otherwise.
 */
package com.lorbeno.uluc.enterprise;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.loginnew.LoginNewActivity;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

/**
 * The launcher: asks for its permissions, then goes on to MainActivity when a session is kept, else
 * to sign-in.
 */
public class WelcomeActivity extends BaseActivity {

    private static final long SPLASH_DELAY_MS = 1000;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        WelcomeActivityPermissionsDispatcher.go2lunchWithPermissionCheck(this, true);
    }

    void go2lunch(boolean isAnim) {
        // Posted on the main looper; isAnim false starts the next screen without the one-second
        // wait.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The user may have left during the delay, and then no screen is started.
            if (isFinishing()) {
                return;
            }
            // lunchActivity also finishes this screen, so back never returns to the splash.
            lunchActivity(TextUtils.isEmpty(SPUtil.getToken()) ? LoginNewActivity.class : MainActivity.class);
        }, isAnim ? SPLASH_DELAY_MS : 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WelcomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
