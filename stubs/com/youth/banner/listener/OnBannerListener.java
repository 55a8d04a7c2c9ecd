/*
 * Stand-in for the youth Banner 1.x library (com.youth.banner), which the package registry here
 * does not serve. Written from the app's call sites only.
 */
package com.youth.banner.listener;

/** Told the index (into the list given to setImages) of a tapped banner page. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
