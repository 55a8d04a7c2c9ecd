/*
 * Adds a gap after each item of a linear RecyclerView and paints the divider drawable into it.
 * Both getItemOffsets and onDraw use the drawable, orientation and insets fixed in the
 * constructor, and both skip an item by the same isLast rule. This way the space that is reserved
 * and the space that is painted always line up.
 */
package com.lorbeno.uluc.enterprise.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable between the items of a linear RecyclerView, inset at both ends. Nothing is
 * drawn after the last item.
 */
public class DividerLinearDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;
    private final int insetStart;
    private final int insetEnd;

    /**
     * @param orientation   LinearLayoutManager.VERTICAL (1) or HORIZONTAL (0)
     * @param drawableRes   the divider; its height (or width when horizontal) is the gap
     * @param insetStartRes dimension inset before the divider (left, or top when horizontal)
     * @param insetEndRes   dimension inset after the divider (right, or bottom when horizontal)
     */
    public DividerLinearDecoration(Context context, int orientation, int drawableRes,
                                   int insetStartRes, int insetEndRes) {
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.orientation = orientation;
        this.insetStart = context.getResources().getDimensionPixelSize(insetStartRes);
        this.insetEnd = context.getResources().getDimensionPixelSize(insetEndRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Zeroed first, so an item that gets no divider (the last one, one without an adapter
        // position, or any item when the drawable failed to load) leaves no gap.
        outRect.set(0, 0, 0, 0);
        if (divider == null || isLast(view, parent, state)) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            // A drawable with no intrinsic size reports -1, so the gap is clamped to 0 and never
            // negative.
            outRect.bottom = Math.max(0, divider.getIntrinsicHeight());
        } else {
            outRect.right = Math.max(0, divider.getIntrinsicWidth());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                int left = parent.getPaddingLeft() + insetStart;
                int right = parent.getWidth() - parent.getPaddingRight() - insetEnd;
                // The item's bottom margin and its current translation are added so the divider
                // follows the item while it animates. For example, bottom 200, margin 8 and
                // translation 0 put the divider at 208, down to 208 plus the drawable's height.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(left, top, right, top + Math.max(0, divider.getIntrinsicHeight()));
            } else {
                int top = parent.getPaddingTop() + insetStart;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - insetEnd;
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, top, left + Math.max(0, divider.getIntrinsicWidth()), bottom);
            }
            divider.draw(c);
        }
    }

    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, position 4 is at least 5 - 1 and counts as last. A view with no adapter
        // position also counts as last, so it gets no divider.
        return position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1;
    }
}
