/*
 * Runs the IM keep-alive ping on one daemon thread. startPing schedules XmppConnection's doPing
 * every 60 seconds and replaces any earlier schedule. The cancelPing flag is shared between
 * callers and the ping thread and decides on each tick whether a ping is sent. Because the flag
 * starts true, no ping goes out until setCancelPing(false) is called.
 */
package com.lorbeno.uluc.enterprise.chat.convert;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the IM connection alive: pings the server every minute until the ping is cancelled
 * (on close) or a new one is started (after login).
 */
public final class TencentMessageFactory {

    private static final long PING_INTERVAL_SECONDS = 60;

    private static final ScheduledExecutorService PINGER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "im-ping");
        // A daemon thread, so the ping thread does not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Volatile so the ping thread sees a change made from another thread on its next tick.
     */
    private static volatile boolean cancelPing = true;
    private static ScheduledFuture<?> pingTask;

    private TencentMessageFactory() {
    }

    public static boolean isCancelPing() {
        return cancelPing;
    }

    public static void setCancelPing(boolean cancel) {
        cancelPing = cancel;
    }

    public static synchronized void startPing() {
        if (pingTask != null) {
            // cancel(false) lets a ping that is already running finish; only its future runs are
            // dropped.
            pingTask.cancel(false);
        }
        pingTask = PINGER.scheduleWithFixedDelay(() -> {
            if (!cancelPing) {
                XmppConnection.getInstance().doPing();
            }
        }, PING_INTERVAL_SECONDS, PING_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }
}
