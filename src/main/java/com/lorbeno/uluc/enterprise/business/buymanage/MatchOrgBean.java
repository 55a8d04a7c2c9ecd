/*
 * A serializable holder for a matched organization's id, avatar, name, type and tag names.
 */
package com.lorbeno.uluc.enterprise.business.buymanage;

import java.io.Serializable;

public class MatchOrgBean implements Serializable {
    public String id;
    public String avatar;
    public String userName;
    public String type;
    public String tagNames;
}
