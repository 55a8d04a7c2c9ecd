/*
 * Lists department members in a RecyclerView and tracks which ones the user has ticked. The
 * selected map, keyed by member id, is the one record of selection: onBindViewHolder reads it to
 * set the checkbox, and the checkbox click handler writes to it before telling the optional
 * listener. selectModel decides whether rows show a checkbox (MULTIPLE or SINGLE) or instead open
 * the person's detail screen when tapped (NORMAL).
 */
package com.lorbeno.uluc.enterprise.ui.org.view

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.databinding.DataBindingUtil

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity
import com.lorbeno.uluc.enterprise.databinding.ActivityOrgMemberItemBinding
import com.lorbeno.uluc.enterprise.ui.common.view.AbstractBindAdapter
import com.lorbeno.uluc.enterprise.ui.common.view.BindingViewHolder
import com.lorbeno.uluc.enterprise.ui.org.model.Member

class DepMemberListAdapter(val selectModel:SelectModel,val onCheckedChangeListener: CompoundButton.OnCheckedChangeListener?=null) : AbstractBindAdapter<Member, ActivityOrgMemberItemBinding>() {
    /**
     * Holds checked members by id; a member with a null or empty id can never be added.
     */
    val selected:MutableMap<String,Member> = mutableMapOf()
    enum class SelectModel {
        MULTIPLE,SINGLE,NORMAL
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup,viewType: Int): ActivityOrgMemberItemBinding {
        return DataBindingUtil.inflate(inflater, R.layout.activity_org_member_item,parent,false)
    }

    override fun onBindViewHolder(holder: BindingViewHolder<Member,ActivityOrgMemberItemBinding>, position: Int) {
        super.onBindViewHolder(holder, position)
        val entry=items[position]
        // The state comes from selected rather than from the recycled view, so a reused row does
        // not carry over another member's tick.
        var isChecked = !TextUtils.isEmpty(entry.id)&&selected.containsKey(entry.id)
        holder.binding.checkbox.isChecked = isChecked
        holder.binding.checkbox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val entry=entry
                // toggle the selection state of this member
                (v as CheckBox).isChecked = (!TextUtils.isEmpty(entry.id) && !selected.containsKey(entry.id)).also {
                    isChecked=it
                }

                // isChecked was just set by the toggle expression: an unselected member with id
                // "7" becomes true and is stored, a second click makes it false and removes it,
                // and an empty id always gives false.
                if(isChecked){
                    selected.put(entry.id!!,entry)
                }else{
                    selected.remove(entry.id)
                }
                // The listener gets the checkbox itself as the button, and selected is already
                // updated by then.
                onCheckedChangeListener?.onCheckedChanged(v,isChecked)
            }
        })
        if(selectModel==SelectModel.NORMAL) {
            holder.binding.orgItemUser.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val entry=entry
                    var peopleEntity = PeopleEntity()
                    peopleEntity.subuser_id = entry.id
                    peopleEntity.name = entry.username
                    DetailPersonActivity.gotoDetailPersonActivity(v.context, peopleEntity)
                }
            })
        }
    }
    override fun onBind(item: Member, binding: ActivityOrgMemberItemBinding) {
        binding.member=item
        if(selectModel!=SelectModel.NORMAL){
            binding.checkbox.visibility=View.VISIBLE
        }else{
            binding.checkbox.visibility=View.GONE
        }
    }
}
