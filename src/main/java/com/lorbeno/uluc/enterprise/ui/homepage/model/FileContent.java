/*
 * Holds one public URL string, read and written through a plain getter and setter.
 */
package com.lorbeno.uluc.enterprise.ui.homepage.model;

public class FileContent {

    String publicUrl;

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }
}
