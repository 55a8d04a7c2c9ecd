/*
 * Public fields of one e-book entry, filled by parsing the list in ExhEbookFragment; checked is a
 * plain mutable flag.
 */
package com.lorbeno.uluc.enterprise.home;

public class EbookBean {
    public String id;
    public String orgId;
    public String updateTime;
    public String ebookName;
    public String ebookTempletId;
    public String ebookDesc;
    public String ebookData;
    public String deployStatus;
    public String url;
    public long createTime;
    public boolean checked;
}
