package com.lorbeno.voip.api;

import android.content.Intent;
import android.text.TextUtils;

import com.lorbeno.uluc.enterprise.chat.convert.XmppConnection;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

/**
 * IM login state: the account in use, whether a login is running, and the status broadcast
 * (0 logout, 1 connecting, 2 registered, 3 server force logout, 4 reconnect, 5 account error,
 * 8 disconnected).
 */
public class MLoginApi {
    public static volatile boolean isConnecting = false;
    public static final Account currentAccount = new Account();

    /**
     * The IM account: user id and IM password.
     */
    public static class Account {
        public String id;
        public String password;
    }

    public static boolean isLogin() {
        return XmppConnection.getInstance().isAuthenticated();
    }

    public static void sendLoginStatusBroadcast(int status) {
        Intent intent = new Intent(BroadcastApi.ACTION_LOGIN_STATUS);
        intent.putExtra("mlogin_status", status);
        BroadcastApi.send(intent);
    }

    /**
     * Takes the account from the saved session, when one is kept (a new sign-in brings a new IM
     * password).
     */
    public static void ensureAccount() {
        try {
            if (!TextUtils.isEmpty(SPUtil.getUserID())) {
                currentAccount.id = SPUtil.getUserID();
                currentAccount.password = SPUtil.getImPassword();
            }
        } catch (Exception e) {
            Log.i("MLoginApi", "no saved session: " + e.getMessage());
        }
    }
}
