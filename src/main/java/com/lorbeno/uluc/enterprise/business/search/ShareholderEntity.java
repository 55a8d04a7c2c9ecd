/*
 * Holds one shareholder row parsed from the shareholder list response; only shareholdeName is
 * displayed.
 */
package com.lorbeno.uluc.enterprise.business.search;

public class ShareholderEntity
{

    public int id;
    public int shareholderId;
    public String shareholdeName;

    public String stakesRatio;
    public int relComCount;
    public String capital;
    public String capitalactl;
    public int investorType;
}
