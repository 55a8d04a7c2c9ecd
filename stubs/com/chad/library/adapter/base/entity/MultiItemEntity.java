/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which the package registry
 * here does not serve. Written from the app's call sites only: it holds the members the app uses.
 */
package com.chad.library.adapter.base.entity;

/** An item of a BaseMultiItemQuickAdapter; its type picks the row layout. */
public interface MultiItemEntity {
    int getItemType();
}
