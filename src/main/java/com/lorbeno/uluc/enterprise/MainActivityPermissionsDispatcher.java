/*
 * Runs MainActivity.requestPermission only once fine location access is held. If it is already
 * granted, requestPermissionWithPermissionCheck calls the method at once; otherwise it asks the
 * system using request code 1. onRequestPermissionsResult then calls it for that code when the
 * grants verify, so the activity must forward its result callback here.
 */
package com.lorbeno.uluc.enterprise;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Wrapper class to check permission dispatching.
 */
final class MainActivityPermissionsDispatcher {

	private static final int REQUEST_REQUESTPERMISSION = 1;

	private static final String[] PERMISSION_REQUESTPERMISSION = new String[] {
			 "android.permission.ACCESS_FINE_LOCATION" };

	private MainActivityPermissionsDispatcher() {

	}

	static void requestPermissionWithPermissionCheck(
			MainActivity target) {
		if (PermissionUtils.hasSelfPermissions(target,
				PERMISSION_REQUESTPERMISSION)) {
			target.requestPermission();
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSION,
					REQUEST_REQUESTPERMISSION);
		}
	}

	static void onRequestPermissionsResult(MainActivity target,
			int requestCode,
			int[] grantResults) {
		switch (requestCode) {
		case REQUEST_REQUESTPERMISSION:
			// A denial ends the flow without calling the target.
			if ((PermissionUtils.verifyPermissions(grantResults))) {
				target.requestPermission();
			}
			break;
		default:
			break;
		}
	}

}
