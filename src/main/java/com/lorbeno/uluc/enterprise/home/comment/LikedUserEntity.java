/*
 * Holds one liker's fields, filled from JSON by LikeListActivity and shown by its adapter.
 */
package com.lorbeno.uluc.enterprise.home.comment;

/**
 * 点赞人
 */
public class LikedUserEntity {
    public String id;
    public String contentId;//朋友圈ID
    public String avatar;
    public String userId;
    public String userName;
    public String state;//状态
    public long createTime;

}
