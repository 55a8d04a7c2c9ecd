/*
 * Screen that inflates the register layout through BaseActivity and does no further setup.
 */
package com.lorbeno.uluc.enterprise.login

import android.os.Bundle

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity

class RegisterActivity : BaseActivity() {
    override fun getRootLayoutId(): Int = R.layout.activity_register

    override fun initView(savedInstanceState: Bundle?) {

    }
}
