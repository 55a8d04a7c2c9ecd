/*
 * Builds a rounded popup menu in code from ActionItem entries and places it below an anchor, near
 * the window's right edge. addAction, cleanAction and setStyle each rebuild all rows from
 * mActionItems, so row order always matches adding order. The position given to
 * OnItemOnClickListener is the list index. When its context is an Activity, show dims the activity
 * window through setBackgroundAlpha; nothing in this class restores it. A row tap dismisses the
 * popup and then reports the item.
 */
package com.lorbeno.uluc.enterprise.baseui.widget.TitleActionMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu shown under the title bar, at its right edge. Items are added with addAction and
 * reported to the OnItemOnClickListener by their position in adding order; a tap also closes the
 * menu. While shown, the activity window is dimmed; callers restore it with setBackgroundAlpha in
 * their dismiss listener.
 */
public class TitlePopup extends PopupWindow {

    /** Dark menu with white text. */
    public static final int STYLE_DARK = 0;
    /** White menu with dark text. */
    public static final int STYLE_LIGHT = 1;

    /**
     * Window alpha applied by show; 1f is the undimmed value.
     */
    private static final float DIM_ALPHA = 0.7f;

    private final Context mContext;
    private final LinearLayout mContainer;
    private final List<ActionItem> mActionItems = new ArrayList<>();
    private OnItemOnClickListener mItemOnClickListener;
    /**
     * applyStyle reads it for the background and buildItems for the text colour, so a style change
     * needs both, as setStyle does.
     */
    private int mStyle = STYLE_DARK;

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    public TitlePopup(Context context, int width, int height) {
        this.mContext = context;
        // Focusable, with outside touches enabled and a non-null transparent background, so a tap
        // outside the menu closes it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        // 4 dp of padding above and below the rows; at density 3, dp(4) is 12 px.
        int pad = dp(4);
        mContainer.setPadding(0, pad, 0, pad);
        setContentView(mContainer);
        applyStyle();
    }

    /**
     * Sets the alpha of the activity window, e.g. 0.7f while a menu is open and 1f to restore.
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        // Returns quietly without an activity or window, so late dismiss callbacks can call it
        // without checks.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Sets the alpha of the whole window; 0.7f leaves its content 70% opaque.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public void setStyle(int style) {
        this.mStyle = style;
        applyStyle();
        // Rows are rebuilt so existing titles pick up the new text colour.
        buildItems();
    }

    public void addAction(ActionItem action) {
        // Null items are dropped, so positions count only items actually added.
        if (action != null) {
            mActionItems.add(action);
            buildItems();
        }
    }

    public void cleanAction() {
        // Skips the rebuild when the list is already empty.
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            buildItems();
        }
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    /**
     * Shows the menu below the anchor (normally the title bar), aligned to the right.
     */
    public void show(View anchor) {
        // A view with no window token is not attached, so the method returns before showing or
        // dimming anything.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // With TOP|END gravity, x is the gap from the right edge (8 dp) and y is the anchor's
        // bottom in window coordinates. An anchor at y 72 px and 144 px high puts the menu's top
        // at 216 px.
        showAtLocation(anchor, Gravity.TOP | Gravity.END, dp(8), location[1] + anchor.getHeight());
        if (mContext instanceof Activity) {
            setBackgroundAlpha((Activity) mContext, DIM_ALPHA);
        }
    }

    private void applyStyle() {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(4));
        bg.setColor(mStyle == STYLE_LIGHT ? Color.WHITE : 0xEE393A3F);
        mContainer.setBackground(bg);
    }

    private void buildItems() {
        mContainer.removeAllViews();
        for (int i = 0; i < mActionItems.size(); i++) {
            final ActionItem item = mActionItems.get(i);
            // Captured for each row so a click reports that row's index, not the loop's final
            // value.
            final int position = i;

            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(10), dp(24), dp(10));
            // A 140 dp minimum width stops short titles from making a narrow menu.
            row.setMinimumWidth(dp(140));

            // Items built with drawable id 0 have no icon, so their title starts at the left
            // padding.
            if (item.mDrawable != null) {
                ImageView icon = new ImageView(mContext);
                icon.setImageDrawable(item.mDrawable);
                LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(dp(20), dp(20));
                iconLp.rightMargin = dp(10);
                row.addView(icon, iconLp);
            }

            TextView title = new TextView(mContext);
            title.setText(item.mTitle);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setTextColor(mStyle == STYLE_LIGHT ? 0xFF333333 : Color.WHITE);
            title.setSingleLine(true);
            row.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing first means any dismiss listener has already run by the time
                    // onItemClick is called.
                    dismiss();
                    if (mItemOnClickListener != null) {
                        mItemOnClickListener.onItemClick(item, position);
                    }
                }
            });
            mContainer.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private int dp(float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
