/*
 * Reserves divHeight pixels below each row of a RecyclerView and paints that gap in a fixed
 * colour; with hasHead the adapter's first row gets neither gap nor line.
 */
package com.lorbeno.uluc.enterprise.moments.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.uluc.enterprise.R;

/**
 * A thin line (height px) under every row of the moments list; with hasHead no line under the
 * header row.
 */
public class DivItemDecoration extends RecyclerView.ItemDecoration {

    private final int divHeight;
    private final boolean hasHead;
    private final Paint paint = new Paint();

    public DivItemDecoration(int divHeight, boolean hasHead) {
        this.divHeight = divHeight;
        this.hasHead = hasHead;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasHead && position == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            // Only the bottom offset is set, so the gap lies under the row, where onDraw paints.
            outRect.set(0, 0, 0, divHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        paint.setColor(parent.getResources().getColor(R.color.color_f5f5f5));
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Uses the adapter position, not the child index, since the first visible child is
            // often not row 0 after scrolling.
            if (hasHead && parent.getChildAdapterPosition(child) == 0) {
                continue;
            }
            // The rectangle fills the reserved gap: a child ending at 500 with divHeight 2 gets
            // 500 to 502, spanning the width inside the padding.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + divHeight, paint);
        }
    }
}
