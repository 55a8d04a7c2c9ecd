/*
 * Holds one organisation file as parsed from the file list response, plus the isChoose flag that
 * the chooser screen toggles locally.
 */
package com.lorbeno.uluc.enterprise.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FileItem implements Serializable {
    public String id;
    public String orgId;
    public String userId;
    public String ebookName;
    public String ebookDesc;
    public String url;
    public long createTime;
    public long updateTime;
    public int size;
    public Boolean isChoose = false;
    /**
     * name, content and path are mapped to the same JSON keys as ebookName, ebookDesc and url.
     */
    @SerializedName("ebookName")
    public String name;
    @SerializedName("ebookDesc")
    public String content;
    @SerializedName("url")
    public String path;
}
