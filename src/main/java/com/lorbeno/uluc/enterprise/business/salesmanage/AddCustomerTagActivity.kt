/*
 * Lets the user create a new tag for customers or suppliers. The title bar's right button runs
 * addTag, which checks the typed name and then sends an add-tag request. On success the screen
 * closes with RESULT_OK so the caller can react. The "type" extra read in initView decides which
 * role is sent.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.utils.SPUtil
import java.util.HashMap

class AddCustomerTagActivity : BaseActivity(), View.OnClickListener {

    lateinit var tagEt: EditText
    /**
     * Read once from the launching intent; only the exact value "product" selects the supplier
     * role, and any other value means customer.
     */
    private lateinit var type: String
    lateinit var titleTextView: TextView
    lateinit var titleRight: TextView

    override fun getRootLayoutId(): Int {
        return R.layout.activity_add_customer_tag
    }


    override fun initView(savedInstanceState: Bundle?) {
        type = intent.getStringExtra("type")

        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<TextView>(R.id.titleCenter)
        titleTextView.text = "新增分类"

        titleRight = bind(R.id.titleRight)
        titleRight.text = "确认"
        titleRight.setOnClickListener(this)
        tagEt = bind(R.id.edit_tag)

    }

    override fun onClick(view: View) {
        when (view.getId()) {
            R.id.left_back -> finish()
            R.id.titleRight -> addTag()
            else -> {
            }
        }
    }

    private fun addTag() {
        val tagName = tagEt.getText()
        // The name is trimmed before the check, so a name of only spaces such as "   " gets a
        // toast and no request is sent.
        if (TextUtils.isEmpty(tagName.trim())) {
            showToast("请输入标签名")
            return
        }

        val map = HashMap<String, String>()
        if (type == "product") {
            map["roleType"] = "SUPPLIER"
        } else {
            map["roleType"] = "CUSTOMER"//客户管理
        }
        // Trimmed again from the field's current text, so the name sent never has leading or
        // trailing spaces.
        map["tagName"] = tagEt.text.toString().trim()
        map["userId"] = SPUtil.getUserID()

        ApiManager.getInstance().addTag(map, activity, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                if (data.success) {
                    showToast("添加成功")
                    // RESULT_OK is set only here; leaving through the back arrow keeps the
                    // activity's default canceled result.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showToast(data.msg)
                }
            }
        })
    }
}
