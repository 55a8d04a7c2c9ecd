/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which the package
 * registry here does not serve. Written from the app's call sites only: it holds the members the
 * app uses.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.core.view.ScrollingView;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pull-to-refresh / load-more container around one content view (declared as its child in XML).
 *
 * <p>Refresh starts when the content is at its top and is pulled down far enough, or through
 * {@link #autoRefresh()}. Load-more starts when the content is at its end and is pulled up far
 * enough, or when the content is scrolled to its end. Each runs until the app calls
 * {@link #finishRefresh()} / {@link #finishLoadMore()}; only one runs at a time. Load-more is
 * offered only while it is enabled and no "no more data" mark is set. A small spinner at the top
 * (refresh) or bottom (load-more) shows a running operation.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean enableLoadMoreSetByApp = false;

    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMoreData;

    private final ProgressBar headerSpinner;
    private final ProgressBar footerSpinner;

    private final int touchSlop;
    private final float triggerDistance;
    private float gestureStartY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int dragDirection;
    private float dragOffset;

    private RecyclerView watchedRecyclerView;

    private final RecyclerView.OnScrollListener recyclerScrollWatcher = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                loadMoreIfScrolledToEnd();
            }
        }
    };

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    loadMoreIfScrolledToEnd();
                }
            };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        triggerDistance = 64 * density;
        int spinnerSize = (int) (36 * density);
        int margin = (int) (8 * density);

        // The library shows header and footer views that move with the pulled content. This stub
        // instead places a fixed indeterminate spinner at the top and bottom and only moves the
        // content itself.
        headerSpinner = new ProgressBar(context);
        headerSpinner.setIndeterminate(true);
        headerSpinner.setVisibility(View.GONE);
        LayoutParams headerParams = new LayoutParams(spinnerSize, spinnerSize,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        headerParams.topMargin = margin;
        addView(headerSpinner, headerParams);

        footerSpinner = new ProgressBar(context);
        footerSpinner.setIndeterminate(true);
        footerSpinner.setVisibility(View.GONE);
        LayoutParams footerParams = new LayoutParams(spinnerSize, spinnerSize,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        footerParams.bottomMargin = margin;
        addView(footerSpinner, footerParams);
    }

    // ------------------------------------------------------------------ RefreshLayout

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        enableLoadMoreSetByApp = true;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Also turns load-more on, unless the app has set it with setEnableLoadMore. */
    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!enableLoadMoreSetByApp) {
            enableLoadMore = listener != null;
        }
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        updateSpinners();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loadingMore = false;
        updateSpinners();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        return finishLoadMore();
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || refreshing || loadingMore) {
            return false;
        }
        startRefresh();
        return true;
    }

    // ------------------------------------------------------------------ operations

    private void startRefresh() {
        refreshing = true;
        updateSpinners();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            finishRefresh();
        }
    }

    private void startLoadMore() {
        loadingMore = true;
        updateSpinners();
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        } else {
            finishLoadMore();
        }
    }

    private boolean canStartRefresh() {
        return enableRefresh && !refreshing && !loadingMore;
    }

    private boolean canStartLoadMore() {
        return enableLoadMore && !noMoreData && !refreshing && !loadingMore;
    }

    private void loadMoreIfScrolledToEnd() {
        if (!canStartLoadMore() || loadMoreListener == null || dragDirection != 0) {
            return;
        }
        View target = scrollTarget();
        // Only content that really scrolled (it can move back up) and reached its end counts.
        if (target != null && target.isShown()
                && !target.canScrollVertically(1) && target.canScrollVertically(-1)) {
            loadingMore = true;
            updateSpinners();
            // Scroll callbacks can come in the middle of a list's own work; run the listener after.
            post(new Runnable() {
                @Override
                public void run() {
                    if (loadingMore && loadMoreListener != null) {
                        loadMoreListener.onLoadMore(SmartRefreshLayout.this);
                    }
                }
            });
        }
    }

    private void updateSpinners() {
        boolean showHeader = refreshing || dragDirection > 0;
        boolean showFooter = loadingMore || dragDirection < 0;
        headerSpinner.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        footerSpinner.setVisibility(showFooter ? View.VISIBLE : View.GONE);
        if (showHeader) {
            headerSpinner.bringToFront();
        }
        if (showFooter) {
            footerSpinner.bringToFront();
        }
    }

    // ------------------------------------------------------------------ content

    /** The app's content view: the first child that is not one of the spinners. */
    private View contentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerSpinner && child != footerSpinner) {
                return child;
            }
        }
        return null;
    }

    /** The view whose scroll position decides whether a pull is allowed. */
    private View scrollTarget() {
        View content = contentView();
        if (content == null) {
            return null;
        }
        View scrollable = findScrollable(content);
        return scrollable != null ? scrollable : content;
    }

    private static View findScrollable(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ScrollingView || view instanceof AbsListView
                || view instanceof ScrollView || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void watchRecyclerView() {
        View target = scrollTarget();
        RecyclerView recyclerView = target instanceof RecyclerView ? (RecyclerView) target : null;
        if (recyclerView == watchedRecyclerView) {
            return;
        }
        if (watchedRecyclerView != null) {
            watchedRecyclerView.removeOnScrollListener(recyclerScrollWatcher);
        }
        watchedRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(recyclerScrollWatcher);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        watchRecyclerView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }

    // ------------------------------------------------------------------ pull gesture

    private int pullDirectionFor(float dy) {
        View target = scrollTarget();
        if (target == null) {
            return 0;
        }
        if (dy > touchSlop && canStartRefresh() && !target.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -touchSlop && canStartLoadMore() && !target.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureStartY = ev.getY();
                dragDirection = 0;
                dragOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    int direction = pullDirectionFor(ev.getY() - gestureStartY);
                    if (direction != 0) {
                        beginDrag(direction, ev.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragDirection = 0;
                break;
            default:
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureStartY = ev.getY();
                dragDirection = 0;
                dragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    int direction = pullDirectionFor(ev.getY() - gestureStartY);
                    if (direction != 0) {
                        beginDrag(direction, ev.getY());
                    }
                } else {
                    float offset = (ev.getY() - gestureStartY) * DRAG_RATE;
                    // Keep the offset on the side the pull started; cap it at twice the trigger.
                    offset = dragDirection > 0 ? Math.max(0, offset) : Math.min(0, offset);
                    float cap = 2 * triggerDistance;
                    dragOffset = Math.max(-cap, Math.min(cap, offset));
                    View content = contentView();
                    if (content != null) {
                        content.setTranslationY(dragOffset);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                endDrag(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                return true;
            default:
                return dragDirection != 0;
        }
    }

    private void beginDrag(int direction, float y) {
        dragDirection = direction;
        gestureStartY = y;
        dragOffset = 0;
        getParent().requestDisallowInterceptTouchEvent(true);
        updateSpinners();
    }

    private void endDrag(boolean released) {
        int direction = dragDirection;
        boolean farEnough = Math.abs(dragOffset) >= triggerDistance;
        dragDirection = 0;
        dragOffset = 0;
        View content = contentView();
        if (content != null && content.getTranslationY() != 0) {
            content.animate().translationY(0).setDuration(200).start();
        }
        if (released && farEnough && direction > 0 && canStartRefresh()) {
            startRefresh();
        } else if (released && farEnough && direction < 0 && canStartLoadMore()) {
            startLoadMore();
        } else {
            updateSpinners();
        }
    }
}
