/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which the package registry
 * here does not serve. Written from the app's call sites only: it holds the members the app uses.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter that inflates one row layout per item and lets subclasses fill it in
 * {@link #convert}. Adapter positions are laid out as: an optional header row (all views given to
 * {@link #addHeaderView}), then one row per data item. When the data is empty and an empty view
 * is set, the list shows that empty view as its only row instead.
 *
 * <p>Positions handed to the click listeners and to {@link #getItem}/{@link #remove} are data
 * indexes (the header row is not counted).
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** View types of the rows this adapter adds itself; chosen far away from item types. */
    static final int TYPE_HEADER = 0x7fff0101;
    static final int TYPE_EMPTY = 0x7fff0202;

    protected Context mContext;
    protected List<T> mData;

    private final int layoutResId;
    private RecyclerView boundRecyclerView;

    private LinearLayout headerContainer;

    private FrameLayout emptyContainer;
    private int pendingEmptyLayoutResId;

    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loadMoreEnded;
    private boolean loadingMore;

    private final View.OnClickListener itemClickRouter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView list = recyclerViewOf(v);
            if (onItemClickListener == null || list == null) {
                return;
            }
            RecyclerView.ViewHolder holder = list.getChildViewHolder(v);
            int position = holder.getLayoutPosition() - getHeaderRowCount();
            if (position >= 0 && position < mData.size()) {
                onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
            }
        }
    };

    public BaseQuickAdapter(int layoutResId, List<? extends T> data) {
        this.layoutResId = layoutResId;
        this.mData = adopt(data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /** For subclasses that choose the row layout themselves (see BaseMultiItemQuickAdapter). */
    public BaseQuickAdapter(List<? extends T> data) {
        this(0, data);
    }

    /** Fills one data row. item is the element of getData() at this row. */
    protected abstract void convert(K helper, T item);

    // ---------------------------------------------------------------- data

    /**
     * Keeps the caller's list instance itself (callers change it and notify). Declared with
     * "? extends T" so Kotlin callers can pass a list of non-null items to an adapter of nullable
     * items; the adapter only ever stores T values into it.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> adopt(List<? extends T> data) {
        return data == null ? new ArrayList<T>() : (List<T>) data;
    }

    /** Shows this list (the same instance is kept, not copied); null means an empty list. */
    public void setNewData(List<? extends T> data) {
        this.mData = adopt(data);
        if (loadMoreListener != null) {
            loadMoreEnabled = true;
        }
        loadMoreEnded = false;
        loadingMore = false;
        notifyDataSetChanged();
    }

    /** Appends these items to the end of the data. */
    public void addData(Collection<? extends T> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }
        boolean emptyWasShown = isEmptyViewShown();
        int start = mData.size();
        mData.addAll(newData);
        if (emptyWasShown) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start + getHeaderRowCount(), newData.size());
        }
    }

    /** Removes the item at this data index. */
    public void remove(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        if (isEmptyViewShown()) {
            notifyDataSetChanged();
        } else {
            int adapterPosition = position + getHeaderRowCount();
            notifyItemRemoved(adapterPosition);
            notifyItemRangeChanged(adapterPosition, mData.size() - position);
        }
    }

    /** The list the adapter shows (never null). */
    public List<T> getData() {
        return mData;
    }

    /** The item at this data index, or null when the index is outside the data. */
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    // ---------------------------------------------------------------- binding to a RecyclerView

    /** Sets this adapter on the RecyclerView and remembers it (needed by setEmptyView(int)). */
    public void bindToRecyclerView(RecyclerView recyclerView) {
        boundRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
        recyclerView.setAdapter(this);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (boundRecyclerView == null) {
            boundRecyclerView = recyclerView;
        }
        if (mContext == null) {
            mContext = recyclerView.getContext();
        }
    }

    private static RecyclerView recyclerViewOf(View itemView) {
        ViewParent parent = itemView.getParent();
        return parent instanceof RecyclerView ? (RecyclerView) parent : null;
    }

    // ---------------------------------------------------------------- header

    /** Adds a view to the header row shown above the data (views stack vertically). */
    public void addHeaderView(View header) {
        if (headerContainer == null) {
            headerContainer = new LinearLayout(header.getContext());
            headerContainer.setOrientation(LinearLayout.VERTICAL);
            headerContainer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ViewParent oldParent = header.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(header);
        }
        boolean firstHeader = headerContainer.getChildCount() == 0;
        headerContainer.addView(header);
        if (firstHeader && !isEmptyViewShown()) {
            notifyItemInserted(0);
        }
    }

    private int getHeaderRowCount() {
        return headerContainer != null && headerContainer.getChildCount() > 0 ? 1 : 0;
    }

    // ---------------------------------------------------------------- empty view

    /** Uses this view as the only row while the data is empty. */
    public void setEmptyView(View emptyView) {
        boolean wasShown = isEmptyViewShown();
        putIntoEmptyContainer(emptyView);
        if (wasShown || isEmptyViewShown()) {
            notifyDataSetChanged();
        }
    }

    private void putIntoEmptyContainer(View emptyView) {
        ViewParent oldParent = emptyView.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(emptyView);
        }
        if (emptyContainer == null) {
            emptyContainer = new FrameLayout(emptyView.getContext());
            emptyContainer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The container may already be a row of the list: keep its LayoutParams object (it
        // carries the list's bookkeeping) and only take over the empty view's size.
        ViewGroup.LayoutParams containerParams = emptyContainer.getLayoutParams();
        ViewGroup.LayoutParams given = emptyView.getLayoutParams();
        containerParams.width = given != null ? given.width : ViewGroup.LayoutParams.MATCH_PARENT;
        containerParams.height = given != null ? given.height : ViewGroup.LayoutParams.MATCH_PARENT;
        emptyContainer.removeAllViews();
        emptyContainer.addView(emptyView);
        emptyContainer.requestLayout();
        pendingEmptyLayoutResId = 0;
    }

    /** Inflates this layout into the list's parent and uses it as the empty view. */
    public void setEmptyView(int layoutResId, ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
        setEmptyView(view);
    }

    /**
     * Uses this layout as the empty view. Inflated against the bound RecyclerView; before the
     * adapter is bound it is inflated when the list first asks for the row.
     */
    public void setEmptyView(int layoutResId) {
        ViewGroup parent = boundRecyclerView != null ? boundRecyclerView : emptyContainer;
        if (parent != null) {
            setEmptyView(layoutResId, parent);
        } else {
            pendingEmptyLayoutResId = layoutResId;
            notifyDataSetChanged();
        }
    }

    private boolean hasEmptyView() {
        return emptyContainer != null || pendingEmptyLayoutResId != 0;
    }

    private boolean isEmptyViewShown() {
        return hasEmptyView() && mData.isEmpty();
    }

    // ---------------------------------------------------------------- load more

    /**
     * Asks for the next page through this listener when the last data row is bound, as long as
     * load-more is enabled, not ended and no request is pending.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener,
                                      RecyclerView recyclerView) {
        this.loadMoreListener = requestLoadMoreListener;
        this.loadMoreEnabled = true;
        this.loadMoreEnded = false;
        this.loadingMore = false;
        if (boundRecyclerView == null) {
            boundRecyclerView = recyclerView;
            if (mContext == null && recyclerView != null) {
                mContext = recyclerView.getContext();
            }
        }
    }

    /** The pending page has arrived; the next time the last row is bound asks again. */
    public void loadMoreComplete() {
        loadingMore = false;
    }

    /** The pending page failed; the next time the last row is bound asks again. */
    public void loadMoreFail() {
        loadingMore = false;
    }

    /** There are no more pages: stop asking until new data is set or load-more is re-enabled. */
    public void loadMoreEnd() {
        loadingMore = false;
        loadMoreEnded = true;
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
        if (enable) {
            loadMoreEnded = false;
            loadingMore = false;
        }
    }

    private void maybeRequestLoadMore(int dataIndex) {
        if (loadMoreListener == null || !loadMoreEnabled || loadMoreEnded || loadingMore) {
            return;
        }
        if (dataIndex != mData.size() - 1) {
            return;
        }
        loadingMore = true;
        final RequestLoadMoreListener listener = loadMoreListener;
        Runnable request = new Runnable() {
            @Override
            public void run() {
                listener.onLoadMoreRequested();
            }
        };
        // Binding happens during a layout pass; the listener may change the data, so it runs
        // after the pass.
        if (boundRecyclerView != null) {
            boundRecyclerView.post(request);
        } else {
            request.run();
        }
    }

    // ---------------------------------------------------------------- listeners

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    public final OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    void dispatchItemChildClick(BaseViewHolder holder, View view) {
        if (onItemChildClickListener == null) {
            return;
        }
        int position = holder.getLayoutPosition() - getHeaderRowCount();
        if (position >= 0 && position < mData.size()) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    // ---------------------------------------------------------------- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        if (isEmptyViewShown()) {
            return 1;
        }
        return getHeaderRowCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyViewShown()) {
            return TYPE_EMPTY;
        }
        int headerRows = getHeaderRowCount();
        if (position < headerRows) {
            return TYPE_HEADER;
        }
        return getDefItemViewType(position - headerRows);
    }

    /** View type of the data row at this data index. */
    int getDefItemViewType(int dataIndex) {
        return 0;
    }

    /** Creates the holder of a data row of this view type. */
    K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createHolder(inflateRow(layoutResId, parent));
    }

    View inflateRow(int rowLayoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(rowLayoutResId, parent, false);
    }

    @SuppressWarnings("unchecked")
    K createHolder(View itemView) {
        return (K) new BaseViewHolder(itemView);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        K holder;
        if (viewType == TYPE_HEADER) {
            detachFromParent(headerContainer);
            holder = createHolder(headerContainer);
        } else if (viewType == TYPE_EMPTY) {
            if (emptyContainer == null) {
                // setEmptyView(int) before the adapter was bound: inflate now that a parent exists.
                putIntoEmptyContainer(LayoutInflater.from(parent.getContext())
                        .inflate(pendingEmptyLayoutResId, parent, false));
            }
            detachFromParent(emptyContainer);
            holder = createHolder(emptyContainer);
        } else {
            holder = onCreateDefViewHolder(parent, viewType);
        }
        holder.setOwnerAdapter(this);
        return holder;
    }

    private static void detachFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup && !(parent instanceof RecyclerView)) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == TYPE_HEADER || viewType == TYPE_EMPTY) {
            return;
        }
        holder.setOwnerAdapter(this);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(itemClickRouter);
        }
        int dataIndex = position - getHeaderRowCount();
        convert(holder, getItem(dataIndex));
        maybeRequestLoadMore(dataIndex);
    }

    // ---------------------------------------------------------------- listener interfaces

    // The listener methods take the raw BaseQuickAdapter on purpose: Kotlin callers override them
    // with several different type arguments, which only a raw Java parameter accepts.

    /** A tap on a data row; position is the data index. */
    @SuppressWarnings("rawtypes")
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** A tap on a child view registered with BaseViewHolder.addOnClickListener. */
    @SuppressWarnings("rawtypes")
    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Asked for the next page when the last row is bound. */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
