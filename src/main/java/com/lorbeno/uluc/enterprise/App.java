package com.lorbeno.uluc.enterprise;

import android.app.Activity;
import android.app.Application;

import com.lorbeno.uluc.enterprise.chat.convert.XmppConnection;
import com.lorbeno.voip.api.MLoginApi;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The application: keeps the open screens so that a flow can close them all, and the WeChat API.
 */
public class App extends Application {

    /** The WeChat app id the code names elsewhere (VipCenterActivity, NewPayActivity). */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private static App instance;

    public static IWXAPI api;

    private final List<Activity> activities = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
        api.registerApp(WECHAT_APP_ID);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** One IM login at a time, off the main thread. */
    private static final ScheduledExecutorService IM_LOGIN = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "im-login");
        thread.setDaemon(true);
        return thread;
    });
    private static boolean imLoginQueued;
    private static long imLoginStarted;

    /**
     * Signs in to the IM server again, off the main thread; force logs in even when connected.
     * Calls while one waits to start are one call; a failed login reports "disconnected", which
     * calls here again, so tries are at least two seconds apart (the reconnection delay).
     */
    public static synchronized void grLogin(boolean force) {
        MLoginApi.ensureAccount();
        if (imLoginQueued) {
            return;
        }
        imLoginQueued = true;
        long delay = Math.max(0, imLoginStarted + 2000 - System.currentTimeMillis());
        IM_LOGIN.schedule(() -> {
            synchronized (App.class) {
                imLoginQueued = false;
                imLoginStarted = System.currentTimeMillis();
            }
            XmppConnection.getInstance().login(MLoginApi.currentAccount.id, MLoginApi.currentAccount.password, force);
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Finishes every open screen.
     */
    public void exit() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
