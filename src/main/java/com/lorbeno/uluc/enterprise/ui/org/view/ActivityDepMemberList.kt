/*
 * Shows the members of an organization or department in a RecyclerView, loaded through
 * OrgMemberListViewModel, with a username search box above the list. Intent extras set the title
 * and decide which labels and the group chat button are shown. When another activity started this
 * one for a result (callingActivity is non-null), the adapter runs in MULTIPLE select mode and ids
 * from "select_memebers_ids" are preselected. The OK button then sends the selected members back
 * under "users". Each successful load fills both the adapter and sourceList, and the search filter
 * reads sourceList.
 */
package com.lorbeno.uluc.enterprise.ui.org.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.lorbeno.ext.toast
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.baseui.widget.SearchView
import com.lorbeno.uluc.enterprise.chat.chatim.GroupChatImActivity
import com.lorbeno.uluc.enterprise.ui.common.model.DisplayView
import com.lorbeno.uluc.enterprise.ui.org.model.Member
import com.lorbeno.uluc.enterprise.ui.org.model.OrgInfo
import com.lorbeno.uluc.enterprise.ui.org.vm.OrgMemberListViewModel
import java.io.Serializable

class ActivityDepMemberList : BaseActivity() {

    /**
     * Read only on first access and null when the extra is absent; fetchList turns that null into
     * an empty string.
     */
    private val orgId by lazy {
        intent.getStringExtra("orgId")
    }
    private val depId by lazy {
        intent.getStringExtra("depId")
    }

    /**
     * Unfiltered copy of the last successful load, null until then, so clearing the search before
     * data arrives leaves the list as it is.
     */
    var sourceList: ArrayList<Member>? = null

    override fun initView(savedInstanceState: Bundle?) {
        setStatusTextColor(true, this)
        bind<ImageView>(R.id.left_back).apply {
            setImageResource(R.mipmap.back_black)
            setOnClickListener { finish() }
        }
        bind<View>(R.id.title_bar).setBackgroundColor(Color.WHITE)
        // When show_admin is set, the isRoot, orgName and isOther extras do not change the title
        // or labels.
        val showAdmin = intent.getBooleanExtra("show_admin", false)
        val titleCenter = bind<TextView>(R.id.titleCenter)
        if (showAdmin) {
            //显示管理员列表
            titleCenter.text = "管理员"
            findViewById<TextView>(R.id.lb_all).text = "管理员"
            findViewById<TextView>(R.id.btn_go_group).visibility = View.GONE
        } else {
            titleCenter.text = "组织成员信息"
            val isRoot = intent.getBooleanExtra("isRoot", false)
            val orgName = intent.getStringExtra("orgName")
            val isOther = intent.getBooleanExtra("isOther", false)
            // A root node keeps the default label and a visible group chat button; a non-root node
            // with no orgName and isOther false keeps the default title.
            if (!isRoot) {
                //非根节点
                findViewById<TextView>(R.id.btn_go_group).visibility = View.GONE
                if (isOther) {
                    findViewById<TextView>(R.id.lb_all).text = "部门成员"
                    titleCenter.text = "其他成员信息"
                } else if (!orgName.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.lb_all).text = "部门成员"
                    titleCenter.text = orgName
                }
            }
        }
        titleCenter.setTextColor(Color.parseColor("#ff333333"))
        // orgInfo stays null until the view model's orgInfo emits, so taps before that do nothing.
        findViewById<TextView>(R.id.btn_go_group).setOnClickListener {
            //组织群聊
            orgInfo?.id?.let { id ->
                GroupChatImActivity.launchToGroupChatIm(this, id, 0)
            }
        }

