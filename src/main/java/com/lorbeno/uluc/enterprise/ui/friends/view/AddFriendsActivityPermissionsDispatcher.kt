/*
 * Adds camera-permission gating to AddFriendsActivity as extension functions.
 * openScanWithPermissionCheck scans at once if the permission is held. Otherwise it shows a
 * rationale or asks the system directly. When the system answers, onRequestPermissionsResult
 * either scans, or reports a plain denial or a denial the user asked not to be asked about again.
 */
@file:JvmName("AddFriendsActivityPermissionsDispatcher")

package com.lorbeno.uluc.enterprise.ui.friends.view

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_OPENSCAN = 0

internal val PERMISSION_OPENSCAN = arrayOf("android.permission.CAMERA")

fun AddFriendsActivity.openScanWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_OPENSCAN)) {
        openScan()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_OPENSCAN)) {
            showRationaleForCamera(AddFriendsActivityOpenScanPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_OPENSCAN, REQUEST_OPENSCAN)
        }
    }
}

fun AddFriendsActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_OPENSCAN -> {
            // verifyPermissions is true only when the result array is non-empty and every entry is
            // granted.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                openScan()
            } else {
                // After a denial, if no rationale should be shown, the user has blocked further
                // prompts, so the never-ask-again message is shown instead of the plain denial.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_OPENSCAN)) {
                    onCameraNeverAskAgain()
                } else {
                    onCameraDenied()
                }
            }
        }
    }
}
