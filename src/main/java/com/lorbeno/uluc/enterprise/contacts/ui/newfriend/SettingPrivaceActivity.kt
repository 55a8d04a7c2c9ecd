/*
 * Builds the privacy options for a friend invitation and sends them through RequestFriendManager.
 * initView reads the target from the intent as either a userId string or a PeopleEntity, then
 * wires two switches and a file list. The list is filled from ApiManager.getAllEbook only when the
 * pdf switch is turned on. Tapping titleRight joins the ids of the chosen files into a
 * comma-separated string and submits it with the info switch state. The screen closes with
 * RESULT_OK once the listener reports onFriendStatusChanged, and dataList is shared by the network
 * callback, item clicks and the submit step.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.newfriend

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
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

class SettingPrivaceActivity : BaseActivity(), View.OnClickListener {
    private var mDetailEntity: PeopleEntity? = null
    private var userId: String? = null
    /**
     * The switches and title views must be bound before setSwitch runs, and the lateinit
     * recyclerView and mAdapter that the switch callbacks touch are assigned in initRecycler.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mDetailEntity = intent.getParcelableExtra("mDetailEntity")
        // When userId is non-empty, submit uses it and ignores mDetailEntity.
        userId = intent.getStringExtra("userId")

        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<View>(R.id.titleCenter) as TextView
        titleTextView!!.text = "隐私设置"
        titleRight = bind<View>(R.id.titleRight) as TextView
        titleRight!!.text = "确定"
        titleRight!!.setOnClickListener(this)
        infoSwitchView = bind<View>(R.id.switch_info) as SwitchView
        pdfSwitchView = bind<View>(R.id.switch_pdf) as SwitchView
        setSwitch()
        initRecycler()
    }

    lateinit var infoSwitchView: SwitchView
    lateinit var pdfSwitchView: SwitchView

    /**
     * Both switches get the same two colors, and each callback calls toggleSwitch itself to move
     * the switch into the requested state.
     */
    private fun setSwitch() {
        infoSwitchView.setColor(
            resources.getColor(R.color.colorPrimary),
            resources.getColor(R.color.colorPrimaryDark)
        )
        infoSwitchView.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                infoSwitchView.toggleSwitch(true)
            }

            override fun toggleToOff(view: SwitchView) {
                infoSwitchView.toggleSwitch(false)
            }
        })

        pdfSwitchView.setColor(
            resources.getColor(R.color.colorPrimary),
            resources.getColor(R.color.colorPrimaryDark)
        )
        // Every switch-on shows the list and fetches again, so earlier per-file choices are
        // replaced by a freshly fetched list.
        pdfSwitchView.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                pdfSwitchView.toggleSwitch(true)
                recyclerView.visibility = View.VISIBLE
                getAllEbook()
            }

            override fun toggleToOff(view: SwitchView) {
                pdfSwitchView.toggleSwitch(false)
                recyclerView.visibility = View.GONE
            }
        })
    }

    lateinit var recyclerView: RecyclerView
    var dataList = ArrayList<FileItem>()
    lateinit var mAdapter: FileAdapter

    private fun getAllEbook() {
        ApiManager.getInstance().getAllEbook(this, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                // A response whose data is not a JSONObject is ignored, and the list keeps its
                // previous contents.
                if (data.data is JSONObject) {
                    val fileList = (data.data as JSONObject).optJSONArray("list")
                    // The list is cleared before parsing, so a response without "list" leaves it
                    // empty and the adapter shows view_empty.
                    dataList.clear()

                    if (fileList != null) {
                        dataList.addAll(
                            JsonUtil.parseArray(
                                fileList.toString(),
                                FileItem::class.java
                            )
                        )
                        // Every fetched file starts chosen, and taps only deselect or reselect.
                        for (i in 0 until dataList.size) {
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
        recyclerView = bind<View>(R.id.recycler) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = FileAdapter(R.layout.item_choose_file)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setEmptyView(R.layout.view_empty, recyclerView)
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                i: Int
            ) {
                // The click position indexes dataList directly; isChoose is flipped and every row
                // is redrawn.
                dataList[i].isChoose = !dataList[i].isChoose
                mAdapter.notifyDataSetChanged()
            }
        }
    }


    lateinit var titleTextView: TextView
    lateinit var titleRight: TextView
    override fun getRootLayoutId(): Int {
        return R.layout.activity_setting_privace
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.titleRight -> {
                // Comma-separated ids of the chosen files; empty when the pdf switch is off
                var permission = ""
                // Each chosen id is prefixed with a comma. With ids 3 and 7 chosen the string
                // becomes ",3,7", and substring(1) turns it into "3,7". With nothing chosen it
                // stays empty and the substring step is skipped.
                for (i in 0 until dataList.size) {
                    if (dataList[i].isChoose) {
                        permission += "," + dataList[i].id

                    }
                }
                if (!TextUtils.isEmpty(permission))
                    permission = permission.substring(1)
                // With the pdf switch off the permission string is emptied, whatever files are
                // still marked.
                if (!pdfSwitchView.isOpened) {
                    permission = ""
                }

                // Both paths pass the same permission string and the info switch state, and only
                // the target argument differs.
                if (!TextUtils.isEmpty(userId)) {

                    RequestFriendManager.getInstance().inviteFriend3(
                        this,
                        userId,
                        inviteFriendListenr,
                        infoSwitchView.isOpened,
                        permission
                    )
                } else {
                    RequestFriendManager.getInstance().inviteFriend2(
                        this,
                        mDetailEntity,
                        inviteFriendListenr,
                        infoSwitchView.isOpened,
                        permission
                    )
                }


            }
            R.id.left_back -> {
                finish()
            }
        }
    }

    /**
     * Only onFriendStatusChanged acts; the other two callbacks do nothing.
     */
    internal var inviteFriendListenr: FromContactAdapter.OnFriendClickListener =
        object : FromContactAdapter.OnFriendClickListener {

            override fun callFriendRequest(action: String, peopleEntity: PeopleEntity) {}

            override fun onItemClickListener(entity: PeopleEntity) {

            }

            override fun onFriendStatusChanged(peopleEntity: PeopleEntity) {
                // The result tells the launching activity that the status changed, and the screen
                // then closes.
                setResult(Activity.RESULT_OK)
                finish()
            }

        }
}
