/*
 * Activity that shows the activity_select_org layout, navigates through the nav_host_fragment
 * controller and stays registered with the App instance while it exists.
 */
package com.lorbeno.uluc.enterprise.ui.org.view

import android.os.Bundle

import com.lorbeno.uluc.enterprise.App
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.ui.common.view.AbstractTitleActivity

class SelectOrgActivity : AbstractTitleActivity() {


    override fun initView(savedInstanceState: Bundle?) {
        TODO("not implemented")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the entry added in onCreate, so App stops tracking this activity once it is
        // destroyed.
        App.getInstance().removeActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_org)
        App.getInstance().addActivity(this)
    }

    override fun getNavControllerId(): Int {
        return R.id.nav_host_fragment
    }
}
