/*
 * Shows a list of organizations loaded through FragmentOrgViewModel and a bottom bar with the size
 * of the list returned by Contans.removeDuplicate for the shared Contans.CACHE_SELECT selection.
 * Tapping a row navigates to the detail destination through SelectOrgListFragmentDirections. The
 * detail icon opens SelectedOrgDetailActivity with that list, and the count is refreshed on resume
 * so it reflects deletions made there. The confirm button posts the selection on the default
 * EventBus and then calls App exit.
 */
package com.lorbeno.uluc.enterprise.ui.org.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.lorbeno.uluc.enterprise.App
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.common.Contans
import com.lorbeno.uluc.enterprise.home.EventBusCarrier
import com.lorbeno.uluc.enterprise.home.OrgInfoEntity
import com.lorbeno.uluc.enterprise.ui.common.view.AbstractAdapter
import com.lorbeno.uluc.enterprise.ui.common.view.AbstractFragment
import com.lorbeno.uluc.enterprise.ui.org.vm.FragmentOrgViewModel
import org.greenrobot.eventbus.EventBus

class SelectOrgListFragment : AbstractFragment() {

    /**
     * Lazy so the listener can read adapter.items back from the adapter it belongs to; the item is
     * looked up by the holder's current adapterPosition at click time.
     */
    val adapter: OrgListAdapter by lazy {
        OrgListAdapter(object : AbstractAdapter.OnItemActionListener {
            override fun onItemClick(
                view: View,
                viewHolder: RecyclerView.ViewHolder
            ) {
                val entity = adapter.items[viewHolder.adapterPosition]
                // Only OrgInfoEntity rows with a non-null id navigate; any other item, or a null
                // id, makes the tap do nothing.
                if (entity is OrgInfoEntity) {
                    val orgId = entity.id
                    if (orgId != null) {
                        val action =
                            SelectOrgListFragmentDirections.actionSelectToDetail(
                                orgId, entity.organizationName
                            )
                        findNavController().navigate(action)
                    }
                }
            }
        })
    }

    /**
     * Runs on every resume, so returning from SelectedOrgDetailActivity after deletions updates
     * the label; a list of size 3 shows "3人", and a null result makes the !! throw.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<TextView>(R.id.tv_select_count).text =
            "${Contans.removeDuplicate(Contans.CACHE_SELECT)!!.size}人"
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, showTitle: Boolean): View
    = inflater.inflate(R.layout.fragment_select_org_list, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireActivity().title = "选择"

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView = requireView().findViewById<RecyclerView>(R.id.list_view)
        listView.adapter = adapter
        // The view model is scoped to this fragment and the observer to the view lifecycle; a null
        // data field is shown as an empty list. fetchOrgList is called after the observer is
        // attached.
        ViewModelProviders.of(this).get(FragmentOrgViewModel::class.java)
            .apply {
                orgList.observe(viewLifecycleOwner, Observer {
                    adapter.update(it.data ?: listOf())
                })
                fetchOrgList()
            }

        // Contans.SHOWBOTTOM alone decides whether the count bar is visible; the label is only
        // filled when it is.
        if (Contans.SHOWBOTTOM) {
            requireView().findViewById<TextView>(R.id.tv_select_count).text =
                "${Contans.removeDuplicate(Contans.CACHE_SELECT)!!.size}人"
            requireView().findViewById<LinearLayout>(R.id.select_bottom_container).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.select_bottom_container).visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.iv_select_detail).setOnClickListener {
            // Request code 4097 identifies this launch when the activity returns its result.
            startActivityForResult(
                Intent(
                    activity,
                    SelectedOrgDetailActivity::class.java
                ).putExtra("selects", Contans.removeDuplicate(Contans.CACHE_SELECT)), 4097
            )
        }

        requireView().findViewById<TextView>(R.id.btn_ok_select).setOnClickListener {
            val intent = activity!!.intent;
            // A host started with REQUEST_CODE 4102 gets the selection wrapped in an
            // EventBusCarrier of type "All"; any other value, including a missing extra read as
            // -1, posts the raw list.
            if (intent.getIntExtra("REQUEST_CODE", -1) == 4102) {
                val eventBusCarrier = EventBusCarrier()
                eventBusCarrier.eventType = "All"
                eventBusCarrier.extra = Contans.CACHE_SELECT
                EventBus.getDefault().post(eventBusCarrier)
                App.getInstance().exit()
            } else {
                EventBus.getDefault().post(Contans.CACHE_SELECT)
                App.getInstance().exit()
            }
        }
    }
}
