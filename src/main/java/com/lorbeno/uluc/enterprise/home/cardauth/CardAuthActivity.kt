/*
 * Shows one card passed in as an intent extra and offers two confirmation flows, one from each of
 * its two layouts. initView binds every view, reads the extra and then calls setUi, so setUi and
 * onClick rely on cardEntity being set and on its detail list having an entry at index 0. Each
 * click goes through onClick to a DialogManager dialog. Confirming either opens OrgCreateActivity
 * with the company name or, for the person layout, sends a request through cardAuth, whose
 * callback reports the outcome in a toast.
 */
package com.lorbeno.uluc.enterprise.home.cardauth

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.home.CardEntity
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.utils.DialogManager

class CardAuthActivity : BaseActivity(), View.OnClickListener {
    /**
     * Stays null if the intent carries no "cardEntity" parcelable, and the !! uses below then
     * throw.
     */
    var cardEntity: CardEntity? = null
    lateinit var titleTextView: TextView
    lateinit var nameTv: TextView
    lateinit var positionTv: TextView
    lateinit var logoIv: ImageView
    lateinit var orgNameTv: TextView
    lateinit var mobileTv: TextView
    lateinit var mailTv: TextView
    lateinit var addressTv: TextView
    lateinit var personAuthLayout: RelativeLayout
    lateinit var orgAuthLayout: RelativeLayout
    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter)
        titleTextView.text = "名片认证"
        bind<View>(R.id.titleRight).visibility = View.GONE
        nameTv = bind(R.id.text_name)
        positionTv = bind(R.id.text_position)
        logoIv = bind(R.id.image_logo)
        orgNameTv = bind(R.id.text_org_name)
        mobileTv = bind(R.id.text_mobile)
        mailTv = bind(R.id.text_mail)
        addressTv = bind(R.id.text_address)
        personAuthLayout = bind(R.id.layout_person_auth)
        orgAuthLayout = bind(R.id.layout_org_auth)
        personAuthLayout.setOnClickListener(this)
        orgAuthLayout.setOnClickListener(this)
        // Must run before setUi, which reads this entity.
        cardEntity = intent.getParcelableExtra("cardEntity")
        setUi()
    }

    /**
     * Only the first entry of hfCardDetails is shown, so an empty list throws
     * IndexOutOfBoundsException. The name uses a safe call, but the other fields use !!, so a null
     * entity still fails here.
     */
    private fun setUi() {
        nameTv.text = cardEntity?.username
        positionTv.text = cardEntity!!.hfCardDetails[0].jobPosition
        // If the logo fails to load, Glide shows the light_blue color resource instead.
        Glide.with(this).load(cardEntity!!.organizationLogo).error(R.color.light_blue).into(
                logoIv)
        orgNameTv.text = cardEntity!!.hfCardDetails[0].companyName
        mobileTv.text = cardEntity!!.hfCardDetails[0].phoneNumber
        mailTv.text = cardEntity!!.hfCardDetails[0].email
        addressTv.text = cardEntity!!.hfCardDetails[0].address
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.left_back -> finish()
            // A null or empty organizationId means no organization exists, so confirming leads to
            // creating one. Otherwise, confirming submits the card for authorization.
            R.id.layout_person_auth -> if (TextUtils.isEmpty(cardEntity?.organizationId)) {
                DialogManager.showOKCancelDialog(this,
                        "该单位未创建",
                        "无法进行认证，请先创建单位",
                        { dialog, which ->
                            val bundle = Bundle()
                            bundle.putString("name",
                                    cardEntity?.hfCardDetails!![0].companyName)
                            // Passes the first detail's company name under key "name" and keeps
                            // this screen on the back stack.
                            lunchActivityNoFinish(OrgCreateActivity::class.java, bundle)
                        },
                        null)
            } else {
                DialogManager.showOKCancelDialog(
                        this,
                        "联系管理员进行认证",
                        "请发送名片信息,申请职业身份认证",
                        { dialog, which -> cardAuth(cardEntity!!.cardId) },
                        null)
            }
            // Uses the same null-or-empty test as above, but creation only opens when the first
            // detail has a company name. Without one, a toast asks the user to complete the card
            // first.
            R.id.layout_org_auth -> if (TextUtils.isEmpty(cardEntity!!.organizationId)) {
                DialogManager.showOKCancelDialog(this,
                        "该单位未创建",
                        "无法进行认证，请先创建单位",
                        { dialog, which ->
                            if (TextUtils.isEmpty(cardEntity!!.hfCardDetails.get(0).companyName)) {
                                showToast("请先完善名片信息！")
                            } else {
                                val bundle = Bundle()
                                bundle.putString(
                                        "name",
                                        cardEntity!!.hfCardDetails[0].companyName)
                                lunchActivityNoFinish(OrgCreateActivity::class.java, bundle)
                            }
                        },
                        null)
            } else {
                DialogManager.showOKCancelDialog(
                        this,
                        "公司认证",
                        "公司认证需要登录到网页公司信息管理系统处理",
                        { dialog, which -> },
                        null)
            }
        }
    }

    private fun cardAuth(cardId: String) {
        // The callback checks data.success and shows a fixed toast on success or the server's msg
        // otherwise.
        ApiManager.getInstance().cardAuth(cardId, this) { data ->
            if (data.success) {
                showToast("申请认证成功")
            } else {
                showToast(data.msg)
            }
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_card_auth
    }
}
