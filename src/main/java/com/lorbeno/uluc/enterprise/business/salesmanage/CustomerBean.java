/*
 * Serializable customer record of four public strings, so it can travel in Intent extras.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage;

import java.io.Serializable;

/**
 * 客户
 */
public class CustomerBean implements Serializable {
    public String id;
    public String userName;
    public String avatar;
    public String type;
}
