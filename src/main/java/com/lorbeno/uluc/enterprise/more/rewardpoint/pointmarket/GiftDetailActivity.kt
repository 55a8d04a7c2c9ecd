/*
 * Shows one points-mall item, whose id arrives in the "id" intent extra. initView binds the title
 * bar and the detail views, then asks ApiManager.shopDetail for the item. On success the callback
 * parses the JSON into a MarketBean, keeps it in marketBean and fills the views through setUi. The
 * description is wrapped in a small HTML page and shown in a WebView. The back button closes the
 * screen.
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint.pointmarket

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.utils.ImageUtils

import org.json.JSONObject

/**
 * 商品 详情
 */
class GiftDetailActivity : BaseActivity(), View.OnClickListener {
    lateinit var titleTextView:TextView
    lateinit var rightTextView:TextView
    private lateinit var titltLayout: RelativeLayout
    private var id:String?=null
    lateinit var shopImageView:ImageView
    lateinit var nameTv:TextView
    lateinit var pointTv:TextView
    lateinit var dateTv:TextView
    lateinit var descriptionTv:WebView
    var marketBean:MarketBean?=null

    override fun getRootLayoutId(): Int= R.layout.activity_gift_detail

    override fun initView(savedInstanceState: Bundle?) {
        // May be null when the extra is absent, and it is passed on to shopDetail unchanged.
        id = intent.getStringExtra("id")

        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<View>(R.id.titleCenter) as TextView
        titleTextView.setText("商品详情")
        rightTextView = bind<View>(R.id.titleRight) as TextView
        rightTextView.visibility = View.GONE
        titltLayout=bind<View>(R.id.title_bar) as RelativeLayout
        titltLayout.setBackgroundColor(resources.getColor(R.color.colorPrimary_vip))
        (bind<View>(R.id.left_back) as ImageView).setImageResource(R.mipmap.back)
        shopImageView=bind<View>(R.id.image_shop) as ImageView
        nameTv=bind<View>(R.id.text_name) as TextView
        pointTv=bind<View>(R.id.text_point) as TextView
        dateTv=bind<View>(R.id.text_date) as TextView
        descriptionTv=bind<View>(R.id.text_description) as WebView

        // Called last so that every lateinit view is assigned before the callback can reach setUi.
        getDetail(id)
    }

    private fun getDetail(id: String?) {
        ApiManager.getInstance().shopDetail(id,activity,object:ApiManager.RequestCallbackListenser{
            override fun callback(data: ResponseData) {
                // Only a successful response updates the screen; on failure the views keep their
                // layout defaults.
                if (data.success) {
                    val data = data.data as JSONObject
                    // The JSONObject is turned back into a string and parsed into a MarketBean; a
                    // data value that is not a JSONObject throws ClassCastException at the cast
                    // above.
                    val bean=com.lorbeno.uluc.enterprise.home.JsonUtil.parseObject(data.toString(), MarketBean::class.java)
                    marketBean=bean
                    setUi(marketBean!!)
                }
            }
        })
    }

    private fun setUi(bean: MarketBean) {
        // With no images, the image view stays as laid out; the other fields are still filled in.
        if (bean.images!= null && bean!!.images.size>0){
            ImageUtils.loadThumbnail(activity,shopImageView,bean!!.images.get(0).picturePath, R.color.light_blue)
        }
        nameTv.text=bean.name
        // A price of 200 shows as "200积分".
        pointTv.text=bean.price.toString()+"积分"
        // The two times are joined with "至", so "A" and "B" give "A至B".
        dateTv.text=bean.startTime+"至"+ bean.endTime

        // Both an empty description and the literal four-letter text "null" hide the WebView
        // instead of loading it.
        if (!TextUtils.isEmpty(bean.describtion) && bean.describtion!="null"){
            val desc = bean.describtion
            descriptionTv.loadDataWithBaseURL(null, getHtmlData(desc), "text/html", "utf-8", null)
        }else{
            descriptionTv.visibility=View.GONE
        }

    }

    private fun getHtmlData(bodyHTML: String):String {
        // The viewport meta fits the page to the device width and turns off user zoom, and the CSS
        // caps images at 100% width. The body is inserted as is, so it renders as HTML.
        val head:String="<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>"
        val end="</body></html>"
        return head+bodyHTML+end
    }
    /**
     * Only left_back is handled; any other id falls through and does nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_back -> {
                finish()
            }
        }
    }

}
