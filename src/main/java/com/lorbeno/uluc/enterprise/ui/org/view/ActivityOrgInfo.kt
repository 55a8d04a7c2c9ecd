/*
 * Shows one organization's screen: a title bar with a popup menu, buttons for the organization's
 * web card, inviting members and member management, and a tree of departments. The organization's
 * identity comes from the launching Intent extras orgId, orgName, logoPath and imGroupId, which
 * are passed on to the screens it opens. initView wires the views, builds the popup through
 * initPopWindow, attaches observers to OrgInfoViewModel and then calls fetchInfo; department
 * results feed the TreeAdapter. Leaving goes from the menu's confirm dialog into exitOrg, which on
 * success posts an EventBus event, deletes the group conversation and closes the screen.
 */
package com.lorbeno.uluc.enterprise.ui.org.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.baseui.widget.TitleActionMenu.ActionItem
import com.lorbeno.uluc.enterprise.baseui.widget.TitleActionMenu.TitlePopup
import com.lorbeno.uluc.enterprise.chat.chatim.ChatModule
import com.lorbeno.uluc.enterprise.contacts.tools.GsonUtil
import com.lorbeno.uluc.enterprise.home.EventBusCarrier
import com.lorbeno.uluc.enterprise.home.HomeFragment
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.ui.common.view.WebViewActivity
import com.lorbeno.uluc.enterprise.ui.friends.view.AddFriendsActivity
import com.lorbeno.uluc.enterprise.ui.org.model.DepInfo
import com.lorbeno.uluc.enterprise.ui.org.model.OrgExit
import com.lorbeno.uluc.enterprise.ui.org.model.OrgInfo
import com.lorbeno.uluc.enterprise.ui.org.vm.OrgInfoViewModel
import com.lorbeno.uluc.enterprise.utils.MyCustomDialog
import com.lorbeno.uluc.enterprise.utils.SPUtil
import com.lorbeno.uluc.enterprise.view.tree.Node
import com.lorbeno.uluc.enterprise.view.tree.TreeAdapter
import com.lorbeno.uluc.enterprise.view.tree.TreeItemClickListener
import com.lorbeno.voip.api.MessagingApi

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ActivityOrgInfo : BaseActivity() {
    /**
     * Created once in initPopWindow and refilled on every showPopWindow call; it stays null until
     * initView has run.
     */
    internal var titlePopup: TitlePopup? = null
    var orgInfo: OrgInfo? = null
    override fun getRootLayoutId(): Int {
        return R.layout.activity_org_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Organization name from the launching Intent; it is used as the title and passed on to
        // the department member screens.
        val s = intent.getStringExtra("orgName")

        setStatusTextColor(true, activity)
        var back: ImageView = bind(R.id.left_back) as ImageView
        back.setImageResource(R.mipmap.back_black)
        back.setOnClickListener { v -> finish() }

        (bind(R.id.top_bar) as View).setBackgroundColor(0xffffffffu.toInt())
        val titleCenter = bind(R.id.titleCenter) as TextView
        titleCenter.text = s
        titleCenter.setTextColor(0xff333333u.toInt())


        val titleRight = bind(R.id.titleRight) as TextView
        // The more button is obtained through HomeFragment.getAddImgBtn with the right title view.
        // Tapping it anchors the popup to the whole top bar, not to the button.
        val right =
                HomeFragment.getAddImgBtn(activity!!, titleRight) as ImageButton
        right.setImageResource(R.mipmap.icon_more_chat)
        right.setOnClickListener {
            var bar = bind<View>(R.id.top_bar)
            showPopWindow(bar)
        }
        // Must run before any tap on the more button, because showPopWindow dereferences
        // titlePopup with !!.
        initPopWindow()

        (findViewById<View>(R.id.btn_org_home) as ConstraintLayout).setOnClickListener {
            val orgId = intent.getStringExtra("orgId")
            val h5WebUrl = ApiManager.getInstance().h5WebUrl
            val token = SPUtil.getToken()
            // Only the first "Bearer " prefix is removed from the token before it goes in the
            // query. For example, orgId "42" and token "Bearer abc" give
            // <h5WebUrl>wap/common.html#/organizeCard?organizationId=42&token=abc.
            val parse = Uri.parse("${h5WebUrl}wap/common.html#/organizeCard?organizationId=${orgId}&token=${token.replaceFirst("Bearer ", "")}")
            WebViewActivity.open(this, parse, null)
        }
        val titleRight1 =
                bind(R.id.titleRight) as TextView
        // Clears any text on the right title view, so only the button set up above remains.
        titleRight1.text = ""

        (findViewById<View>(R.id.btn_invite_friends) as TextView).setOnClickListener {
            startActivity(Intent(this, AddFriendsActivity::class.java).apply {
                putExtra("title", "邀请成员加入")
                putExtra("invitation", true)
                putExtra("logoPath", intent.getStringExtra("logoPath"))
                putExtra("orgId", intent.getStringExtra("orgId"))
                putExtra("orgName", intent.getStringExtra("orgName"))
                putExtra("invite", true)
            })
        }
        val listView = findViewById<View>(R.id.list_view) as RecyclerView
        // With no item animator, the full notifyDataSetChanged refresh below redraws the tree
        // without change animations.
        listView.itemAnimator = null
        val model = ViewModelProviders.of(this).get(OrgInfoViewModel::class.java)
        val adapter = TreeAdapter<String, DepInfo>(this)

        adapter.setListener(object : TreeItemClickListener {
            override fun OnClick(node: Node<*, *>) {
                // There are three cases. The root opens the whole organization with isRoot. A node
                // whose content is a DepInfo with an id opens that department by depId. Any other
                // node, including content that isn't a DepInfo, opens the organization with
                // isOther set.
                if (node.isRoot) {

                    startActivity(Intent(this@ActivityOrgInfo, ActivityDepMemberList::class.java).apply {
                        putExtra("orgId", intent.getStringExtra("orgId"))
                        putExtra("isRoot", node.isRoot)
                        putExtra("orgName", s)
                    })

                } else {
                    startActivity(Intent(this@ActivityOrgInfo, ActivityDepMemberList::class.java).apply {
                        val content = node.content as? DepInfo
                        putExtra("orgName", s)
                        if(content?.id!=null){
                            putExtra("depId", content?.id)
                        } else {
                            putExtra("orgId", intent.getStringExtra("orgId"))
                            putExtra("isOther", true)
                        }
                    })
                }

            }
        })

        (findViewById<TextView>(R.id.btn_org_manage)).setOnClickListener {
            startActivity(Intent(this, ActivityDepMemberList::class.java).apply {
                putExtra("orgId", intent.getStringExtra("orgId"))
                putExtra("orgName", s)
                putExtra("show_admin", true)
            })
        }

        (findViewById<View>(R.id.list_view) as RecyclerView).adapter = adapter
        // Shows the progress dialog while the view model reports loading and closes it when
        // loading turns false.
        model.loadingStatus.observe(this, Observer {
            if (it){
                showDialog("加载中")
            }else{
                closeDialog()
            }
        })
        model.deps.observe(this, Observer {
            // Replaces the tree's nodes with the response data and redraws the whole list.
            adapter.setNodes(it.data)
            adapter.notifyDataSetChanged()
        })
        model.orgInfo.observe(this, Observer {
            orgInfo = it
        })
        // The observers are registered first, then the fetch starts for the orgId extra.
        model.fetchInfo(intent.getStringExtra("orgId"))
    }


    /**
     * Asks the server to remove the user from the organization; every branch of the callback shows
     * a toast.
     */
    internal fun exitOrg(orgId: String) {
        ApiManager.getInstance().exitOrg(orgId, this, object : ApiManager.RequestCallbackListenser {
            override fun callback(responseData: ResponseData) {
                if (responseData.success) {
                    val json = responseData.data as JSONObject
                    val exit = GsonUtil.fromJson<OrgExit>(json.toString(), OrgExit::class.java)!!
                    // Only status 1 counts as leaving. Any other status shows the message from the
                    // parsed body, and a failed request shows the response message.
                    if (exit.status == 1) {
                        showToast("退出成功")

                        // Reports RESULT_OK to the caller before the activity closes below.
                        setResult(RESULT_OK)
                        val eventBusCarrier = EventBusCarrier()
                        // Posts an orgnotify event on the default EventBus so that subscribers can
                        // react to the exit.
                        eventBusCarrier.setEventType("orgnotify")
                        EventBus.getDefault().post(eventBusCarrier)

                        // The organization's chat conversation, looked up by the imGroupId extra,
                        // is deleted as part of leaving.
                        val c = MessagingApi.getConversationByGroupId(intent.getStringExtra("imGroupId"))
                        ChatModule.deleteConversation(c)

                        finish()
                    } else {
                        showToast(exit.msg)
                    }
                } else {
                    showToast(responseData.msg)
                }
            }
        })
    }

    /**
     * 菜单项点击监听器
     */
    private val onitemClick = object : TitlePopup.OnItemOnClickListener {
        override fun onItemClick(item: ActionItem, position: Int) {
            // Positions follow the order of addAction in showPopWindow: 0 invite, 1 quit, 2
            // organization card, 3 cancel. Position 3 has no branch, so it does nothing here.
            when (position) {
                0 -> startActivity(Intent(this@ActivityOrgInfo, AddFriendsActivity::class.java).apply {
                    putExtra("title", "邀请成员加入")
                    putExtra("logoPath", intent.getStringExtra("logoPath"))
                    putExtra("orgId", intent.getStringExtra("orgId"))
                    putExtra("orgName", intent.getStringExtra("orgName"))
                    putExtra("invite", true)
                })
                1 ->
                        MyCustomDialog.getInstance(activity).makeConfirm("提示", "确定退出该企业？", "确定"
                        ) { dialogInterface, i ->
                            var orgId = intent.getStringExtra("orgId")
                            exitOrg(orgId)
                        }
                2 ->{
                    var orgId = intent.getStringExtra("orgId")
                    val h5WebUrl = ApiManager.getInstance().h5WebUrl
                    val token = SPUtil.getToken()
                    // Builds the same organization card URL as the btn_org_home button, with the
                    // first "Bearer " prefix stripped from the token.
                    val parse = Uri.parse("${h5WebUrl}wap/common.html#/organizeCard?organizationId=${orgId}&token=${token.replaceFirst("Bearer ", "")}")
                    WebViewActivity.open(this@ActivityOrgInfo, parse, null)
                }


            }
        }
    }

    /**
     * 显示弹出菜单
     */
    fun showPopWindow(view: View) {
        // Earlier items are cleared first, so opening the menu again does not stack duplicates.
        // Items are then added in the order that the click handler's positions rely on.
        titlePopup!!.cleanAction()
        titlePopup!!.setStyle(1)
        titlePopup!!.setItemOnClickListener(onitemClick)
        titlePopup!!.addAction(ActionItem(activity, R.string.icon_more_pop_invite, R.mipmap.icon_more_pop_invite))
        titlePopup!!.addAction(ActionItem(activity, R.string.icon_more_pop_quit, R.mipmap.icon_more_pop_quit))
        titlePopup!!.addAction(ActionItem(activity, R.string.icon_more_pop_look_over, R.mipmap.icon_more_pop_look_over))
        titlePopup!!.addAction(ActionItem(activity, R.string.cancel, R.mipmap.icon_more_pop_cancel))
        titlePopup!!.show(view)
    }


    /**
     * 初始化右上角弹出视图
     */
    private fun initPopWindow() {
        titlePopup = TitlePopup(activity!!, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // Resets the activity's background alpha to 1 whenever the popup is dismissed.
        titlePopup!!.setOnDismissListener {
            TitlePopup.setBackgroundAlpha(activity!!, 1f)
        }
    }
}
