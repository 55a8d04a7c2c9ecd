/*
 * Shows one organization's avatar and name, taken from a MatchOrgBean in the launching intent,
 * above a list of that organization's products loaded from the server. initView reads the bean
 * first, because the header (setUi) and the product request (getData) both use it. It then binds
 * the views, fills the header and builds the list, which starts the request. Tapping the header
 * opens OrgIndexActivity with the organization id. Tapping a product opens GoodsDetailActivity
 * with that ProductItem.
 */
package com.lorbeno.uluc.enterprise.business.buymanage

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.business.ProductItem
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.home.OrgIndexActivity
import com.lorbeno.uluc.enterprise.home.search.GoodsDetailActivity
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.utils.ImageUtils

import org.json.JSONObject

/**
 * 推荐详情
 */
class RecommendOrgActivity : BaseActivity()
, View.OnClickListener
{
    lateinit var titleTextView: TextView
    lateinit var titleRight: TextView
    lateinit var orgIv: ImageView
    lateinit var nameTv: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var bean: MatchOrgBean
    lateinit var mAdapter: RecommendAdapter
    // Backing list for the adapter. The item click handler reads it by position, so it must stay
    // in the same order as the adapter's data.
    var dataList = ArrayList<ProductItem>()
    override fun initView(savedInstanceState: Bundle?) {
        // The extra must be present and be a MatchOrgBean, otherwise this non-null cast throws.
        bean =  intent.getSerializableExtra("MatchOrgBean") as MatchOrgBean
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter) as TextView
        titleTextView.text = "推荐详情"
        titleRight = bind(R.id.titleRight) as TextView
        titleRight.visibility = View.GONE

        bind<View>(R.id.layout_org).setOnClickListener(this)

        orgIv = bind(R.id.image_product) as ImageView
        nameTv = bind(R.id.text_name) as TextView

        setUi()


        initRecycler()
    }

    private fun initRecycler() {
        recyclerView = bind(R.id.recycler) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = RecommendAdapter(R.layout.layout_commend_item)
        mAdapter.bindToRecyclerView(recyclerView)
        // The position is used directly as an index into dataList, which matches the adapter
        // because setNewData is given this same list.
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val item = dataList[position] as ProductItem
                val bundle = Bundle()
                bundle.putParcelable("ProductItem", item)
                lunchActivityNoFinish(GoodsDetailActivity::class.java, bundle)
            }
        }
        // The empty view shows whenever the list has no rows, including before the first response
        // arrives.
        mAdapter.setEmptyView(R.layout.view_empty, recyclerView)
        getData()
    }
     private fun getData(){
        ApiManager.getInstance().orgProductList(bean.id, this, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                // Only a JSONObject payload updates the list; any other response leaves the
                // current rows as they are.
                if (data.data is JSONObject) {
                    val data = data.data as JSONObject
                    val array = data.optJSONArray("list")
                    // Clearing first means each response replaces the rows instead of appending to
                    // them.
                    dataList.clear()
                    dataList.addAll(JsonUtil.parseArray(array.toString(), ProductItem::class.java))
                    mAdapter.setNewData(dataList)
                }
            }
        })
    }
    private fun setUi() {
        ImageUtils.loadThumbnail(this, orgIv, bean.avatar, R.color.light_blue)
        nameTv.text = bean.userName
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_recommend_org
    }

    // The header row and the back button share this listener, so the view id decides the action.
    override fun onClick(view: View) {
        when(view.id){
            R.id.layout_org -> {
                val intent = Intent(activity, OrgIndexActivity::class.java)
                intent.putExtra("orgId", bean.id)
                startActivity(intent)
            }
            R.id.left_back -> this.finish()
        }
    }
}
