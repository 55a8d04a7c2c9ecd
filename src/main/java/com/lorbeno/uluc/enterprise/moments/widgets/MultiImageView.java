/*
 * Lays out up to MAX_COUNT picture urls as rows of square cells built from nested horizontal
 * LinearLayouts, loads each with Glide and reports taps with the picture's index. setList picks
 * the column count and starts a new row every columns cells, and createCellParams gives each cell
 * its width weight.
 */
package com.lorbeno.uluc.enterprise.moments.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lorbeno.uluc.enterprise.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine-grid of a post's pictures: one picture alone, four as 2 x 2, otherwise three a row.
 */
public class MultiImageView extends LinearLayout {

    /** Most pictures shown. */
    public static final int MAX_COUNT = 9;

    private final int gap;
    private List<String> imagesList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /** Shows the pictures (urls); at most MAX_COUNT. */
    public void setList(List<String> lists) {
        // Null counts as empty; otherwise the list given is kept and later read by index when each
        // cell loads.
        imagesList = lists == null ? new ArrayList<String>() : lists;
        removeAllViews();
        int count = Math.min(imagesList.size(), MAX_COUNT);
        if (count == 0) {
            return;
        }
        // For example, 1 picture gives 1 column, 4 give 2 (two rows of two), and 5 give 3 (a row
        // of three, then a row of two).
        int columns = count == 1 ? 1 : (count == 4 ? 2 : 3);
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A row starts at i 0, so row is never null when a cell is added below.
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Rows after the first are set off by the 3 dp gap.
                rowParams.topMargin = i == 0 ? 0 : gap;
                // A weight sum of 3 fixes each weight-1 cell at a third of the row, so short rows
                // leave the rest empty instead of stretching. This covers the second row of five
                // pictures and both rows of four.
                row.setWeightSum(3);
                addView(row, rowParams);
            }
            row.addView(createImageView(i), createCellParams(i % columns, count));
        }
    }

    private LayoutParams createCellParams(int column, int count) {
        // One picture takes two thirds of the width; others a third each.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, count == 1 ? 2 : 1);
        // Every cell but the first in its row keeps the gap on its left.
        params.leftMargin = column == 0 ? 0 : gap;
        return params;
    }

    private ImageView createImageView(final int position) {
        ImageView imageView = new SquareImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        Glide.with(getContext()).load(imagesList.get(position)).centerCrop().into(imageView);
        return imageView;
    }

    /** A picture cell as high as it is wide. */
    private static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec in place of the height spec is what ties the height to the
            // width, whatever height the parent offers.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
