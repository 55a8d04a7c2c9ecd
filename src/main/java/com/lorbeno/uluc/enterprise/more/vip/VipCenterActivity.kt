/*
 * Shows the membership center. On creation it binds the header and package views, then sends two
 * requests. The first asks for the package "def_pack" and its response fills the banner data and
 * the horizontal price list. The second asks for the user's points and level and fills the profile
 * header. Tapping a price card stores its id in packageID and rewrites the pay label; tapping the
 * pay label posts an order for that id and, on success, opens the payment page for the returned
 * order id and price. A second payment path through the WXPay helper and an order-status check
 * also take an order id.
 */
package com.lorbeno.uluc.enterprise.more.vip

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.business.search.H5Activity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.more.H5PayActivity
import com.lorbeno.uluc.enterprise.more.LocalImageHolderView
import com.lorbeno.uluc.enterprise.more.MyOrderItem
import com.lorbeno.uluc.enterprise.more.vipcenter.NewPayActivity
import com.lorbeno.uluc.enterprise.more.vipcenter.OrderDetail
import com.lorbeno.uluc.enterprise.pay.weixin.WXPay
import com.lorbeno.uluc.enterprise.utils.ImageUtils
import com.lorbeno.uluc.enterprise.utils.Log
import com.lorbeno.uluc.enterprise.utils.SPUtil

import org.json.JSONObject

/**
 * Acts as its own click listener, so each view given this listener in initView is handled in
 * onClick by its id.
 */
class VipCenterActivity : BaseActivity(), View.OnClickListener {

    lateinit var getVipLayout: RelativeLayout
    lateinit var recyclerView: RecyclerView
    lateinit var titleTextView: TextView
    lateinit var rightTextView: TextView
    /**
     * Built with the item layout at construction; initRecycler attaches it to the list, and
     * getPowerPackage later passes it vipPackageData through setNewData.
     */
    val mAdapter = VipPkgAdapter(R.layout.layout_vip_pkg_item)
    /**
     * Price options parsed from the priceOrders array; onItemClick reads this list by adapter
     * position, so its order must match what the adapter shows.
     */
    var vipPackageData = ArrayList<VipPkgItem>()
    /**
     * Id of the chosen price option; it stays empty until a package loads or a card is tapped, and
     * insertVipOrder sends nothing while it is empty.
     */
    var packageID = ""
    lateinit var payTextView: TextView
    lateinit var nameTextView: TextView
    lateinit var scoreTextView: TextView
    lateinit var userImage: ImageView
    lateinit var levelImage: ImageView
    lateinit var levelTextView: TextView
    lateinit var levelnameTextView: TextView
    lateinit var IDTextView: TextView
    /**
     * Bound only inside setBanner, so it is first set once the package response arrives.
     */
    lateinit var banner: ConvenientBanner<Any?>
    /**
     * Power services from the package response, appended by getPowerPackage and handed to the
     * banner's holder view.
     */
    var dataList = ArrayList<VipPowerItem>()
    lateinit var autoLayout: ToggleButton
    lateinit var userPriTextView: TextView
    /**
     * Wrapper around the auto toggle; taps on this panel, not on the toggle itself, change the
     * adapter's auto flag.
     */
    lateinit var togglePanel: FrameLayout
    lateinit var titltLayout: RelativeLayout
    /**
     * Order id from the last successful insertVipOrder, null until then.
     */
    var orderId: String? = null
    lateinit var vipBgImageView: ImageView

    /**
     * All views are bound before the two requests start, because their callbacks write into
     * payTextView, nameTextView and the level views.
     */
    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<TextView>(R.id.titleCenter)
        titleTextView.setText("会员中心")
        rightTextView = bind<TextView>(R.id.titleRight)
        rightTextView.setText("我的服务")
        rightTextView.setVisibility(View.GONE)
        rightTextView.setOnClickListener(this)
        titltLayout = bind(R.id.title_bar)
        getVipLayout = bind(R.id.layout_get_vip)
        getVipLayout.setOnClickListener(this)
        (bind<View>(R.id.left_back) as ImageView).setImageResource(R.mipmap.back)
        (bind<View>(R.id.titleCenter) as TextView).setTextColor(resources.getColor(R.color.colorPrimary_light))
        titltLayout.setBackgroundColor(resources.getColor(R.color.colorPrimary_vip))
        payTextView = bind(R.id.text_pay)
        payTextView.setOnClickListener(this)
        nameTextView = bind(R.id.text_name)
        scoreTextView = bind(R.id.text_score)
        userImage = bind(R.id.image_portrait)
        levelImage = bind(R.id.image_level)
        levelnameTextView = bind(R.id.text_level_name)
        levelTextView = bind(R.id.text_level)
        IDTextView = bind(R.id.text_Id)
        autoLayout = bind(R.id.toggle_auto)
        autoLayout.setOnClickListener(this)
        userPriTextView = bind(R.id.text_user_priv)
        userPriTextView.setOnClickListener(this)
        togglePanel = bind(R.id.toggle_auto_panel)
        vipBgImageView = bind(R.id.image_bg_vip)
        togglePanel.setOnClickListener(this)
        // With only the prefix, the five-character label ends at index 5, so the enlarged span
        // stays empty until a price is appended.
        setSpannelbleString("立即支付￥", 5, payTextView)

