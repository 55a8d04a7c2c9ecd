package com.lorbeno.uluc.enterprise.business.salesmanage

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseFragment
import com.lorbeno.uluc.enterprise.business.findfriend.ConnectionsAdapter
import com.lorbeno.uluc.enterprise.contacts.FriendItem
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.ResponseData

import org.json.JSONObject

/**
 * 新建客户  从好友选择: lists the user's friends; tapping one hands it to TagChooseActivity, which
 * files it under the chosen tags as a customer ("sale") or a supplier ("product").
 */
class FragmentAddCustomer : BaseFragment() {
    /**
     * Set by the host before the fragment is shown, and forwarded unchanged to TagChooseActivity.
     */
    var type: String = ""

    lateinit var recyclerView: RecyclerView
    lateinit var friendAdapter: ConnectionsAdapter
    private val dataList = ArrayList<FriendItem>()

    override fun getRootLayoutId(): Int = R.layout.fragment_add_customer

    override fun initView(savedInstanceState: Bundle?) {
        recyclerView = bind(R.id.recycler)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        friendAdapter = ConnectionsAdapter(R.layout.layout_connections_item)
        friendAdapter.bindToRecyclerView(recyclerView)
        friendAdapter.setEmptyView(R.layout.view_empty, recyclerView)
        friendAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val item = friendAdapter.getItem(position) ?: return
                // A person entry, built the same way as in AddCustomerFromAllActivity.
                val people = PeopleEntity()
                people.subuser_id = item.id
                people.user_id = item.id
                people.name = item.username
                people.mobile = item.phoneNumber
                people.email = item.email
                people.icon_url = item.avatar
                people.gender = item.gender
                val bundle = Bundle()
                bundle.putParcelable("PeopleEntity", people)
                bundle.putString("type", type)
                lunchActivity(TagChooseActivity::class.java, bundle)
                // The host is closed so that going back from TagChooseActivity returns to the
                // customer list, which reloads itself.
                activity?.finish()
            }
        }
        getFriends()
    }

    private fun getFriends() {
        ApiManager.getInstance().getFriendsUsers(activity, object : ApiManager.RequestCallbackListenser {
            override fun callback(data: ResponseData) {
                if (isActivityDestryed) return
                // A failed reply keeps the current list and only shows the server's message.
                if (data.success && data.data is JSONObject) {
                    val array = (data.data as JSONObject).optJSONArray("list")
                    dataList.clear()
                    if (array != null) {
                        dataList.addAll(JsonUtil.parseArray(array.toString(), FriendItem::class.java))
                    }
                    friendAdapter.setNewData(dataList)
                } else {
                    showToast(data.msg)
                }
            }
        })
    }
}
