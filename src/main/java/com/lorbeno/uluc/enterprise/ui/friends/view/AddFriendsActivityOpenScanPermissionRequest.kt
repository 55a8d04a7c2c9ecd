/*
 * The PermissionRequest handed to the camera rationale dialog. It either re-asks the system for
 * camera permission or reports a denial back to AddFriendsActivity.
 */
package com.lorbeno.uluc.enterprise.ui.friends.view

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

internal class AddFriendsActivityOpenScanPermissionRequest constructor(target: AddFriendsActivity) :
        PermissionRequest {
    /**
     * The weak reference keeps a pending dialog from holding a destroyed activity; if the activity
     * is gone, proceed and cancel do nothing.
     */
    private val weakTarget = WeakReference<AddFriendsActivity>(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        // Request code 0 is the same value as REQUEST_OPENSCAN, so the result comes back through
        // the dispatcher's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(target, PERMISSION_OPENSCAN,
                0)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onCameraDenied()
    }

}
