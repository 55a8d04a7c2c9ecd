/*
 * Plain data holder for one exhibition. ExhibitionListActivity fills it with JsonUtil.parseArray
 * from the "list" array of the list response, and chooses between orgContentUrl and userContentUrl
 * by its type extra.
 */
package com.lorbeno.uluc.enterprise.business.exhibition;

public class ExhibitionEntity {
    public String categoryId;//分类Id
    public String id;//展会ID
    public String exhibitionName;//展会名称
    public String orgId;//组织ID
    public String startTime;//展会开始时间
    public String endTime;//展会结束时间
    public String coverImg;//封面地址
    public String userContentUrl;
    public String orgContentUrl;
    public String userContent;//用户展示端内容
    public String orgContent;//组织端内容
    public String contactPhone;
    public long createTime;//创建时间戳
    public boolean status;
}
