/*
 * Stand-in for XTabLayout (com.androidkun.xtablayout), which the package registry here does not
 * serve. Written from the app's call sites only. The app uses exactly the API that material's
 * TabLayout offers (MODE_SCROLLABLE, setTabMode, setupWithViewPager, getTabAt(i).select(),
 * getSelectedTabPosition()), so this view is a TabLayout and inherits all of it.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class XTabLayout extends TabLayout {

    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
