/*
 * Serializable model for one system-message entry in the invitation list. It is filled by
 * JsonUtil.parseArray and passed between the two screens in an intent Bundle. extObj carries
 * organization data, including the logo path and the id used for the join request.
 */
package com.lorbeno.uluc.enterprise.more;

import java.io.Serializable;

public class InvitedCompanyItem implements Serializable{

    public ExtObjEntity extObj;

    public String msgType;
    public String id;
    public long createTime;
    public String title;
    public String content;
    public String description;
    public String userId;
    public boolean hasRead;
    public String action;

    public class ExtObjEntity implements Serializable {
        public String joinStatus;
        public String organizationName;
        public long createTime;
        public String userPhone;
        public String id;
        public String logoPath;
        public String avatar;
        public String userId;
        public String organizationId;
        public String joinType;
        public String username;
        public String cardId;
    }
}
