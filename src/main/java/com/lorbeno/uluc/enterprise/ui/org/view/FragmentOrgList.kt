/*
 * Shows the organisation list, grouped under kind headers, and lets the user search it and open an
 * organisation. FragmentOrgViewModel delivers results through its orgList LiveData, and each
 * successful result replaces both the master copy in orglist and the adapter contents. A fetch is
 * requested when the view is created, on every resume, on swipe-to-refresh, from refreshData and
 * on an "orgnotify" EventBus event. filterSearch works only from orglist, so clearing the query
 * brings back the full last-loaded list.
 */
package com.lorbeno.uluc.enterprise.ui.org.view

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseFragment
import com.lorbeno.uluc.enterprise.contacts.FragmentContacts
import com.lorbeno.uluc.enterprise.home.EventBusCarrier
import com.lorbeno.uluc.enterprise.home.OrgInfoEntity
import com.lorbeno.uluc.enterprise.ui.common.model.DisplayView
import com.lorbeno.uluc.enterprise.ui.common.view.AbstractAdapter
import com.lorbeno.uluc.enterprise.ui.org.model.OrgKindEntry
import com.lorbeno.uluc.enterprise.ui.org.model.OrgViewEntry
import com.lorbeno.uluc.enterprise.ui.org.vm.FragmentOrgViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentOrgList: BaseFragment(),FragmentContacts.SearchCallback {

    private val swipeRefreshLayout by lazy { bind(com.holdingfuture.flutterapp.R.id.refreshLayout) as SwipeRefreshLayout }

    lateinit var model:FragmentOrgViewModel

    /**
     * Tapping an OrgInfoEntity row opens ActivityOrgInfo with its id, IM group id, description,
     * name and logo path as extras; taps on kind headers do nothing.
     */
    val mAdapter: OrgListAdapter by lazy {
        OrgListAdapter(object : AbstractAdapter.OnItemActionListener {
        override fun onItemClick(view: View, viewHolder: RecyclerView.ViewHolder) {
            val entry= mAdapter.items[viewHolder.adapterPosition]
            if(entry is OrgInfoEntity){
                val intent = Intent(requireActivity(), ActivityOrgInfo::class.java)
                intent.putExtra("orgId", entry.id)
                intent.putExtra("imGroupId",entry.imGroupId)
                intent.putExtra("orgDesc", entry.organizationDescription)
                intent.putExtra("orgName", entry.organizationName)
                intent.putExtra("logoPath", entry.logoPath)
                startActivity(intent)
            }
        }
    })

    }

    /**
     * Unfiltered copy of the last successful load, used as the source for every search.
     */
    val orglist:MutableList<OrgViewEntry> = mutableListOf()

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        val bundle = arguments!!
        // In hideMode the pull-to-refresh gesture is turned off; data still loads through the
        // other triggers.
        if (bundle.getBoolean("hideMode")) {
            swipeRefreshLayout.isRefreshing = false
            swipeRefreshLayout.isEnabled=false;
        }

        // model is only assigned in onViewCreated; this lambda reads it when a refresh happens,
        // not when it is registered.
        swipeRefreshLayout.setOnRefreshListener {
            model.fetchOrgList()
        }

    }

    override fun filterSearch(s: String) {
        if(mAdapter==null){
            return;
        }
        // The adapter receives a new list rather than orglist itself.
        var list = arrayListOf<OrgViewEntry>(*orglist.toTypedArray())
        if(s.isEmpty()){
            mAdapter.update(list)
        }else {
            // keep organisations whose name matches, and every kind header
            var newList = list.filter {
                // The match ignores case, so the query "ab" keeps "Labs" and drops "Zed"; an
                // organisation with a null name never matches.
                if(it is OrgInfoEntity && (it.organizationName?.contains(s, true)?:false)) {
                    true
                }else{
                    it is OrgKindEntry
                }
            }
            mAdapter.update(newList)
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_org_list
    }

    override fun onResume() {
        super.onResume()
        model.fetchOrgList()
    }

    fun refreshData(){
        model.fetchOrgList()
    }

    companion object {
        @JvmStatic
        fun newInstance(): FragmentOrgList{
            return FragmentOrgList()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView = requireView().findViewById<RecyclerView>(R.id.list_view)
        listView.adapter = mAdapter
        model = ViewModelProviders.of(this).get(FragmentOrgViewModel::class.java)
        model.orgList.observe(viewLifecycleOwner, Observer<DisplayView<List<OrgViewEntry>>> {
            // The spinner stops on any result, and a failed result leaves the current list on
            // screen.
            swipeRefreshLayout.isRefreshing=false
            if(it.success){
                // A successful result with null data empties both orglist and the adapter.
                var data = it.data ?:emptyList()
                orglist.clear()
                orglist.addAll(data)
                mAdapter.update(data)
            }
        })
        model.fetchOrgList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so the fragment stops receiving events once it
        // is destroyed.
        EventBus.getDefault().unregister(this)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(carrier: EventBusCarrier) {
        var eventType = carrier.eventType;
        when (eventType) {
            "orgnotify" -> {
                model.fetchOrgList()
            }
        }
    }
}
