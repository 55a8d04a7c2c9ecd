/*
 * Plain field holder for an order: ids, price, status, payment time, duration and package name,
 * with no behaviour of its own.
 */
package com.lorbeno.uluc.enterprise.more.vipcenter;

public class OrderDetail {

    public String orderType;
    public double price;
    public String powerServicePackagePriceOrderId;
    public String operatorId;
    public int status;
    public String payTime;
    public String orderId;
    public int duration;

    public String id;
    public String subscribeType;
    public long createTime;
    public String userId;
    public String priceOrderName;
}
