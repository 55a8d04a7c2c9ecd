/*
 * Holds one business entry's display name and icon resource; the one-argument constructor keeps
 * the default icon.
 */
package com.lorbeno.uluc.enterprise.business;

import com.lorbeno.uluc.enterprise.R;

public class BussinessItem {

    public int resId = R.mipmap.icon_bussiness_default;
    public String name;

    public BussinessItem(String name){
        super();
        this.name = name;
    }
    public BussinessItem(String name,int resId){
        super();
        this.name = name;
        this.resId = resId;
    }
}
