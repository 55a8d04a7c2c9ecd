/*
 * Plain data holder for one organization account: identity, login credentials and login history,
 * contact details, and profile text and logo path. Every field is a public String. It is
 * Serializable, so a whole record can be placed in an Intent extra or Bundle.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew;

import java.io.Serializable;

public class ApplyOrgBean implements Serializable {

    public String id;
    public String loginName;
    public String passwd;
    public String authState;
    public String defaultFollowState;
    public String createTime;
    public String lastLoginTime;
    public String currentLoginTime;
    public String lastLoginIp;
    public String currentLoginIp;
    public String ownVipCardNumber;
    public String contactEmail;
    public String phoneNumber;
    public String organizationName;
    public String organizationWebsite;
    public String logoPath;
    public String organizationDescription;
    public String hfOrganizationBasicInfo;
}
