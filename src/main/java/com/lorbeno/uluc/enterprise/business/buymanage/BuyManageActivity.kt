/*
 * Purchasing menu screen that shows three fixed entries in a four-column grid and opens a
 * different activity for each tapped entry. initView wires the back button, sets the title and
 * hides the right title view, then builds the grid. The item click handler maps each adapter
 * position to its target screen, so the order of the entries in the list and the branches of the
 * click handler must stay in step.
 */
package com.lorbeno.uluc.enterprise.business.buymanage

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.business.BusinessAdapter
import com.lorbeno.uluc.enterprise.business.BussinessItem
import com.lorbeno.uluc.enterprise.business.salesmanage.CustomerManageActivity

class BuyManageActivity : BaseActivity(), View.OnClickListener {

    override fun getRootLayoutId(): Int = R.layout.activity_buy_manage

    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<View>(R.id.titleCenter) as TextView
        titleTextView.setText("我的采购")
        bind<View>(R.id.titleRight).visibility = View.GONE

        initRecycler()
    }

    private var mAdapter: BusinessAdapter? = null

    private fun initRecycler() {
        recyclerView = bind<View>(R.id.recycler) as RecyclerView
        // With four columns and three entries, all of them sit in one row and the last cell stays
        // empty.
        recyclerView.layoutManager = GridLayoutManager(activity, 4)
        mAdapter = BusinessAdapter(R.layout.layout_bussiness_item)
        mAdapter!!.bindToRecyclerView(recyclerView)
        val dataList = ArrayList<BussinessItem>()
        dataList.add(BussinessItem("添加采购", R.drawable.icon_product_add))
        dataList.add(BussinessItem("采购管理", R.drawable.icon_product_list))
        dataList.add(BussinessItem("供应商管理", R.drawable.icon_supplier_manage))
        mAdapter!!.setNewData(dataList)

        // Positions 0, 1 and 2 follow the order of the add calls above; any other position does
        // nothing.
        mAdapter!!.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> {
                    lunchActivity(NewAddProductActivity::class.java)
                }
                1 -> {
                    lunchActivity(MyProductActivity::class.java)
                }
                2 -> {
                    val bundle = Bundle()
                    // Reuses the customer-management screen from the sales package and passes
                    // "product" under the "type" key in its bundle.
                    bundle.putString("type", "product")
                    lunchActivityNoFinish(CustomerManageActivity::class.java, bundle)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.left_back -> finish()
        }
    }

    lateinit var titleTextView: TextView
    lateinit var recyclerView : RecyclerView
}
