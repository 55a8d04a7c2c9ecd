package com.lorbeno.uluc.enterprise.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Builds simple confirm dialogs on one context.
 */
public class MyCustomDialog {

    private final Context context;

    private MyCustomDialog(Context context) {
        this.context = context;
    }

    /**
     * A dialog builder for context; a new one each call, so no context is kept around.
     */
    public static MyCustomDialog getInstance(Context context) {
        return new MyCustomDialog(context);
    }

    /**
     * Shows title and message with a confirm button labelled confirmText and a cancel button. Only
     * the confirm button calls listener; both close the dialog.
     */
    public void makeConfirm(String title, String message, String confirmText,
                            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(TextUtils.isEmpty(confirmText) ? context.getString(android.R.string.ok) : confirmText, listener)
                .setNegativeButton(android.R.string.cancel, null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }
}
