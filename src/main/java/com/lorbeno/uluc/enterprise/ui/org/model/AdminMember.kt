/*
 * Admin variant of Member whose extra fields are all nullable and null by default.
 */
package com.lorbeno.uluc.enterprise.ui.org.model

data class AdminMember(
        var newEmployeeId:String? = null,
        var relationId:String? = null,
        var seq:String? = null,
        var userIdList:Any? = null
):Member()
