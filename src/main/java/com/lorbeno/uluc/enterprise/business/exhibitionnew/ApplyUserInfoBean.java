/*
 * Plain data holder for one user's profile and account record inside an organization. Most fields
 * are public Strings. The exceptions are lastLoginTime, a long, and profileAllowed, a boolean. It
 * does not implement Serializable, so it cannot be passed as a Serializable extra the way the
 * other beans here can.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew;

public class ApplyUserInfoBean {

    public String id;
    public String randomCode;
    public String organizationId;
    public String organizationName;
    public String username;
    public String postCount;
    public String passwd;
    public String phoneNumber;
    public String nickname;
    public String email;
    public String gender;
    public String avatar;
    public String introduce;
    public String introduceFile;
    public String location;
    public String vipCardId;
    public String vipCardSerialNo;
    public String allowedEbooks;
    public String fromName;
    public String createTime;
    public String followCount;
    public String userType;
    /**
     * A long, unlike the String createTime, so the two time values need different handling when
     * compared or formatted.
     */
    public long lastLoginTime;
    public String jobPosition;
    public String fromId;
    public String roleId;
    public String blockStatus;
    public String roleName;
    public String countryCode;
    public String applyconfirmEnable;
    public String realname;
    public String searchEnable;
    public boolean profileAllowed;
}
