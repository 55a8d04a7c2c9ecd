/*
 * Mutable holder for one API reply: code, message, allData, data payload and a success flag.
 */
package com.lorbeno.uluc.enterprise.http;

public class ResponseData {
    public String code;
    public String msg;
    public String allData;
    public Object data;
    public boolean success;
}
