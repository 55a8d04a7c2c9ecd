/*
 * Click listener that calls onSingleClick only when more than timeInterval milliseconds (1000 by
 * default) have passed since the last accepted click, and calls onFastClick otherwise.
 */
package com.lorbeno.uluc.enterprise.home;

import android.view.View;

public abstract class CustomClickListener implements View.OnClickListener {
    private long timeInterval = 1000L;

    private long mLastClickTime;

    public CustomClickListener() {
    }

    public CustomClickListener(long intervalMilSeconds) {
        this.timeInterval = intervalMilSeconds;
    }

    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - mLastClickTime > timeInterval) {
            onSingleClick();
            // Only accepted clicks reset the timer, so repeated fast taps never push it forward.
            mLastClickTime = nowTime;
        } else {
            onFastClick();
        }
    }

    protected abstract void onFastClick();

    protected abstract void onSingleClick();
}
