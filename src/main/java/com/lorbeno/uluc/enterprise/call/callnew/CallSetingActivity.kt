/*
 * Lists the current user's VoIP accounts and lets the user pick one as the default. initView sets
 * up the title bar and list, then requests the accounts at once. The response replaces the
 * activity's data list, which is then handed to the adapter. Tapping a row that is not already the
 * default sends a set-default request. Only after the server reports success are the local flags
 * rewritten and the whole list redrawn. A separate text_rate view opens VoipRateActivity.
 */
package com.lorbeno.uluc.enterprise.call.callnew

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.utils.SPUtil
import org.json.JSONObject

class CallSetingActivity : com.lorbeno.uluc.enterprise.baseui.BaseActivity()
    , View.OnClickListener {
    lateinit var titleTextView: TextView
    lateinit var rightTextView: TextView
    private lateinit var recyclerView: RecyclerView

    /**
     * Rows are read back from the data list by adapter position, so its order must match what this
     * adapter shows.
     */
    private val mAdapter = VoipCountAdapter(R.layout.voip_account_item)
    val data = ArrayList<VoipCountBean>()

    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter) as TextView
        titleTextView.text = "通话设置"
        rightTextView = bind(R.id.titleRight) as TextView
        rightTextView.visibility = View.GONE
        bind<View>(R.id.text_rate).setOnClickListener(this)
        initRecycler()
        getAccountList()
    }

    private fun initRecycler() {
        recyclerView = bind(R.id.recycler) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(getActivity())
        mAdapter.bindToRecyclerView(recyclerView)
        // Taps on a row whose status is already true are ignored, so no request is sent for the
        // current default.
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
            val voipCountBean = adapter.getItem(i) as VoipCountBean
            if (!voipCountBean.status) {
                setdefaultAccount(SPUtil.getUserID(), voipCountBean.id, i)
            }
        }
    }

    /**
     * position is the tapped row's adapter index and indexes data only when the reply arrives, so
     * the list must keep its order until then.
     */
    private fun setdefaultAccount(userID: String, id: String, position: Int) {
        val map = HashMap<String, String>()
        map["userId"] = userID
        map["accountId"] = id
        ApiManager.getInstance().setDefaultVoipAccount(map, getActivity(),
            object : ApiManager.RequestCallbackListenser {
                override fun callback(data: ResponseData) {
                    if (data.success) {
                        // The callback's parameter is also named data, so the activity's list is
                        // reached through the qualified this. Every flag is cleared first so that
                        // only the tapped account ends up marked default.
                        for (voipCountBean in this@CallSetingActivity.data) {
                            voipCountBean.status = false
                        }
                        this@CallSetingActivity.data[position].status = true
                        mAdapter.notifyDataSetChanged()
                        showToast("设置成功")
                    }
                }
            })
    }

    private fun getAccountList() {
        ApiManager.getInstance().voipAccountList(SPUtil.getUserID(), getActivity(),
            object : ApiManager.RequestCallbackListenser {
                override fun callback(data: ResponseData) {
                    if (data.success) {
                        val response = data.data as JSONObject
                        // A response without a list array returns early and leaves the rows
                        // already shown untouched. A payload that is not a JSONObject fails the
                        // cast above.
                        val jsonArray = response.optJSONArray("list") ?: return
                        this@CallSetingActivity.data.clear()
                        this@CallSetingActivity.data.addAll(JsonUtil.parseArray(jsonArray.toString(), VoipCountBean::class.java))
                        mAdapter.setNewData(this@CallSetingActivity.data)
                    } else {
                        showToast(data.msg)
                    }
                }
            })
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_call_seting
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_back -> finish()
            R.id.text_rate -> lunchActivity(VoipRateActivity::class.java)
        }
    }
}
