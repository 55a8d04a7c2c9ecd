package com.lorbeno.uluc.enterprise.baseui.baseadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list with one row layout. Rows are inflated once and reused through a
 * MyHolder kept in the row's tag; subclasses fill a row in setHolder, where holder.getPosition()
 * is the row being bound.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final int mLayoutId;
    private final LayoutInflater mInflater;
    private List<T> mList;

    public MyBaseAdapter(Context context, int layoutId, List<T> list) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mInflater = LayoutInflater.from(context);
        this.mList = list == null ? new ArrayList<T>() : list;
    }

    public abstract void setHolder(MyHolder holder, T item);

    public Context getContext() {
        return mContext;
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Replaces the rows with a copy of list.
     */
    public void updateList(List<T> list) {
        mList = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        notifyDataSetChanged();
    }

    /**
     * Appends the rows of list.
     */
    public void addList(List<T> list) {
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first row equal to item.
     */
    public void removeItem(T item) {
        if (mList.remove(item)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the first row equal to item with item.
     */
    public void updateItem(T item) {
        int index = mList.indexOf(item);
        if (index >= 0) {
            mList.set(index, item);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof MyHolder)) {
            convertView = mInflater.inflate(mLayoutId, parent, false);
            holder = new MyHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        holder.position = position;
        setHolder(holder, getItem(position));
        return convertView;
    }

    /**
     * Views of one row, looked up by id once.
     */
    public static class MyHolder {
        /** The row's item, kept for the row's click handlers. */
        public Object tag;
        private final View convertView;
        private final SparseArray<View> views = new SparseArray<>();
        private int position;

        public MyHolder(View convertView) {
            this.convertView = convertView;
        }

        public View getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            return view;
        }

        public int getPosition() {
            return position;
        }

        public void setText(int viewId, CharSequence text) {
            ((TextView) getView(viewId)).setText(text);
        }
    }
}
