/*
 * Stand-in for SuperRecyclerView (com.malinskiy.superrecyclerview). The registry here serves only
 * a build against the old support library, which this androidx app cannot use. Written from the
 * app's call sites only: it holds the members the app uses.
 */
package com.malinskiy.superrecyclerview;

/** Asked for more items when the list is scrolled close to its end. */
public interface OnMoreListener {
    /**
     * @param overallItemsCount      items in the adapter
     * @param itemsBeforeMore        the threshold given to SuperRecyclerView.setupMoreListener
     * @param maxLastVisiblePosition adapter position of the last visible row
     */
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
