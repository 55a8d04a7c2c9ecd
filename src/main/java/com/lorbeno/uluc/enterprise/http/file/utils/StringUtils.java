/*
 * Formatting helpers that trim a URL to its scheme and host and turn a byte count into a readable
 * size.
 */
package com.lorbeno.uluc.enterprise.http.file.utils;

import java.text.DecimalFormat;


public class StringUtils {

    public static String getHostName(String url) {
        String head = "";
        int index = url.indexOf("://");
        if (index != -1) {
            head = url.substring(0, index + 3);
            url = url.substring(index + 3);
        }
        index = url.indexOf("/");
        if (index != -1) {
            url = url.substring(0, index + 1);
        }
        return head + url;
    }


    /**
     * Picks the unit by threshold and formats with two decimals: 512 gives "512bytes", 1536 gives
     * "1.50KB"; anything at or above 1024^4 gives "error".
     */
    public static String getDataSize(long size) {
        DecimalFormat df = new DecimalFormat("###.00");
        return size < 1024 ? size + "bytes" :
                size < 1024 * 1024 ? (df.format((float) size / 1024)) + "KB" :
                        size < 1024 * 1024 * 1024 ?
                                (df.format((float) size / 1024 / 1024)) + "MB" :
                                size < 1024L * 1024 * 1024 * 1024 ?
                                        (df.format((float) size / 1024 / 1024 / 1024)) + "GB"
                                        : "error";
    }
}
