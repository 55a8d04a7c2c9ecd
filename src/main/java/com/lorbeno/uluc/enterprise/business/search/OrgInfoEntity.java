/*
 * Small organization summary; Serializable, so it can travel in Intent extras or a Bundle.
 */
package com.lorbeno.uluc.enterprise.business.search;

import java.io.Serializable;

public class OrgInfoEntity implements Serializable {
    public String id;
    public String companyName;
    public String regStatus;
    public String province;

}
