package com.lorbeno.uluc.enterprise.call;

/**
 * The one-to-one call screen is not in the tree; the conference screens only ask whether such a
 * call is in progress.
 */
public class IncallActivity {

    /** True while a one-to-one call is in progress. */
    public static volatile boolean hasCall = false;
}
