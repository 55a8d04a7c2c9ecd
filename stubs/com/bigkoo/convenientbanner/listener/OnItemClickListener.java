/*
 * Stand-in for ConvenientBanner 2.x (com.bigkoo.convenientbanner), which the package registry here
 * does not serve. Written from the app's call sites only.
 */
package com.bigkoo.convenientbanner.listener;

/** Told which item of the banner's list was tapped. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
