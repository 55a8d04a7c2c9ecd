/*
 * Holds one system message and its nested extra object as plain mutable values, with no logic of
 * its own. Every property is a nullable var that defaults to null, so either class can be built
 * with no arguments and filled in later.
 */
package com.lorbeno.uluc.enterprise.ui.chat.model

/**
 * Equality, hashing, copy and toString cover all 21 properties. Because they are vars, changing
 * one after the message is stored in a hash-based collection changes its hash code. Properties
 * typed Any? accept any value, so readers must check the type before use.
 */
data class SysMsg(
    var action: Any?=null,
    var avatar: Any?=null,
    var connectInfoId: Any?=null,
    var content: String?=null,
    var createTime: Long?=null,
    var description: Any?=null,
    var extObj: ExtObj?=null,
    var hasRead: Any?=null,
    var id: String?=null,
    var msgType: SysType?=null,
    var noReadCount: Int?=null,
    var noReadIdList: Any?=null,
    var orgId: Any?=null,
    var orgName: String?=null,
    var orgType: String?=null,
    var sendMsg: Boolean?=null,
    var seq: Any?=null,
    var serviceType: String?=null,
    var title: String?=null,
    var userId: String?=null,
    var username: Any?=null
) {
    /**
     * Nested rather than inner, so it holds no reference to a SysMsg and can be built on its own.
     * It also compares by value across its 31 properties.
     */
    data class ExtObj(
        var authStatus: String?=null,
        var avatar: String?=null,
        var cardBgImg: Any?=null,
        var cardLevel: Any?=null,
        var cardStyle: Any?=null,
        var cardType: String?=null,
        var createTime: Long?=null,
        var department: Any?=null,
        var description: String?=null,
        var hfCardDetails: Any?=null,
        var hfUser: Any?=null,
        var id: String?=null,
        var initial: String?=null,
        var logoImg: Any?=null,
        var officeArea: String?=null,
        var organizationDescription: Any?=null,
        var organizationId: String?=null,
        var organizationInfo: Any?=null,
        var organizationLogo: Any?=null,
        var organizationName: String?=null,
        var organizationWebsite: Any?=null,
        var perfection: Int?=null,
        var personAvatar: Any?=null,
        var qrCode: Any?=null,
        var reason: Any?=null,
        var templateId: String?=null,
        var themeBody: Any?=null,
        var themeId: String?=null,
        var updateTime: Long?=null,
        var userId: String?=null,
        var username: Any?=null
    )
}
