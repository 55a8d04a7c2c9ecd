package com.lorbeno.uluc.enterprise.call.callnew;

/**
 * Call price of one country, parsed by fastjson from the rate list.
 */
public class RateBean {

    public String countryNameZh;
    public String price;
}
