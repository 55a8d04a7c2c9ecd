/*
 * Lets the user pick chat members from their recent one-to-one conversations, with buttons that
 * open friend and organisation pickers and a detail view of what is already chosen. The
 * process-wide list Contans.CACHE_SELECT holds the selection and is shared with those other
 * screens, while mDatas holds only the rows shown here. getChartList loads conversations off the
 * main thread and updateConversation turns them into Member rows, checking those already in the
 * selection. Row clicks keep mDatas flags and CACHE_SELECT in step. Confirming posts CACHE_SELECT
 * on EventBus, and going back empties it.
 */
package com.lorbeno.uluc.enterprise.ui.friends.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.lorbeno.uluc.enterprise.App
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.chat.bean.CradInfo
import com.lorbeno.uluc.enterprise.common.Contans
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery
import com.lorbeno.uluc.enterprise.contacts.ui.selectmember.SelectMemberActivity
import com.lorbeno.uluc.enterprise.home.EventBusCarrier
import com.lorbeno.uluc.enterprise.ui.org.model.Member
import com.lorbeno.uluc.enterprise.ui.org.view.SelectOrgActivity
import com.lorbeno.uluc.enterprise.ui.org.view.SelectedOrgDetailActivity
import com.lorbeno.uluc.enterprise.utils.GlideCircleTransform
import com.lorbeno.uluc.enterprise.utils.Log
import com.lorbeno.voip.api.Conversation
import com.lorbeno.voip.api.MessagingApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

import java.io.Serializable

/**
 * 聊天对象（选择、群成员选择）：最近聊天，所有好友、部门、以及已选择的对象
 */
class SelectMemberActivity2 : BaseActivity() {

    /**
     * Holds the running conversation load so that a new load or onDestroy can cancel it.
     */
    private var conversationDisposable: Disposable? = null

    override fun onDestroy() {
        // Disposing before teardown stops a late result from calling updateConversation after the
        // activity's views are gone.
        conversationDisposable?.dispose()
        super.onDestroy()
        // Pairs with addActivity in initView.
        App.getInstance().removeActivity(this)
    }

    override fun onBackPressed() {

        // CACHE_SELECT is global, so it is emptied here or the next picker would start with this
        // abandoned selection.
        Contans.CACHE_SELECT.clear()
        super.onBackPressed()
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_select_member2
    }

    var select_memebers_ids: String? = null
    internal var adapter: BaseQuickAdapter<Member, BaseViewHolder>? = null


