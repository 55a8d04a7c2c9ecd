/*
 * Shows a progress dialog that cannot be cancelled, with its message passed in through the
 * fragment arguments.
 */
package com.lorbeno.uluc.enterprise.ui.common.view

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

class LoadingDialog : DialogFragment() {


    companion object {


        /**
         * Stores the message under "message", which onCreateDialog reads back; the default is used
         * when no message is given.
         */
        fun newInstence(message: String = "请稍等"): LoadingDialog {
            val dialog = LoadingDialog()
            val bundle = Bundle()
            bundle.putString("message", message)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = ProgressDialog(requireContext())
        dialog.setMessage(arguments?.getString("message"))
        // Neither the back key nor a touch outside closes it, so the caller must dismiss it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
