/*
 * Wraps a list of employee groups, empty by default.
 */
package com.lorbeno.uluc.enterprise.ui.org.model

data class UserAllEmployee(
        var list: List<UserAllEmployeeList> = emptyList()
)