    override fun initView(savedInstanceState: Bundle?) {
        BaseActivity.setStatusTextColor(true, this)
        val mRightBack = bind(R.id.left_back) as ImageView
        mRightBack.setImageResource(R.mipmap.back_black)
        mRightBack.setOnClickListener(View.OnClickListener {
            Contans.CACHE_SELECT.clear()
            finish()
        })
        App.getInstance().addActivity(this)
        bind<View>(R.id.title_bar).setBackgroundColor(Color.WHITE)
        val mTitle = bind(R.id.titleCenter) as TextView
        mTitle.setText("选择")
        mTitle.setTextColor(Color.parseColor("#ff333333"))
        // This is the same object getIntent() returns, so setClass and putExtras further down
        // change the activity's own launch intent.
        var intent = intent

        select_memebers_ids = intent.getStringExtra("select_memebers_ids")
        // Shared by both buttons. It stays empty until the organisation button has filled it, so
        // the friends button passes it only after that has happened.
        var bundle = Bundle()
        findViewById<TextView>(R.id.btn_my_friends).setOnClickListener {
            // If the caller supplied "requestcode", the contact picker is opened for a result.
            // Otherwise the friend list opens normally and gets only the caller's REQUEST_CODE.
            val requestCode = intent.getIntExtra("requestcode", -1)
            if (requestCode != -1) {
                SelectMemberActivity.startForResult2(this, requestCode, bundle)
            } else {
                val i = Intent(this, FriendListSActivity::class.java)
                startActivity(i.putExtra("REQUEST_CODE", getIntent().getIntExtra("REQUEST_CODE", -1)))
            }

        }
        findViewById<TextView>(R.id.btn_my_org_list).setOnClickListener {
            bundle.putString("select_memebers_ids", Contans.getSelects(Contans.CACHE_SELECT))
            // The launch intent is re-aimed at SelectOrgActivity, so every extra the caller put on
            // it is sent on along with the bundle.
            intent.setClass(this, SelectOrgActivity::class.java)
            bundle.putInt("REQUEST_CODE", getIntent().getIntExtra("REQUEST_CODE", -1))
            intent.putExtras(bundle)
            startActivityForResult(intent, REQUEST_CODE_BY_ORG)
        }
        // mDatas starts out as an empty list, so this only guards against null. The loop that
        // follows makes sure no row starts out checked.
        if (mDatas == null) {
            mDatas = arrayListOf()
        }
        mDatas!!.forEach {
            it.isSelect = false
        }
        adapter = object : BaseQuickAdapter<Member, BaseViewHolder>(R.layout.listitem_friends, mDatas) {
            override fun convert(helper: BaseViewHolder, item: Member) {

                Glide.with(this@SelectMemberActivity2)
                        .load(item.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_head_green)
                        .priority(Priority.HIGH)
                        .fitCenter()
                        .centerCrop()
                        .dontAnimate()
                        .transform(GlideCircleTransform(this@SelectMemberActivity2))
                        .error(R.drawable.default_head_green).into(helper.getView<View>(R.id.ivPhoto) as ImageView)

                helper.setText(R.id.tv_name, item.username).setText(R.id.tv_sub_name, item.orgName)
                        .setText(R.id.tv_job, item.depAndJob)
                        .setChecked(R.id.check_item, item.isSelect!!)
                // The checkbox is disabled so a tap reaches the row's click listener, which is the
                // only place the selection changes.
                helper.setEnabled(R.id.check_item, false)
            }
        }
        adapter!!.setOnItemClickListener { adapter, view, i ->
            val member = mDatas!!.get(i)
            // This flips the row's flag first. The branch below then adds the row to CACHE_SELECT
            // or removes it, matching by id rather than by object identity.
            member.isSelect = !mDatas!!.get(i).isSelect!!

            if (mDatas!!.get(i).isSelect!!) {
                // This guards against duplicates. For example, if CACHE_SELECT already holds a
                // member with id u7, checking another row with id u7 adds nothing.
                var isList = true
                for (index in 0 until Contans.CACHE_SELECT.size) {
                    if (mDatas!!.get(i).id == Contans.CACHE_SELECT[index].id) {
                        isList = false
                        break;
                    }
                }
                if (isList) {
                    Contans.CACHE_SELECT.add(mDatas!!.get(i))
                }
            } else {
                // Unchecking removes only the first entry with a matching id, then stops.
                for (index in 0 until Contans.CACHE_SELECT.size) {
                    if (mDatas!!.get(i).id == Contans.CACHE_SELECT[index].id) {
                        Contans.CACHE_SELECT.removeAt(index)
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged()

            // The counter shows the size of the list that Contans.removeDuplicate returns for
            // CACHE_SELECT, not the number of checked rows in mDatas.
            findViewById<TextView>(R.id.tv_select_count).text = "" + Contans.removeDuplicate(Contans.CACHE_SELECT).size + "人"
        }

        findViewById<RecyclerView>(R.id.rcv_friend).run {
            layoutManager = LinearLayoutManager(this@SelectMemberActivity2)
        }
        findViewById<RecyclerView>(R.id.rcv_friend).run {
            // Inside run, a bare adapter means RecyclerView.adapter, so the activity's field has
            // to be named explicitly.
            adapter = this@SelectMemberActivity2.adapter
        }
        // onResume calls this again on first start. The dispose at the top of getChartList cancels
        // this earlier load.
        getChartList()

        findViewById<ImageView>(R.id.iv_select_detail).setOnClickListener {

            // This uses the same request code as the organisation picker, so its result goes
            // through the 4098 branch of onActivityResult.
            startActivityForResult(Intent(this, SelectedOrgDetailActivity::class.java).putExtra("selects", Contans.removeDuplicate(Contans.CACHE_SELECT) as Serializable), REQUEST_CODE_BY_ORG)

        }
        findViewById<TextView>(R.id.btn_ok_select).setOnClickListener {
            // When the caller's REQUEST_CODE is 4102, the selection is wrapped in an
            // EventBusCarrier with eventType "All". Otherwise the raw CACHE_SELECT list itself is
            // posted. In both cases CACHE_SELECT is not cleared here.
            if (intent.getIntExtra("REQUEST_CODE", -1) == 4102) {
                EventBus.getDefault().post(EventBusCarrier().apply {
                    eventType = "All"
                    extra = Contans.CACHE_SELECT
                })
                App.getInstance().exit()
            } else {
                EventBus.getDefault().post(Contans.CACHE_SELECT)
                App.getInstance().exit()
            }


        }
    }

    private fun getChartList() {

        conversationDisposable?.dispose()
        // Emits one copy of the conversation list on the io scheduler, turning a null result into
        // an empty list. Failures are only logged, and the rows already shown stay as they are.
        conversationDisposable = Observable.create<List<Conversation>> {
            val allConversations = MessagingApi.getAllConversations()
            val conversationList = allConversations ?: arrayListOf()
            val outputList = ArrayList<Conversation>()
            conversationList.forEach {
                outputList.add(it)
            }
            it.onNext(outputList)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    val dataList = arrayListOf<Conversation>().apply {
                        addAll(it)
                    }
                    updateConversation(dataList)
                }, Consumer { throwable -> Log.d(TAG, "load conversations failed:" + throwable) })
    }

    override fun onResume() {
        super.onResume()
        getChartList()
    }

    internal var mDatas: ArrayList<Member>? = arrayListOf()
    /**
     * Rebuilds mDatas from scratch. A null argument only logs and leaves the current rows
     * untouched.
     */
    fun updateConversation(conversations: List<Conversation>?) {

        if (conversations != null) {
            mDatas!!.clear()
            var count = conversations.size
            for (index in 0 until count) {

                // Only conversations whose conversationType is 1 become rows. Numbers that contain
                // "subusr" are also skipped.
                if (conversations.get(index).conversationType == 1) {
                    val contactNumber = conversations.get(index).contactNumber
                    if (contactNumber.contains("subusr")) {
                        continue                //跳过号码含 subusr 的会话
                    }
                    val people = PeopleEntityQuery.getInstance().getByID(conversations.get(index).contactId)   // 通过contactId查找到 people
                    var name = ""
                    var headIcon: String? = ""
                    var orgId: String? = ""

                    var depId: String? = ""
                    var depName: String? = ""
                    var orgName: String? = ""
                    if (PeopleEntityQuery.hasFoundPeople(people)) {                                  //找到好友
                        name = PeopleEntityQuery.getDisplayName(people)
                        headIcon = people.icon_url
                        // user_id goes into a local called orgName, and this becomes the Member
                        // id. For a contact that isn't found it stays "", so such rows get an
                        // empty id.
                        orgName = people.user_id
                        if (people.card_info.length != 0) {
                            // The card fields map as follows: companyName becomes Member.orgName,
                            // department becomes Member.depName, and jobPosition becomes
                            // Member.jobName, through the shuffled local names.
                            val cradInfo = Gson().fromJson(people.card_info, CradInfo::class.java)
                            orgId = cradInfo.companyName
                            depId = cradInfo.department
                            depName = cradInfo.jobPosition
                        }

                    } else
                        name = conversations.get(index).contactNumber;

                    var checkTwice: Boolean = true
                    // A contact whose user id already matches a row is skipped, so two
                    // conversations with the same person give one row. Rows with an empty id are
                    // never merged this way.
                    if (!TextUtils.isEmpty(orgName)) {
                        mDatas!!.forEach {
                            if (it.id == orgName) checkTwice = false
                        }
                    }
                    if (checkTwice) {
                        // When the caller's REQUEST_CODE is 16, the selection is read from
                        // Contans.MENBER_SELECT instead of CACHE_SELECT.
                        if (intent.getIntExtra("REQUEST_CODE", -1) == 16) {

                            var member = Member()
                            // The joined selection is split on commas and compared with the user
                            // id. For example, "u1,u2" split gives u1 and u2, so user id u2 is
                            // marked selected.
                            val selects = Contans.getSelects(Contans.MENBER_SELECT).split(",")
                            val isSelect = selects.filter { it == orgName }.map { return@map true }
                                    .isNotEmpty()


                            member.apply {
                                username = name
                                this.orgName = orgId
                                this.depName = depId
                                this.jobName = depName
                                id = orgName.toString()
                                avatar = headIcon
                                this.isSelect = isSelect
                            }
                            mDatas!!.add(member)

                            // This sweeps the whole list after each add and deletes every selected
                            // row. In this mode, anyone already in MENBER_SELECT is hidden instead
                            // of shown as checked.
                            var it = mDatas!!.iterator()
                            while (it.hasNext()) {
                                if (it.next().isSelect!!) {
                                    it.remove()
                                }
                            }

                        } else {
                            //find select
                            val selects = Contans.getSelects(Contans.CACHE_SELECT).split(",")
                            // Rows for people already in CACHE_SELECT, for example ones picked in
                            // another screen, start out checked.
                            val isSelect = selects.filter { it ->
                                return@filter it == orgName;
                            }.map { return@map true }.isNotEmpty()

                            var member = Member()
                            member.apply {
                                username = name
                                this.orgName = orgId
                                this.depName = depId
                                this.jobName = depName
                                id = orgName.toString()
                                avatar = headIcon
                                this.isSelect = isSelect
                            }
                            mDatas!!.add(member)
                        }
                    }

                }
            }
            adapter!!.notifyDataSetChanged()
            // The counter is recomputed from CACHE_SELECT, the same way the click handler does it.
            findViewById<TextView>(R.id.tv_select_count).text = Contans.removeDuplicate(Contans.CACHE_SELECT).size.toString() + "人"
        } else {
            Log.d(TAG, "no data find")
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK from a child screen closes this one and passes a result up to the caller.
        if (resultCode == RESULT_OK) {
            if (requestCode == 39064) {
                // For request 39064, each returned PeopleEntity is rebuilt as a Member from its
                // user id, nickname, department, company and icon fields. If the list is missing
                // or empty, no result is set before finishing.
                val users = data?.getSerializableExtra("users") as? ArrayList<PeopleEntity>

                if (!users.isNullOrEmpty()) {
                    val intent = Intent()
                    val list = users.map {
                        Member(it.user_id, it.nickname, it.nickname, it.deparment_id, it.deparment_name, "", it.companyName, it.companyid, it.icon_url)
                    }

                    intent.putExtra("users", ArrayList(list))
                    setResult(RESULT_OK, intent)
                }

            } else
                setResult(RESULT_OK, data)
            finish()
        }

        // This branch is for the organisation picker or the selected-detail screen. Every row is
        // unchecked, then rows whose id appears in the returned "data" list are checked again.
        // CACHE_SELECT itself is not changed here.
        if (requestCode == REQUEST_CODE_BY_ORG && resultCode == 4098) {
            val data = data?.getSerializableExtra("data") as ArrayList<Member>?
            for (index in 0 until mDatas!!.size) {
                mDatas!!.get(index).isSelect = false
                for (index1 in 0 until data!!.size) {
                    if (mDatas!!.get(index).id == data.get(index1).id) {
                        mDatas!!.get(index).isSelect = true
                    }
                }
            }
            adapter!!.notifyDataSetChanged()
            findViewById<TextView>(R.id.tv_select_count).text = Contans.removeDuplicate(Contans.CACHE_SELECT).size.toString() + "人"
        }
    }

    /**
     * 4096 + 1 gives 4097. It is shared by SelectOrgActivity and SelectedOrgDetailActivity, and
     * both are matched in onActivityResult.
     */
    val REQUEST_CODE_BY_ORG = 4096 + 1
}
