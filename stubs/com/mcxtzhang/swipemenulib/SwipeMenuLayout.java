/*
 * Stand-in for SwipeDelMenuLayout (com.mcxtzhang.swipemenulib), which the package registry here
 * does not serve. Written from the app's call sites only: the app finds the view by id and calls
 * smoothClose().
 *
 * The first child is the content and fills the width; the other children form the menu, laid out
 * to the right of the content. Swiping left reveals the menu, swiping right hides it again; a tap
 * on the content while the menu is open closes it. Only one menu is open at a time.
 */
package com.mcxtzhang.swipemenulib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import java.lang.ref.WeakReference;

public class SwipeMenuLayout extends ViewGroup {

    private static final int ANIMATION_MS = 250;

    /** The layout whose menu is currently open, so that opening another one closes it. */
    private static WeakReference<SwipeMenuLayout> openLayout;

    private final int touchSlop;
    private final int minFlingVelocity;
    private int menuWidth;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private boolean downOnOpenContent;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs only reach the ViewGroup constructor, so this stub reads none of the library's own
     * XML attributes (swipeEnable, ios, leftSwipe). Here every row swipes to the left, and swiping
     * is always on whenever the menu has width.
     */
    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = Math.max(configuration.getScaledMinimumFlingVelocity(), 300);
        setClickable(true);
    }

    /** Slides the menu shut (does nothing if it is already closed). */
    public void smoothClose() {
        animateTo(0);
    }

    private void smoothOpen() {
        SwipeMenuLayout other = openLayout == null ? null : openLayout.get();
        if (other != null && other != this) {
            other.smoothClose();
        }
        openLayout = new WeakReference<>(this);
        animateTo(menuWidth);
    }

    private void animateTo(int target) {
        cancelAnimation();
        if (target == 0 && openLayout != null && openLayout.get() == this) {
            openLayout = null;
        }
        if (getScrollX() == target) {
            return;
        }
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(ANIMATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    private boolean isOpen() {
        return getScrollX() > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
        MarginLayoutParams contentParams = (MarginLayoutParams) content.getLayoutParams();
        int contentWidth = content.getMeasuredWidth() + contentParams.leftMargin + contentParams.rightMargin;
        int contentHeight = content.getMeasuredHeight() + contentParams.topMargin + contentParams.bottomMargin;

        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());

        // Menu items are as tall as the row and as wide as they want to be.
        menuWidth = 0;
        for (int i = 1; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, innerHeight - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
            menuWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }

        // Content fills the row when the row has a definite width or grew because of the menu.
        if (content.getMeasuredWidth() != width - getPaddingLeft() - getPaddingRight()
                - contentParams.leftMargin - contentParams.rightMargin
                && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int exact = Math.max(0, width - getPaddingLeft() - getPaddingRight()
                    - contentParams.leftMargin - contentParams.rightMargin);
            content.measure(MeasureSpec.makeMeasureSpec(exact, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
        if (getScrollX() > menuWidth) {
            scrollTo(menuWidth, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int x = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            x += lp.leftMargin;
            int childTop = top + lp.topMargin;
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.rightMargin;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A touch anywhere else closes a menu left open in another row.
            SwipeMenuLayout other = openLayout == null ? null : openLayout.get();
            if (other != null && other != this) {
                other.smoothClose();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelAnimation();
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A tap on the visible part of the content while open only closes the menu.
                downOnOpenContent = isOpen() && ev.getX() < getWidth() - getScrollX();
                trackVelocity(ev, true);
                return downOnOpenContent;
            case MotionEvent.ACTION_MOVE: {
                trackVelocity(ev, false);
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (menuWidth > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag(ev);
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                trackVelocity(ev, true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                trackVelocity(ev, false);
                if (!dragging) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (menuWidth > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        startDrag(ev);
                    }
                }
                if (dragging) {
                    int target = getScrollX() + Math.round(lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, target)), 0);
                    lastX = ev.getX();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                trackVelocity(ev, false);
                if (dragging) {
                    settle();
                } else if (downOnOpenContent) {
                    smoothClose();
                } else {
                    performClick();
                }
                endGesture();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                }
                endGesture();
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /** After a drag: a fling decides, otherwise the menu opens if more than half of it shows. */
    private void settle() {
        float velocity = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocity = velocityTracker.getXVelocity();
        }
        if (velocity < -minFlingVelocity) {
            smoothOpen();
        } else if (velocity > minFlingVelocity) {
            smoothClose();
        } else if (getScrollX() > menuWidth / 2) {
            smoothOpen();
        } else {
            smoothClose();
        }
    }

    private void endGesture() {
        dragging = false;
        downOnOpenContent = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    private void trackVelocity(MotionEvent ev, boolean reset) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (reset) {
            velocityTracker.clear();
        }
        // Use raw coordinates so scrolling this view does not distort the velocity.
        MotionEvent copy = MotionEvent.obtain(ev);
        copy.setLocation(ev.getRawX(), ev.getRawY());
        velocityTracker.addMovement(copy);
        copy.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        if (openLayout != null && openLayout.get() == this) {
            openLayout = null;
        }
        // Recycled rows come back closed.
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }
}
