/*
 * Accepts a friend request with privacy choices: one switch controls sharing info, the other
 * controls sharing chosen ebooks. Turning the ebook switch on shows the list and loads all ebooks
 * through ApiManager, with every item preselected; tapping a row flips its selection. The confirm
 * button gathers the chosen ids, but only while the ebook switch is open, and passes them with the
 * received PeopleEntity and the info switch state to RequestFriendManager.acceptFriend2. When the
 * friend status changes, the listener returns RESULT_OK and closes the screen.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.newfriend

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.baseui.widget.SwitchView
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity
import com.lorbeno.uluc.enterprise.home.FileItem
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.home.search.FileAdapter
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData

import org.json.JSONObject

/**
 * 隐私设置
 * @Classname AcceptFriendPrivaceActivity
 */
class AcceptFriendPrivaceActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the intent extra "mDetailEntity"; it stays null if the extra is absent and is
     * passed on unchanged.
     */
    private var mDetailEntity: PeopleEntity? = null
    lateinit var infoSwitchView: SwitchView
    lateinit var pdfSwitchView: SwitchView
    lateinit var titleRight: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var mAdapter: FileAdapter
    /**
     * Shared by the fetch callback, the row click handler and the confirm button; a clicked
     * adapter position is used directly as an index here.
     */
    var dataList = ArrayList<FileItem>()
    lateinit var titleTextView: TextView

    override fun initView(savedInstanceState: Bundle?) {
        mDetailEntity = intent.getParcelableExtra("mDetailEntity")
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter)
        titleTextView.text = "隐私设置"
        titleRight = bind(R.id.titleRight)
        titleRight.text = "确定"
        titleRight.setOnClickListener(this)
        infoSwitchView = bind(R.id.switch_info)
        pdfSwitchView = bind(R.id.switch_pdf)
        // The switch listeners use recyclerView only when toggled, so assigning it afterwards in
        // initRecycler is enough.
        setSwitch()
        initRecycler()
    }

    private fun setSwitch() {
        infoSwitchView.setColor(resources.getColor(R.color.colorPrimary), resources.getColor(R.color.colorPrimaryDark))
        infoSwitchView.onStateChangedListener = object : SwitchView.OnStateChangedListener{
            override fun toggleToOn(view: SwitchView) {
                // Each callback applies the requested state itself with toggleSwitch; isOpened is
                // read later on confirm.
                infoSwitchView.toggleSwitch(true)
            }

            override fun toggleToOff(view: SwitchView) {
                infoSwitchView.toggleSwitch(false)
            }

        }
        pdfSwitchView.setColor(resources.getColor(R.color.colorPrimary), resources.getColor(R.color.colorPrimaryDark))
        pdfSwitchView.onStateChangedListener = object : SwitchView.OnStateChangedListener{
            override fun toggleToOn(view: SwitchView) {
                pdfSwitchView.toggleSwitch(true)
                recyclerView.visibility = View.VISIBLE
                // Every switch-on starts a new fetch, which replaces the previous list.
                getAllEbook()
            }

            override fun toggleToOff(view: SwitchView) {
                pdfSwitchView.toggleSwitch(false)
                recyclerView.visibility = View.GONE
            }
        }
    }

    private fun getAllEbook() {
        ApiManager.getInstance().getAllEbook(this, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData?) {
                // Null data, or data that is not a JSONObject, leaves the list and adapter
                // untouched.
                if (data?.data is JSONObject) {
                    val jsonObject = data.data as JSONObject
                    val arr = jsonObject?.optJSONArray("list")
                    // Clearing first keeps repeated toggles from duplicating items; without a
                    // "list" array the adapter gets the empty list and shows the empty view.
                    dataList.clear()
                    if (arr != null) {
                        val arrayJson = arr.toString()
                        val mBbook = JsonUtil.parseArray(arrayJson, FileItem::class.java)
                        dataList.addAll(mBbook)
                        // Every loaded item starts chosen, so with three books all three ids are
                        // sent unless the user deselects some.
                        for (i in 0..dataList.size - 1) {
                            dataList[i].isChoose = true
                        }
                        mAdapter.setNewData(dataList)
                    } else {
                        mAdapter.setNewData(dataList)
                    }
                }
            }

        })
    }

    private fun initRecycler() {
        recyclerView = bind(R.id.recycler)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = FileAdapter(R.layout.item_choose_file)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setEmptyView(R.layout.view_empty, recyclerView)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            dataList[position].isChoose = !dataList[position].isChoose
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_back -> {
                finish()
            }
            R.id.titleRight -> {
                val idList = ArrayList<String>()
                for (i in 0..(dataList.size - 1)) {
                    // With the switch off, idList stays empty even if items are still marked
                    // chosen from an earlier load.
                    if (pdfSwitchView.isOpened && dataList[i].isChoose) {
                        idList.add(dataList[i].id)
                    }
                }
                RequestFriendManager.getInstance().acceptFriend2(this, mDetailEntity, requestFriendListener, infoSwitchView.isOpened, idList)
            }
        }
    }

    /**
     * 好友请求监听
     */
    internal var requestFriendListener: NewFriendAdapter.OnFriendClickListener = object : NewFriendAdapter.OnFriendClickListener {
        // Only onFriendStatusChanged acts; the other callbacks do nothing on this screen.
        override fun callFriendRequest(action: String, peopleEntity: PeopleEntity) {}

        override fun onFriendStatusChanged(peopleEntity: PeopleEntity) {
            // Tells the calling screen that the request was accepted before closing.
            setResult(Activity.RESULT_OK)
            finish()
        }

        override fun onItemClickListener(entity: PeopleEntity) {}

        override fun onDeleteClickListener(entity: PeopleEntity) {}
    }

    override fun getRootLayoutId(): Int {
        // Layout holding both switches, the title bar views and the recycler bound in initView.
        return R.layout.activity_setting_privace
    }

}
