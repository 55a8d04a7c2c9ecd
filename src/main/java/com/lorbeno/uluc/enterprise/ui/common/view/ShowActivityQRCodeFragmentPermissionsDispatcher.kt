/*
 * Gates doSave behind the WRITE_EXTERNAL_STORAGE runtime permission. It saves at once if the
 * permission is held, otherwise it requests it with code 2 and saves when the forwarded result
 * grants it.
 */
@file:JvmName("ShowActivityQRCodeFragmentPermissionsDispatcher")

package com.lorbeno.uluc.enterprise.ui.common.view

import android.Manifest

import permissions.dispatcher.PermissionUtils

private const val REQUEST_DOSAVE = 2

private val PERMISSION_DOSAVE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun ShowActivityQRCodeFragment.doSaveWithPermissionCheck() {
    val context = requireActivity()
    if (PermissionUtils.hasSelfPermissions(context, *PERMISSION_DOSAVE)) {
        doSave()
    } else {
        requestPermissions(PERMISSION_DOSAVE, REQUEST_DOSAVE)
    }
}

fun ShowActivityQRCodeFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_DOSAVE -> {
            // A denied request does nothing.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                doSave()
            }
        }
    }
}
