/*
 * Plain Serializable record for one exhibition: the organizer, the application and review state,
 * cover and attachment paths, place and coordinates, and times. The bean only holds data and has
 * no behaviour.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew;

import java.io.Serializable;

public class ExhibitionBean implements Serializable {

    public String id;
    public String applyId;
    public String applyOrgId;
    public int applyPrice;
    public String categoryId;
    public boolean collected;//是否收藏
    public String confirmStatus;
    public String contactPhone;
    public String exhibitionName;
    public String coverImg;
    public String orgId;//发起展会组织id
    public String orgContent;//发起展会描述
    public String orgContentUrl;//附件路径
    public String orgName;
    public String userContent;//申请创建描述
    public String userContentUrl;
    public String location;
    public String rejectResult;
    public long startTime;
    public long createTime;
    public String city;
    /**
     * A String, while startTime and createTime are longs, so comparing start and end needs a
     * conversion first.
     */
    public String endTime;
    public int status;
    public double latitude;
    public double longitude;

    public ExhibitionBean() {
    }
}
