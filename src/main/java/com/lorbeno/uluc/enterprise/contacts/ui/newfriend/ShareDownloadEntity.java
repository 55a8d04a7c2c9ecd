/*
 * Plain holder for a share item's title, subtitle and link.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.newfriend;

public class ShareDownloadEntity {

    public String title;
    public String sub_title;
    public String link;

}
