/*
 * Adapts the mixed organisation list and inflates a different row layout for each kind of entry.
 * getItemViewType takes the view type from the entry itself, createBinding maps that type to a
 * layout, and onBind fills the binding only when the entry and binding types agree.
 */
package com.lorbeno.uluc.enterprise.ui.org.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.databinding.FragmentOrgListItemBinding
import com.lorbeno.uluc.enterprise.databinding.FragmentOrgListKindBinding
import com.lorbeno.uluc.enterprise.home.OrgInfoEntity
import com.lorbeno.uluc.enterprise.ui.common.view.AbstractAdapter
import com.lorbeno.uluc.enterprise.ui.common.view.AbstractBindAdapter
import com.lorbeno.uluc.enterprise.ui.org.model.OrgKindEntry
import com.lorbeno.uluc.enterprise.ui.org.model.OrgViewEntry

class OrgListAdapter(onItemActionListener: AbstractAdapter.OnItemActionListener?= null) : AbstractBindAdapter<OrgViewEntry, ViewDataBinding>(onItemActionListener = onItemActionListener) {
    override fun getItemViewType(position: Int): Int {
        return this.items[position].viewType
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): ViewDataBinding {
        // Type 1 is an organisation row and type 2 a kind header; any other value coming from an
        // entry throws when the row is inflated.
        return when(viewType){
            1->{
                DataBindingUtil.inflate(inflater, R.layout.fragment_org_list_item, parent, false)
            }
            2->{
                DataBindingUtil.inflate(inflater, R.layout.fragment_org_list_kind, parent, false)
            }
            else->{
                throw RuntimeException("invalidate ViewType")
            }
        }
    }

    override fun onBind(item: OrgViewEntry, binding: ViewDataBinding) {
        // A pairing of entry and binding that does not match is left unbound.
        if(item is OrgInfoEntity&&binding is FragmentOrgListItemBinding) {
            binding.org = item
        }else if(item is OrgKindEntry&&binding is FragmentOrgListKindBinding){
            binding.setTitle(item.title)
        }
    }
}
