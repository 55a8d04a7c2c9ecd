/*
 * Lists the user's exhibiting organizations and returns the tapped one to the calling activity as
 * a result. initView sets up the title bar and list, then requests the organizations once. The
 * callback appends the parsed items to the data list, which the adapter already holds from
 * initRecycler, and notifies the adapter. A tap puts the chosen ApplyOrgBean into the result
 * intent under "ApplyOrgBean" with RESULT_OK and closes the screen.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import org.json.JSONObject
import java.io.Serializable

class ChooseApplyOrgActivity : BaseActivity(), View.OnClickListener {
    lateinit var titleTextView: TextView
    lateinit var rightTextView: TextView
    private lateinit var recyclerView: RecyclerView
    override fun getRootLayoutId(): Int {
        return R.layout.activity_choose_apply_org
    }


    val mAdapter = OrgAdapter(R.layout.item_apply_org_new)
    /**
     * This is the same list that setNewData hands to the adapter, so adding to it and notifying
     * updates the rows.
     */
    val data = ArrayList<ApplyOrgBean>()
    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<View>(R.id.titleCenter) as TextView
        titleTextView.text = "选择参展公司"
        rightTextView = bind<View>(R.id.titleRight) as TextView
        rightTextView.setVisibility(View.GONE)
        initRecycler()
        getUserExhOrgs()
    }

    private fun initRecycler() {
        recyclerView = bind<View>(R.id.recycler) as RecyclerView
        val manager = LinearLayoutManager(getActivity())
        manager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = manager
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setEmptyView(R.layout.view_empty, recyclerView)
        // The list is bound before the request is made, so the callback only needs
        // notifyDataSetChanged.
        mAdapter.setNewData(data)
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                val bean: ApplyOrgBean = adapter.getItem(i) as ApplyOrgBean
                val intent: Intent = Intent()
                // The cast selects the Serializable overload of putExtra. The caller must read the
                // extra back under the same key.
                intent.putExtra("ApplyOrgBean", bean as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    private fun getUserExhOrgs() {
        ApiManager.getInstance().getUserExhOrgs(getActivity(),object :ApiManager.RequestCallbackListenser{
            override fun callback(data: ResponseData?) {
                // There is no paging: the whole list arrives in one response and is appended. A
                // failed response leaves the list as it was.
                if (data!!.success) {
                    val data1: JSONObject = data.data as JSONObject
                    val array = data1.optJSONArray("list")

                    this@ChooseApplyOrgActivity.data.addAll(
                        JsonUtil.parseArray(
                            array.toString(),
                            ApplyOrgBean::class.java
                        ))
                    mAdapter.notifyDataSetChanged()
                }

            }

        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Back closes the screen without calling setResult, so the caller receives
            // RESULT_CANCELED and no intent.
            R.id.left_back -> finish()
        }
    }

}
