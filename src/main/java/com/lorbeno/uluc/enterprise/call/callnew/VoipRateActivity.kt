/*
 * Shows the international call rate table. initView sets up the title bar and list, then requests
 * the rates once. On success, the list array in the response replaces the activity's data and goes
 * to VoipRateAdapter. On failure, the server message is shown as a toast.
 */
package com.lorbeno.uluc.enterprise.call.callnew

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

class VoipRateActivity : BaseActivity(), View.OnClickListener {
    lateinit var titleTextView : TextView
    lateinit var rightTextView : TextView
    lateinit var recyclerView: RecyclerView

    private val mAdapter = VoipRateAdapter(R.layout.voip_rate_item)
    /**
     * Backing rows for mAdapter, cleared and refilled on each successful response rather than
     * appended to.
     */
    val data = ArrayList<RateBean>()
    override fun getRootLayoutId(): Int {
        return R.layout.activity_voip_rate
    }

    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter) as TextView
        titleTextView.setText("国际通话费率")
        rightTextView = bind(R.id.titleRight) as TextView
        rightTextView.visibility = View.GONE
        initRecycler()
        getVoipRate()
    }

    private fun initRecycler() {
        recyclerView = bind(R.id.recycler) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(getActivity())
        mAdapter.bindToRecyclerView(recyclerView)
    }

    private fun getVoipRate(){
        val body = HashMap<String, Any>()
        // Only one request is made, for page 1 with a page size of 1000, so no later pages are
        // ever fetched.
        body["pageNum"] = 1
        body["pagesize"] = 1000
        ApiManager.getInstance().getVoipRate(body, getActivity(), object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                if (data.success){
                    val response = data.data as JSONObject
                    // A missing list array ends the callback without clearing, so the rows stay as
                    // they were. data is qualified because the callback parameter shares its name.
                    val list = response.optJSONArray("list") ?:return
                    this@VoipRateActivity.data.clear()
                    this@VoipRateActivity.data.addAll(JsonUtil.parseArray(list.toString(),RateBean::class.java))
                    mAdapter.setNewData(this@VoipRateActivity.data)
                }else{
                    showToast(data.msg)
                }
            }
        })
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.left_back -> finish()
        }
    }

}
