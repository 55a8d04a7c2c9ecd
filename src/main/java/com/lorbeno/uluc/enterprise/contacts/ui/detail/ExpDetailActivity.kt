/*
 * Shows one experience record read from the launching intent, either a work entry or an education
 * entry, on a single shared layout. initView binds the header and body views, then checks for a
 * "WorkExpItem" extra first and falls back to "EduExpItem" only when that is absent. The chosen
 * record fills the title, name, position line and content views. Tapping the back view finishes
 * the activity.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.detail

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.more.EduExpItem
import com.lorbeno.uluc.enterprise.more.WorkExpItem
import com.lorbeno.uluc.enterprise.utils.BasisTimesUtils

class ExpDetailActivity : BaseActivity(), View.OnClickListener {

    private var workExpItem: WorkExpItem? = null
    private var eduExpItem: EduExpItem? = null
    lateinit var titleTextView: TextView
    lateinit var titleRight: TextView
    lateinit var logoIv: ImageView
    lateinit var nameTv: TextView
    lateinit var positionTv: TextView
    lateinit var contentTv: TextView

    public override fun getRootLayoutId(): Int {
        return R.layout.activity_exp_detail
    }


    override fun initView(savedInstanceState: Bundle?) {
        workExpItem = intent.getParcelableExtra("WorkExpItem")
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter) as TextView
        titleRight = bind(R.id.titleRight) as TextView
        // The right-hand header slot is not used on this screen, so it is hidden.
        titleRight.visibility = View.GONE
        logoIv = bind(R.id.image_company) as ImageView
        nameTv = bind(R.id.text_company_name) as TextView
        positionTv = bind(R.id.job_position) as TextView
        contentTv = bind(R.id.text_content) as TextView
        if (workExpItem == null) {//教育经历
            // The intent must carry one of the two extras, otherwise the !! reads below throw a
            // NullPointerException.
            eduExpItem = intent.getParcelableExtra("EduExpItem")
            titleTextView.text = "教育经历详情"
            nameTv.text = eduExpItem!!.schoolName
            positionTv.text = "${eduExpItem!!.majorName}  ${eduExpItem!!.startTime}至${eduExpItem!!.endTime}"
            contentTv.text = eduExpItem!!.experience
            // Only the education branch sets a logo; the work branch leaves whatever image the
            // layout supplies.
            logoIv.setImageResource(R.mipmap.icon_edu_default)
        } else {
            titleTextView.text = "工作经历详情"
            // Work start and end values go through BasisTimesUtils.getStringTimeOfYMD, while
            // education times are shown as stored.
            positionTv.text = "${workExpItem!!.jobPosition}  ${BasisTimesUtils.getStringTimeOfYMD(workExpItem!!.startTime)}至${BasisTimesUtils.getStringTimeOfYMD(workExpItem!!.endTime)}"
            nameTv.text = workExpItem!!.companyName
            contentTv.text = workExpItem!!.jobContent
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.left_back) {
            finish()
        }
    }

}
