/*
 * Holds one row view for BaseRecyclerAdapter and caches child lookups, so bindData does not repeat
 * findViewById on every bind.
 */
package com.lorbeno.uluc.enterprise.baseui.baseadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder of a BaseRecyclerAdapter row; getView finds a child by id once and caches it.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    protected final Context mContext;

    public RecyclerViewHolder(Context context, @NonNull View itemView) {
        super(itemView);
        this.mContext = context;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // The first call for an id searches the row and later calls return the cached view. An id
        // that isn't found is stored as null, which reads as a miss, so that id is searched again.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}
