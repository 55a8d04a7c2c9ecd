/*
 * Shows one paged list of VIP orders for the current user, filtered by the pos value the fragment
 * was created with. initView binds the list and the refresh layout, then requests page 1.
 * Pull-to-refresh goes back to page 1 and load-more asks for the next page. Every response lands
 * in getVipOrderListByUserId, which replaces or extends the shared data list and re-sorts it.
 * Tapping an unpaid order (status 0) opens payment, and tapping its status text deletes it.
 */
package com.lorbeno.uluc.enterprise.more

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseFragment
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.more.vipcenter.NewPayActivity
import com.lorbeno.uluc.enterprise.utils.DividerLinearDecoration
import com.lorbeno.uluc.enterprise.utils.SPUtil
import org.json.JSONObject

class OrderFragment : BaseFragment() {
    companion object {
        /**
         * Use this instead of the constructor so pos is set before initView sends the first
         * request.
         */
        fun getInstance(pos: Int): OrderFragment {
            val orderFragment = OrderFragment()
            orderFragment.pos = pos
            return orderFragment
        }
    }

    /**
     * Sent as a string with every list request, and stays 0 without getInstance.
     */
    var pos = 0

    lateinit var recyclerView: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    /**
     * The adapter gets the same data instance in initRecycler and on page 1, so in-place appends
     * and removals only need notifyDataSetChanged.
     */
    val mAdapter = MyOrderAdapter(R.layout.layout_my_order_item)
    val data = ArrayList<MyOrderItem>()
    override fun getRootLayoutId(): Int {
        return R.layout.fragment_order
    }

    /**
     * Page of the latest request: refresh sets it to 1, load-more adds one, and a failed load-more
     * steps it back.
     */
    var page = 1
    override fun initView(savedInstanceState: Bundle?) {
        initRecycler()
        getVipOrderListByUserId(page)
    }

    /**
     * Serves first load, refresh and load-more alike, so both spinners are stopped whichever one
     * triggered the call.
     */
    private fun getVipOrderListByUserId(pageIndex: Int) {
        ApiManager.getInstance().getVipOrderListByUserId(pageIndex, pos.toString(), activity) { data ->
            refreshLayout.finishLoadMore()
            refreshLayout.finishRefresh()
            if (data.success) {
                val array = (data.data as JSONObject).optJSONArray("list")

                if (pageIndex == 1) {
                    this.data.clear()
                    this.data.addAll(JsonUtil.parseArray(array.toString(), MyOrderItem::class.java))
                    // 降序排列
                    this.data.run {
                        if (size > 1) {
                            // Sorting the whole list after each append keeps it newest first
                            // across pages, so a later page's items can land above earlier ones.
                            this.sortByDescending { it.createTime }
                        }
                    }
                    mAdapter.setNewData(this.data)
                } else {
                    this.data.addAll(JsonUtil.parseArray(array.toString(), MyOrderItem::class.java))
                    // 降序排列
                    this.data.run {
                        if (size > 1) {
                            this.sortByDescending { it.createTime }
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                }

                // Fewer than 10 items marks the last page; for example, page 2 returning 4 items
                // turns load-more off until a refresh turns it back on.
                if (JsonUtil.parseArray(array.toString(), MyOrderItem::class.java).size < 10) {
                    refreshLayout.setEnableLoadMore(false)
                }
            } else {
                // For example, a failed page 3 resets page to 2, so the next load-more asks for 3
                // again; the equality check skips this once a refresh has reset page.
                if (pageIndex > 1 && pageIndex == page) {
                    page = pageIndex - 1
                }
                showToast(data.msg)
            }
        }
    }

    private fun initRecycler() {
        this.recyclerView = bind(R.id.list_order)
        this.refreshLayout = bind(com.holdingfuture.flutterapp.R.id.refreshLayout)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setEmptyView(R.layout.view_empty, recyclerView)
        recyclerView.addItemDecoration(DividerLinearDecoration(
                activity,
                DividerItemDecoration.VERTICAL,
                R.drawable.divider_item_line_10dp,
                R.dimen.px_0_0_dp, R.dimen.px_0_0_dp
        ))

        mAdapter.setNewData(this.data)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val myOrderItem = adapter.getItem(position) as MyOrderItem
            if (myOrderItem.status == 0) {
                // 支付
                h5Pay(myOrderItem.orderId.toString(), myOrderItem.price.toString())
            }
        }

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val myOrderItem = adapter.getItem(position) as MyOrderItem
            when (view.id) {
                R.id.text_order_status -> {
                    deleteOrder(myOrderItem)
                }
            }
        }

        refreshLayout.setOnRefreshListener {
            page = 1
            it.setEnableLoadMore(true)
            getVipOrderListByUserId(page)
        }

        refreshLayout.setOnLoadMoreListener {
            page += 1
            getVipOrderListByUserId(page)
        }
    }

    private fun deleteOrder(orderItem: MyOrderItem) {
        ApiManager.getInstance().deleteOrder(orderItem.orderId.toString(), activity) { data ->
            if (data.success) {
                showToast("删除成功")
                // Removed locally by equality without re-fetching, so page numbering is left as it
                // was.
                this.data.remove(orderItem)
                mAdapter.notifyDataSetChanged()
            } else {
                showToast(data.msg)
            }
        }
    }

    /**
     * Chooses the production or staging payment page from ApiManager.IsStage and passes the order
     * id, stored token and price in the query.
     */
    fun h5Pay(orderId: String, price: String) {
        val intent = Intent(activity, H5PayActivity::class.java)
        val bundle = Bundle()
        val url: String
        if (!ApiManager.IsStage()) {
            url = "https://portal.example/wap_pay/#/payment?orderId=${orderId}&token=${SPUtil.getToken()}&price=${price}"
        } else {
            url = "https://testportal.example/wap_pay/#/payment?orderId=${orderId}&token=${SPUtil.getToken()}&price=${price}"
        }

        NewPayActivity.goActivity(activity, "支付", url, orderId)
    }
}
