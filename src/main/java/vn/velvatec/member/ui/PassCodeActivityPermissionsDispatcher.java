/*
 * Requests the fine and coarse location permissions for PassCodeActivity and routes the outcome to
 * one of its three handlers. If the permissions are already held, initAskPermission runs at once;
 * otherwise the system dialog opens and the activity forwards its result here.
 */
package vn.velvatec.member.ui;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PassCodeActivityPermissionsDispatcher {
    private static final int REQUEST_INITASKPERMISSION = 10;

    private static final String[] PERMISSION_INITASKPERMISSION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};


    private PassCodeActivityPermissionsDispatcher() {
    }

    static void initAskPermissionWithPermissionCheck(PassCodeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITASKPERMISSION)) {
            target.initAskPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_INITASKPERMISSION, REQUEST_INITASKPERMISSION);
        }
    }

    static void onRequestPermissionsResult(PassCodeActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_INITASKPERMISSION) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.initAskPermission();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITASKPERMISSION)) {
                target.showNeverAskPermission();
            } else {
                target.showDeniedPermission();
            }
        }
    }

}
