/*
 * Plain record for one level template: its name, icon and background image, the points needed to
 * upgrade, two long timestamps and a list of RightListEntity benefits. Each benefit carries a
 * description, a service name, a sequence number, and two icons for its normal and lit states.
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint;

import java.util.List;

/**
 * @function 积分等级权益信息
 */
public class PointLevelBean {

    /**
     * 模版id
     */
    public String id;

    /**
     * 模版名字
     */
    public String levelName;

    /**
     * 等级图标url
     */
    public String levelIcon;

    /**
     * 模版升级积分
     */
    public int upgradePoints;

    /**
     * 模版的权益列表
     */
    public List<RightListEntity> rightList;

    public long createTime;
    public long updateTime;
    public String levelBgImg;

    /**
     * Inner and non-static, so each instance belongs to an enclosing PointLevelBean.
     */
    public class RightListEntity {

        /**
         * 服务选择的时候功能描述
         */
        public String choosedFeatures;

        /**
         * 权益创建时间
         */
        public long createTime;

        /**
         * 权益描述
         */
        public String description;

        /**
         * 权益图标地址
         */
        public String icon;

        /**
         * 权益id
         */
        public String id;

        /**
         * 序号
         */
        public int seqNo;

        /**
         * 服务名称
         */
        public String serviceName;

        /**
         * 权益图标已点亮地址
         */
        public String selectedIcon;

    }

}
