/*
 * Turns plain text into a SpannableStringBuilder in which each match of the platform web-address
 * pattern carries a URLSpan, so a TextView with link movement can open it.
 */
package com.lorbeno.uluc.enterprise.moments.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Link handling for moment text.
 */
public class UrlUtils {

    private UrlUtils() {
    }

    /**
     * The text with every web address made a clickable link. Null gives an empty text.
     */
    public static SpannableStringBuilder formatUrlString(String contentStr) {
        if (TextUtils.isEmpty(contentStr)) {
            return new SpannableStringBuilder("");
        }
        SpannableStringBuilder sp = new SpannableStringBuilder(contentStr);
        Matcher matcher = Patterns.WEB_URL.matcher(contentStr);
        while (matcher.find()) {
            String url = matcher.group();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            String target = url.contains("://") ? url : "http://" + url;
            sp.setSpan(new URLSpan(target), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }
}
