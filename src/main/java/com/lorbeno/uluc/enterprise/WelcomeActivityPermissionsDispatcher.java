/*
 * Holds WelcomeActivity.go2lunch until six runtime permissions are granted.
 * go2lunchWithPermissionCheck calls go2lunch at once if every permission is already held.
 * Otherwise it stores a pending request in static state and asks the system for the permissions.
 * The activity passes the system's answer to onRequestPermissionsResult. For request code 3, that
 * method runs the pending request only if every permission was granted, then clears it in either
 * case.
 */
package com.lorbeno.uluc.enterprise;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class WelcomeActivityPermissionsDispatcher {
    private static final int REQUEST_GO2LUNCH = 3;


    /**
     * Only one request can wait at a time: a second check made before the result arrives replaces
     * the first.
     */
    private static GrantableRequest PENDING_GO2LUNCH;

    private static final String[] PERMISSION_GO2LUNCH = new String[]{
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_CONTACTS",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"};

    private WelcomeActivityPermissionsDispatcher() {
    }


    static void go2lunchWithPermissionCheck(WelcomeActivity target, boolean isAnim) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GO2LUNCH)) {
            target.go2lunch(isAnim);
        } else {
            PENDING_GO2LUNCH = new WelcomeActivityGo2lunchPermissionRequest(target, isAnim);
            ActivityCompat.requestPermissions(target,
                    PERMISSION_GO2LUNCH,
                    REQUEST_GO2LUNCH);
        }
    }


    static void onRequestPermissionsResult(WelcomeActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GO2LUNCH:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_GO2LUNCH != null)
                        PENDING_GO2LUNCH.grant();
                }
                // The pending request is cleared on denial too, so a later result for the same
                // code cannot start a stale launch.
                PENDING_GO2LUNCH = null;
                break;
            default:
                break;
        }
    }

    private static final class WelcomeActivityGo2lunchPermissionRequest implements GrantableRequest {

        /**
         * Held weakly so a pending request does not keep a destroyed activity alive; grant and
         * proceed do nothing once the activity has been collected.
         */
        private final WeakReference<WelcomeActivity> weakTarget;

        private final boolean delay;

        private WelcomeActivityGo2lunchPermissionRequest(WelcomeActivity target, boolean delay) {
            this.weakTarget = new WeakReference<WelcomeActivity>(target);
            this.delay = delay;
        }

        @Override
        public void grant() {
            WelcomeActivity target = weakTarget.get();
            if (target == null) return;
            target.go2lunch(delay);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void proceed() {
            WelcomeActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_GO2LUNCH, REQUEST_GO2LUNCH);
        }
    }
}
