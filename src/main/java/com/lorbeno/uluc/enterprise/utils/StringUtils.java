/*
 * Builds a SpannableString that colours every non-overlapping occurrence of a keyword in a text,
 * and can also resize and restyle those occurrences.
 */
package com.lorbeno.uluc.enterprise.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Text helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * text with every occurrence of keyword in color (e.g. "#C1A754"). A textSizeSp above 0 also
     * resizes the keyword, and a typeface style other than Typeface.NORMAL (0) also styles it.
     */
    public static SpannableString highlightText(String text, String keyword, String color, int textSizeSp, int style) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        // Null or empty text or keyword returns the plain text with no spans, so the loop below
        // never searches for an empty keyword, which would match at every position.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return spannable;
        }
        // Color.parseColor throws IllegalArgumentException on an unrecognised colour string, so a
        // bad color fails only when there is something to highlight.
        int textColor = Color.parseColor(color);
        int start = text.indexOf(keyword);
        while (start >= 0) {
            int end = start + keyword.length();
            spannable.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (textSizeSp > 0) {
                spannable.setSpan(new AbsoluteSizeSpan(textSizeSp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (style != Typeface.NORMAL) {
                spannable.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Searching again from end skips overlapping matches: keyword "aa" in "aaa" marks only
            // characters 0 to 2.
            start = text.indexOf(keyword, end);
        }
        return spannable;
    }
}
