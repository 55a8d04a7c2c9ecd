/*
 * Shows the user's orders in two parts: a tab strip bound to a ViewPager of four OrderFragment
 * pages, and a paged RecyclerView list filled from ApiManager.getVipOrderListByUserId. initView
 * builds the fragments and pager, then calls initRecycler before the first fetch. That order
 * matters because the fetch callback touches mAdapter and refreshLayout. The fetch,
 * pull-to-refresh and load-more handlers all share data, pageIndex and canLoadMore. Tapping an
 * order launches H5PayActivity.
 */
package com.lorbeno.uluc.enterprise.more

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.utils.DividerLinearDecoration

import org.json.JSONObject

class MyOrderActivity:BaseActivity(), View.OnClickListener{

    private lateinit var pagerAdapter: MyPagerAdapter
    private lateinit var mFragments: ArrayList<Fragment>
    /**
     * Titles pair with pager positions 0..3, so "全部订单" labels the fragment created with argument
     * -1.
     */
    private val mTitles = arrayOf("全部订单", "待支付", "已支付", "已完成")
    lateinit var titleTextView: TextView
    lateinit var rightTextView: TextView
    lateinit var titltLayout:RelativeLayout
    lateinit var  refreshLayout: SmartRefreshLayout
    lateinit var recyclerView: androidx.recyclerview.widget.RecyclerView
    val mAdapter=MyOrderAdapter(R.layout.layout_my_order_item)
    private lateinit var tableLayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager

    /**
     * This is the one list handed to mAdapter. pageIndex is the next page to request, starting at
     * 1, and canLoadMore turns false once the server reports no next page.
     */
    val data=ArrayList<MyOrderItem>()
    var pageIndex=1
    var canLoadMore=true

    /**
     * mFragments must exist before initView fills it.
     */
    init {
        mFragments = ArrayList()
    }

    override fun initView(savedInstanceState: Bundle?) {
        val leftBack=bind<View>(R.id.left_back)
        leftBack.setOnClickListener(this)
        titleTextView=bind<TextView>(R.id.titleCenter)
        titleTextView.text="我的订单"
        rightTextView=bind<TextView>(R.id.titleRight)
        rightTextView.visibility=View.GONE
        rightTextView.setOnClickListener(this)
        titltLayout=bind<RelativeLayout>(R.id.title_bar)
        bind<ImageView>(R.id.left_back).setImageResource(R.mipmap.back)
        bind<TextView>(R.id.titleCenter).setTextColor(resources.getColor(R.color.colorPrimary_light))
        titltLayout.setBackgroundColor(resources.getColor(R.color.colorPrimary_vip))
         refreshLayout = bind(com.holdingfuture.flutterapp.R.id.refreshLayout)
        // The range -1..2 creates four fragments with arguments -1, 0, 1 and 2 at positions 0 to
        // 3.
        for (i in -1..2) {
            mFragments.add(OrderFragment.getInstance(i))
        }
        tableLayout = bind(R.id.id_stickynavlayout_indicator)
        viewPager = bind(R.id.id_stickynavlayout_viewpager)
        pagerAdapter = MyPagerAdapter(supportFragmentManager)

        viewPager.adapter = pagerAdapter
        // A limit of 4 covers all three neighbouring pages, so every fragment stays alive once it
        // has been created.
        viewPager.offscreenPageLimit = 4
        // The adapter is assigned before setViewPager, so the tab strip can read the titles from
        // getPageTitle.
        tableLayout.setViewPager(viewPager)
        tableLayout.currentTab = 0
        initRecycler()
        getVipOrderListByUserId()

    }
    // 获取用户的VIP订单
    private fun  getVipOrderListByUserId(){
            ApiManager.getInstance().getVipOrderListByUserId(pageIndex,"0",activity){
                if (it.success){
                    // The cast throws ClassCastException if data is not a JSONObject.
                    val obj = it.data as JSONObject
                    val array=obj.optJSONArray("list")
                    val list=JsonUtil.parseArray(array.toString(),MyOrderItem::class.java)
                    // Page 1 replaces the list, while later pages append to it.
                    if (pageIndex==1) data.clear()
                    data.addAll(list)
                    // The merged list is re-sorted newest-first by createTime. For example, if
                    // page 2 holds items newer than page 1, they move to the top.
                    if (data.size>1){
                        data.sortByDescending {
                            it.createTime
                        }
                    }
                    mAdapter.setNewData(data)
                    // If hasNextPage is missing, optBoolean returns false, so load-more stops.
                    if (obj.optBoolean("hasNextPage")){
                        pageIndex++
                    }else
                        canLoadMore=false
                }else
                    showToast(it.msg)
                // Both spinners are stopped whether or not the call succeeded, whichever gesture
                // started it.
                refreshLayout.finishLoadMore()
                refreshLayout.finishRefresh()
            }
    }

    private fun initRecycler() {
         recyclerView = bind(R.id.list_order)
        val manager= LinearLayoutManager(activity)
        manager.orientation=LinearLayoutManager.VERTICAL
        recyclerView.layoutManager=manager
        recyclerView.adapter=mAdapter
        recyclerView.addItemDecoration(DividerLinearDecoration(activity,
                1, R.drawable.divider_item_line_10dp,R.dimen.px_0_0_dp,
                R.dimen.px_0_0_dp))
        mAdapter.setNewData(data)
        mAdapter.setOnItemClickListener { adapter, view, position ->
                val item=adapter.getItem(position) as MyOrderItem
                // The tapped row's orderId is passed to h5Pay as a string.
                h5Pay(item.orderId.toString())
        }
          refreshLayout.setOnRefreshListener {
              // A pull-to-refresh reloads from page one and re-enables load-more.
              pageIndex=1
              canLoadMore=true
              // Re-enables load-more on the layout itself as well as through the flag.
              it.setEnableLoadMore(true)
              getVipOrderListByUserId()
          }
        refreshLayout.setOnLoadMoreListener {
            if (canLoadMore){
                getVipOrderListByUserId()
            }else{
                // Once every page is loaded, this toasts and stops the spinners without a network
                // call.
                showToast("已全部加载")
                refreshLayout.finishLoadMore()
                refreshLayout.finishRefresh()
            }
        }

    }

    /**
     * Opens H5PayActivity with a Bundle whose "url" string holds a fixed address.
     */
    fun h5Pay(orderId:String){
        val intent=Intent(this, H5PayActivity::class.java)
        val bundle= Bundle()
        val url= "https://mclient.alipay.com/h5Continue.htm?h5_route_token=303ff0894cd4dccf591b089761dexxxx"
        bundle.putString("url",url)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_my_order
    }
    /**
     * getCount comes from mFragments, so mTitles needs at least as many entries, or getPageTitle
     * throws ArrayIndexOutOfBoundsException.
     */
    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return mFragments.size
        }
        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }
    }

    override fun onClick(v: View) {
        // titleRight is registered too, but it is hidden and falls to the empty else branch.
        when (v.id) {
            R.id.left_back -> finish()
            else->{}
        }
    }
}
