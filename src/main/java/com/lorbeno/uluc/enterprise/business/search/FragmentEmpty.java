/*
 * A fragment that shows only the empty-state layout and does no setup of its own.
 */
package com.lorbeno.uluc.enterprise.business.search;

import android.os.Bundle;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;

public class FragmentEmpty extends BaseFragment {


    @Override
    public int getRootLayoutId() {
        return R.layout.view_empty;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }
}
