/*
 * Builds the navigation action to the detail destination, packing the organization id and title
 * into a Bundle under the keys "org_id" and "title" for R.id.action_select_to_detail.
 */
package com.lorbeno.uluc.enterprise.ui.org.view

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lorbeno.uluc.enterprise.R

class SelectOrgListFragmentDirections private constructor() {
    private data class ActionSelectToDetail(val orgId: String = "0", val title: String?) : NavDirections {
        override fun getActionId() = R.id.action_select_to_detail

        override fun getArguments() = Bundle().apply {
            putString("org_id", orgId)
            putString("title", title)
        }
    }

    companion object {
        fun actionSelectToDetail(orgId: String = "0", title: String?): NavDirections = ActionSelectToDetail(orgId, title)
    }
}
