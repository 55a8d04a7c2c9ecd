/*
 * Plain data record for one package, read field by field by VipPkgAdapter when it binds a row.
 */
package com.lorbeno.uluc.enterprise.more.vip;

public class VipPkgItem  {

    public String id ;
    public String priceOrderName ;
    public String supportPlatform ;
    public int expireDate ;
    public float price ;
    public String packageId ;
    public String priceDesc ;

    public boolean selected ;
}
