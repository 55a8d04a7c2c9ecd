package com.lorbeno.contact.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * One app-wide loading spinner dialog.
 */
public final class LoadingUtil {

    private static Dialog loadingDialog;

    private LoadingUtil() {
    }

    /**
     * Shows a spinner over context, closing any spinner still shown.
     */
    public static void createLoadingDialog(Context context) {
        closeDialog();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        loadingDialog = dialog;
    }

    /**
     * Closes the spinner, if one is shown.
     */
    public static void closeDialog() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The window was already gone with its activity.
            }
            loadingDialog = null;
        }
    }
}
