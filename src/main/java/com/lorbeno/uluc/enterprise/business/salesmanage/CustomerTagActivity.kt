/*
 * Lists the customer or supplier tags for the given type in a vertical list, with an empty view
 * when there are none. Tags are loaded once during initView and again only after an OK result from
 * the add-tag screen. Deleting a tag asks the server first. On success it drops the row from
 * dataList by its clicked position and redraws the list.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData

import org.json.JSONObject

class CustomerTagActivity : BaseActivity(), View.OnClickListener {

    private lateinit var type: String

    lateinit var titleTextView: TextView
    lateinit var titleRight: TextView
    lateinit var recyclerView: RecyclerView

    lateinit var mAdapter: TagAdapter

    private val ADD_TAG = 8217

    /**
     * Handed to the adapter by getData, so the index removed in deleteTag is expected to match the
     * row that was clicked.
     */
    private var dataList = ArrayList<CustomerTagBean.CustomerTagListEntity>()

    override fun getRootLayoutId(): Int {
        return R.layout.activity_customer_tag
    }

    override fun initView(savedInstanceState: Bundle?) {

        // The extra is required, and a missing value throws here.
        type = intent.getStringExtra("type")!!

        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter)
        titleTextView.text = "客户分类"
        titleRight = bind(R.id.titleRight)
        titleRight.setText("添加分类")
        titleRight.setOnClickListener(this)

        initRecycler()

    }


    private fun initRecycler() {

        recyclerView = bind(R.id.recycler)
        recyclerView.layoutManager = LinearLayoutManager(getActivity())

        mAdapter = TagAdapter(R.layout.layout_tag_item)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setEmptyView(R.layout.view_empty, recyclerView)

        // Only taps on a row's delete view are handled; other child views do nothing here.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->

            var item = adapter.getItem(position) as CustomerTagBean.CustomerTagListEntity

            when (view.id) {

                R.id.text_delete -> deleteTag(item.id, position)

            }
        }


        // Initial load. Unlike the manage screen, this screen does not reload on resume.
        getData()

    }

    /**
     * Removes the tag on the server and, only if the call reports success, from the local list.
     * Otherwise the server message is shown as a toast and the list stays as it was.
     */
    private fun deleteTag(id:String,position:Int) {
        ApiManager.getInstance().deleteTag(id, this, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData?) {
                if (data!!.success) {
                    dataList.removeAt(position)
                    mAdapter.notifyDataSetChanged()
                } else {
                    showToast(data.msg)
                }
            }
        })

    }


    private fun getData() {

        ApiManager.getInstance().getCustomerTagList(getActivity(), object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData?) {
                if (data!!.data is JSONObject) {
                    val jsonData = JsonUtil.parseObject(
                        (data.data as JSONObject).toString(),
                        CustomerTagBean::class.java
                    ) as CustomerTagBean

                    dataList.clear()
                    // Same choice as on the manage screen: "product" shows supplier tags, and any
                    // other value shows customer tags.
                    if (type == "product") {
                        dataList.addAll(jsonData.supplierTagList)
                    } else {
                        dataList.addAll(jsonData.customerTagList)
                    }
                    mAdapter.setNewData(dataList)

                }

            }
        })


    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.left_back -> finish()
            R.id.titleRight -> {
                var bundle = Bundle()
                bundle.putString("type", type)
                lunchActivityForResult(AddCustomerTagActivity::class.java, ADD_TAG, bundle)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A new tag was saved, so the whole list is fetched again.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_TAG)
            getData()

    }

}
