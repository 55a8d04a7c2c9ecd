/*
 * Plain holder of public fields for one key-person record; it has no behaviour.
 */
package com.lorbeno.uluc.enterprise.business.search;

public class KeyPersonEntity {
    public String fromTime;
    public String staffName;
    public String toTime;
    public String staffStakeNum;
    public String staffSalary;
    public String staffTypeName;
    public int id;


}
