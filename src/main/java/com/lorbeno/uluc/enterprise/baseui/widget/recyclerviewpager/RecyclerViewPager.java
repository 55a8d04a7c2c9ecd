/*
 * Attaches a PagerSnapHelper so scrolling settles on one centred item, and tracks that item's
 * adapter position in currentPosition. When scrolling goes idle, updateCurrentPosition asks the
 * snap helper for the centred view. scrollToPosition records its target directly. Both paths go
 * through setCurrentPosition, which notifies listeners only when the position actually changes.
 */
package com.lorbeno.uluc.enterprise.baseui.widget.recyclerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that pages like a ViewPager: each scroll or fling settles with one item centred.
 * When it settles on another item the OnPageChangedListeners get the old and new positions.
 */
public class RecyclerViewPager extends RecyclerView {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnPageChangedListener> pageChangedListeners = new ArrayList<>();
    /**
     * Starts at 0 with no notification, so the first page shown is never reported as a change.
     */
    private int currentPosition = 0;

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    public RecyclerViewPager(@NonNull Context context) {
        this(context, null);
    }

    public RecyclerViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per change.
        if (listener != null && !pageChangedListeners.contains(listener)) {
            pageChangedListeners.add(listener);
        }
    }

    /**
     * Adapter position of the centred item; 0 before any paging.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only idle is handled, because while dragging or settling the centred view is still
        // moving.
        if (state == SCROLL_STATE_IDLE) {
            updateCurrentPosition();
        }
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // Records the target at once instead of waiting for the snap helper. From current 0,
        // scrollToPosition(3) reports (0, 3).
        setCurrentPosition(position);
    }

    private void updateCurrentPosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View snapView = snapHelper.findSnapView(layoutManager);
        // With nothing laid out there is no snap view, and the old position is kept.
        if (snapView == null) {
            return;
        }
        int position = getChildAdapterPosition(snapView);
        // NO_POSITION covers a view whose adapter item is gone; such a view does not change the
        // page.
        if (position != NO_POSITION) {
            setCurrentPosition(position);
        }
    }

    private void setCurrentPosition(int position) {
        if (position == currentPosition) {
            return;
        }
        int old = currentPosition;
        currentPosition = position;
        // Iterates a copy, so a listener can add listeners during the callback without breaking
        // the loop.
        for (OnPageChangedListener listener : new ArrayList<>(pageChangedListeners)) {
            listener.OnPageChanged(old, position);
        }
    }
}
