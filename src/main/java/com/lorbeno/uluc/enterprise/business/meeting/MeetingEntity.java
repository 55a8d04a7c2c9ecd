/*
 * Holds one meeting record parsed from the list response's JSON array. The adapter shows
 * meetingName and coverImg, and a tap uses contentUrl and id.
 */
package com.lorbeno.uluc.enterprise.business.meeting;

import java.io.Serializable;

public class MeetingEntity implements Serializable {

    public String meetingType;
    public String meetingName;
    public String orgId;
    public String orgName;
    public String coverImg;
    public String content;
    public String contentUrl;
    public String startTime;
    public String endTime;
    public long createTime;
    public String contactPhone;
    public String categoryId;
    public String id;
    public boolean status;

}
