package com.lorbeno.uluc.enterprise.moments.bean;

import android.graphics.drawable.Drawable;

/**
 * One entry of the like / comment popup of a moment. mTitle is rewritten by the adapters to
 * "like" or "cancel" before the popup shows.
 */
public class ActionItem {

    public Drawable mDrawable;
    public CharSequence mTitle;

    public ActionItem(Drawable drawable, CharSequence title) {
        this.mDrawable = drawable;
        this.mTitle = title;
    }

    public ActionItem(CharSequence title) {
        this(null, title);
    }
}
