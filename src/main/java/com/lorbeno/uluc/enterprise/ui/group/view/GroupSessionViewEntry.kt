package com.lorbeno.uluc.enterprise.ui.group.view

import com.lorbeno.uluc.enterprise.ui.common.model.ViewEntry

/**
 * One group session row: its icon, title, last summary and how many members are online.
 */
data class GroupSessionViewEntry(
    val id: Long,
    val iconUrl: String,
    val sessionTitle: String,
    val sessionSummary: String,
    val onlineNum: Int
) : ViewEntry() {
    /**
     * The session id doubles as the stable item id.
     */
    override fun getItemId(): Long {
        return id
    }
}
