/*
 * Shows six fixed company-size ranges in a three-column grid and returns the one the user taps to
 * the calling screen. initView sets up the back button and title and hides the right title button,
 * then setRecycler fills the list. A tap puts that label in the "memberScale" extra, sets
 * RESULT_OK and closes the screen.
 */
package com.lorbeno.uluc.enterprise.home.cardauth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity

/***  
 *   
 * 功能说明： 单位规模
 *   
 */
class MemberScaleActivity : BaseActivity(), View.OnClickListener {

    lateinit var recyclerView: RecyclerView
    lateinit var titleTextView: TextView
    /**
     * Filled in setRecycler and read by the click listener by position, so its order must match
     * the order the adapter shows.
     */
    lateinit var dataList: ArrayList<String>
    lateinit var mAdapter: MemberScaleAdapter

    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter) as TextView
        titleTextView.text = "选择单位规模"
        bind<View>(R.id.titleRight).visibility = View.GONE

        setRecycler()
    }

    private fun setRecycler() {
        recyclerView = bind(R.id.recycler) as RecyclerView
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        mAdapter = MemberScaleAdapter(R.layout.layout_item_member_scale)
        mAdapter.bindToRecyclerView(recyclerView)
        dataList = arrayListOf()
        dataList.add("少于15人")
        dataList.add("15-50人")
        dataList.add("50-150人")
        dataList.add("150-500人")
        dataList.add("500-2000人")
        dataList.add("2000人以上")
        mAdapter.setNewData(dataList)

        mAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent()
            // The caller receives the label text itself, e.g. "15-50人" for position 1, not an
            // index or code.
            intent.putExtra("memberScale", dataList[position])
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Back closes without setResult, so the caller gets Android's default RESULT_CANCELED
            // and no data.
            R.id.left_back -> finish()
        }
    }


    override fun getRootLayoutId(): Int {
        return R.layout.activity_member_scale
    }
}
