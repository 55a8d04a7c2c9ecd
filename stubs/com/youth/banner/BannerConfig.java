/*
 * Stand-in for the youth Banner 1.x library (com.youth.banner), which the package registry here
 * does not serve. Written from the app's call sites only (the app passes these values as plain
 * numbers: style 1, indicator gravity 6).
 */
package com.youth.banner;

/** Values for {@link Banner#setBannerStyle(int)} and {@link Banner#setIndicatorGravity(int)}. */
public final class BannerConfig {

    /** Banner styles. The title styles behave like their plain forms (no titles are set). */
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
    public static final int NUM_INDICATOR = 2;
    public static final int NUM_INDICATOR_TITLE = 3;
    public static final int CIRCLE_INDICATOR_TITLE = 4;
    public static final int CIRCLE_INDICATOR_TITLE_INSIDE = 5;

    /** Indicator positions along the bottom edge. */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    private BannerConfig() {
    }
}
