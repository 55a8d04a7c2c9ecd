/*
 * Serializable holder for one channel category: name, icon, color, usability, creation time and
 * organization ids.
 */
package com.lorbeno.uluc.enterprise.home;

import java.io.Serializable;

public class HotChannelEntity implements Serializable {
    public String id;
    public String categoryName;
    public String categoryIcon;
    public boolean canUse;
    public long createTime;
    public String color;
    public String orgList;
    public String orgIds;
}
