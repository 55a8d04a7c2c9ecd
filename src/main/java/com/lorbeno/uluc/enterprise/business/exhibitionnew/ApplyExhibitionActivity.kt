/*
 * Shows a chosen exhibition's summary and sends an exhibitor application for it. initView reads
 * the exhibition from the intent extra, binds the views and fills the summary. Tapping the company
 * field opens ChooseApplyOrgActivity for a result. The reply sets orgBean, clears userBean and
 * fetches that company's contact user into the read-only contact fields. Submitting sends only
 * when both orgBean and userBean are set, and finishes the screen on success.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.utils.BasisTimesUtils
import com.lorbeno.uluc.enterprise.utils.ImageUtils

import org.json.JSONObject

/**
 * 填写报名信息
 */
class ApplyExhibitionActivity : BaseActivity(), View.OnClickListener {
    private var exhibitionBean: ExhibitionBean? = null
    override fun getRootLayoutId(): Int {
        return R.layout.activity_apply_exhibition
    }

    lateinit var titleTextView: TextView
    lateinit var rightTextView: TextView
    private lateinit var imageView: ImageView
    private lateinit var nameTv: TextView
    private lateinit var dateTv: TextView
    private lateinit var priceTv: TextView
    private lateinit var locationTv: TextView
    private lateinit var orgTv: TextView

    private lateinit var contactNameTv: TextView
    private lateinit var positionTv: TextView
    private lateinit var phoneTv: TextView
    private lateinit var otherEt: EditText

    /**
     * Request code that marks results from the company chooser; onActivityResult ignores replies
     * with any other code.
     */
    private val CHOOSE_ORG = 8217

    override fun initView(savedInstanceState: Bundle?) {
        // The caller must pass this extra: the non-null cast throws if it is absent, and
        // applyExhibition later depends on exhibitionBean being set.
        exhibitionBean = intent.getSerializableExtra("ExhibitionBean") as ExhibitionBean
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter) as TextView
        titleTextView.setText("参展商报名")
        rightTextView = bind(R.id.titleRight) as TextView
        rightTextView.visibility = View.GONE
        imageView = bind(R.id.image_view) as ImageView
        nameTv = bind(R.id.text_name) as TextView
        dateTv = bind(R.id.text_date) as TextView
        priceTv = bind(R.id.text_price) as TextView
        locationTv = bind(R.id.text_location) as TextView
        orgTv = bind(R.id.text_org) as TextView
        contactNameTv = bind(R.id.text_contact_name) as TextView
        positionTv = bind(R.id.text_position) as TextView
        phoneTv = bind(R.id.text_phone) as TextView
        otherEt = bind(R.id.edit_other) as EditText

        orgTv.setOnClickListener(this)
        bind<View>(R.id.btn_ensure).setOnClickListener(this)

        setUi()
    }


    private fun setUi() {
        exhibitionBean?.let {
            ImageUtils.loadThumbnail(activity, imageView, it.coverImg, R.mipmap.no_pic)
            nameTv.text = it.exhibitionName
            dateTv.text = BasisTimesUtils.getStringTimeOfYMD2(it.startTime)
            locationTv.text = it.location
            // A zero price shows the free label; any other value is shown with the currency
            // suffix, e.g. 200 becomes "200元".
            if (it.applyPrice == 0) {
                priceTv.text = "免费"
            } else {
                priceTv.text = "${it.applyPrice}元"
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == CHOOSE_ORG) {
            orgBean = data!!.getSerializableExtra("ApplyOrgBean") as ApplyOrgBean
            orgBean?.let {
                orgTv.text = it.organizationName
                // Clearing the old contact first means a submit made while the new request is in
                // flight cannot pair the new company with the previous company's contact.
                userBean = null
                getUserInfo(it.id)
            }
        }
    }

    private fun getUserInfo(id: String) {
        ApiManager.getInstance().getOrgUser(id, activity, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                // The id comparison drops a reply for a company that a later choice has already
                // replaced, so a slow response cannot overwrite newer data.
                if (data.success && orgBean?.id == id) {
                    val jObject = data.data as JSONObject

                    userBean = JsonUtil.parseObject(jObject.toString(), ApplyUserInfoBean::class.java)

                    setUserInfo(userBean!!)
                }
            }

        })
    }

    private fun setUserInfo(userBean: ApplyUserInfoBean) {
        contactNameTv.text = userBean.username
        positionTv.text = userBean.jobPosition
        phoneTv.text = userBean.phoneNumber
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_back -> {
                finish()
            }
            R.id.text_org -> {
                lunchActivityForResult(ChooseApplyOrgActivity::class.java, CHOOSE_ORG, null)
            }
            R.id.btn_ensure -> {//报名
                applyExhibition()

            }
        }
    }

    /**
     * orgBean and userBean are the state shared between the chooser result, the user fetch and
     * submission; both must be non-null for applyExhibition to send anything.
     */
    var orgBean: ApplyOrgBean? = null
    var userBean: ApplyUserInfoBean? = null
    /**
     * The toast fires when either bean is null: if userBean is null, the inner let yields null, so
     * the outer let does too and the elvis branch runs.
     */
    private fun applyExhibition() {
        orgBean?.let { org ->
            userBean?.let { user ->
                val data = HashMap<String, Any>()
                data["orgId"] = org.id
                data["orgName"] = org.organizationName
                // The description key is left out of the request entirely when the note field is
                // empty.
                if (!TextUtils.isEmpty(otherEt.text)) {
                    data["applyDescription"] = otherEt.text.toString()
                }
                data["contactPhone"] = user.phoneNumber
                data["userJob"] = user.jobPosition
                data["userName"] = user.username

                // exhibitionBean is assigned in initView, so the non-null assertion holds whenever
                // a click can reach this call.
                ApiManager.getInstance().exhibitionApply(exhibitionBean!!.id, data, activity, object : ApiManager.RequestCallbackListenser {
                    override fun callback(data: ResponseData) {
                        if (data.success) {
                            showToast("报名成功")
                            finish()
                        } else {
                            showToast(data.msg)
                        }
                    }
                })
            }
        } ?: showToast("信息不完整，请先选择公司")


    }
}
