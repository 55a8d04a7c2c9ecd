/*
 * Holds two OrgInfo lists, CREATE and JOIN, each empty by default.
 */
package com.lorbeno.uluc.enterprise.ui.appmarkt.model

import com.lorbeno.uluc.enterprise.ui.org.model.OrgInfo

data class CircleList(
        var CREATE: MutableList<OrgInfo> = mutableListOf(),
        var JOIN: MutableList<OrgInfo> = mutableListOf()
)
