/*
 * Shows a selectable list of organization or department members, lets the user toggle them into
 * the shared Contans.CACHE_SELECT list, and hands that selection on through EventBus. initView
 * sets up the title bar, the adapter, the click handlers and the view-model observers, and only
 * then calls model.fetchList. Loaded members arrive through displayView and are copied into mDatas
 * (the adapter's backing list) and allDatas. Each member's isSelect flag drives its checkbox, and
 * toggling a row also adds or removes that member in CACHE_SELECT by id. A detail screen started
 * with request code 4097 can send back an edited selection, which onActivityResult applies to the
 * visible flags.
 */
package com.lorbeno.uluc.enterprise.ui.org.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.ext.toast
import com.lorbeno.uluc.enterprise.App
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.common.Contans
import com.lorbeno.uluc.enterprise.home.EventBusCarrier
import com.lorbeno.uluc.enterprise.ui.common.model.DisplayView
import com.lorbeno.uluc.enterprise.ui.org.model.Member
import com.lorbeno.uluc.enterprise.ui.org.model.OrgInfo
import com.lorbeno.uluc.enterprise.ui.org.vm.OrgMemberListViewModel
import com.lorbeno.uluc.enterprise.utils.GlideCircleTransform
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_org_menber_list1.*
import org.greenrobot.eventbus.EventBus

class ActivityOrgMenberList1 : BaseActivity() {

    internal var adapter: BaseQuickAdapter<Member, BaseViewHolder>? = null

    /**
     * Refilled with the same members as mDatas on every successful load.
     */
    internal var allDatas: ArrayList<Member>? = ArrayList()

    /**
     * This exact instance is handed to the adapter, so loads clear and refill it in place and then
     * call notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    internal var mDatas: ArrayList<Member>? = ArrayList()

    /**
     * Read lazily from the launching intent on first access and null when the extra is absent;
     * depId works the same way.
     */
    private val orgId by lazy { intent.getStringExtra("orgId") }

    private val depId by lazy { intent.getStringExtra("depId") }

    lateinit var model: OrgMemberListViewModel

    var orgInfo: OrgInfo? = null

    var sourceList: ArrayList<Member>? = null

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the addActivity call in initView.
        App.getInstance().removeActivity(this)
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on every resume because other screens share CACHE_SELECT and may have changed
        // it while this one was hidden.
        tv_select_count.text = Contans.removeDuplicate(Contans.CACHE_SELECT)!!.size.toString() + "人"
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusTextColor(true, this)
        App.getInstance().addActivity(this)
        val back = bind(R.id.left_back) as ImageView
        back.setImageResource(R.mipmap.back_black)
        back.setOnClickListener { finish() }

        tv_select_count.text = Contans.removeDuplicate(Contans.CACHE_SELECT)!!.size.toString() + "人"
        bind<View>(R.id.title_bar).setBackgroundColor(Color.WHITE)
        val titleTextView = bind(R.id.titleCenter) as TextView
        titleTextView.setText("选择")
        titleTextView.setTextColor(Color.parseColor("#ff333333"))

        // The adapter shares mDatas, so rows always reflect that list's current contents and
        // isSelect flags.
        adapter = object : BaseQuickAdapter<Member, BaseViewHolder>(R.layout.listitem_vcard, mDatas) {
            override fun convert(helper: BaseViewHolder, item: Member) {
                Glide.with(this@ActivityOrgMenberList1)
                        .load(item.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_head_green)
                        .priority(Priority.HIGH)
                        .fitCenter()
                        .apply { centerCrop() }
                        .apply { dontAnimate() }
                        .apply { transform(GlideCircleTransform(this@ActivityOrgMenberList1)) }
                        .error(R.drawable.default_head_green)
                        .into(helper.getView<View>(R.id.tv_avatar) as ImageView)
                helper.setText(R.id.tv_username, item.username)
                        .setText(R.id.tv_dep_job, item.depAndJob)
                        .setText(R.id.tv_orgName, item.orgName).setChecked(R.id.checkbox, item.isSelect!!)
                // The checkbox is disabled, so a tap reaches the row's item click, which is the
                // only place selection is toggled.
                helper.setEnabled(R.id.checkbox, false)
            }
        }
        list_view.layoutManager = LinearLayoutManager(this)
        list_view.adapter = adapter
        adapter!!.setOnItemClickListener { adapter, _, position ->
            mDatas!![position].isSelect = !mDatas!![position].isSelect!!
            if (mDatas!![position].isSelect!!) {
                // Stays true only when no cached member has this id, so selecting a member whose
                // id is already cached does not add it twice.
                var isHaveThisItem = true
                for (j in Contans.CACHE_SELECT.indices) {
                    if (mDatas!![position].id.equals(Contans.CACHE_SELECT[j].id)) {
                        isHaveThisItem = false
                        break
                    }
                }
                if (isHaveThisItem) {
                    Contans.CACHE_SELECT!!.add(mDatas!![position])
                }
            } else {
                for (j in Contans.CACHE_SELECT.indices) {
                    if (mDatas!![position].id.equals(Contans.CACHE_SELECT[j].id)) {
                        // Only the first cached entry with this id is removed; the break is also
                        // needed because removing inside the indices loop shifts the later
                        // elements.
                        Contans.CACHE_SELECT!!.removeAt(j)
                        break
                    }
                }
            }
            adapter.notifyDataSetChanged()
            tv_select_count.text = Contans.removeDuplicate(Contans.CACHE_SELECT)!!.size.toString() + "人"
        }
        iv_select_detail.setOnClickListener {
            // Request code 4097 is the one onActivityResult checks for on return.
            startActivityForResult(Intent(this, SelectedOrgDetailActivity::class.java)
                    .putExtra("selects", Contans.removeDuplicate(Contans.CACHE_SELECT) as Serializable), 4097)
        }
        btn_ok_select.setOnClickListener {
            // 4102: the caller expects the whole selection wrapped in an "All" event
            if (intent.getIntExtra("REQUEST_CODE", -1) == 4102) {
                // The event carries the CACHE_SELECT list object itself, not a copy.
                val carrier = EventBusCarrier()
                carrier.eventType = "All"
                carrier.extra = Contans.CACHE_SELECT
                EventBus.getDefault().post(carrier)
                App.getInstance().exit()
            } else {
                // Any other request code, including -1 when the extra is missing, posts the bare
                // list instead of a carrier.
                EventBus.getDefault().post(Contans.CACHE_SELECT)
                App.getInstance().exit()
            }
        }

