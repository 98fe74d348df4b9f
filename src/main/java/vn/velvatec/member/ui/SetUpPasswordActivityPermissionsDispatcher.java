/*
 * Requests fine and coarse location before a passcode login. If both are already held, it calls
 * initAskPermission right away; otherwise it requests them with code 12. When all are granted, the
 * result calls initAskPermission. A denial calls showDeniedPermission if a rationale may still be
 * shown, or showNeverAskPermission if not.
 */
package vn.velvatec.member.ui;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SetUpPasswordActivityPermissionsDispatcher {
    private static final int REQUEST_INITASKPERMISSION = 12;

    private static final String[] PERMISSION_INITASKPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private SetUpPasswordActivityPermissionsDispatcher() { }

    static void initAskPermissionWithPermissionCheck(SetUpPasswordActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITASKPERMISSION)) {
            target.initAskPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_INITASKPERMISSION, REQUEST_INITASKPERMISSION);
        }
    }

    static void onRequestPermissionsResult(SetUpPasswordActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INITASKPERMISSION:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.initAskPermission();
            } else {
                // After a denial, a false rationale check means the system will not prompt again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITASKPERMISSION)) {
                    target.showNeverAskPermission();
                } else {
                    target.showDeniedPermission();
                }
            }
            break;
	   	    default:
            break;
        }
    }
}
