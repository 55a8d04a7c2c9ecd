package com.lorbeno.uluc.enterprise.ui.org.model

/**
 * An organisation (circle) with its group: the reply of getGroupByOrgId and the entries of the
 * user's created / joined circles. Every field may stay null.
 */
data class OrgInfo(
        var id: String? = null,
        var organizationName: String? = null,
        var logo: String? = null
)
