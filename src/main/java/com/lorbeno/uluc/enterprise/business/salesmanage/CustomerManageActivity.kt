/*
 * Shows the customer or supplier tag groups for the given type in a three-column grid, together
 * with the total count. The "type" extra read at start decides which list and which count are
 * taken from the tag response, and it is passed on to every screen opened from here. getData runs
 * on each resume and again after an OK result from the customer list, replacing dataList and
 * handing it to the adapter. Tapping a group opens its customer list, and the header buttons open
 * the add and tag screens.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData

import java.io.Serializable

import org.json.JSONObject

class CustomerManageActivity : BaseActivity(), View.OnClickListener {

    lateinit var titleTextView: TextView
    lateinit var titleRight: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var countTv: TextView

    /**
     * Request codes that tell the results apart. Only CUSTOMER is checked in onActivityResult;
     * returning from the add screen is covered by the reload in onResume.
     */
    private val CUSTOMER = 8217
    private val ADD_CUSTOMER = 8224

    /**
     * Emptied and refilled on every response, then given to the adapter, so the grid shows only
     * the latest fetch.
     */
    private var dataList = ArrayList<CustomerTagBean.CustomerTagListEntity>()
    private lateinit var type: String
    private var mAdapter: CustomerManageAdapter? = null

    override fun getRootLayoutId(): Int {
        return R.layout.activity_customer_manage
    }

    override fun initView(savedInstanceState: Bundle?) {

        // The extra is required: without it the !! throws and the screen cannot start.
        type = intent.getStringExtra("type")!!

        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter)
        titleTextView.text = "客户管理"
        titleRight = bind(R.id.titleRight)
        titleRight.setText("新增客户")
        titleRight.setOnClickListener(this)

        // "product" switches the screen to supplier management
        if (type == "product") {
            titleTextView.text = "供应商管理"
            titleRight.setText("新增供应商")
        }

        countTv = bind(R.id.text_count)
        bind<View>(R.id.text_customer_type).setOnClickListener(this)

        initRecycler()


    }

    private fun initRecycler() {

        recyclerView = bind(R.id.recycler)
        recyclerView.layoutManager = GridLayoutManager(getActivity(), 3)

        mAdapter = CustomerManageAdapter(R.layout.layout_customer_manage_item)
        mAdapter!!.bindToRecyclerView(recyclerView)

        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            var bundle = Bundle()
            // The clicked entry is passed whole under the key "CustomerTagBean". The cast throws
            // unless the entity is Serializable.
            bundle.putSerializable("CustomerTagBean", adapter.getItem(position) as Serializable?)
            lunchActivityForResult(CustomerListActivity::class.java, CUSTOMER, bundle)
        }

    }


    private fun getData() {

        ApiManager.getInstance().getCustomerTagList(getActivity(), object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData?) {
                // Responses whose payload is not a JSON object leave the current grid and count
                // untouched.
                if (data!!.data is JSONObject) {
                    val jsonData = JsonUtil.parseObject(
                        (data.data as JSONObject).toString(),
                        CustomerTagBean::class.java
                    ) as CustomerTagBean

                    dataList.clear()
                    if (type == "product") {
                        dataList.addAll(jsonData.supplierTagList)
                        countTv.text = jsonData.countSupplierAll.toString()+""
                    } else {
                        dataList.addAll(jsonData.customerTagList)
                        countTv.text = jsonData.countCustomerAll.toString()+""
                    }

                    mAdapter!!.setNewData(dataList)

                }

            }
        })
    }

    /**
     * Reloads whenever the screen comes back to the front, so changes made in the screens opened
     * from here show up on return.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_back -> finish()
            R.id.titleRight -> {
                var bundle = Bundle()
                bundle.putString("type", type)
                lunchActivityForResult(AddCustomerActivity::class.java, ADD_CUSTOMER, bundle)
            }
            R.id.text_customer_type -> {
                var bundle = Bundle()
                bundle.putString("type", type)
                lunchActivityNoFinish(CustomerTagActivity::class.java, bundle)
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == CUSTOMER)
            getData()

    }

}