        initRecycler()
        getPowerPackage("def_pack")
        getTotalPoint()
    }

    /**
     * Loads one package by code and fills both lists from its response. A non-success response
     * shows its msg as a toast and leaves the lists untouched. The lists grow through addAll, so a
     * second call would append to the earlier entries rather than replace them.
     */
    private fun getPowerPackage(packageCode: String) {
        ApiManager.getInstance()
            .getPowerPackage(packageCode, getActivity(), object : ApiManager.RequestCallbackListenser {
                override fun callback(data: ResponseData?) {
                    if (data!!.success) {
                        // The payload is cast to JSONObject, and each array is turned back into
                        // text so that JsonUtil can parse it into typed items.
                        var data = data.data as JSONObject
                        var array = data.optJSONArray("powerServices")
                        dataList.addAll(
                            JsonUtil.parseArray(
                                array.toString(),
                                VipPowerItem::class.java
                            )
                        )
                        // The banner is built from the services before the price list is filled,
                        // within the same callback.
                        setBanner(dataList)
                        array = data.optJSONArray("priceOrders")
                        vipPackageData.addAll(
                            JsonUtil.parseArray(
                                array.toString(),
                                VipPkgItem::class.java
                            )
                        )
                        mAdapter.setNewData(vipPackageData)
                        // Preselects the first option: its price goes into the pay label and its
                        // id into packageID, so paying works without a tap. An empty priceOrders
                        // array leaves packageID as it was.
                        if (vipPackageData.isNotEmpty()) {
                        setSpannelbleString(
                            "立即支付￥" + vipPackageData.get(0).price,
                            5,
                            payTextView
                        )
                        packageID = vipPackageData.get(0).id
                        }

                    } else
                        showToast(data.msg)
                }
            })

    }

    /**
     * Fills the profile header from the points response. Each field is written only when it is
     * non-empty, so missing values leave the layout's defaults in place. A non-success response
     * changes nothing.
     */
    private fun getTotalPoint() {
        ApiManager.getInstance()
            .getTotalPoint(getActivity(), object : ApiManager.RequestCallbackListenser {
                override fun callback(data: ResponseData?) {
                    if (data!!.success) {
                        var data = data.data as JSONObject

                        if (!TextUtils.isEmpty(data.optString("username")))
                            nameTextView.setText(data.optString("username"))
                        if (data.optString("totalPoints") != null && data.optString("totalPoints")
                                .isNotEmpty()
                        )
                            scoreTextView.setText(data.optString("totalPoints"))
                        if (data.optString("avatar") != null && data.optString("avatar")
                                .isNotEmpty()
                        )
                            ImageUtils.loadCircleImage(
                                this@VipCenterActivity,
                                userImage,
                                data.optString("avatar"),
                                R.mipmap.default_head
                            )

                        if (data.optString("levelIcon") != null && data.optString("levelIcon")
                                .isNotEmpty()
                        )
                            // This label is shown only when levelIcon is non-empty, yet its text
                            // comes from curLevelNum, for example "V3" when curLevelNum is 3.
                            levelTextView.setText("V" + data.optInt("curLevelNum"))
                        // optInt yields 0 when curLevelNum is missing, and 0 or any value above 4
                        // matches no branch, so both images stay as they were. From level 2 up
                        // each background index sits one below the level: level 2 pairs vip_v2
                        // with bg_vip1.
                        when (data.optInt("curLevelNum")) {
                            1 -> {
                                levelImage.setImageResource(R.drawable.vip_v1)
                                vipBgImageView.setImageResource(R.drawable.vip_panel_bg)
                            }
                            2 -> {
                                levelImage.setImageResource(R.drawable.vip_v2)
                                vipBgImageView.setImageResource(R.drawable.bg_vip1)
                            }
                            3 -> {
                                levelImage.setImageResource(R.drawable.vip_v3)
                                vipBgImageView.setImageResource(R.drawable.bg_vip2)
                            }
                            4 -> {
                                levelImage.setImageResource(R.drawable.vip_v4)
                                vipBgImageView.setImageResource(R.drawable.bg_vip3)
                            }
                        }
                        if (data.optString("levelName") != null && data.optString("levelName")
                                .isNotEmpty()
                        )
                            levelnameTextView.setText(data.optString("levelName"))

                    }
                }
            })
    }

    /**
     * Enlarges the text from start to the end by 1.8x. With "立即支付￥" plus the price "199" the
     * string has 8 characters, so start 5 enlarges exactly "199" while the five-character prefix
     * keeps its normal size. start must not exceed the length of content.
     */
    fun setSpannelbleString(content: String, start: Int, textView: TextView) {
        val ss = SpannableString(content)
        ss.setSpan(
            RelativeSizeSpan(1.8f),
            start,
            content.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        textView.setText(ss) // set size

    }

    /**
     * Sets up a horizontal list on mAdapter and registers the card tap handler that keeps
     * packageID, the selected card and the pay label in step.
     */
    private fun initRecycler() {
        recyclerView = bind(R.id.list_vip_package)
        val manager: LinearLayoutManager = LinearLayoutManager(getActivity())
        manager.setOrientation(LinearLayoutManager.HORIZONTAL)
        recyclerView.setLayoutManager(manager)
        recyclerView.setAdapter(mAdapter)
        mAdapter.setNewData(vipPackageData)

        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any?, BaseViewHolder>?,
                view: View?,
                position: Int
            ) {
                // The tapped option is looked up in vipPackageData by adapter position; the full
                // notify lets the adapter redraw every card against the new selected index.
                packageID = vipPackageData.get(position).id
                mAdapter.selected = position
                mAdapter.notifyDataSetChanged()
                setSpannelbleString(
                    "立即支付￥" + vipPackageData.get(position).price,
                    5,
                    payTextView
                )
            }
        })
    }

    /**
     * Builds the banner with a single VipPowerEntity page and looping turned off. After setPages
     * it gives the holder view the activity and the full service list. Page taps go to an empty
     * listener.
     */
    private fun setBanner(dataList: ArrayList<VipPowerItem>) {
        val httpUrlList: MutableList<Any> = ArrayList()
        var entity = VipPowerEntity()
        var entity2 = VipPowerEntity()
        httpUrlList.add(entity)
        banner = bind(R.id.convenientBanner)
        banner.setPointViewVisible(true)
        banner.setCanLoop(false)
        val localImageHolderView = LocalImageHolderView()
        banner!!.setPages({ localImageHolderView }, httpUrlList)
            .setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(position: Int) {
                }
            })
        localImageHolderView.setmContext(getActivity())
        localImageHolderView.setData(dataList)
    }

    /**
     * Dispatches by view id. Ids with no branch, such as the toggle_auto button's own id, fall
     * through with no action.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.left_back -> {
                finish()
            }
            R.id.titleRight -> {
                lunchActivity(VipServiceActivity::class.java)
            }
            R.id.layout_get_vip -> {
                lunchActivity(VipGetActivity::class.java)
            }
            R.id.text_pay -> {
                insertVipOrder()

            }
            // mAdapter.auto takes the toggle's state from before the tap; then the toggle is
            // flipped and every card redrawn. The two branches differ only in that value.
            R.id.toggle_auto_panel -> {
                if (autoLayout.isChecked == true) {
                    mAdapter.auto = true
                    autoLayout.setChecked(!autoLayout.isChecked)
                    mAdapter.notifyDataSetChanged()
                } else {
                    mAdapter.auto = false
                    autoLayout.setChecked(!autoLayout.isChecked)
                    mAdapter.notifyDataSetChanged()
                }

            }
            // Opens the user agreement page in H5Activity with a fixed title and address.
            R.id.text_user_priv -> {
                H5Activity.goActivity(
                    this,
                    "示例用户协议",
                    "https://www.sample-app.example/policy/",
                    null,
                    null
                )
            }
        }
    }

    /**
     * Builds the payment page address from orderId, the session token from SPUtil.getToken() and
     * price, choosing the test host when ApiManager.IsStage() is true. It then hands the address
     * to NewPayActivity with the title "支付".
     */
    fun h5Pay(orderId: String, price: String) {
        val intent = Intent(getActivity(), H5PayActivity::class.java)
        var bundle = Bundle()
        var url: String? = null
        if (!ApiManager.IsStage()) {
            url =
                "https://portal.pay-service.example/wap_pay/#/payment?orderId=$orderId&token=${SPUtil.getToken()}&price=$price"
        } else {
            url =
                "https://testportal.pay-service.example/wap_pay/#/payment?orderId=$orderId&token=${SPUtil.getToken()}&price=$price"
        }
        NewPayActivity.goActivity(getActivity(), "支付", url!!, orderId)


    }

    /**
     * Posts a ONE_TIME order for packageID. On success it stores the returned order id and opens
     * the payment page with that id and the server's price. It does nothing while packageID is
     * empty; a failed response is logged and its msg shown.
     */
    fun insertVipOrder() {
        if (packageID.isNotEmpty()) {
            val map = HashMap<String, Any>()
            map["powerServicePackagePriceOrderId"] = packageID
            map["subscribeType"] = "ONE_TIME"
            ApiManager.getInstance()
                .insertVipOrder(map, getActivity(), object : ApiManager.RequestCallbackListenser {
                    override fun callback(data: ResponseData?) {
                        if (data!!.success) {
                            var data = data.data as JSONObject
                            var item = JsonUtil.parseObject(data.toString(), MyOrderItem::class.java)
                            // Both values come from the parsed order, so the payment page gets the
                            // server's price rather than the one shown on the label.
                            orderId = item.orderId.toString()
                            h5Pay(item.orderId.toString(), item.price.toString())
                        } else {
                            Log.i("insertVipOrder", "false")
                            showToast(data.msg)
                        }
                    }
                })
        }
    }

    /**
     * Asks the server for payment parameters for orderId and passes the full response text,
     * allData, to doWXPay.
     */
    private fun createWechatOrder(orderId: String) {
        ApiManager.getInstance()
            .wechatPay(orderId, getActivity(), object : ApiManager.RequestCallbackListenser {
                override fun callback(data: ResponseData?) {
                    doWXPay(data!!.allData)
                }
            })
    }

    override fun onResume() {
        super.onResume()
        TextUtils.isEmpty(orderId)
    }

    /**
     * Parses the payload into OrderDetail and maps its status to a toast. Status 1 shows success;
     * 0, 2 and 3 show failure; any other value shows nothing. The status must be non-null.
     */
    private fun checkOrderStatus(orderId: String) {
        ApiManager.getInstance()
            .checkOrderStatus(orderId, getActivity(), object : ApiManager.RequestCallbackListenser {
                override fun callback(data: ResponseData?) {
                    var data = data!!.data as JSONObject
                    var orderDetail = JsonUtil.parseObject(data.toString(), OrderDetail::class.java)
                    val status = orderDetail.status!!
                    when (status) {
                        0 -> {
                            showToast("支付失败")
                        }
                        1 -> {
                            showToast("支付成功")
                        }
                        2 -> {
                            showToast("支付失败")
                        }
                        3 -> {
                            showToast("支付失败")
                        }
                    }
                }
            })
    }


    /**
     * Initializes the WXPay helper with the application context and an app id before each payment,
     * then starts payment with the server's parameter string.
     */
    private fun doWXPay(pay_param: String) {
        WXPay.init(applicationContext, "YOUR_WECHAT_APP_ID")
        WXPay.getInstance().doPay(pay_param, object : WXPay.WXPayResultCallBack {
            override fun onSuccess() {
                showToast(R.string.payment_success)
            }

            override fun onError(error_code: Int) {
                // Error code 1 shows the no_wx_prompt message, 2 and 3 show payment_failed, and
                // any other code shows no toast.
                when (error_code) {
                    1 -> {
                        showToast(R.string.no_wx_prompt)
                    }

                    2 -> {
                        showToast(R.string.payment_failed)
                    }
                    3 -> {
                        showToast(R.string.payment_failed)
                    }
                }
            }

            override fun onCancel() {
                showToast("取消支付")
            }
        })

    }

    /**
     * Supplies activity_vip_center to BaseActivity as this screen's layout.
     */
    override fun getRootLayoutId(): Int {
        return R.layout.activity_vip_center
    }
}
