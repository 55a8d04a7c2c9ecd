/*
 * Lists the user's point records page by page with pull-to-refresh and load-more, while the total
 * point count arrives as the point intent extra and is only displayed. initRecycler requests page
 * 1 on start. A refresh resets page to 1 and a load-more increments it before requesting.
 * getPointRecord either replaces dataList for page 1 or appends to it, and turns load-more off
 * once a short page arrives. dataList is the list handed to the adapter, so later pages are shown
 * by adding to it and notifying.
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData

import org.json.JSONObject

class PointRecordActivity : BaseActivity(), View.OnClickListener {
    lateinit var rightTextView: TextView
    lateinit var titleTextView: TextView
    lateinit var titltLayout: RelativeLayout
    lateinit var totalPointTv: TextView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var mAdapter: PointRecordAdapter
    /**
     * Defaults to 0, and getIntExtra also yields 0 when the intent has no point extra.
     */
    var point: Int? = 0
    /**
     * Number of the last page requested, shared by the refresh, load-more and failure paths.
     */
    var page = 1
    var dataList: ArrayList<PointRecordEntity> = ArrayList<PointRecordEntity>()
    override fun getRootLayoutId(): Int {
        return R.layout.activity_point_record
    }

    override fun initView(savedInstanceState: Bundle?) {
        point = getIntent().getIntExtra("point", 0)
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter)
        titleTextView.setText("积分查询")
        rightTextView = bind(R.id.titleRight)
        rightTextView.setVisibility(View.GONE)
        titltLayout = bind(R.id.title_bar)
        titltLayout.setBackgroundColor(getResources().getColor(R.color.gold_point))
        totalPointTv = bind(R.id.text_point_count)
        totalPointTv.setText(point.toString())
        refreshLayout = bind(com.holdingfuture.flutterapp.R.id.refreshLayout)
        refreshLayout.setOnRefreshListener(OnRefreshListener { refreshLayout ->
            // a refresh starts over from the first page, so loading more is possible again
            refreshLayout.setEnableLoadMore(true)
            page = 1
            getPointRecord(page)
        })
        // page is incremented before the request, so it already holds the new number while the
        // call is in flight.
        refreshLayout.setOnLoadMoreListener(OnLoadMoreListener { refreshLayout -> getPointRecord(++page) })
        initRecycler()
    }

    private fun initRecycler() {
        recyclerView = bind<RecyclerView>(R.id.recycler)
        recyclerView.setLayoutManager(LinearLayoutManager(getActivity()))
        mAdapter = PointRecordAdapter(R.layout.layout_point_record_item)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setEmptyView(R.layout.view_empty, recyclerView)
        getPointRecord(page)
    }

    private fun getPointRecord(page: Int) {
        ApiManager.getInstance().pointRecord(page, getActivity(), object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                // Both finish calls run on every response, whichever gesture started the request,
                // so neither indicator is left spinning, even on failure.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (data.success) {
                    val j_datas = data.data as JSONObject
                    val jsonArray = j_datas.optJSONArray("list")
                    if (page == 1) {
                        dataList.clear()
                        dataList.addAll(JsonUtil.parseArray(jsonArray.toString(), PointRecordEntity::class.java))
                        // setNewData receives dataList itself, which lets the append branch just
                        // add to it and call notifyDataSetChanged.
                        mAdapter.setNewData(dataList)
                    } else {
                        dataList.addAll(JsonUtil.parseArray(jsonArray.toString(), PointRecordEntity::class.java)!!)
                        mAdapter.notifyDataSetChanged()
                    }
                    // fewer than a full page means there is nothing more to load
                    if (JsonUtil.parseArray(jsonArray.toString(), PointRecordEntity::class.java)!!.size < 10) {
                        refreshLayout.setEnableLoadMore(false)
                    }
                } else {
                    // Rolls back the increment of a failed load-more so the next one retries that
                    // page: page 3 failing sets page back to 2. The equality check leaves page
                    // alone if a refresh has reset it in the meantime.
                    if (page > 1 && this@PointRecordActivity.page == page) this@PointRecordActivity.page = page - 1
                    showToast(data.msg)
                }
            }
        })
    }

    override fun onClick(view: View) {
        if (view.id == R.id.left_back) {
            finish()
        }
    }

}
