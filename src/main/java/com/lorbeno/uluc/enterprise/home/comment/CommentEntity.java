/*
 * Serializable holder for one comment, parsed from the comments JSON by JsonUtil and passed
 * between screens in a Bundle. The nested LatestReplyEntity holds its newest reply.
 */
package com.lorbeno.uluc.enterprise.home.comment;

import java.io.Serializable;

public class CommentEntity implements Serializable {

    public String contentId;
    /**
     * Used as the paging cursor for the next page of comments.
     */
    public long createTime;
    public String id;
    public String replyId;
    public String content;
    public String userName;
    public String state;
    public String avatar;
    public String type;
    public String userId;
    public String parentCommentId;
    public LatestReplyEntity latestReply;
    /**
     * Kept as a numeric string and parsed with Integer.parseInt when a comment is deleted.
     */
    public String replyCount;


    public class LatestReplyEntity implements Serializable{

        public String avatar;
        public String content;
        public String contentId;
        public int count;
        public long createTime;
        public String id;
        public String parentCommentId;
        public String parentName;
        public String replyId;
        public String state;
        public String type;
        public String userId;
        public String userName;

    }


}
