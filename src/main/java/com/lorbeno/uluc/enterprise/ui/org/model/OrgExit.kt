package com.lorbeno.uluc.enterprise.ui.org.model

/**
 * Reply of leaving an organisation: status 1 means the user has left, otherwise msg tells why not.
 */
data class OrgExit(
        var status: Int = 0,
        var msg: String? = null
)
