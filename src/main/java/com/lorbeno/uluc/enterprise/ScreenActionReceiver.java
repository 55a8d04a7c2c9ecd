/*
 * Reacts to screen-on, screen-off and unlock broadcasts, but only the unlock event does real work.
 * When the user unlocks and the client is neither logged in nor connecting, it checks that a
 * network is available and then asks LoginPresenter to check the login status.
 */
package com.lorbeno.uluc.enterprise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorbeno.uluc.enterprise.login.LoginPresenter;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.NetUtil;
import com.lorbeno.voip.api.MLoginApi;

/**
 * 亮屏解屏的时候检测登录 断线情况
 */
public class ScreenActionReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenActionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            Log.d(TAG, "screen on");
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Log.d(TAG, "screen off");
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // A connection already in progress counts as logged in, so unlocking during a
            // connection attempt does not start another login check.
            boolean islogin = MLoginApi.isLogin() || MLoginApi.isConnecting;
            Log.d(TAG, "screen unlock . islogin or connect :" + islogin);
            if (!islogin) {
                boolean isNetworkAvilabe = NetUtil.isNetworkAvailable(context);
                if (isNetworkAvilabe) {
                    Log.i(TAG, " reconnect network status : " + isNetworkAvilabe);
                    LoginPresenter.checkLoginStatus();
                }
            }
        }
    }
}
