/*
 * Plain record of one user's points standing: identity, level number and name, total and remaining
 * points, avatar, level icon, background image and status.
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint;

/**
 * @function 积分等级
 */
public class PointInfoEntity {

    public String id;
    public String userId;    //用户ID
    public String username;   //用户名
    public int levelCount;   //会员等级，第几级
    public String levelName; //会员等级名称
    public int totalPoints;  //用户总积分
    public int leftPoints;   //用户剩余积分
    public String levelModelId;
    public String avatar;    //用户头像
    public String levelIcon;
    public String levelBgImg;
    public String status;
}
