/*
 * Lets the user search organisations and people by keyword, then pick one result and pass it to
 * TagChooseActivity together with the "type" extra this screen was launched with. initView binds
 * the views and calls initRecycler, which builds two lists with click handlers. Tapping the
 * confirm button runs loadData, which hides every result section, shows the empty text and starts
 * two independent requests. Each response reveals its own section only when it has results, so the
 * empty text stays visible only if neither request returns any rows. Choosing a row wraps it in a
 * PeopleEntity, starts TagChooseActivity and closes this screen.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.business.findfriend.ConnectionsAdapter
import com.lorbeno.uluc.enterprise.contacts.FriendItem
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.home.KeyboardUtils
import com.lorbeno.uluc.enterprise.home.OrgInfoEntity
import com.lorbeno.uluc.enterprise.home.search.OrgInfoAdapter
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.HttpErrorException
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.utils.Log

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

import org.json.JSONObject

/**
* 新建客户  从所有人选择
*/
class AddCustomerFromAllActivity : BaseActivity(), View.OnClickListener {
    /**
     * Shows organisation results; after a first-page load its data is the same list instance as
     * dataList.
     */
    lateinit var mAdapter: OrgInfoAdapter
    lateinit var friendAdapter: ConnectionsAdapter
    lateinit var recyclerOrgan: RecyclerView
    lateinit var friendRecyclerView: RecyclerView
    lateinit var titleTextView: TextView
    lateinit var titleRight: TextView
    lateinit var searchEt: EditText
    lateinit var ensureTextView: TextView
    lateinit var emptyText: TextView
    lateinit var organText: TextView
    lateinit var organView: View
    lateinit var personText: TextView
    lateinit var personView: View
    /**
     * Read from the launching intent in initView and forwarded unchanged under the key "type" when
     * a result is picked.
     */
    lateinit var  type : String //表示要添加到哪个标签下


    /**
     * Backing list for the organisation results; the organisation click handler indexes it by
     * adapter position, so it must stay in the same order as the adapter rows.
     */
    val dataList = arrayListOf<OrgInfoEntity>()
    override fun initView(savedInstanceState: Bundle?) {
        // Assigned here, before any click handler can run, because those handlers read this
        // lateinit value when they put it into the bundle.
        type = intent.getStringExtra("type")
        (bind<View>(R.id.left_back)).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter) as TextView
        titleTextView.text = "搜索"
        titleRight = bind(R.id.titleRight) as TextView
        titleRight.visibility = View.GONE
        searchEt = bind(R.id.edit_search) as EditText
        ensureTextView = bind(R.id.text_ensure) as TextView
        ensureTextView.setOnClickListener(this)

        //组织
        emptyText = bind(R.id.empty_text) as TextView
        organText = bind(R.id.organ_text) as TextView
        organView = bind(R.id.organ_view)
        personText = bind(R.id.person_text) as TextView
        personView = bind(R.id.person_view)

