package com.lorbeno.uluc.enterprise.baseui.widget.TitleActionMenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * One entry of the title bar popup menu: a title and an optional icon.
 */
public class ActionItem {

    public Drawable mDrawable;
    public CharSequence mTitle;

    public ActionItem(Context context, int titleId, int drawableId) {
        this.mTitle = context.getResources().getText(titleId);
        this.mDrawable = drawableId != 0 ? ContextCompat.getDrawable(context, drawableId) : null;
    }
}
