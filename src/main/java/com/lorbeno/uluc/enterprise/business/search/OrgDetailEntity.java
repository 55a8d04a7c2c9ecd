/*
 * Plain holder of public fields describing one organization's registration, location, contact and
 * status details. Most values are strings, while legalPersonId, legalPersonType and number are
 * ints. It contains no logic, so every conversion or formatting of these values happens wherever
 * the fields are read.
 */
package com.lorbeno.uluc.enterprise.business.search;

public class OrgDetailEntity {
    public String abnormal;
    public String approvedTime;
    public String businessScope;
    public String categoryCode;
    public String categoryStr;
    public String companyName;
    public String companyOrgType;
    public String contactEmail;
    public String contactPhone;
    public String contactPeople;
    public String divcity;
    public String divdistrict;
    public String divprovince;
    public String estiblishTime;
    public String fromTime;
    public String id;
    /**
     * These int fields default to 0 when never set, unlike the string fields, which default to
     * null.
     */
    public int legalPersonId;
    public String legalPersonName;
    public int legalPersonType;

    public int number;
    public String orgNumber;
    public String realLocation;
    public String regCapital;
    public String regInstitute;
    public String regLocation;
    public String regNumber;
    public String regStatus;
    public String riskPoint;

    public String toTime;
    public String updateDate;
    public String uscCode;
    public String warningRPCModel;
    public String website;

}
