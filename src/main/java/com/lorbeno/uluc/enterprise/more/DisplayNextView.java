/*
 * Animation listener that, when an animation ends, queues a SwapViews built from the stored
 * position and view.
 */
package com.lorbeno.uluc.enterprise.more;

import android.view.View;
import android.view.animation.Animation;

public class DisplayNextView implements Animation.AnimationListener {

    private final int mPosition;
    private View view;

    public DisplayNextView(int position,View view) {
        mPosition = position;
        this.view = view;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // View.post runs the swap later on the UI thread, after this callback returns.
        view.post(new SwapViews(mPosition,view));
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
