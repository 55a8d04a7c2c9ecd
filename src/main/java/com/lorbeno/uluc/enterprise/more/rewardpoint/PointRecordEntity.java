/*
 * Plain record of one points entry: the task behind it, the points value, the record type,
 * leftCount and a creation time.
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint;

public class PointRecordEntity {

    public String id;
    public String userId;
    public String taskCode;
    public String taskName;
    public int pointValue;
    public String recordType;
    public String leftCount;
    public long createTime;
}
