/*
 * Stand-in for ConvenientBanner 2.x (com.bigkoo.convenientbanner), which the package registry here
 * does not serve. Written from the app's call sites only.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** Builds and fills the view of one banner page. */
public interface Holder<T> {

    /** Creates the page view; it is added to the banner by the banner itself. */
    View createView(Context context);

    /** Binds {@code data}, the item at {@code position} in the banner's list, to the page view. */
    void UpdateUI(Context context, int position, T data);
}