        findViewById<SearchView>(R.id.search_edittext).addTextChangedListener(object : TextWatcher {
            // An empty query restores a fresh copy of the full list; otherwise the filter matches
            // usernames by case-insensitive substring. For example, "li" matches "Li" and "ALIce",
            // while a member with a null username never matches a non-empty query.
            override fun afterTextChanged(s: Editable) {
                if (TextUtils.isEmpty(s)) {
                    if (sourceList != null) {
                        adapter.update(ArrayList(sourceList!!), false)
                    }
                } else {
                    adapter.update(ArrayList(sourceList ?: emptyList()).filter {
                        (it.username.orEmpty()).contains(s.toString(), true)
                    }, false)
                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // Select mode depends only on whether the activity was started for a result, not on any
        // extra.
        val isSelectModel = callingActivity != null
        val checkListen = object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The count label is rebuilt from the selection size on every check change, so it
                // reads "3人" after three checks.
                findViewById<TextView>(R.id.tv_select_count).text = adapter.selected.size.toString() + "人"
            }
        }
        // In select mode the title set earlier is replaced, and the label rows are hidden.
        adapter = if (isSelectModel) {
            //选择成员
            titleCenter.text = "选择"
            titleCenter.setTextColor(Color.parseColor("#ff333333"))

            findViewById<View>(R.id.lb_all_div).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.lb_all_container).visibility = View.GONE

            findViewById<LinearLayout>(R.id.select_bottom_container).visibility = View.VISIBLE

            DepMemberListAdapter(DepMemberListAdapter.SelectModel.MULTIPLE, checkListen)
        } else {
            findViewById<LinearLayout>(R.id.select_bottom_container).visibility = View.GONE
            DepMemberListAdapter(DepMemberListAdapter.SelectModel.NORMAL, checkListen)
        }
        findViewById<RecyclerView>(R.id.list_view).adapter = adapter

        // Preselected entries are keyed by id and hold Members carrying only that id. An input of
        // "a,b" adds keys "a" and "b", and a repeated id overwrites its own entry. These entries
        // are returned in "users" even if they are never loaded into the list.
        if (isSelectModel) {
            val intExtra = intent.getStringExtra("select_memebers_ids")
            if (!intExtra.isNullOrEmpty()) {
                //预选择
                intExtra.split(",").forEach {
                    adapter.selected.put(it, Member().apply { id = it })
                }
            }
        }

        findViewById<TextView>(R.id.btn_ok_select).setOnClickListener {
            val users = adapter.selected.entries.mapTo(ArrayList<Member>()) {
                it.value
            }
            setResult(Activity.RESULT_OK, Intent().apply { putExtra("users", users as Serializable) })
            finish()
        }

        // The observers are registered before fetchList runs, so the loading state and the first
        // result are both delivered to this activity.
        model = ViewModelProviders.of(this).get(OrgMemberListViewModel::class.java)
        model.loadingStatus.observe(this, Observer<Boolean> {
            if (it)
                showDialog("请稍等")
            else closeDialog()
        })
        // A successful result with null data leaves the list unchanged, and a failure shows a
        // toast only when an error message exists.
        model.displayView.observe(this, Observer<DisplayView<List<Member>>> {
            if (it.success) {
                it.data?.let { d ->
                    sourceList = ArrayList(d)
                    adapter.update(d)
                }
            } else {
                it.error?.message?.let { msg ->
                    this@ActivityDepMemberList.toast(msg)
                }
            }
        })
        model.orgInfo.observe(this, Observer<OrgInfo> {
            orgInfo = it
        })
        // The presence of the orgId extra decides both which id is sent and the flag passed with
        // it; a missing id becomes "".
        val hasOrg = intent.hasExtra("orgId")
        model.fetchList(
            if (hasOrg)
                orgId ?: ""
            else depId ?: "",
            hasOrg,
            showAdmin,
            intent.getBooleanExtra("isOther", false)
        )

    }

    var orgInfo: OrgInfo? = null

    lateinit var model: OrgMemberListViewModel

    lateinit var adapter: DepMemberListAdapter

    companion object {
        const val REQUEST_CODE_SELECT = 0x1001
        const val RESULT_CODE_SELECT = 0x1002
    }

    override fun getRootLayoutId() = R.layout.activity_dep_memeber_list
}
