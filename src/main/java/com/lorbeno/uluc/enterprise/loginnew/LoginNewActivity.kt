/*
 * Screen that supplies the new login layout to BaseActivity; its initView leaves the inflated
 * views untouched.
 */
package com.lorbeno.uluc.enterprise.loginnew

import android.os.Bundle

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity

class LoginNewActivity : BaseActivity() {
    override fun getRootLayoutId(): Int  = R.layout.activity_login_new

    override fun initView(savedInstanceState: Bundle?) {

    }
}
