/*
 * Holds one card detail's text fields, including cardSide, as public strings with no logic or
 * validation.
 */
package com.lorbeno.uluc.enterprise.home;

public class CardBean {

    public String id;
    public String cardSide;
    public String name;
    public String jobPosition;
    public String companyName;
    public String phoneNumber;
    public String language;
    public String address;
    public String email;
    public String landline;
    public String fax;
    public String companyWebsite;

}
