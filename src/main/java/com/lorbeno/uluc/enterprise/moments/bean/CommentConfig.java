package com.lorbeno.uluc.enterprise.moments.bean;

/**
 * What the comment box is writing: a public comment on the moment at circlePosition, or a REPLY
 * to the comment at commentPosition written by replyUser.
 */
public class CommentConfig {

    public enum Type {
        PUBLIC, REPLY
    }

    public int circlePosition;
    public int commentPosition;
    public Type commentType;
    public User replyUser;
    public CircleItem mCircleItem;
}
