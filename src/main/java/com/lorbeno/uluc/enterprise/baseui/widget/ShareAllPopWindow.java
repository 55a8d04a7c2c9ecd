/*
 * Builds a full-screen popup entirely in code: a dimmed backdrop with a white sheet at the bottom.
 * buildContent lays out the sheet as five share rows (added through addEntry), a grey gap and a
 * cancel row. Each share row passes its fixed pair of codes to the listener set with setListener
 * and does not close the window. The backdrop and the cancel row both dismiss it. The rows read
 * mListener only when tapped, so the listener can be set after construction.
 */
package com.lorbeno.uluc.enterprise.baseui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Bottom share sheet with every share target. A tap reports (choice code, target code) to the
 * listener, e.g. (CHOOSE_WECHAT, WECHAT); the listener dismisses the window. Tapping the dimmed
 * area or "cancel" only closes it.
 */
public class ShareAllPopWindow extends PopupWindow {

    /**
     * Target codes, sent as the second listener argument; buildContent pairs each one with exactly
     * one CHOOSE_ code.
     */
    public static final int WECHAT = 101;
    public static final int WECHAT_CIRCLE = 102;
    public static final int SELF = 103;
    public static final int MESSAGE = 105;
    public static final int COPY_LINK = 106;

    /**
     * Choice codes, sent as the first listener argument. They are not offsets of the target codes
     * (99 pairs with 101, 110 with 103), so the pairing exists only in the addEntry calls.
     */
    public static final int CHOOSE_WECHAT = 99;
    public static final int CHOOSE_WECHAT_CIRCLE = 98;
    public static final int CHOOSE_SELF = 110;
    public static final int CHOOSE_MESSAGE = 100;
    public static final int CHOOSE_COPY_LINK = 97;

    private final Context context;
    /**
     * Read on every tap, so it can be replaced while the window is showing; while it is null,
     * share taps do nothing.
     */
    private onMenuClickListener mListener;

    public interface onMenuClickListener {
        /**
         * The first argument is one of the CHOOSE_ codes and the second its target code.
         */
        void onChoiceSelect(int pos, int childPosition);
    }

    public ShareAllPopWindow(Context context) {
        super(context);
        this.context = context;
        // Both sizes fill the screen, so the translucent background covers everything above the
        // sheet and taps there reach the root's dismiss handler.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x4F000000));
        setOutsideTouchable(true);
        setContentView(buildContent());
    }

    public void setListener(onMenuClickListener listener) {
        this.mListener = listener;
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Bottom gravity pushes the wrap-content sheet down; the empty space above it belongs to
        // the root.
        root.setGravity(Gravity.BOTTOM);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        // Clickable so taps on the sheet's own area are consumed here and do not fall through to
        // the root and dismiss the window.
        sheet.setClickable(true);
        root.addView(sheet, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The order of these calls is the on-screen order; addEntry puts a divider before every
        // row except the first.
        addEntry(sheet, "微信好友", CHOOSE_WECHAT, WECHAT);
        addEntry(sheet, "微信朋友圈", CHOOSE_WECHAT_CIRCLE, WECHAT_CIRCLE);
        addEntry(sheet, "应用内好友", CHOOSE_SELF, SELF);
        addEntry(sheet, "站内消息", CHOOSE_MESSAGE, MESSAGE);
        addEntry(sheet, "复制链接", CHOOSE_COPY_LINK, COPY_LINK);

        View gap = new View(context);
        gap.setBackgroundColor(0xFFF5F5F5);
        // The gap is 8 dp high; at density 2 that is (int)(8*2+0.5) = 16 px.
        sheet.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8)));

        TextView cancel = entryView("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sheet.addView(cancel);
        return root;
    }

    /**
     * choose and target are captured for each row, so every row reports its own pair. The row does
     * not dismiss; that is left to the listener.
     */
    private void addEntry(LinearLayout sheet, String title, final int choose, final int target) {
        TextView entry = entryView(title);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onChoiceSelect(choose, target);
                }
            }
        });
        // The child count is zero only for the first entry, so dividers fall only between share
        // rows. The gap and cancel row are added after all entries, without a divider.
        if (sheet.getChildCount() > 0) {
            View line = new View(context);
            line.setBackgroundColor(0xFFE5E5E5);
            // A height of 1 is a raw pixel, not dp, so the line is one pixel thick at every
            // density.
            sheet.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        sheet.addView(entry);
    }

    private TextView entryView(String title) {
        TextView view = new TextView(context);
        view.setText(title);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(0xFF333333);
        // Params are attached here, so the later addView(entry) and addView(cancel) calls keep the
        // 50 dp height.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        return view;
    }

    private int dp(float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 50 dp at density 2.75 is 137.5
        // + 0.5, which truncates to 138 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
