/*
 * Plain record for one points-mall product: its name, type, model, a price with moneyType, start
 * and end times kept as strings, a description, and ImagesEntity pictures, each tied to a
 * productId.
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint.pointmarket;

import java.util.List;

/**
 * @function 积分商城
 */
public class MarketBean {

    public String id;
    public long createTime;
    public String typeName;
    public String model;
    public String startTime;
    public String endTime;
    public String name;
    public String moneyType;
    public int price;
    public String describtion;
    public List<ImagesEntity> images;

    public class ImagesEntity {

        public String id;
        public String productId;
        public String note;
        public String picturePath;
    }
}
