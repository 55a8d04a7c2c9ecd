/*
 * Shows one organization's department tree for picking members: OrgInfoViewModel fetches the
 * departments and TreeAdapter renders them. Tapping a node opens ActivityOrgMenberList1 with the
 * org or department id, plus the caller's REQUEST_CODE and preselected ids taken from the host
 * activity's intent. A bottom bar appears only when Contans.SHOWBOTTOM is set and shows the size
 * of the de-duplicated shared list Contans.CACHE_SELECT. Confirming posts that list on EventBus
 * and calls App.getInstance().exit(). A RESULT_OK from the selected-detail screen is handed to the
 * host activity, which then finishes.
 */
package com.lorbeno.uluc.enterprise.ui.org.view

import android.app.Activity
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
import androidx.recyclerview.widget.RecyclerView
import com.lorbeno.uluc.enterprise.App
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.common.Contans
import com.lorbeno.uluc.enterprise.home.EventBusCarrier
import com.lorbeno.uluc.enterprise.ui.common.view.AbstractFragment
import com.lorbeno.uluc.enterprise.ui.org.model.DepInfo
import com.lorbeno.uluc.enterprise.ui.org.vm.OrgInfoViewModel
import com.lorbeno.uluc.enterprise.view.tree.Node
import com.lorbeno.uluc.enterprise.view.tree.TreeAdapter
import com.lorbeno.uluc.enterprise.view.tree.TreeItemClickListener
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

class SelectOrgDetailFragment : AbstractFragment() {
    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, so coming back from the member list or selected-detail screen
        // shows the current count; the number is the size of removeDuplicate's result followed by
        // 人.
        requireView().findViewById<TextView>(R.id.tv_select_count).text = "${Contans.removeDuplicate(Contans.CACHE_SELECT)!!.size}人"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        showTitle: Boolean
    ): View = inflater.inflate(R.layout.fragment_select_org_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // With no arguments the title is set to null and fetchInfo is skipped below, so the tree
        // stays empty; fromBundle throws if the "title" key is absent.
        val args = arguments?.let {
            SelectOrgDetailFragmentArgs.fromBundle(it)
        }
        requireActivity().setTitle(args?.title)
        val infoModel = ViewModelProviders.of(this).get(OrgInfoViewModel::class.java)
        val adapter = TreeAdapter<String, DepInfo>(requireContext())
        // Read once and captured by the click listener, so every node tap forwards the same
        // preselected ids.
        val select_memebers_ids = activity!!.intent.extras?.getString("select_memebers_ids")
        adapter.setListener(object : TreeItemClickListener {

            override fun OnClick(node: Node<*, *>) {
                // The root node opens the list for the whole org and is the only branch that also
                // passes the title as orgName.
                if (node.isRoot) {
                    startActivity(
                        Intent(requireActivity(), ActivityOrgMenberList1::class.java)
                            .putExtra("orgId", args?.orgId)
                            .putExtra("REQUEST_CODE", activity!!.intent.getIntExtra("REQUEST_CODE", -1))
                            .putExtra("select_memebers_ids", select_memebers_ids)
                            .putExtra("orgName",args?.title)
                    )
                } else {
                    startActivity(
                        Intent(requireActivity(), ActivityOrgMenberList1::class.java)
                            .putExtra("REQUEST_CODE", activity!!.intent.getIntExtra("REQUEST_CODE", -1))
                            .apply {
                                val info = node.content as? DepInfo
                                // A node whose content is not a DepInfo, or has a null id, falls
                                // back to the org id flagged with isOther=true.
                                if (info?.id != null) {
                                    putExtra("depId", info.id)
                                } else {
                                    putExtra("orgId", args?.orgId)
                                    putExtra("isOther", true)
                                }
                            }
                            .putExtra("select_memebers_ids", select_memebers_ids)
                    )
                }
            }


        })
        view.findViewById<RecyclerView>(R.id.list_view).adapter = adapter
        infoModel.loadingStatus.observe(this, Observer {
        })
        // Each emission replaces all nodes and redraws the whole list.
        infoModel.deps.observe(this, Observer {
            adapter.setNodes(it.data)
            adapter.notifyDataSetChanged()
        })
        if (args != null) {
            infoModel.fetchInfo(args.orgId)
        }


        if (Contans.SHOWBOTTOM) {
            requireView().findViewById<TextView>(R.id.tv_select_count).text = "${Contans.removeDuplicate(Contans.CACHE_SELECT)!!.size}人"
            requireView().findViewById<LinearLayout>(R.id.select_bottom_container).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.select_bottom_container).visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.iv_select_detail).setOnClickListener {
            startActivityForResult(
                Intent(activity, SelectedOrgDetailActivity::class.java).putExtra("selects", Contans.removeDuplicate(Contans.CACHE_SELECT) as Serializable),
                REQUEST_CODE_SELECT
            )
        }

        requireView().findViewById<TextView>(R.id.btn_ok_select).setOnClickListener {
            // Request code 4102 wraps the selection in an EventBusCarrier tagged "All"; any other
            // code posts the raw CACHE_SELECT list, so subscribers must expect the matching type.
            if (activity!!.intent.getIntExtra("REQUEST_CODE", -1) == 4102) {
                val carrier = EventBusCarrier()
                carrier.eventType = "All"
                carrier.extra = Contans.CACHE_SELECT
                EventBus.getDefault().post(carrier)
                App.getInstance().exit()
            } else {
                EventBus.getDefault().post(Contans.CACHE_SELECT)
                App.getInstance().exit()
            }
        }
    }

    companion object {
        /**
         * onActivityResult does not compare against this code, so any RESULT_OK result arriving at
         * this fragment is forwarded.
         */
        const val REQUEST_CODE_SELECT = 0x1001
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is passed on: the host activity takes the same result data and finishes,
        // while a cancel leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            requireActivity().setResult(resultCode, data)
            requireActivity().finish()
        }
    }
}
