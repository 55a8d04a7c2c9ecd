/*
 * Tracks the device's connectivity and passes changes on to callbacks. All state is static and
 * shared by every caller: registerNetworkStateReceiver and unRegisterNetworkStateReceiver keep a
 * count and hold a single receiver on the application context while that count is above zero,
 * while callbacks sit in a separate list guarded by its own lock. onReceive compares the current
 * network kind with the last one seen and calls the callbacks only when it differs.
 */
package com.lorbeno.uluc.enterprise.http.netstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for connectivity changes (registered on the application context, counted per caller)
 * and tells every registered NetChangeCallBack.
 */
public class NetStatusReceiver extends BroadcastReceiver {

    private static final String TAG = "NetStatusReceiver";

    private static final List<NetChangeCallBack> callBacks = new ArrayList<>();
    private static NetStatusReceiver receiver;
    private static int registerCount;
    /**
     * Last kind reported; seeded at registration so a broadcast that repeats the current kind
     * calls nobody.
     */
    private static NetUtil.NetType lastType;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetUtil.NetType type = currentType(context);
        if (type == lastType) {
            return;
        }
        lastType = type;
        Log.i(TAG, "network changed: " + type);
        List<NetChangeCallBack> copy;
        synchronized (callBacks) {
            // Callbacks run on a copy outside the lock, so one may add or remove callbacks while
            // being told without a ConcurrentModificationException.
            copy = new ArrayList<>(callBacks);
        }
        for (NetChangeCallBack callBack : copy) {
            if (type == NetUtil.NetType.NONE) {
                callBack.onNetDisConnected();
            } else {
                callBack.onNetConnected(type);
            }
        }
    }

    private static NetUtil.NetType currentType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetUtil.NetType.NONE;
        }
        // Any connected type other than Wi-Fi, such as ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetUtil.NetType.WIFI : NetUtil.NetType.MOBILE;
    }

    public static synchronized void registerNetworkStateReceiver(Context context) {
        if (context == null) {
            return;
        }
        // Counted on every call, but the receiver is made and registered only while none is held;
        // two registers need two unregisters.
        registerCount++;
        if (receiver == null) {
            receiver = new NetStatusReceiver();
            lastType = currentType(context);
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void unRegisterNetworkStateReceiver(Context context) {
        if (context == null || receiver == null) {
            return;
        }
        // Not counted when no receiver is held. Two registers then one unregister leave the count
        // at 1 and the receiver active; the second unregister removes it and clears receiver, so a
        // later register starts afresh.
        registerCount--;
        if (registerCount <= 0) {
            registerCount = 0;
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "receiver was not registered");
            }
            receiver = null;
        }
    }

    public static void registerNetChangeCallBack(NetChangeCallBack callBack) {
        synchronized (callBacks) {
            // Null and already present callbacks (by equals) are ignored, so each callback is told
            // once per change.
            if (callBack != null && !callBacks.contains(callBack)) {
                callBacks.add(callBack);
            }
        }
    }

    public static void removeRegisterNetChangeCallBack(NetChangeCallBack callBack) {
        synchronized (callBacks) {
            callBacks.remove(callBack);
        }
    }
}
