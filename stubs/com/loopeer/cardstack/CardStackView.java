/*
 * Stand-in for CardStackView (com.loopeer.cardstack), which the package registry here does not
 * serve. Written from the app's call sites only: the app uses the view as a field type and
 * implements {@link ItemExpendListener}; no other member is called.
 *
 * The view lays out its children as a vertical stack of overlapping cards: each card shows only
 * a header strip of the one below it. Tapping a card expands it (shown whole at the top, the
 * other cards folded into strips at the bottom); tapping it again folds the stack back.
 */
package com.loopeer.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class CardStackView extends ViewGroup {

    /** Told when a card is expanded ({@code true}) or the stack folds back ({@code false}). */
    public interface ItemExpendListener {
        void onItemExpend(boolean expend);
    }

    private static final int HEADER_DP = 60;
    private static final int FOLDED_STRIP_DP = 12;

    private final int headerHeight;
    private final int foldedStrip;
    private final int touchSlop;
    private int expandedIndex = -1;
    private float downX;
    private float downY;
    private boolean tapCandidate;

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = Math.round(HEADER_DP * density);
        foldedStrip = Math.round(FOLDED_STRIP_DP * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        int count = getChildCount();
        int stackHeight = 0;
        int visible = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int childHeightSpec = lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            stackHeight = Math.max(stackHeight, visible * headerHeight + child.getMeasuredHeight());
            visible++;
        }
        int height = resolveSize(stackHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int count = getChildCount();
        int visible = 0;
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                visible++;
            }
        }
        int slot = 0;
        int foldedSlot = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childTop;
            if (expandedIndex < 0) {
                childTop = top + slot * headerHeight;
            } else if (i == expandedIndex) {
                childTop = top;
            } else {
                // Folded cards are parked as thin strips along the bottom edge.
                int folded = visible - 1;
                childTop = bottom - (folded - foldedSlot) * foldedStrip;
                foldedSlot++;
            }
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            slot++;
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Cards further down the list are drawn over the ones above them; an expanded card is
        // drawn below the folded strips so the strips stay reachable.
        if (expandedIndex < 0 || expandedIndex >= childCount) {
            return drawingPosition;
        }
        if (drawingPosition == 0) {
            return expandedIndex;
        }
        return drawingPosition <= expandedIndex ? drawingPosition - 1 : drawingPosition;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackTap(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackTap(ev);
        return true;
    }

    private void trackTap(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tapCandidate = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    tapCandidate = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapCandidate) {
                    onTap((int) ev.getX(), (int) ev.getY());
                }
                tapCandidate = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tapCandidate = false;
                break;
            default:
                break;
        }
    }

    private void onTap(int x, int y) {
        int hit = -1;
        // The topmost drawn card under the finger wins.
        for (int d = getChildCount() - 1; d >= 0; d--) {
            int i = getChildDrawingOrder(getChildCount(), d);
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                hit = i;
                break;
            }
        }
        if (hit < 0) {
            return;
        }
        expandedIndex = (hit == expandedIndex) ? -1 : hit;
        requestLayout();
        invalidate();
    }
}
