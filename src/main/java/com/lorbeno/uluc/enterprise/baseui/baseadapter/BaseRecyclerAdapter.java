package com.lorbeno.uluc.enterprise.baseui.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list: subclasses name the row layout per view type, create the
 * holder and bind one item. A long press on a row is reported to the OnItemLongClickListener
 * with the row's current position.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerViewHolder> extends RecyclerView.Adapter<VH> {

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected List<T> mData;
    private OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    public abstract int getItemLayoutId(int viewType);

    public abstract VH onCreateItemViewHolder(Context context, View itemView, int viewType);

    public abstract void bindData(VH holder, int position, T item);

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    /**
     * The list shown; changes to it need a notify call.
     */
    public List<T> getData() {
        return mData;
    }

    /**
     * Shows the given list (kept by reference) and redraws every row.
     */
    public void updateData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(getItemLayoutId(viewType), parent, false);
        final VH holder = onCreateItemViewHolder(mContext, itemView, viewType);
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemLongClickListener.onItemLongClick(v, position);
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        bindData(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
