/*
 * Shows a two-column grid of market items loaded page by page through ApiManager.getShopList, and
 * opens GiftDetailActivity for a tapped item. Pull-to-refresh resets page to 1, and load-more
 * increments it, before each calls getData. The shared page counter and dataList are changed by
 * those listeners and read in the network callback. Because of that, page must already hold the
 * requested page when getData runs, since the callback uses it to choose between replacing and
 * appending. Load-more turns off once a response returns fewer than 10 items, and the next refresh
 * turns it back on.
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint.pointmarket

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import org.json.JSONObject

class MarketListActivity : BaseActivity(), View.OnClickListener {

    public lateinit var  refreshLayout:SmartRefreshLayout

    private lateinit var titltLayout: RelativeLayout

    lateinit var  titleTextView:TextView

    lateinit var  rightTextView:TextView

    private lateinit var recyclerView: RecyclerView
    private lateinit var mAdapter: MarketAdapter
    /**
     * One-based page index. A failed load-more steps it back, so a retry asks for the same page:
     * if page 2 fails, page returns to 1 and the next load-more requests 2 again.
     */
    private var page = 1
    /**
     * Holds every item loaded so far, and is the same list handed to the adapter on the first
     * page.
     */
    var dataList = ArrayList<MarketBean>()

    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<TextView>(R.id.titleCenter)

        titleTextView.setText("积分商城")

        rightTextView = bind<TextView>(R.id.titleRight)

        rightTextView.setText("兑换记录")
        rightTextView.setOnClickListener(this)

        titltLayout = bind<RelativeLayout>(R.id.title_bar)
        titltLayout.setBackgroundColor(resources.getColor(R.color.colorPrimary_vip))

        (bind<ImageView>(R.id.left_back)).setImageResource(R.mipmap.back)

        (bind<TextView>(R.id.titleCenter)).setTextColor(resources.getColor(R.color.colorPrimary_light))

        initRecycler()
    }

    private fun initRecycler() {
        recyclerView = bind(R.id.recycler)
        recyclerView.layoutManager = GridLayoutManager(getActivity(),2)

        mAdapter = MarketAdapter(R.layout.layout_item_market)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setEmptyView(R.layout.view_empty, recyclerView)
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Items are MarketBean, so the cast holds, and the bean's id reaches the detail
                // screen under the key "id".
                val bean: MarketBean = adapter!!.getItem(position) as MarketBean
                val bundle = Bundle()
                bundle.putString("id",bean.id)
                lunchActivityNoFinish(GiftDetailActivity::class.java,bundle)
            }

        }
        refreshLayout = bind(com.holdingfuture.flutterapp.R.id.refreshLayout)
        // Refresh re-enables load-more, because a short last page may have disabled it earlier.
        refreshLayout.setOnRefreshListener {r:RefreshLayout->
            r.setEnableLoadMore(true)
            page = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            getData()
        }
        // The first load runs with page 1 and no refresh gesture, so the empty view shows until
        // data arrives.
        getData()
    }

    private fun getData(){
        ApiManager.getInstance().getShopList(page,getActivity(), object : ApiManager.RequestCallbackListenser{
            override fun callback(data: ResponseData) {
                // Both indicators are finished on every response, so whichever gesture started the
                // request stops, whether it succeeded or failed.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if(data.success){
                    val mData:JSONObject = data.data as JSONObject
                    val jArray = mData.optJSONArray("list")
                    // Page 1 clears and replaces the data, and later pages append and notify the
                    // whole adapter.
                    if(page==1){
                        dataList.clear()
                        dataList.addAll(JsonUtil.parseArray(jArray.toString(),MarketBean::class.java))
                        mAdapter.setNewData(dataList)
                    }else{
                        dataList.addAll(JsonUtil.parseArray(jArray.toString(),MarketBean::class.java))
                        mAdapter.notifyDataSetChanged()
                    }
                    // The response is parsed a third time here only to count it. For example, 7
                    // items is below 10, so no further pages are requested until a refresh.
                    if(JsonUtil.parseArray(jArray.toString(),MarketBean::class.java).size<10){
                        refreshLayout.setEnableLoadMore(false)
                    }
                }else{
                    // Page 1 is never decremented, so page stays at least 1.
                    if(page>1) page--
                    showToast(data.msg)
                }
            }

        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_back -> {
                finish()
            }

        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_market_list
    }


}
