package com.lorbeno.uluc.enterprise.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one repeating task on the main thread until it is cancelled.
 */
public final class TimerTaskUtils {

    /** Time between two runs, in milliseconds. */
    private static final long PERIOD_MS = 5000L;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Runnable runnable;

    private TimerTaskUtils() {
    }

    /**
     * The work done on each tick.
     */
    public interface TaskListener {

        void execTask();
    }

    /**
     * Runs listener now and then every PERIOD_MS, replacing any task already running.
     */
    public static synchronized void startTimer(final TaskListener listener) {
        cancelTimer();
        runnable = new Runnable() {
            @Override
            public void run() {
                listener.execTask();
                // The task may have cancelled or replaced the timer.
                if (runnable == this) {
                    HANDLER.postDelayed(this, PERIOD_MS);
                }
            }
        };
        HANDLER.post(runnable);
    }

    /**
     * Stops the running task, if any.
     */
    public static synchronized void cancelTimer() {
        if (runnable != null) {
            HANDLER.removeCallbacks(runnable);
            runnable = null;
        }
    }
}
