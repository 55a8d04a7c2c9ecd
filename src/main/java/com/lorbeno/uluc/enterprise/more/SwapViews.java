/*
 * Starts a 150 ms decelerating Animation3D on a view, pivoted on its centre, and keeps the end
 * state. A non-negative position passes 90 and 180 as the first two values, and a negative one
 * passes 90 and 0.
 */
package com.lorbeno.uluc.enterprise.more;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class SwapViews implements Runnable {
    private final int mPosition;
    private View view;

    public SwapViews(int postion, View view) {
        mPosition = postion;
        this.view = view;
    }

    public void run() {
        // The size is read when run() executes, so the view must already be laid out to get a
        // non-zero centre.
        float centerX = view.getWidth() / 2.0f;
        float centerY = view.getHeight() / 2.0f;
        Animation3D rotation;

        if (mPosition > -1) {
            rotation = new Animation3D(90, 180, centerX, centerY, 310.0f, false);
        } else {
            rotation = new Animation3D(90, 0, centerX, centerY, 310.0f, false);
        }

        rotation.setDuration(150);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());

        view.startAnimation(rotation);
    }
}
