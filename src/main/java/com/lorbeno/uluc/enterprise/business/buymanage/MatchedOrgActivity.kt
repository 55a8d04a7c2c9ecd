/*
 * Shows one product passed in through the intent and, below it, a list of matched organizations
 * fetched from the server for that product's id. initView must read the ProductItem and type
 * extras first, because setUi, initRecycler and getData all use productItem. Tapping an
 * organization opens RecommendOrgActivity with that bean. Tapping the detail text reopens the
 * product, for a result, in an add screen chosen by type.
 */
package com.lorbeno.uluc.enterprise.business.buymanage

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.business.ProductItem
import com.lorbeno.uluc.enterprise.business.salesmanage.NewAddSalesActivity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData

import java.io.Serializable

import org.json.JSONObject

class MatchedOrgActivity : BaseActivity(), View.OnClickListener {
    override fun getRootLayoutId(): Int = R.layout.activity_matched_org

    var dataList: ArrayList<MatchOrgBean> = ArrayList()

    lateinit var mAdapter: MatchOrgAdapter

    private lateinit var productItem: ProductItem

    lateinit var type: String

    override fun initView(savedInstanceState: Bundle?) {

        // Both extras are read before any view setup, because the calls that follow depend on
        // them.
        productItem = intent.getParcelableExtra<ProductItem>("ProductItem")
        type = intent.getStringExtra("type")

        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<View>(R.id.titleCenter) as TextView
        titleTextView.setText("商品发布")
        titleRight = bind<View>(R.id.titleRight) as TextView
        titleRight.visibility = View.GONE

        productIv = bind<View>(R.id.image_product) as ImageView
        nameTv = bind<View>(R.id.text_name) as TextView
        detailTv = bind<View>(R.id.text_detail) as TextView

        detailTv.setOnClickListener(this)

        setUi()
        initRecycler()
    }

    private fun setUi() {
        // A missing or empty image list shows the default icon. Otherwise only the first image's
        // picturePath is loaded, and the same icon is used if loading fails.
        if (productItem.imgs == null || productItem.imgs.size == 0) {
            productIv.setImageResource(R.mipmap.icon_bussiness_default)
        } else {
            Glide.with(this).load(productItem.imgs[0].picturePath) //设置图片路径
                    .error(R.mipmap.icon_bussiness_default).into(productIv)
        }
        nameTv.text = (productItem.name)
    }

    private fun initRecycler() {
        recyclerView = bind<View>(R.id.recycler) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = MatchOrgAdapter(R.layout.layout_match_org_item)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                val bundle = Bundle()
                // The item is cast to Serializable so it can go into the bundle; a MatchOrgBean
                // that is not Serializable would throw ClassCastException here.
                val mo = adapter.getItem(position) as Serializable?
                bundle.putSerializable("MatchOrgBean", mo)
                lunchActivityNoFinish(RecommendOrgActivity::class.java, bundle)
            }

        }

        // Fetching starts only after the adapter is bound, because the callback writes into
        // mAdapter.
        getData()
    }

    private fun getData() {
        ApiManager.getInstance().matchOrgList(productItem.id, activity, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                // A response whose data is not a JSONObject is ignored, and the list keeps its
                // current rows.
                if (data.data is JSONObject) {
                    val obj = (data.data as JSONObject).optJSONArray("list")
                    // Clearing first makes each response replace the rows instead of adding to
                    // them. dataList is the same list passed to setNewData each time.
                    dataList.clear()
                    val list = JsonUtil.parseArray(obj.toString(), MatchOrgBean::class.java)
                    dataList.addAll(list)
                    mAdapter.setNewData(dataList)
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.left_back -> finish()
            R.id.text_detail -> {
                val bundle = Bundle()
                bundle.putParcelable("ProductItem", productItem)
                // Only the exact string "product" opens NewAddProductActivity; any other type
                // opens NewAddSalesActivity. Both branches use the same request code, so a
                // returned result cannot tell them apart by code alone.
                if(type == "product"){
                    lunchActivityForResult(NewAddProductActivity::class.java, 0x2019, bundle)
                }else {
                    lunchActivityForResult(NewAddSalesActivity::class.java, 0x2019, bundle)
                }
            }
        }
    }

    lateinit var titleTextView: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var titleRight: TextView
    lateinit var productIv: ImageView
    lateinit var detailTv: TextView
    lateinit var nameTv: TextView
}
