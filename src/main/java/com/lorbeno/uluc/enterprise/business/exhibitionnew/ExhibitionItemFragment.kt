/*
 * Shows one paged, searchable list of exhibitions filtered by a state value, and opens a detail
 * screen when an item is tapped. initView restores the state, wires the search box and the list,
 * then loads page 1. Typing, pull-to-refresh and onResume all reset page to 1 and reload with the
 * current search text, while load-more increments page and appends. getExhibitionPage sends page,
 * size 10, state and an optional keyword. Its callback replaces or appends to data and turns off
 * load-more after a short page. The request paths share page, data and refreshLayout, and
 * refreshLayout is assigned in initRecycler, which initView calls before the first request.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseFragment
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager

import org.json.JSONObject

class ExhibitionItemFragment : BaseFragment() {
    lateinit var recyclerView:RecyclerView
    lateinit var refreshLayout:SmartRefreshLayout
    lateinit var searchImg:ImageView
    lateinit var searchEt:EditText
    /**
     * Sent as the request's state filter; getInstance sets it and keeps it in the arguments for a
     * restored tab.
     */
    var state:String = "NOTSTART"
    var page:Int = 1
    val data = ArrayList<ExhibitionBean>()
    /**
     * Created with the fragment and given the same data list in initRecycler, so edits to data
     * appear once setNewData or notifyDataSetChanged is called.
     */
    val mAdapter = ExhibitionAdapter(R.layout.item_exhibition_list)
    companion object{
        // Stores state on the field and in the arguments, so a fragment that the system recreates
        // without this factory can recover its filter in initView.
        fun getInstance(state:String):ExhibitionItemFragment{
            val fragment = ExhibitionItemFragment()
            fragment.state = state
            fragment.arguments = Bundle().apply { putString("state", state) }
            return fragment
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_exhibition_item
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A state found in the arguments wins over the field; with no arguments, the field keeps
        // its value, which defaults to NOTSTART.
        arguments?.getString("state")?.let { state = it }
        searchImg= bind(R.id.image_search)as ImageView
        searchEt = bind(R.id.search_edittext)as EditText
        searchEt.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {
                // The search icon shows only while the box is empty.
                if (TextUtils.isEmpty(searchEt.text)){
                    searchImg.visibility = View.VISIBLE
                }else{
                    searchImg.visibility = View.GONE
                }
                // a new keyword starts again from the first page
                page = 1
                // Re-enabled because an earlier short page may have switched load-more off.
                refreshLayout.setEnableLoadMore(true)
                //请求搜索
                getExhibitionPage(state,searchEt.text.toString())
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        initRecycler()
        getExhibitionPage(state,"")
    }

    /**
     * Reloads page 1 with the current search text each time the fragment resumes, for example
     * after returning from the detail screen.
     */
    override fun onResume() {
        super.onResume()
        page = 1
        refreshLayout.setEnableLoadMore(true)
        getExhibitionPage(state,searchEt.text.toString())
    }

    /**
     * pageNum counts from 1, and each page asks for 10 items.
     */
    private fun getExhibitionPage(state: String,keyWord:String){
        var map = HashMap<String,Any>()
        map["pageNum"] = page
        map["pagesize"] = 10
        map["state"] = state
        // An empty keyword leaves out searchName, so the request covers every item in the state.
        if (!TextUtils.isEmpty(keyWord)){
            map["searchName"] = keyWord
        }
        ApiManager.getInstance().getExhibitionPage(map,activity,ApiManager.RequestCallbackListenser{ data ->
                refreshLayout.finishLoadMore()
                refreshLayout.finishRefresh()
                if (data.success){
                    val array = (data.data as JSONObject).optJSONArray("list")
                    // Page 1 replaces the list. On page 2, 10 new items are appended to the first
                    // 10, giving 20, and the whole list is then sorted by createTime, newest
                    // first.
                    if (page == 1){
                        this@ExhibitionItemFragment.data.clear()
                        this@ExhibitionItemFragment.data.addAll(JsonUtil.parseArray(array.toString(), ExhibitionBean::class.java))
                        this@ExhibitionItemFragment.data.apply {
                            if (size > 1) {
                                sortByDescending { it.createTime }
                            }
                        }
                        mAdapter.setNewData(this@ExhibitionItemFragment.data)
                    }else{
                        this@ExhibitionItemFragment.data.addAll(JsonUtil.parseArray(array.toString(), ExhibitionBean::class.java))
                        this@ExhibitionItemFragment.data.apply {
                            if (size > 1) {
                                sortByDescending { it.createTime }
                            }
                        }
                        mAdapter.notifyDataSetChanged()
                    }
                    // If page 3 returns 4 items, 4 < 10, so load-more is switched off. A full page
                    // of exactly 10 leaves it on, so one more request may come back empty.
                    if (JsonUtil.parseArray(array.toString(), ExhibitionBean::class.java).size<10){
                        refreshLayout.setEnableLoadMore(false)
                    }
                }else{
                    // On failure, the server message is shown and data is left as it was.
                    showToast(data.msg)
                }
        })
    }

    private fun initRecycler(){
        recyclerView = bind(R.id.list_order)as RecyclerView
        refreshLayout = bind(R.id.refreshLayout)as SmartRefreshLayout
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setNewData(data)
        // Shown by the adapter while data is empty.
        mAdapter.setEmptyView(R.layout.view_empty,recyclerView)
        // The tapped bean is passed as a Serializable under the key "ExhibitionBean" to
        // ExhibitionDetailActivity.
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener{ adapter, _, position ->
            val bean = adapter.getItem(position) as ExhibitionBean
            val bundle = Bundle()
            bundle.putSerializable("ExhibitionBean",bean)
            lunchActivity(ExhibitionDetailActivity::class.java,bundle)
        }
        refreshLayout.setOnRefreshListener {
            page=1
            it.setEnableLoadMore(true)
            getExhibitionPage(state, searchEt.text.toString())
        }
        refreshLayout.setOnLoadMoreListener {
            page+=1
            getExhibitionPage(state,searchEt.text.toString())
        }
    }
}
