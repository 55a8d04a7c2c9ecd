package com.lorbeno.uluc.enterprise.chat.bean;

/**
 * The card fields of a contact's card_info JSON, parsed by Gson.
 */
public class CradInfo {

    public String companyName;
    public String department;
    public String jobPosition;
}
