/*
 * Screen built on BaseActivity that sets up no views.
 */
package com.lorbeno.uluc.enterprise.moments.activity;

import android.os.Bundle;

import com.lorbeno.uluc.enterprise.baseui.BaseActivity;

/**
 * 朋友圈详情
 */
public class MomentDetailActivity extends BaseActivity {
    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public int getRootLayoutId() {
        // Hands BaseActivity 0 instead of a layout resource id.
        return 0;
    }
}
