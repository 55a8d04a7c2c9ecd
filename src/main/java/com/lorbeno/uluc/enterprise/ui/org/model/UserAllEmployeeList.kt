/*
 * Pairs an optional name and type with a list of OrgInfoEntity entries, empty by default.
 */
package com.lorbeno.uluc.enterprise.ui.org.model

import com.lorbeno.uluc.enterprise.home.OrgInfoEntity

data class UserAllEmployeeList(
        var name: String? = null,
        var type: String? = null,
        var list: List<OrgInfoEntity> = emptyList()
)
