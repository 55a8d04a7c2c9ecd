/*
 * Stand-in for the youth Banner 1.x library (com.youth.banner), which the package registry here
 * does not serve. Written from the app's call sites only (the app uses Transformer.Default).
 */
package com.youth.banner;

import androidx.viewpager.widget.ViewPager;

import com.youth.banner.transformer.DefaultTransformer;

/** Page animations for {@link Banner#setBannerAnimation(Class)}. */
public class Transformer {

    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    private Transformer() {
    }
}
