package com.lorbeno.uluc.enterprise.login;

import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.lorbeno.voip.api.CallApi;

import org.json.JSONObject;

/**
 * Sign-in stand-in: signs in by name against the backend and keeps the session in SPUtil.
 */
public final class LoginPresenter {

    private static final String TAG = "LoginPresenter";

    private LoginPresenter() {
    }

    /**
     * POST app/login {"username"}; on success keeps token, user id, user info and IM password,
     * then hands the reply to callback (on the main thread, success or failure).
     */
    public static void login(String username, ApiManager.RequestCallbackListenser callback) {
        ApiManager.getInstance().login(username, data -> {
            if (data.success && data.data instanceof JSONObject) {
                JSONObject session = (JSONObject) data.data;
                SPUtil.saveSession(session.optString("token"), session.optString("userId"),
                        session.optJSONObject("userInfo"), username, session.optString("imPassword"));
                // the VoIP account: the token is its password
                CallApi.login(session.optString("userId"), session.optString("token"));
            } else if (data.success) {
                // success without a session object: treat as a failed sign-in
                data.success = false;
                data.msg = "登录失败";
            }
            if (callback != null) {
                callback.callback(data);
            }
        });
    }

    /**
     * Called on screen unlock while the IM is not signed in: when a token is kept, asks the
     * server whether it is still valid; a refused token (any code but 100000 that is not a
     * network error) clears the kept session. A valid one refreshes the kept user info.
     */
    public static void checkLoginStatus() {
        if (!SPUtil.isLoggedIn()) {
            Log.d(TAG, "checkLoginStatus: no session kept");
            return;
        }
        final String token = SPUtil.getToken();
        ApiManager.getInstance().checkLoginStatus(data -> {
            if (data.success) {
                if (data.data instanceof JSONObject) {
                    JSONObject userInfo = ((JSONObject) data.data).optJSONObject("userInfo");
                    if (userInfo != null) {
                        SPUtil.saveUserInfo(userInfo);
                    }
                }
                Log.d(TAG, "checkLoginStatus: token valid");
            } else if (isServerAnswer(data) && token.equals(SPUtil.getToken())) {
                Log.i(TAG, "checkLoginStatus: token refused (" + data.code + "), session cleared");
                SPUtil.clearSession();
            } else {
                Log.i(TAG, "checkLoginStatus: not checked: " + data.msg);
            }
        });
    }

    /**
     * True when the server itself answered: its envelope, or an HTTP 401/403 status; false for a
     * transport failure.
     */
    private static boolean isServerAnswer(ResponseData data) {
        return data.allData != null || "401".equals(data.code) || "403".equals(data.code);
    }
}
