/*
 * Builds a dialog whose content is one horizontal row, a spinner followed by the uploading
 * message, laid out in code with no layout file.
 */
package com.lorbeno.uluc.enterprise.moments.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;

/**
 * Spinner with "uploading" shown while pictures of the moments go up.
 */
public class UpLoadDialog extends Dialog {

    public UpLoadDialog(Context context) {
        super(context);
        // 16dp converted to pixels for this screen's density (at density 2.0 this is 32 px). It
        // pads the row on every side and sets the gap left of the text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setPadding(padding, 0, 0, 0);
        message.setText(R.string.moments_uploading);
        content.addView(message);
        setContentView(content);
        // Back and outside taps do not close the dialog, so whoever shows it must dismiss it.
        setCancelable(false);
    }
}
