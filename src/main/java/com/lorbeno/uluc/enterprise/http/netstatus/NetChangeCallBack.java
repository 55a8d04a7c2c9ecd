package com.lorbeno.uluc.enterprise.http.netstatus;

import com.lorbeno.uluc.enterprise.utils.NetUtil;

/**
 * Told by NetStatusReceiver when the network comes up (with its kind) or goes away.
 */
public abstract class NetChangeCallBack {

    public abstract void onNetConnected(NetUtil.NetType netType);

    public abstract void onNetDisConnected();
}
