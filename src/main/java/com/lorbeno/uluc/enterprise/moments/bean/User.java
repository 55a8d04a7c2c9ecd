package com.lorbeno.uluc.enterprise.moments.bean;

import java.io.Serializable;

/**
 * Author of a moment, comment or like. cover and signature belong to the current user's own
 * moments header and are kept by SPUtil.saveMomentInfo.
 */
public class User implements Serializable {

    private String id;
    private String name;
    private String headUrl;

    /** Cover image url of the moments header. */
    public String cover;
    /** Signature text of the moments header; the server may send the text "null". */
    public String signature;

    public User() {
    }

    public User(String id, String name, String headUrl) {
        this.id = id;
        this.name = name;
        this.headUrl = headUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
