/*
 * Groups points tasks into two lists, DAILY and NORMAL, of TaskItem records that TaskAdapter
 * displays; completeStatus decides each row's button.
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint;

import java.util.List;

/**
 * @function 积分任务
 */
public class TaskBean {
    public List<TaskItem> DAILY;
    public List<TaskItem> NORMAL;

    /**
     * Package-private and non-static, so it is visible only inside this package and each instance
     * belongs to a TaskBean.
     */
    class TaskItem {
        public String id;
        public String title;//任务名称
        public String type;
        public long createTime;
        public int completeStatus;//完成状态（0：未完成  1：未领取  2：已完成）
        public String description;//任务描述
        public String completeSchedule;//完成进度（未完成时）
        public int obtainPoints;//获得的积分
        public int keyValue;//关键数据(只在completeStatus为2的时候才有值)
        public String taskCode;
        public int orderIndex;
        public int taskStatus;//（1:启用  2：停用）
    }
}
