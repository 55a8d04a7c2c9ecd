/*
 * Stand-in for SuperRecyclerView (com.malinskiy.superrecyclerview). The registry here serves only
 * a build against the old support library, which this androidx app cannot use. Written from the
 * app's call sites only: it holds the members the app uses.
 */
package com.malinskiy.superrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A RecyclerView inside a SwipeRefreshLayout, plus a "more" progress row at the bottom.
 *
 * <p>Pull-to-refresh is enabled once a listener is given to {@link #setRefreshListener}. With an
 * {@link OnMoreListener} set up, scrolling so that no more than the given number of rows are left
 * after the last visible one asks for more once and shows the progress row; any change of the
 * adapter's data ends that request (and a running refresh), so the next scroll can ask again.
 */
public class SuperRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout swipeToRefresh;
    private final RecyclerView recycler;
    private final FrameLayout moreProgressView;

    private OnMoreListener onMoreListener;
    private int itemsBeforeMore = 10;
    private boolean askingForMore;

    private RecyclerView.OnScrollListener externalScrollListener;
    private RecyclerView.Adapter<?> observedAdapter;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onDataChanged();
        }
    };

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        swipeToRefresh = new SwipeRefreshLayout(context);
        // Pulling does nothing until the app gives a refresh listener.
        swipeToRefresh.setEnabled(false);
        recycler = new RecyclerView(context);
        recycler.setClipToPadding(false);
        swipeToRefresh.addView(recycler, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeToRefresh, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        moreProgressView = new FrameLayout(context);
        moreProgressView.setPadding(padding, padding, padding, padding);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        int spinnerSize = (int) (32 * density);
        moreProgressView.addView(spinner, new LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER));
        moreProgressView.setVisibility(View.GONE);
        addView(moreProgressView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                askForMoreIfNearEnd();
                if (externalScrollListener != null) {
                    externalScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (externalScrollListener != null) {
                    externalScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }
        });
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeToRefresh;
    }

    public void setRefreshing(boolean refreshing) {
        swipeToRefresh.setRefreshing(refreshing);
    }

    /** Called on a pull; also enables pulling. */
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeToRefresh.setOnRefreshListener(listener);
        swipeToRefresh.setEnabled(listener != null);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recycler.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recycler.addItemDecoration(decoration);
    }

    /** The progress row shown at the bottom while more items are being asked for. */
    public View getMoreProgressView() {
        return moreProgressView;
    }

    /** Receives the inner RecyclerView's scroll callbacks (one listener; replaces the last). */
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        externalScrollListener = listener;
    }

    /** Touches on the list go to the inner RecyclerView's listener. */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        recycler.setOnTouchListener(listener);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        recycler.setAdapter(adapter);
        askingForMore = false;
    }

    /**
     * Asks listener for more when at most max rows are left after the last visible row; it is
     * asked once until the adapter's data changes.
     */
    public void setupMoreListener(OnMoreListener listener, int max) {
        onMoreListener = listener;
        itemsBeforeMore = max;
        askingForMore = false;
    }

    public void removeMoreListener() {
        onMoreListener = null;
    }

    public void hideMoreProgress() {
        moreProgressView.setVisibility(View.GONE);
    }

    private void showMoreProgress() {
        moreProgressView.setVisibility(View.VISIBLE);
        moreProgressView.bringToFront();
    }

    private void onDataChanged() {
        askingForMore = false;
        hideMoreProgress();
        swipeToRefresh.setRefreshing(false);
    }

    private void askForMoreIfNearEnd() {
        RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
        if (onMoreListener == null || askingForMore || layoutManager == null) {
            return;
        }
        final int total = layoutManager.getItemCount();
        final int lastVisible = lastVisiblePosition(layoutManager);
        if (total == 0 || lastVisible < 0) {
            return;
        }
        int rowsAfterLast = total - 1 - lastVisible;
        if (rowsAfterLast > itemsBeforeMore) {
            return;
        }
        askingForMore = true;
        showMoreProgress();
        final OnMoreListener listener = onMoreListener;
        final int threshold = itemsBeforeMore;
        // Scroll callbacks also come during layout; the listener may change the data, so it runs
        // after the current pass.
        recycler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMoreAsked(total, threshold, lastVisible);
            }
        });
    }

    private static int lastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager)
                    .findLastVisibleItemPositions(null);
            int max = -1;
            for (int position : lastPositions) {
                max = Math.max(max, position);
            }
            return max;
        }
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return -1;
        }
        return layoutManager.getPosition(layoutManager.getChildAt(childCount - 1));
    }
}
