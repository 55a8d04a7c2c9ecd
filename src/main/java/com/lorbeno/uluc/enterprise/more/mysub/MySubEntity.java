/*
 * Serializable booking record: MySubAdapter shows activityName and coverImg, and MySubActivity
 * opens contentUrl and passes id.
 */
package com.lorbeno.uluc.enterprise.more.mysub;

import java.io.Serializable;

/**
 * @function 我的预约实体
 */
public class MySubEntity implements Serializable {

    public String activityName;
    public String coverImg;
    public String holdOrg;
    public String id;
    public String type;
    public String contentUrl;

}
