/*
 * Changes the locally stored security password once the server accepts the user's login password.
 * initView binds the title bar, both inputs and the forgot link, with this activity as their click
 * listener, so it must run before any click reaches onClick, which routes by view id. The new
 * value is saved only inside the checkPwd callback, so a rejected login password leaves the stored
 * one unchanged.
 */
package com.lorbeno.uluc.enterprise.more

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.utils.SPUtil

class ResetSecurityPsdActivity : BaseActivity(), View.OnClickListener {
    override fun initView(savedInstanceState: Bundle?) {
        val leftView = bind<View>(R.id.left_back)
        leftView.setOnClickListener(this)

        titleCenterTextView = bind(R.id.titleCenter)
        titleCenterTextView.text = getString(R.string.change_security_password)

        titleRightTextView = bind(R.id.titleRight)
        titleRightTextView.text = "完成"
        titleRightTextView.setOnClickListener(this)

        loginPsdEt = bind(R.id.edit_login_psd)
        newSecurityPsdEt = bind(R.id.edit_security_psd)

        forgetTextView = bind(R.id.tv_forget)
        forgetTextView.setOnClickListener(this)
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_reset_security_psd
    }

    lateinit var titleCenterTextView: TextView
    lateinit var titleRightTextView: TextView
    lateinit var forgetTextView: TextView


    private lateinit var loginPsdEt: EditText
    private lateinit var newSecurityPsdEt: EditText


    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_back -> {
                finish()
            }

            R.id.tv_forget -> {
                lunchActivity(ResetPsdActivity::class.java)
            }

            // Both fields must be non-empty; the first empty one shows its own prompt and returns
            // before any request is sent.
            R.id.titleRight -> {
                // 完成
                val loginPsd = loginPsdEt.text.toString()
                val newSecurityPsd = newSecurityPsdEt.text.toString()

                if (TextUtils.isEmpty(loginPsd)) {
                    showToast("请输入登录密码")
                    return
                }

                if (TextUtils.isEmpty(newSecurityPsd)) {
                    showToast("请输入新的安全密码")
                    return
                }

                //验证登录密码
                ApiManager.getInstance().checkPwd(loginPsd, activity) {
                    if (it.success) {
                        // The new security password goes only to SPUtil; checkPwd receives just
                        // the login password.
                        SPUtil.saveUserPrivatePsd(newSecurityPsd)
                        showToast("修改成功")
                        finish()
                    } else {
                        // Any unsuccessful result is reported as a wrong login password, whatever
                        // caused it.
                        showToast("您输入的登录密码不正确")
                    }
                }
            }
        }
    }
}
