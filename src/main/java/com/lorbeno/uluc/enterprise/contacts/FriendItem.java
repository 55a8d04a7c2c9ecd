/*
 * Holds one user's profile as plain public fields: identity and contact details, organization and
 * role, post and follow counts, permission flags, card identifiers, last login time and a list of
 * permitted e-books. It has no logic, and it implements Serializable so it can be written with
 * Java serialization.
 */
package com.lorbeno.uluc.enterprise.contacts;

import java.io.Serializable;
import java.util.List;

public class FriendItem implements Serializable {
    public String id;
    public String username;
    public String passwd;
    public String createTime;
    public String countryCode;
    public String phoneNumber;
    public String email;
    public String realname;
    public String nickname;
    public String jobPosition;
    public String avatar;
    public String gender;
    public String location;
    public String introduce;
    public String introduceFile;
    public String userType;
    public String organizationId;
    public String organizationName;
    public String roleId;
    public String roleName;
    public String userId;
    public String fromId;
    public String fromName;
    public int postCount;
    public int followCount;
    public String blockStatus;
    public boolean applyconfirmEnable;
    public boolean searchEnable;
    public boolean profileAllowed;
    public String vipCardId;
    public String vipCardSerialNo;
    public String randomCode;
    public long lastLoginTime;

    /**
     * A non-static inner class, so each instance belongs to an enclosing FriendItem; like its
     * owner, it implements Serializable.
     */
    public class AllowedEbooksEntity implements Serializable{
        public String id;
        public String url;
        public String ebookName;
        public String ebookDesc;
        public String updateTime;
        public long createTime;
    }
    public List<AllowedEbooksEntity> allowedEbooks;

}
