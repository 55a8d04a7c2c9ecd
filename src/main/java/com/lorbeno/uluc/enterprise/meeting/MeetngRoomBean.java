/*
 * Plain meeting-room record with ids, a long createTime, and name, number, status, sipUrl and
 * wepUrl strings.
 */
package com.lorbeno.uluc.enterprise.meeting;

public class MeetngRoomBean {

    public String id;
    public String configureId;
    public String createId;
    public long createTime;
    public String groupId;
    public String name;
    public String number;
    public String status;
    public String sipUrl;
    public String wepUrl;
}