        model = ViewModelProviders.of(this).get(OrgMemberListViewModel::class.java)
        model.loadingStatus.observe(this, Observer {
            if (it) showDialog("请稍等") else closeDialog()
        })
        model.displayView.observe(this, object : Observer<DisplayView<List<Member>>> {
            override fun onChanged(it: DisplayView<List<Member>>) {
                if (it.success) {
                    it.data?.let { memberList ->
                        // 16: members already chosen in MENBER_SELECT are hidden from the list
                        if (intent.getIntExtra("REQUEST_CODE", -1) == 16) {
                            // Loaded members whose id appears in MENBER_SELECT are flagged, and
                            // the flagged ones are then stripped out below. With loaded ids A, B,
                            // C and MENBER_SELECT holding B, the list shows A and C.
                            for (i in memberList.indices) {
                                for (j in Contans.MENBER_SELECT.indices) {
                                    if (memberList[i].id.equals(Contans.MENBER_SELECT[j].id)) {
                                        memberList[i].isSelect = true
                                    }
                                }
                            }
                            mDatas!!.clear()
                            mDatas!!.addAll(memberList)
                            // Removing through the iterator avoids the
                            // ConcurrentModificationException that removing inside a for-each
                            // would raise.
                            val iterator = mDatas!!.iterator()
                            while (iterator.hasNext()) {
                                if (iterator.next().isSelect!!) iterator.remove()
                            }
                            allDatas!!.clear()
                            allDatas!!.addAll(mDatas!!)
                            adapter!!.notifyDataSetChanged()
                        } else {
                            // Here members already in CACHE_SELECT stay in the list and are shown
                            // checked, so earlier choices survive a reload.
                            for (i in memberList.indices) {
                                for (j in Contans.CACHE_SELECT.indices) {
                                    if (memberList[i].id.equals(Contans.CACHE_SELECT[j].id)) {
                                        memberList[i].isSelect = true
                                    }
                                }
                            }
                            allDatas!!.clear()
                            mDatas!!.clear()
                            mDatas!!.addAll(memberList)
                            allDatas!!.addAll(memberList)
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                } else {
                    // On failure the list is left unchanged; a toast appears only when the error
                    // has a message.
                    it.error?.message?.let { it1 -> this@ActivityOrgMenberList1.toast(it1) }
                }
            }
        })
        model.orgInfo.observe(this, Observer {
            orgInfo = it
        })
        // Whether an orgId extra is present decides org or department mode. With only depId set,
        // fromOrg is false and info is depId; with neither extra, info is "".
        val fromOrg = intent.hasExtra("orgId")
        val info = (if (fromOrg) orgId else depId) ?: ""
        val showAdmin = intent.getBooleanExtra("show_admin", false)
        val isOtherOrg = intent.getBooleanExtra("isOther", false)
        model.fetchList(info, fromOrg, showAdmin, isOtherOrg)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 4098 is the result code that means the detail screen sent back an edited selection.
        if (requestCode == 4097 && resultCode == 4098) {
            val tempSelectMenbers = data?.getSerializableExtra("data") as ArrayList<Member>?
            for (i in mDatas!!.indices) {
                // Every visible flag is cleared first, so rows missing from the returned list end
                // up unchecked.
                mDatas!![i].isSelect = false
                for (j in tempSelectMenbers!!.indices) {
                    if (mDatas!![i].id.equals(tempSelectMenbers[j].id)) {
                        mDatas!![i].isSelect = true
                    }
                }
            }
            adapter!!.notifyDataSetChanged()
            // The count still reads CACHE_SELECT, not the returned list.
            tv_select_count.text = Contans.removeDuplicate(Contans.CACHE_SELECT)!!.size.toString() + "人"
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_org_menber_list1
    }
}
