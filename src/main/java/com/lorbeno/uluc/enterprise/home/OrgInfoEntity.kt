/*
 * Holds one organization's profile as a mutable data class that is also an OrgViewEntry, with
 * extra details kept in a nested class. Every property has a default, so an instance can be built
 * with no arguments and filled in later.
 */
package com.lorbeno.uluc.enterprise.home

import com.lorbeno.uluc.enterprise.ui.org.model.OrgViewEntry
import java.io.Serializable

/**
 * The constant 1 is passed to the OrgViewEntry constructor for every instance, whatever the field
 * values.
 */
data class OrgInfoEntity(
    /**企业名*/
    var organizationName: String? = null,
    /**联系人邮箱*/
    var contactEmail: String? = null,
    var hfOrganizationBasicInfo: HfOrganizationBasicInfoEntity? = null,
    var logoPath: String? = null,
    var followed: Boolean = false,
    var lastLoginIp: String? = null,
    var imGroupId: String? = null,
    var lastLoginTime: String? = null,
    var currentLoginIp: String? = null,
    var phoneNumber: String? = null,
    var passwd: String? = null,
    /**创建时间*/
    var createTime: String? = null,
    var loginName: String? = null,
    var followedCount: String? = null,
    var currentLoginTime: String? = null,
    /**组织唯一ID**/
    var id: String? = null,
    /**企业网址*/
    var organizationWebsite: String? = null,
    var organizationDescription: String? = null,
    var industryName: String? = null
) : OrgViewEntry(1), Serializable {

    /**
     * Returns 0 for every instance, so the item id does not depend on the id field.
     */
    override fun getItemId(): Long {
        return 0L
    }

    /**
     * Must be Serializable too, because Java serialization of the outer object writes this field,
     * and a non-serializable value there would throw NotSerializableException.
     */
    data class HfOrganizationBasicInfoEntity(
        /**企业id*/
        var organizationId: String? = null,
        /**地址*/
        var address: String? = null,
        var followCount: String? = null,
        var contactNumber: String? = null,
        /**所属行业ID*/
        var industry: String? = null,
        var id: String? = null,
        var qqNumber: String? = null,
        var wechatNumber: String? = null,
        var organizationIntroduce: String? = null
    ) : Serializable
}
