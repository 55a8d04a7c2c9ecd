/*
 * Shows a paged, pull-to-refresh list of the people returned by `getExhibitionFans` for the
 * exhibition id passed in the intent. `initView` reads the id, sets up the title bar and list,
 * then requests page 1. Each response either replaces the shared `data` list or appends to it;
 * that list is also the adapter's backing list. `page` is shared state between the refresh and
 * load-more listeners and the callback. Tapping a row opens `AddNewFriendActicity` with that
 * person's details.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.business.findfriend.ConnectionsAdapter
import com.lorbeno.uluc.enterprise.contacts.FriendItem
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity
import com.lorbeno.uluc.enterprise.contacts.ui.newfriend.AddNewFriendActicity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData

import org.json.JSONArray
import org.json.JSONObject

class FansListActivity:BaseActivity(),View.OnClickListener {
    override fun getRootLayoutId(): Int {
        return R.layout.activity_fans_list
    }
    lateinit var titleTextView:TextView
    lateinit var rightTextView:TextView
    lateinit var recyclerView:RecyclerView
    lateinit var refreshLayout:SmartRefreshLayout
    /**
     * The adapter is given the same `data` instance, so appending to `data` and calling
     * `notifyDataSetChanged` is enough to show later pages.
     */
    val mAdapter = ConnectionsAdapter(R.layout.layout_connections_item)
    val data = ArrayList<FriendItem>()
    /**
     * One-based page number. Load-more increments it before requesting, refresh resets it to 1,
     * and a failed request rolls it back.
     */
    var page = 1
    /**
     * Read from the intent's "id" extra in `initView` and sent with every page request.
     */
    var id = ""
    override fun initView(savedInstanceState: Bundle?) {
        id = intent.getStringExtra("id")
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<View>(R.id.titleCenter) as TextView
        titleTextView.text = "展会粉丝"
        rightTextView = bind<View>(R.id.titleRight) as TextView
        rightTextView.visibility = View.GONE
        // This must run before `getFansList`, because the response callback uses the lateinit
        // `refreshLayout`.
        initRecycler()
        getFansList()

    }
    private fun getFansList(){
        ApiManager.getInstance()
            .getExhibitionFans(id,page,activity, object :
                ApiManager.RequestCallbackListenser {
                override fun callback(data: ResponseData) {
                    // Both are finished on every response, success or failure, so whichever
                    // gesture started the request stops its indicator.
                    refreshLayout.finishLoadMore()
                    refreshLayout.finishRefresh()
                    if (data.success) {
                        val data1 = data.data as JSONObject
                        val array: JSONArray = data1.optJSONArray("list")
                        // Page 1, from the first load or a refresh, replaces the list. Any later
                        // page is appended to it.
                        if (page == 1) {
                            this@FansListActivity.data.clear()
                            this@FansListActivity.data.addAll(
                                JsonUtil.parseArray(
                                    array.toString(),
                                    FriendItem::class.java
                                )
                            )
                            mAdapter.setNewData(this@FansListActivity.data)
                        } else {
                            this@FansListActivity.data.addAll(
                                JsonUtil.parseArray(
                                    array.toString(),
                                    FriendItem::class.java
                                )
                            )
                            mAdapter.notifyDataSetChanged()
                        }
                        // fewer than a full page means there is nothing more to load
                        if (JsonUtil.parseArray(array.toString(), FriendItem::class.java).size < 10) {
                            refreshLayout.setEnableLoadMore(false)
                        }
                    }else{
                        // This undoes the load-more increment, so the next load-more asks for the
                        // same page again. On page 1 it never goes below 1.
                        if (page > 1) page--
                        showToast(data.msg)
                    }
                }
            })
    }
    private fun initRecycler(){
        recyclerView = bind(R.id.recycler) as RecyclerView;
        // This id comes from a different package's generated `R` class than the other views.
        refreshLayout = bind(com.holdingfuture.flutterapp.R.id.refreshLayout) as SmartRefreshLayout
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager
        mAdapter.bindToRecyclerView(recyclerView)
        // The empty-state layout is shown whenever the adapter has no items.
        mAdapter.setEmptyView(R.layout.view_empty, recyclerView)
        mAdapter.setNewData(data)
        // Refreshing turns load-more back on, because an earlier short page may have turned it
        // off.
        refreshLayout.setOnRefreshListener { refreshLayout ->
            page = 1
            refreshLayout.setEnableLoadMore(true)
            getFansList()
        }
        refreshLayout.setOnLoadMoreListener { page ++ ;getFansList() }
        // The tapped row's `FriendItem` is copied into a `PeopleEntity`. `userId` fills both
        // `subuser_id` and `user_id`, and the entity is passed under the extra key
        // "AddNewFriendActicity".
        mAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                val friendItem: FriendItem = adapter.getItem(position) as FriendItem
                val peopleEntity = PeopleEntity()
                peopleEntity.subuser_id = friendItem.userId
                peopleEntity.user_id = friendItem.userId
                peopleEntity.name = friendItem.username
                peopleEntity.mobile = friendItem.phoneNumber
                peopleEntity.email = friendItem.email
                peopleEntity.icon_url = friendItem.avatar
                peopleEntity.gender = friendItem.gender
                val intent = Intent(
                    this@FansListActivity,
                    AddNewFriendActicity::class.java
                )
                intent.putExtra("AddNewFriendActicity", peopleEntity)
                startActivity(intent)
            }
    }
    override fun onClick(view: View) {
        when(view.id){
            R.id.left_back->finish()
        }
    }
}
