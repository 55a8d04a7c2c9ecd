/*
 * Shows one exhibition passed in through the "ExhibitionBean" intent extra and links it to related
 * screens. initView reads the extra, binds the views and fills them once through setUi. onResume
 * fetches the fan count from the server into fansTv. onClick routes taps to the map or to other
 * activities. getFansCount and onClick dereference exhibitionBean with !!, so they rely on
 * initView having stored it first.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.utils.BasisTimesUtils
import com.lorbeno.uluc.enterprise.utils.ImageUtils
import com.lorbeno.uluc.enterprise.utils.MapUtils

import org.json.JSONObject

class MyExhDetailActivity : BaseActivity(), View.OnClickListener{

    private var exhibitionBean:ExhibitionBean ?= null
    private lateinit var imageView : ImageView
    private lateinit var nameTv:TextView
    private lateinit var dateTv:TextView
    private lateinit var priceTv:TextView
    private lateinit var locationTv:TextView
    private lateinit var fansTv:TextView
    lateinit var titleTextView:TextView
    lateinit var rightTextView:TextView


    override fun initView(savedInstanceState: Bundle?) {
        // The non-null cast throws if the extra is missing, so from here on exhibitionBean is
        // non-null despite its nullable type.
        exhibitionBean = intent.getSerializableExtra("ExhibitionBean") as ExhibitionBean


        bind<View>(R.id.left_back).setOnClickListener (this)
        titleTextView = bind(R.id.titleCenter) as TextView
        titleTextView.text = "展会详情"
        rightTextView = bind(R.id.titleRight) as TextView
        rightTextView.visibility = View.GONE

        imageView = bind(R.id.image_view) as ImageView
        nameTv = bind(R.id.text_name) as TextView
        dateTv = bind(R.id.text_date) as TextView
        priceTv = bind(R.id.text_price) as TextView
        locationTv = bind(R.id.text_location) as TextView
        // Every click target registered here and below is handled by this activity's onClick,
        // matched by view id.
        locationTv.setOnClickListener (this)
        fansTv = bind(R.id.text_fans) as TextView
        bind<View>(R.id.layout_qrcode).setOnClickListener (this)
        bind<View>(R.id.layout_fans).setOnClickListener (this)
        bind<View>(R.id.layout_pdf).setOnClickListener (this)
        bind<View>(R.id.text_more).setOnClickListener (this)
        setUi()

    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, so the fan count is fetched again after
        // coming back from another screen.
        getFansCount()
    }

    private fun getFansCount() {
        ApiManager.getInstance().getExhibitionFans(exhibitionBean!!.id,1,activity,object: ApiManager.RequestCallbackListenser{
            override fun callback(data: ResponseData) {
                // On failure nothing is updated, so fansTv keeps whatever text it had before.
                if (data.success){
                    val jsonObject = data.data as JSONObject
                    // optInt gives 0 when "total" is absent, so a reply without it shows "0".
                    val totalCount = jsonObject.optInt("total")
                    fansTv.text = totalCount.toString()
                }
            }
        })
    }

    private fun setUi() {
        if (exhibitionBean != null){
            ImageUtils.loadThumbnail(activity, imageView, exhibitionBean!!.coverImg, R.mipmap.no_pic)
            nameTv.text = exhibitionBean!!.exhibitionName
            dateTv.text = BasisTimesUtils.getStringTimeOfYMD2(exhibitionBean!!.startTime)
            locationTv.text = exhibitionBean!!.location
            // A price of 0 shows the free label; any other value gets the yuan suffix, for example
            // 150 becomes "150元".
            if (exhibitionBean!!.applyPrice==0){
                priceTv.text = "免费"
            }else{
                priceTv.text =  exhibitionBean!!.applyPrice.toString()+"元"
            }
        }
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.left_back -> finish()
            R.id.text_location -> {
                // The map is opened at the exhibition's coordinates, with its location text as the
                // label.
                MapUtils.goBaiduMap(exhibitionBean!!.longitude,exhibitionBean!!.latitude,exhibitionBean!!.location,activity)
            }
            R.id.layout_qrcode -> {
                val bundle = Bundle()
                // The QR code screen and the detail screen get the whole bean under the same key
                // this activity reads.
                bundle.putSerializable("ExhibitionBean",exhibitionBean)
                lunchActivityNoFinish(ExhibitionCodeActivity::class.java,bundle)
            }
            R.id.text_more -> {
                val bundle = Bundle()
                bundle.putSerializable("ExhibitionBean",exhibitionBean)
                lunchActivityNoFinish(ExhibitionDetailActivity::class.java,bundle)
            }
            R.id.layout_fans -> {
                val bundle = Bundle()
                // The fans list only receives the exhibition id, under the key "id".
                bundle.putString("id",exhibitionBean!!.id)
                lunchActivityNoFinish(FansListActivity::class.java,bundle)
            }

        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_my_exh_detail
    }
}
