/*
 * Serializable record of one supplier from the search response. SupplierListActivity parses list
 * entries into it, SupplierAdapter shows logoPath and organizationName, and createTime is sent
 * back as the paging cursor.
 */
package com.lorbeno.uluc.enterprise.business.search;

import java.io.Serializable;

/**
 * logoPath	公司logo
 * organizationName	公司名称
 */
public class SupplierEntity implements Serializable
{
    public String id;
    public String loginName;
    public String organizationName;
    public String phoneNumber;
    public String passwd;
    public boolean defaultFollowState;
    public String organizationWebsite;
    public String organizationDescription;
    public String contactEmail;
    public String ownVipCardNumber;
    public long lastLoginTime;
    public String currentLoginTime;
    public String currentLoginIp;
    public String lastLoginIp;
    public String logoPath;
    public String hfOrganizationBasicInfo;
    public long createTime;
}
