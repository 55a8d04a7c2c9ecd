/*
 * Holds one picture path in a public mutable field set by its constructor.
 */
package com.lorbeno.uluc.enterprise.business;

public class ImageBean {
     public String picturePath;

    public ImageBean(String picturePath) {
        this.picturePath = picturePath;
    }
}
