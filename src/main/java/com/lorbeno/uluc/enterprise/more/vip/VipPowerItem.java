/*
 * Plain data record for one service tile; VipPowerAdapter reads its icon URL and name.
 */
package com.lorbeno.uluc.enterprise.more.vip;

public class VipPowerItem  {


    public String id ;
    public int seqNo ;
    public String serviceName ;
    public String selectedIcon ;
    public String description ;
    public String icon ;
    public long createTime ;
    public String choosedFeatures ;
}
