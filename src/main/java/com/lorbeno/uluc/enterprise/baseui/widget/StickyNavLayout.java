package com.lorbeno.uluc.enterprise.baseui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * Vertical layout of a header (first child), a navigation bar (second child) and a scrolling
 * content (third child). The content is measured to fill the height below the navigation bar;
 * scrolling the content up first scrolls the header away until the navigation bar sticks to the
 * top, scrolling down shows the header again once the content is back at its top. A
 * requestLayout after the header changes size measures it again.
 */
public class StickyNavLayout extends LinearLayout {

    private int headerHeight;
    private final OverScroller scroller;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() < 3) {
            return;
        }
        View nav = getChildAt(1);
        View content = getChildAt(2);
        int height = getMeasuredHeight() - nav.getMeasuredHeight();
        if (height > 0) {
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = height;
            measureChild(content, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // The total height grows by the header, so the header can scroll out of view.
            setMeasuredDimension(getMeasuredWidth(), getChildAt(0).getMeasuredHeight() + nav.getMeasuredHeight() + height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateHeaderHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateHeaderHeight();
    }

    private void updateHeaderHeight() {
        headerHeight = getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
        if (getScrollY() > headerHeight) {
            scrollTo(0, headerHeight);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        boolean hideHeader = dy > 0 && getScrollY() < headerHeight;
        boolean showHeader = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hideHeader || showHeader) {
            int oldScrollY = getScrollY();
            scrollBy(0, dy);
            consumed[1] = getScrollY() - oldScrollY;
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (getScrollY() > 0 && getScrollY() < headerHeight) {
            scroller.fling(0, getScrollY(), 0, (int) velocityY, 0, 0, 0, headerHeight);
            postInvalidateOnAnimation();
            return velocityY > 0 || !target.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(y, headerHeight)));
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
