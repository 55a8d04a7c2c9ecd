/*
 * Shows a paged list of organizations for the id passed in the launching intent, ten items per
 * request, with pull-to-refresh and load-more. initView reads that id, sets up the title bar and
 * list, then requests page 1. Refresh resets page to 1 and re-enables load-more, while load-more
 * advances page. Both go through getApplyOrgList, whose callback replaces the shared data list on
 * page 1 and appends to it on later pages. Tapping a row opens OrgIndexActivity for that item's
 * id.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.home.OrgIndexActivity
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import org.json.JSONObject

class ApplyedOrgListActivity : BaseActivity(), View.OnClickListener {
    lateinit var titleTextView: TextView
    lateinit var rightTextView: TextView
    private lateinit var recyclerView: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    override fun getRootLayoutId(): Int {
        return R.layout.activity_applyed_org_list
    }

    /**
     * Current page number, starting at 1. Refresh, load-more and the response callback all share
     * it, and the callback reads it to decide whether to replace or append.
     */
    var page = 1
    val mAdapter = OrgAdapter(R.layout.item_apply_org_new)
    /**
     * Backing list. It is handed to the adapter when page 1 arrives and appended to afterwards, so
     * the adapter keeps showing this same list.
     */
    val data = ArrayList<ApplyOrgBean>()
    var id: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        // May be null if the extra is absent. It is passed unchanged to every request.
        id = intent.getStringExtra("id")
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<View>(R.id.titleCenter) as TextView
        titleTextView.text = "参展商列表"
        rightTextView = bind<View>(R.id.titleRight) as TextView
        rightTextView.setVisibility(View.GONE)
        initRecycler()
        getApplyOrgList(id)
    }

    private fun initRecycler() {
        refreshLayout = bind<View>(com.holdingfuture.flutterapp.R.id.refreshLayout) as SmartRefreshLayout
        recyclerView = bind<View>(R.id.recycler) as RecyclerView
        val manager = LinearLayoutManager(getActivity())
        manager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = manager
        mAdapter.bindToRecyclerView(recyclerView)
        // The empty view shows whenever the adapter has no items, for example before page 1
        // arrives or when page 1 comes back empty.
        mAdapter.setEmptyView(R.layout.view_empty, recyclerView)

        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                val bean: ApplyOrgBean = adapter.getItem(i) as ApplyOrgBean
                val intent: Intent = Intent(getActivity(), OrgIndexActivity::class.java)
                // Only the tapped item's id is passed on; the description extra is sent empty.
                intent.putExtra("orgId", bean.id)
                intent.putExtra("orgDesc", "")
                startActivity(intent)
            }
        })
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                // A short page turns load-more off, and a refresh starts over from page 1, so
                // load-more has to be switched back on here.
                refreshLayout.setEnableLoadMore(true)
                getApplyOrgList(id)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before its request is made. A failed response rolls it
                // back.
                page++
                getApplyOrgList(id)
            }
        })
    }

    private fun getApplyOrgList(id: String?) {
        // Sends the current page with a page size of 10. The callback reads page again when the
        // response arrives, so page must not change while a request is pending.
        ApiManager.getInstance().getApplyOrgList(id,page,10,getActivity(),object :ApiManager.RequestCallbackListenser{
            override fun callback(data: ResponseData?) {
                // Both indicators are stopped on every response, success or failure, whichever
                // gesture started the request.
                refreshLayout.finishLoadMore()
                refreshLayout.finishRefresh()
                if (data!!.success) {
                    val data1: JSONObject = data.data as JSONObject
                    val array = data1.optJSONArray("list")
                    // Page 1 (first load or refresh) replaces the list, and later pages append to
                    // it. Example: after pages 1 and 2 of 10 items each the list holds 20, and a
                    // refresh clears it back to the 10 items of the new page 1.
                    if (page == 1) {
                        this@ApplyedOrgListActivity.data.clear()
                        this@ApplyedOrgListActivity.data.addAll(
                            JsonUtil.parseArray(
                                array.toString(),
                                ApplyOrgBean::class.java
                            ))
                        mAdapter.setNewData(this@ApplyedOrgListActivity.data)
                    } else {
                        this@ApplyedOrgListActivity.data.addAll(
                            JsonUtil.parseArray(
                                array.toString(),
                                ApplyOrgBean::class.java
                            ))
                        mAdapter.notifyDataSetChanged()
                    }
                    // A page shorter than the page size means there is nothing more to load
                    if (JsonUtil.parseArray(array.toString(), ApplyOrgBean::class.java).size < 10) {
                        // Example: a page of 7 items is below 10, so load-more stays off until the
                        // next refresh. A page of exactly 10 leaves it on, and an empty next page
                        // then turns it off.
                        refreshLayout.setEnableLoadMore(false)
                    }
                } else if (page > 1) {
                    // Undoes the load-more increment so the same page is requested again next
                    // time. A failed page 1 leaves page at 1.
                    page--
                }

            }

        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_back -> finish()
        }
    }

}
