/*
 * Shows a title bar with a back button and a hidden right action above a four-column grid of three
 * fixed menu entries, and opens another screen when an entry is tapped. initView sets up the title
 * and then calls initRecycler, which builds the adapter, fills it and attaches the click listener.
 * The tapped entry is identified only by its position.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.business.BusinessAdapter
import com.lorbeno.uluc.enterprise.business.BussinessItem

class SalesManageActivity : BaseActivity(),View.OnClickListener {
    override fun getRootLayoutId(): Int {
        return R.layout.activity_sales_manage
    }

    /**
     * Nullable and set in initRecycler; the !! uses below rely on that assignment running before
     * them.
     */
    private var mAdapter: BusinessAdapter? = null
    lateinit var recyclerView:RecyclerView
    lateinit var titleTextView:TextView

    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView=bind(R.id.titleCenter) as TextView
        titleTextView.text="我的销售"
        bind<View>(R.id.titleRight).visibility=View.GONE
        initRecycler()
    }

    private fun initRecycler() {
        recyclerView=bind(R.id.recycler)as RecyclerView
        // With four columns and three entries, the grid is one row with its last cell empty.
        recyclerView.layoutManager=GridLayoutManager(getActivity(),4)
        mAdapter= BusinessAdapter(R.layout.layout_bussiness_item)
        mAdapter!!.bindToRecyclerView(recyclerView)
        // The click handler keys on list order: index 0, 1 and 2 map to the branches in
        // onItemClick, so reordering or inserting an entry here changes which screen each one
        // opens.
        var list = ArrayList<BussinessItem>()
        list.add(BussinessItem("添加销售",R.drawable.icon_sales_add))
        list.add(BussinessItem("销售管理",R.drawable.icon_sales_list_blue))
        list.add(BussinessItem("客户管理",R.drawable.icon_sales_customer))
        mAdapter!!.setNewData(list)
        mAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                i: Int
            ) {
                // Positions beyond 2 match no branch and do nothing.
                when(i){
                    0->{
                        //添加销售
                        lunchActivity(NewAddSalesActivity::class.java)
                    }
                    1->{
                        //销售管理
                        lunchActivity(MySalesActivity::class.java)
                    }
                    2->{
                        //客户管理
                        var bundle=Bundle()
                        // Only this entry passes extras: a bundle holding "sale" under the key
                        // "type".
                        bundle.putString("type","sale")
                        lunchActivityNoFinish(CustomerManageActivity::class.java,bundle)
                    }
                }
            }

        })
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.left_back->{
                finish()
            }
        }
    }
}