        // Runs after all views are bound, because it binds the two RecyclerViews and attaches
        // their adapters.
        initRecycler()
    }

    private fun initRecycler() {
        //公司
        recyclerOrgan = bind(R.id.recycler_organ) as RecyclerView
        recyclerOrgan.layoutManager = LinearLayoutManager(this)
        mAdapter = OrgInfoAdapter(R.layout.layout_company_item)
        mAdapter.bindToRecyclerView(recyclerOrgan)
        mAdapter.setEmptyView(R.layout.view_empty)
        // An organisation pick only sets user_id to the organisation id and name to the literal
        // "organ"; no other PeopleEntity fields are filled.
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val item = dataList[position]
                val entity = PeopleEntity()
                entity.user_id = item.id
                entity.name = "organ"
                val bundle = Bundle()
                bundle.putParcelable("PeopleEntity", entity)//获取到数据,然后直接封装好
                bundle.putString("type", type)
                lunchActivity(TagChooseActivity::class.java, bundle)
                // Finishing right after the launch removes this screen from the back stack, so
                // back does not return to the search.
                finish()
            }

        }
        //联系人
        friendRecyclerView = bind(R.id.recycler_person) as RecyclerView
        friendRecyclerView.layoutManager = LinearLayoutManager(this)
        friendAdapter = ConnectionsAdapter(R.layout.layout_connections_item)
        friendAdapter.bindToRecyclerView(friendRecyclerView)
        friendAdapter.setEmptyView(R.layout.view_empty)
        // The people list starts with an empty data set, so its empty view shows until a search
        // response arrives.
        val data = arrayListOf<FriendItem>()
        friendAdapter.setNewData(data)

        friendAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val item = friendAdapter.getItem(position)
                val people = PeopleEntity()
                // Both subuser_id and user_id receive the same friend id.
                people.subuser_id = item!!.id
                people.user_id = item!!.id
                people.name = item!!.username
                people.mobile = item!!.phoneNumber
                people.email = item!!.email
                people.icon_url = item!!.avatar
                people.gender = item!!.gender
                val bundle = Bundle()
                bundle.putParcelable("PeopleEntity", people)//获取到数据,然后直接封装好
                bundle.putString("type", type)
                lunchActivity(TagChooseActivity::class.java, bundle)
                finish()
            }

        }
    }

    /**
     * Resets the screen to the "nothing found" state before either request answers, so results
     * from an earlier search are hidden until fresh ones arrive.
     */
    fun loadData(name: String) {
        emptyText.visibility = View.VISIBLE
        organText.visibility = View.GONE
        organView.visibility = View.GONE
        recyclerOrgan.visibility = View.GONE
        personText.visibility = View.GONE
        personView.visibility = View.GONE
        friendRecyclerView.visibility = View.GONE

        //组织
        getSearchData(1, name)
        //联系人搜索
        searchPeople(name)
    }

    /**
     *联系人查找
     */
    fun searchPeople(keyWord: String) {
        // Page 1 with a page size of 9999 asks for all matches in one request; people results are
        // never loaded page by page.
        val hashMap = HashMap<String, String>()
        hashMap.put("page", "1")
        hashMap.put("pageSize", "9999")
        hashMap.put("type", "ALL")
        hashMap.put("key", keyWord)
        ApiManager.getInstance().peopleSearch(hashMap, this, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData?) {
                // The keyboard is hidden as soon as the response arrives, whether or not it
                // succeeded.
                KeyboardUtils.hideKeyboard(searchEt)
                if (data!!.success && data.data is JSONObject) {
                    val list: ArrayList<FriendItem> = arrayListOf()

                    val friendList = JsonUtil.parseArray((data.data as JSONObject).optJSONArray("list").toString(), FriendItem::class.java)
                    // Sections are only revealed, never hidden again here; whichever response
                    // first has rows hides the empty text.
                    if (friendList.size > 0) {
                        emptyText.visibility = View.GONE
                        personText.visibility = View.VISIBLE
                        personView.visibility = View.VISIBLE
                        friendRecyclerView.visibility = View.VISIBLE
                    }
                    // Called even when the parsed list is empty, so rows from an earlier search
                    // are cleared.
                    friendAdapter.setNewData(friendList)
                }
            }
        })
    }

    fun getSearchData(page: Int, content: String) {
        val map = HashMap<String, String>()
        // A cursor is sent only for pages after the first when dataList holds items. For example,
        // page 2 with 20 items loaded sends dataList[19].createTime. loadData always passes page
        // 1, so no cursor is sent from there.
        if (page == 1||dataList.size == 0) {
        } else {
            map.put("cursor", dataList[dataList.size - 1].createTime.toString() + "")
        }
        // For page 1 this yields the string "1".
        map.put("page", "" + page.toString())
        map.put("pageSize", "9999")
        map.put("searchKey", content)
        map.put("searchType", "ORG")

        ApiManager.getInstance().getSearchData(map).subscribeOn(Schedulers.io())
                .compose<ResponseBody>(bindToLifecycle<ResponseBody>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable) {
                        // Registers the subscription with the base activity so it can be disposed
                        // there.
                        addDisposable(d)
                    }

                    override fun onError(e: Throwable) {
                        // Failures are only logged; visibility is left unchanged, so the empty
                        // text stays visible unless the people search found rows.
                        val s = HttpErrorException.handErrorMessage(e)
                        Log.e(TAG, s)
                    }

                    override fun onNext(responseBody: ResponseBody) {
                        KeyboardUtils.hideKeyboard(searchEt)
                        Log.i(TAG)
                        try {
                            // The body can be read only once, so it is kept in s for both logging
                            // and parsing.
                            val s = responseBody.string()
                            Log.i(TAG, "获取搜索数据:" + s)
                            val jsonObject = JSONObject(s)
                            val code = jsonObject.optInt("code")
                            // Only code 100000 counts as success; any other code leaves the
                            // organisation list and its section unchanged.
                            if (100000 == code) {
                                val jsonOrg = jsonObject.optJSONObject("data")

                                val json1 = jsonOrg.optJSONArray("list")//公司
                                val orgEntities = JsonUtil.parseArray(json1.toString(), OrgInfoEntity::class.java)
                                if (1 == page) {//第一页刷新列表
                                    if (orgEntities.size > 0) {
                                        emptyText.visibility = View.GONE
                                        organText.visibility = View.VISIBLE
                                        organView.visibility = View.VISIBLE
                                        recyclerOrgan.visibility = View.VISIBLE
                                    }
                                    // Clearing and refilling the same dataList instance keeps the
                                    // click handler's indexing in step with the adapter rows.
                                    dataList.clear()
                                    dataList.addAll(orgEntities)
                                    mAdapter.setNewData(dataList)

                                } else {//加载更多
                                    dataList.addAll(orgEntities)
                                    // Later pages append to the shared list and refresh the whole
                                    // adapter.
                                    mAdapter.notifyDataSetChanged()
                                }

                            }

                        } catch (e: Exception) {
                            // Parsing errors are logged with a full stack trace and otherwise
                            // ignored.
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e))
                        }

                    }

                    override fun onComplete() {

                    }
                })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_back -> {
                finish()
            }
            R.id.text_ensure -> {
                // Only an empty field is rejected; a field holding just spaces is still searched.
                if (TextUtils.isEmpty(searchEt.text)) {
                    showToast("请输入搜索内容")
                } else {
                    loadData(searchEt.text.toString())
                }
            }

        }
    }

    /**
     * The layout that BaseActivity inflates before initView looks up these view ids.
     */
    override fun getRootLayoutId(): Int = R.layout.activity_add_customer_from_all
}
