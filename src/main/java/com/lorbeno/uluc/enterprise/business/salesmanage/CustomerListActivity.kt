/*
 * Shows the customers filed under one tag and lets the user remove a customer from it. initView
 * takes the tag from the intent, uses its name as the title and builds the list, which then
 * requests the first page from the server. Each row's delete button reaches onItemChildClick,
 * which passes that row's id to deleteCustomer. dataList holds the loaded rows: a load replaces
 * its contents and a confirmed delete removes one entry.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import android.os.Bundle
import org.json.JSONObject

class CustomerListActivity : BaseActivity(), View.OnClickListener {
    lateinit var recyclerView: RecyclerView
    lateinit var mAdapter: CustomerListAdapter
    /**
     * Required extra under the key CustomerTagBean. Its id scopes the list request and every
     * delete, and its tagName becomes the title.
     */
    lateinit var tagBean: CustomerTagBean.CustomerTagListEntity
    lateinit var titleTextView: TextView
    lateinit var titleRight: TextView
    /**
     * Starts at 1 and is the value passed to the single load in initRecycler.
     */
    var pageNum = 1
    var dataList = ArrayList<CustomerBean>()
    override fun getRootLayoutId(): Int {
        return R.layout.activity_customer_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        tagBean = intent.getSerializableExtra("CustomerTagBean") as CustomerTagBean.CustomerTagListEntity
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<TextView>(R.id.titleCenter)
        titleTextView.text = tagBean.tagName

        titleRight = bind(R.id.titleRight)
        titleRight.setVisibility(View.GONE)
        initRecycler()
    }

    private fun initRecycler() {
        recyclerView = bind(R.id.recycler)
        recyclerView.setLayoutManager(LinearLayoutManager(activity))
        mAdapter = CustomerListAdapter(R.layout.layout_customer_list_item)
        mAdapter.bindToRecyclerView(recyclerView)
        // Shown by the adapter whenever it has no rows, for example when the tag holds no
        // customers.
        mAdapter.setEmptyView(R.layout.view_empty, recyclerView)
        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                val bean = adapter.getItem(i) as CustomerBean
                // CustomerListAdapter registers only the delete text as a clickable child, so this
                // is the one case that can arrive here.
                when (view.id) {
                    R.id.text_delete -> {
                        val id = bean.id
                        deleteCustomer(id, i)
                    }
                }
            }
        })
        val id = tagBean.id
        getCustomerList(id, pageNum)

    }

    /**
     * position is the index at tap time; the row with this id is looked up and removed locally
     * only after the server confirms, then the whole list is redrawn.
     */
    private fun deleteCustomer(id: String, position: Int) {
        // Sends the customer id together with this tag's id; nothing changes locally until the
        // callback reports success.
        ApiManager.getInstance().deleteCustomer(id, tagBean.id, this@CustomerListActivity, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                if (data.success) {
                    val index = dataList.indexOfFirst { it.id == id }
                    if (index >= 0) {
                        dataList.removeAt(index)
                    }
                    // Redraws every row rather than one position, since the index found by id may
                    // differ from the tapped position.
                    mAdapter.notifyDataSetChanged()
                } else {
                    showToast(data.msg)
                }
            }
        })
    }

    private fun getCustomerList(tagId: String, pageNum: Int): Boolean {
        ApiManager.getInstance().getCustomerList(tagId, pageNum, activity, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                // Any other payload leaves the current list untouched and shows no message.
                if (data.data is JSONObject) {
                    val data = data.data as JSONObject
                    val array = data.optJSONArray("list")
                    // Cleared before adding, so each response replaces the rows instead of
                    // appending to them.
                    dataList.clear()
                    dataList.addAll(JsonUtil.parseArray(array.toString(), CustomerBean::class.java))
                    mAdapter.setNewData(dataList)
                }
            }
        })
        // Always true whatever the request returns, because the outcome is only known later in the
        // callback.
        return true
    }

    override fun onClick(view: View) {
        when (view.getId()) {
            R.id.left_back -> finish()
            else -> {
            }
        }
    }
}
