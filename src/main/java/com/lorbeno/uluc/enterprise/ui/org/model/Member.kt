package com.lorbeno.uluc.enterprise.ui.org.model

import com.lorbeno.uluc.enterprise.ui.common.model.ViewEntry

import java.io.Serializable

/**
 * A member of an organisation, department or selection; the rows of the member lists and the
 * entries of the selection caches. Open so that AdminMember can extend it; every field has a
 * default, so it can be built with no arguments (also by Gson) and then filled in.
 * Travels in Intents inside a Serializable ArrayList ("users", "selects", "data").
 */
open class Member(
        var id: String = "",
        var username: String? = null,
        var realname: String? = null,
        var depId: String? = null,
        var depName: String? = null,
        var jobName: String? = null,
        var orgName: String? = null,
        var orgId: String? = null,
        var avatar: String? = null,
        var isSelect: Boolean? = false
) : ViewEntry(), Serializable {

    /**
     * Department and job for the second line of a row, joined by a space; empty parts are left
     * out.
     */
    val depAndJob: String
        get() = listOf(depName, jobName)
                .filter { !it.isNullOrEmpty() && it != "null" }
                .joinToString(" ")

    /**
     * Derived from id, so rows of the same member keep their id across updates.
     */
    override fun getItemId(): Long {
        return id.hashCode().toLong()
    }
}
