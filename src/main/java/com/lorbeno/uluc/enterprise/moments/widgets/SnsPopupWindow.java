/*
 * Builds a horizontal popup of two text buttons, backed by a list of two action items whose titles
 * the buttons show. Callers may change the titles in the list returned by getmActionItems;
 * bindTitles copies them onto the buttons on show and on update, so changes appear only then.
 * showPopupWindow toggles the popup beside an anchor view, and a button tap dismisses it and
 * reports the item and its index.
 */
package com.lorbeno.uluc.enterprise.moments.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.moments.bean.ActionItem;

import java.util.ArrayList;

/**
 * The like / comment popup beside a post's action button. Item 0 is like (its title is set to
 * "like" or "cancel" by the adapters), item 1 is comment.
 */
public class SnsPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Index 0 backs digBtn and index 1 backs commentBtn; bindTitles and onClick both depend on
     * this order.
     */
    private final ArrayList<ActionItem> mActionItems = new ArrayList<>();
    private final TextView digBtn;
    private final TextView commentBtn;
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(ActionItem item, int position);
    }

    public SnsPopupWindow(Context context) {
        super(context);
        int padding = dp(context, 10);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(context.getResources().getColor(R.color.black1_color));

        digBtn = createButton(context, padding);
        commentBtn = createButton(context, padding);
        content.addView(digBtn);
        content.addView(commentBtn);

        setContentView(content);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so a touch outside the popup or the back key dismisses
        // it.
        setFocusable(true);
        setOutsideTouchable(true);
        // A colour value of 0 is fully transparent, so only the content's own background shows.
        setBackgroundDrawable(new ColorDrawable(0));

        mActionItems.add(new ActionItem(context.getString(R.string.like)));
        mActionItems.add(new ActionItem(context.getString(R.string.moments_comment)));
        bindTitles();
    }

    private TextView createButton(Context context, int padding) {
        TextView button = new TextView(context);
        button.setPadding(padding * 2, padding, padding * 2, padding);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(context.getResources().getColor(R.color.white));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setOnClickListener(this);
        return button;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private void bindTitles() {
        digBtn.setText(mActionItems.get(0).mTitle);
        commentBtn.setText(mActionItems.get(1).mTitle);
    }

    public ArrayList<ActionItem> getmActionItems() {
        return mActionItems;
    }

    public void setmItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /** Also shows the action titles the adapter has just set. */
    @Override
    public void update() {
        bindTitles();
        super.update();
    }

    /** Shows the popup to the left of the anchor, vertically centred on it. */
    public void showPopupWindow(View parent) {
        bindTitles();
        // A second call while showing only closes the popup, so the same anchor tap opens and
        // closes it.
        if (isShowing()) {
            dismiss();
            return;
        }
        // Measured unconstrained, since the content has no size before its first show.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = getContentView().getMeasuredWidth();
        int popupHeight = getContentView().getMeasuredHeight();
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // For example, an anchor at x 600, y 400 with height 40 and a 300 x 60 popup gives x 300
        // and y 400 + (40 - 60) / 2 = 390, so the popup's right edge meets the anchor's left.
        showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - popupWidth,
                location[1] + (parent.getHeight() - popupHeight) / 2);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Any view other than digBtn counts as the comment button.
        int position = v == digBtn ? 0 : 1;
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(mActionItems.get(position), position);
        }
    }
}
