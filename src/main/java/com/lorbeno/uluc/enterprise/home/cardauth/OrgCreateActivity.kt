/*
 * Form for creating an organization. The company name arrives as the "name" extra, industry and
 * company size are picked in child screens, and area, email and password are typed in. onClick
 * sends taps to finish, to a picker, or to createOrg. onActivityResult copies each picked value
 * into its text view and keeps the industry item, whose code createOrg needs later. createOrg
 * checks the fields in a fixed order, posts all eight values through ApiManager.orgCreated, and
 * closes only when the server reports success.
 */
package com.lorbeno.uluc.enterprise.home.cardauth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.business.IndustryActivity
import com.lorbeno.uluc.enterprise.business.IndustryItem
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.utils.SPUtil

import java.util.HashMap

/***  
 *   
 * 功能说明： 创建单位
 *   
 */
class OrgCreateActivity : BaseActivity(), View.OnClickListener {


    /**
     * Request codes tell onActivityResult which picker a result came from, so the two values must
     * stay different.
     */
    val CHOOSE_INDUSTRY = 0x2010
    val CHOOSE_MEMBER_SCALE = 0x2011

    lateinit var titleTextView: TextView
    lateinit var nameTv: TextView//单位全称
    lateinit var industryTv: TextView//行业
    lateinit var rightTv: TextView
    lateinit var memberCountTv: TextView//单位规模
    lateinit var areaTv: EditText//单位所在地区
    lateinit var mailEt: EditText//邮箱
    lateinit var passwordEt: EditText//密码
    var name: String? = null
    /**
     * Set only from the industry picker's result. createOrg sends its hfcode, while the industry
     * name comes from industryTv.
     */
    internal var industryItem: IndustryItem? = null

    override fun initView(savedInstanceState: Bundle?) {
        // May be null when the extra is absent. nameTv then stays empty, and createOrg stops at
        // its first check.
        name = intent.getStringExtra("name")
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter) as TextView
        titleTextView.text = "创建单位/组织"
        rightTv = bind(R.id.titleRight) as TextView
        rightTv.setText(R.string.confirm)


        rightTv.setOnClickListener(this)
        industryTv = bind(R.id.text_industry) as TextView
        industryTv.setOnClickListener(this)
        memberCountTv = bind(R.id.text_member_count) as TextView
        memberCountTv.setOnClickListener(this)
        areaTv = bind(R.id.text_area) as EditText
        mailEt = bind(R.id.edit_mail) as EditText
        passwordEt = bind(R.id.edit_password) as EditText
        nameTv = bind(R.id.text_name) as TextView
        nameTv.text = name

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_back -> finish()
            R.id.text_industry ->
                lunchActivityForResult(IndustryActivity::class.java, CHOOSE_INDUSTRY, null)
            R.id.text_member_count ->
                lunchActivityForResult(MemberScaleActivity::class.java, CHOOSE_MEMBER_SCALE, null)
            R.id.titleRight -> createOrg()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as backing out of a picker, leaves the earlier
        // choices as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CHOOSE_INDUSTRY) {

                industryItem = data?.getParcelableExtra("industryItem")
                if (industryItem != null) {
                    // The label changes only when a parcel was actually returned.
                    industryTv.text = industryItem!!.name
                }

            } else if (requestCode == CHOOSE_MEMBER_SCALE) {

                // Gets the label chosen in MemberScaleActivity, e.g. "50-150人", which createOrg
                // later sends unchanged as memberScale.
                memberCountTv.text = data?.getStringExtra("memberScale")
            }
        }
    }

    private fun createOrg() {
        // Checks run top to bottom and only the first empty field is reported. For example, if
        // industry and email are both empty, the user sees only "请选择行业".
        if (TextUtils.isEmpty(nameTv.text)) {
            showToast("未获取到公司信息，需要先完善名片信息！")
            return
        } else if (TextUtils.isEmpty(industryTv.text)) {
            showToast("请选择行业")
            return
        } else if (TextUtils.isEmpty(memberCountTv.text)) {
            showToast("请选择单位规模")
            return
        } else if (TextUtils.isEmpty(areaTv.text)) {
            showToast("请填写单位所在地区")
            return
        } else if (TextUtils.isEmpty(mailEt.text)) {
            showToast("请填写邮箱")
            return
        } else if (TextUtils.isEmpty(passwordEt.text)) {
            showToast("请填写密码")
            return
        }

        val map = HashMap<String, String>()
        map.put("address", areaTv.text.toString())
        map.put("email", mailEt.text.toString())
        // The industry check above is what this !! relies on, because in this class industryTv
        // text is set only when industryItem is non-null.
        map.put("industryCode", this.industryItem!!.hfcode)
        map.put("industryName", industryTv.text.toString())
        map.put("memberScale", memberCountTv.text.toString())
        map.put("name", nameTv.text.toString())
        map.put("password", passwordEt.text.toString())
        map.put("userId", SPUtil.getUserID())

        ApiManager.getInstance().orgCreated(map, this, object : ApiManager.RequestCallbackListenser{
            override fun callback(data: ResponseData) {
                // On success the screen closes without setResult. On failure it stays open with
                // the inputs kept, so the user can correct them and confirm again.
                if (data.success) {
                    showToast("创建成功")
                    finish()
                }else {
                    showToast(data.msg)
                }
            }
        })
    }


    override fun getRootLayoutId(): Int {
        return R.layout.activity_org_create
    }
}
