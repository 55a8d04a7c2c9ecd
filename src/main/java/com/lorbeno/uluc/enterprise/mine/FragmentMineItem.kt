/*
 * Blank page used as the only tab in FragmentMine's pager; it inflates fragment_mine_item and
 * binds nothing.
 */
package com.lorbeno.uluc.enterprise.mine

import android.os.Bundle

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseFragment

class FragmentMineItem : BaseFragment() {

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_mine_item
    }
}
