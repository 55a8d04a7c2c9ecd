/*
 * Serializable comment of a moment. DatasUtil fills it when parsing a post's comments, and
 * CirclePresenter.addComment fills it for a comment just sent.
 */
package com.lorbeno.uluc.enterprise.moments.bean;

import java.io.Serializable;

/**
 * One comment of a moment; toReplyUser is set when the comment answers another user.
 */
public class CommentItem implements Serializable {

    private String id;
    private User user;
    /**
     * Stays null for a plain comment; set only when the comment answers another user.
     */
    private User toReplyUser;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getToReplyUser() {
        return toReplyUser;
    }

    public void setToReplyUser(User toReplyUser) {
        this.toReplyUser = toReplyUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
