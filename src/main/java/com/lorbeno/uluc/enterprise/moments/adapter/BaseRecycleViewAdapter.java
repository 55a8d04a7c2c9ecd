package com.lorbeno.uluc.enterprise.moments.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.uluc.enterprise.moments.bean.CircleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the moment list adapters: holds the posts the rows show.
 */
public abstract class BaseRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<CircleItem> datas = new ArrayList<>();

    public List<CircleItem> getDatas() {
        return datas;
    }

    /** Replaces the posts; null gives an empty list. The caller refreshes. */
    public void setDatas(List<CircleItem> datas) {
        this.datas = datas == null ? new ArrayList<CircleItem>() : datas;
    }
}
