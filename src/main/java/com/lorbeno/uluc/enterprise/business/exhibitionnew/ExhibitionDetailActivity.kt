/*
 * Shows the details of one exhibition, which arrives in the intent as a serialized bean. initView
 * binds the views, fills them from the bean in setUi, sets up a horizontal list and requests the
 * organizations that have applied. The bean is shared state that every click handler reads. The
 * follow toggle changes its collected flag only after the server reports success, so the icon and
 * the flag stay in step. Follow, share and list requests go through ApiManager callbacks, while
 * the location, more and title-right taps hand the bean or its id to other screens.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorbeno.contact.util.ToastUtil
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.home.KeyboardUtils
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.more.model.ShareCardModel
import com.lorbeno.uluc.enterprise.utils.BasisTimesUtils
import com.lorbeno.uluc.enterprise.utils.ImageUtils
import com.lorbeno.uluc.enterprise.utils.MapUtils
import com.lorbeno.uluc.enterprise.utils.WechatShareUtils

import org.json.JSONObject

class ExhibitionDetailActivity : BaseActivity(), View.OnClickListener {
    lateinit var titleTextView: TextView
    lateinit var rightTextView: TextView
    private lateinit var imageView: ImageView
    private lateinit var nameTv: TextView
    private lateinit var dateTv: TextView
    private lateinit var priceTv: TextView
    private lateinit var locationTv: TextView
    private lateinit var followTv: TextView
    private lateinit var shareTv: TextView
    private lateinit var webView: WebView
    private lateinit var recyclerView: RecyclerView

    /**
     * Set once in initView from the "ExhibitionBean" extra. setUi checks it for null, but the
     * click handlers and the initial list request use it with !!, so it must be present before any
     * click arrives.
     */
    private var exhibitionBean: ExhibitionBean? = null
    /**
     * initRecycler gives this adapter the data list below as its backing list, so getApplyOrgList
     * can refill that list in place and then only call notifyDataSetChanged.
     */
    private val mAdapter = ApplyOrgAdapter(R.layout.item_apply_org)
    val data = ArrayList<ApplyOrgBean>()

    override fun getRootLayoutId(): Int {
        return R.layout.activity_exhibition_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The titleRight handler forwards this same bean under the same key to
        // ApplyExhibitionActivity.
        exhibitionBean = intent.getSerializableExtra("ExhibitionBean") as ExhibitionBean

        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter) as TextView
        titleTextView.text = "展会详情"
        rightTextView = bind(R.id.titleRight) as TextView
        rightTextView.text = "参展商报名"
        rightTextView.setOnClickListener(this)

        imageView = bind(R.id.image_view) as ImageView
        nameTv = bind(R.id.text_name) as TextView
        dateTv = bind(R.id.text_date) as TextView
        priceTv = bind(R.id.text_price) as TextView
        locationTv = bind(R.id.text_location) as TextView
        locationTv.setOnClickListener(this)
        followTv = bind(R.id.text_follow) as TextView
        followTv.setOnClickListener(this)
        shareTv = bind(R.id.text_share) as TextView
        shareTv.setOnClickListener(this)
        // This id comes from a different package's R class than the other views.
        webView = bind(com.holdingfuture.flutterapp.R.id.webView) as WebView
        bind<View>(R.id.text_more).setOnClickListener(this)

        // setUi and initRecycler both need the views bound above. The recycler is bound before the
        // request, so the callback's notifyDataSetChanged reaches an attached adapter.
        setUi()
        initRecycler()
        getApplyOrgList(exhibitionBean!!.id)
    }

    private fun getApplyOrgList(id: String) {
        // The callback expects data.data to be a JSONObject holding a "list" array. On failure
        // nothing changes, so the empty view stays visible.
        ApiManager.getInstance().getApplyOrgList(id, 1, 3, getActivity(), object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                if (data.success) {
                    val dataObject = data.data as JSONObject
                    val list = dataObject.optJSONArray("list")
                    // The list is cleared before adding, so a repeated call replaces the entries
                    // rather than appending to them.
                    this@ExhibitionDetailActivity.data.clear()
                    this@ExhibitionDetailActivity.data.addAll(JsonUtil.parseArray(list.toString(), ApplyOrgBean::class.java) as Collection<ApplyOrgBean>)
                    mAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun setUi() {
        if (exhibitionBean != null) {
            ImageUtils.loadThumbnail(getActivity() as Context, imageView, exhibitionBean!!.coverImg, R.mipmap.no_pic)
            nameTv.text = exhibitionBean!!.exhibitionName
            // startTime is held as text and converted to a long before it is formatted as a date.
            dateTv.text = BasisTimesUtils.getStringTimeOfYMD2(exhibitionBean!!.startTime.toLong())
            locationTv.text = exhibitionBean!!.location
            // A price of 0 shows a fixed label. Any other price is shown as the number with a
            // currency suffix, for example 50 becomes "50元".
            if (exhibitionBean!!.applyPrice == 0) {
                priceTv.text = "免费"
            } else {
                priceTv.text = exhibitionBean!!.applyPrice.toString() + "元"
            }

            // The left drawable reflects the collected state. The follow toggle in onClick swaps
            // between the same two drawables.
            if (exhibitionBean!!.collected) {
                KeyboardUtils.setDrawableft(followTv, R.drawable.icon_followed_exhibition, getActivity() as Context)
            } else {
                KeyboardUtils.setDrawableft(followTv, R.drawable.icon_nofollowed_exhibition, getActivity() as Context)
            }

            // Both an empty value and the literal text "null" hide the WebView instead of
            // rendering an empty page.
            if (!TextUtils.isEmpty(exhibitionBean!!.orgContent)
                    && exhibitionBean!!.orgContent != "null") {
                // The base URL is null, and the fragment is wrapped by getHtmlData before loading.
                webView.loadDataWithBaseURL(null, getHtmlData(exhibitionBean!!.orgContent), "text/html", "utf-8", null)
            } else {
                webView.visibility = View.GONE
            }
        }
    }

    /**
     * Wraps an HTML fragment in a full document. The viewport fits the device width and disables
     * zoom, and the img rule caps images at the container width so that wide images do not scroll
     * sideways. For example, "<p>x</p>" becomes
     * "<html><head>…</head><body><p>x</p></body></html>".
     */
    private fun getHtmlData(bodyHTML: String): String {
        val head = "<html>" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                "</head>" +
                "<body>"
        return "$head$bodyHTML</body></html>"
    }

    private fun initRecycler() {
        recyclerView = bind(R.id.recycler) as RecyclerView
        // Horizontal and not reversed, so items run left to right.
        recyclerView.layoutManager = LinearLayoutManager(getActivity() as Context, LinearLayoutManager.HORIZONTAL, false)
        mAdapter.bindToRecyclerView(recyclerView)
        // The empty view appears while the list is empty, for example before the response arrives
        // or when the server returns no entries.
        mAdapter.setEmptyView(R.layout.view_empty, recyclerView)
        // Passes the field list itself rather than a copy, which is what lets getApplyOrgList
        // refill it in place.
        mAdapter.setNewData(data)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_back -> {
                finish()
            }

            R.id.text_follow -> {
                // The request is chosen by the current collected flag. On success the icon and
                // flag are updated together; on failure the server message is toasted and both
                // stay unchanged.
                if (exhibitionBean!!.collected) {

                    ApiManager.getInstance().cancelFollowExhibition(exhibitionBean!!.id, getActivity(), object : ApiManager.RequestCallbackListenser {
                        override fun callback(data: ResponseData) {
                            if (data.success) {
                                showToast("取消收藏成功")
                                KeyboardUtils.setDrawableft(followTv, R.drawable.icon_nofollowed_exhibition, getActivity() as Context)
                                exhibitionBean!!.collected = false
                            } else {
                                showToast(data.msg)
                            }
                        }
                    })
                } else {
                    ApiManager.getInstance().followExhibition(exhibitionBean!!.id, getActivity(), object : ApiManager.RequestCallbackListenser {
                        override fun callback(data: ResponseData) {
                            if (data.success) {
                                showToast("收藏成功")
                                KeyboardUtils.setDrawableft(followTv, R.drawable.icon_followed_exhibition, getActivity() as Context)
                                exhibitionBean!!.collected = true
                            } else {
                                showToast(data.msg)
                            }
                        }
                    })
                }
            }
            R.id.text_location -> {
                // MapUtils takes the longitude first, then the latitude, then the location text
                // shown for the point.
                val longitude = exhibitionBean!!.longitude
                val latitude = exhibitionBean!!.latitude
                MapUtils.goBaiduMap(longitude, latitude, exhibitionBean!!.location, getActivity())
            }
            R.id.text_more -> {
                val bundle = Bundle()
                // ApplyedOrgListActivity receives only the exhibition id, under the key "id".
                bundle.putString("id", exhibitionBean!!.id)
                lunchActivityNoFinish(ApplyedOrgListActivity::class.java, bundle)
            }
            R.id.text_share -> {
                ApiManager.getInstance().shareExhibition(exhibitionBean!!.id, getActivity(), object : ApiManager.RequestCallbackListenser {
                    override fun callback(data: ResponseData) {
                        if (data.success) {
                            // The response object is turned back into a string and parsed into a
                            // ShareCardModel. Its link, title, sub_title and userLogo are passed
                            // along with the model itself and the tapped view.
                            val shareCardModel = JsonUtil.parseObject((data.data as JSONObject).toString(), ShareCardModel::class.java) as ShareCardModel
                            WechatShareUtils.shareExhibition(getActivity() as Context, shareCardModel, shareCardModel.link, shareCardModel.title, shareCardModel.sub_title, shareCardModel.userLogo, view)
                        } else {
                            ToastUtil.showToast(getActivity() as Context, data.msg, Toast.LENGTH_SHORT)
                        }
                    }
                })
            }
            R.id.titleRight -> {
                val bundle = Bundle()
                // Passes the whole bean, including any change to collected made on this screen.
                bundle.putSerializable("ExhibitionBean", exhibitionBean)
                lunchActivityNoFinish(ApplyExhibitionActivity::class.java, bundle)
            }
        }
    }
}
