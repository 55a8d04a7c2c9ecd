/*
 * Serializable holder for one shareable card's title, links, subtitle and images, plus two choice
 * flags that both start false.
 */
package com.lorbeno.uluc.enterprise.more.model;

import java.io.Serializable;

public class ShareCardModel implements Serializable {

    public boolean isChooseInfo = false;
    public boolean isChoosePdf = false;
    public String title;
    public String id;
    public String link;
    public String copylink;
    public String sub_title;
    public String userLogo;
    public String imgUrl;
}
