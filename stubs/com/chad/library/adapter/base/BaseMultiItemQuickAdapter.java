/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which the package registry
 * here does not serve. Written from the app's call sites only: it holds the members the app uses.
 */
package com.chad.library.adapter.base;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A BaseQuickAdapter whose rows use a different layout per item type. Every type an item can
 * report through {@link MultiItemEntity#getItemType()} must be mapped with {@link #addItemType}.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layoutsByType = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    /** Rows of items whose getItemType() is type are inflated from layoutResId. */
    protected void addItemType(int type, int layoutResId) {
        layoutsByType.put(type, layoutResId);
    }

    @Override
    int getDefItemViewType(int dataIndex) {
        T item = mData.get(dataIndex);
        if (item == null) {
            throw new IllegalStateException("null item at index " + dataIndex);
        }
        return item.getItemType();
    }

    @Override
    K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        int index = layoutsByType.indexOfKey(viewType);
        if (index < 0) {
            throw new IllegalStateException("No layout added with addItemType for item type " + viewType);
        }
        View row = inflateRow(layoutsByType.valueAt(index), parent);
        return createHolder(row);
    }
}
