/*
 * Shows the user's exhibitions in a pull-to-refresh list that fetches either applied or followed
 * exhibitions depending on pos. initView reads pos, binds the views, and sets up the adapter and
 * listeners in initRecycler, then requests the first page. onResume, pull-to-refresh and load-more
 * all go through getExhibitionPage, which is driven by the shared page counter. Each successful
 * response replaces (page 1) or extends the shared data list, re-sorts it newest createTime first
 * and updates the adapter. Tapping a row opens a detail screen chosen by pos, with the bean passed
 * in the bundle.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseFragment
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData

import org.json.JSONObject

class MyExhibitionItemFragment : BaseFragment() {
    companion object {
        /**
         * pos is set here rather than in the constructor, so it must be assigned before initView
         * runs, because initRecycler reads it; the arguments keep it for a restored page.
         */
        fun getInstance(pos: Int): MyExhibitionItemFragment {
            val myExhibitionItemFragment = MyExhibitionItemFragment()
            myExhibitionItemFragment.pos = pos
            myExhibitionItemFragment.arguments = Bundle().apply { putInt("pos", pos) }
            return myExhibitionItemFragment
        }
    }
    lateinit var recyclerView: RecyclerView
    lateinit var searchLayout: FrameLayout
    lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Page number sent as pageNum, where 1 means replace the list and higher values append.
     * Load-more raises it, refresh and onResume reset it to 1, and a failed later page lowers it
     * again.
     */
    var page = 1
    // 1: applied exhibitions, 2: followed exhibitions
    var pos: Int = 0
    /**
     * Backing rows shared by both request branches; after every successful response they are
     * sorted in descending order of createTime.
     */
    val data = ArrayList<ExhibitionBean>()
    val mAdapter = ExhibitionAdapter(R.layout.item_exhibition_list)
    override fun initView(savedInstanceState: Bundle?) {
        // Prefers the value saved in arguments, so a page rebuilt without getInstance still gets
        // its tab; with no saved key, the current pos stays.
        arguments?.let { pos = it.getInt("pos", pos) }
        searchLayout = bind(R.id.search_layout) as FrameLayout
        searchLayout.visibility=View.GONE
        initRecycler()
        getExhibitionPage()
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the first page whenever the page becomes visible again, and re-enables
        // load-more in case a short last page had turned it off.
        page=1
        refreshLayout.setEnableLoadMore(true)
        getExhibitionPage()
    }

    private fun getExhibitionPage() {
        val hashMap = HashMap<String,Any>()
        hashMap["pageNum"] = page
        // Fixed page size of 10, which is also the threshold the callbacks use to decide that no
        // more pages exist.
        hashMap["pagesize"] = 10
        // Only 1 and 2 send a request; any other pos leaves the list and the refresh indicators as
        // they are.
        when(pos){
            1->{
                ApiManager.getInstance().getApplyExhibition(hashMap, activity, object : ApiManager.RequestCallbackListenser {
                    override fun callback(data: ResponseData) {
                        // Both indicators are finished because the same callback serves refresh,
                        // load-more and the plain reload, and it cannot tell which one started it.
                        refreshLayout.finishLoadMore()
                        refreshLayout.finishRefresh()
                        if(data.success){
                            // The payload is expected to be a JSONObject with the rows under list;
                            // a payload of another type makes this cast throw.
                            val jsonArray = (data.data as JSONObject).optJSONArray("list")
                            if (page == 1) {
                                this@MyExhibitionItemFragment.data.clear()
                                this@MyExhibitionItemFragment.data.addAll(
                                    JsonUtil.parseArray(
                                        jsonArray.toString(),
                                        ExhibitionBean::class.java
                                    )
                                )
                                if (this@MyExhibitionItemFragment.data.size>1)
                                    // Sorting runs on the whole merged list, so a row from a later
                                    // page can move above earlier rows if its createTime is newer.
                                    this@MyExhibitionItemFragment.data.sortByDescending{it.createTime}

                                mAdapter.setNewData(this@MyExhibitionItemFragment.data)
                            } else {
                                this@MyExhibitionItemFragment.data.addAll(
                                    JsonUtil.parseArray(
                                        jsonArray.toString(),
                                        ExhibitionBean::class.java
                                    )
                                )
                                if (this@MyExhibitionItemFragment.data.size>1)
                                    this@MyExhibitionItemFragment.data.sortByDescending{it.createTime}
                                mAdapter.notifyDataSetChanged()
                            }
                            // A page with fewer than 10 rows is treated as the last one, so page 3
                            // returning 4 rows turns load-more off until a refresh turns it back
                            // on.
                            if (JsonUtil.parseArray(jsonArray.toString(),
                                    ExhibitionBean::class.java).size<10){
                                refreshLayout.setEnableLoadMore(false)
                            }
                        }else{
                            // Undoes the increment made by load-more, so after page 3 fails, page
                            // is 2 and the next load-more asks for page 3 again; page 1 is never
                            // lowered.
                            if (page > 1) page--
                            showToast(data.msg)
                        }
                    }
                })
            }
            2->{
                ApiManager.getInstance().getFollowedExhibition(hashMap, activity, object : ApiManager.RequestCallbackListenser {
                    override fun callback(data: ResponseData) {
                        refreshLayout.finishLoadMore()
                        refreshLayout.finishRefresh()
                        if(data.success){
                            val jsonArray = (data.data as JSONObject).optJSONArray("list")
                            if (page == 1) {
                                this@MyExhibitionItemFragment.data.clear()
                                this@MyExhibitionItemFragment.data.addAll(
                                    JsonUtil.parseArray(
                                        jsonArray.toString(),
                                        ExhibitionBean::class.java
                                    )
                                )
                                if (this@MyExhibitionItemFragment.data.size>1)
                                    this@MyExhibitionItemFragment.data.sortByDescending{it.createTime}

                                mAdapter.setNewData(this@MyExhibitionItemFragment.data)
                            } else {
                                this@MyExhibitionItemFragment.data.addAll(
                                    JsonUtil.parseArray(
                                        jsonArray.toString(),
                                        ExhibitionBean::class.java
                                    )
                                )
                                if (this@MyExhibitionItemFragment.data.size>1)
                                    this@MyExhibitionItemFragment.data.sortByDescending{it.createTime}
                                mAdapter.notifyDataSetChanged()
                            }
                            if (JsonUtil.parseArray(jsonArray.toString(),
                                    ExhibitionBean::class.java).size<10){
                                refreshLayout.setEnableLoadMore(false)
                            }
                        }else{
                            if (page > 1) page--
                            showToast(data.msg)
                        }
                    }
                })
            }
        }
    }

    private fun initRecycler() {
        recyclerView = bind(R.id.list_order) as RecyclerView
        refreshLayout = bind(com.holdingfuture.flutterapp.R.id.refreshLayout) as SmartRefreshLayout
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        if(pos==1){
            mAdapter.setStatus(true)
            // Both tabs show the status line under each row; only the flag passed to setStatus
            // differs by pos.
            mAdapter.showUnderStatus = true
        }
        else {
            mAdapter.setStatus(false)
            mAdapter.showUnderStatus = true
        }
        mAdapter.setNewData(data)
        // view_empty is shown whenever the adapter has no rows, including before the first
        // response arrives.
        mAdapter.setEmptyView(R.layout.view_empty, recyclerView)
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, BaseViewHolder>, view: View, i: Int) {
                val bean = adapter.getItem(i) as ExhibitionBean
                // Applied exhibitions open MyExhDetailActivity and followed ones open
                // ExhibitionDetailActivity, each receiving the bean under the key ExhibitionBean.
                when(pos){
                    1->{
                        val bundle = Bundle()
                        bundle.putSerializable("ExhibitionBean",bean)
                        lunchActivity(MyExhDetailActivity::class.java,bundle)
                    }
                    2->{
                        val bundle = Bundle()
                        bundle.putSerializable("ExhibitionBean",bean)
                        lunchActivity(ExhibitionDetailActivity::class.java,bundle)
                    }
                }
            }
        })
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                refreshLayout.setEnableLoadMore(true)
                getExhibitionPage()
            }
        })

        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore( refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                // The counter moves before the request goes out, and the failure branch in the
                // callback moves it back.
                page++
                getExhibitionPage()
            }
        })
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_exhibition_item
    }
}
