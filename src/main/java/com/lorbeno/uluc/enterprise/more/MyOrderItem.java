/*
 * Plain data holder for one order, with public fields read directly by MyOrderAdapter when it
 * binds a row.
 */
package com.lorbeno.uluc.enterprise.more;

public class MyOrderItem {

    public String id;
    public long orderId;
    public String priceOrderName;
    public float price;
    public int duration;
    public String powerServicePackagePriceOrderId;
    public long createTime;
    public int status;
    public String payTime;
    public String operatorId;
    public String userId;


}
