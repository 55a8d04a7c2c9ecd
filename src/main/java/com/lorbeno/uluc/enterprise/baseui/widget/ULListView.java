package com.lorbeno.uluc.enterprise.baseui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Contact ListView used beside a SideBar: no overscroll glow and no scroll bar, so the index bar
 * on its right stays clear.
 */
public class ULListView extends ListView {

    public ULListView(Context context) {
        this(context, null);
    }

    public ULListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
    }
}
