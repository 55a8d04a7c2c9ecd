/*
 * Serializable like of a moment: the like's id and the user who left it, which
 * CircleItem.getCurUserFavortId matches against the current user's id.
 */
package com.lorbeno.uluc.enterprise.moments.bean;

import java.io.Serializable;

/**
 * One like of a moment.
 */
public class FavortItem implements Serializable {

    private String id;
    private User user;

    public FavortItem() {
    }

    public FavortItem(String id, User user) {
        this.id = id;
        this.user = user;
    }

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
}
