/*
 * Gates two actions of the capture-login screen behind runtime permissions: one needs both
 * location permissions, the other needs camera and external-storage writing. Each
 * ...WithPermissionCheck method runs the screen's action at once when every permission in its
 * group is already held, and otherwise asks the system. The screen must then pass the system's
 * answer to onRequestPermissionsResult, which matches it to its group by request code.
 */
package vn.velvatec.member.ui;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class NewCaptureLoginActivityPermissionsDispatcher {
    private static final String[] PERMISSION_INITASKLOCATIONPERMISSION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Request codes 5 and 6 tell the two groups apart when the system answer comes back, so they
     * must stay distinct.
     */
    private static final int REQUEST_INITASKLOCATIONPERMISSION = 5;
    private static final String[] PERMISSION_INITASKPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int REQUEST_INITASKPERMISSION = 6;

    private NewCaptureLoginActivityPermissionsDispatcher() {
    }

    static void initAskLocationPermissionWithPermissionCheck(NewCaptureLoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITASKLOCATIONPERMISSION)) {
            target.initAskLocationPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_INITASKLOCATIONPERMISSION, REQUEST_INITASKLOCATIONPERMISSION);
        }
    }
    static void initAskPermissionWithPermissionCheck(NewCaptureLoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITASKPERMISSION)) {
            target.initAskPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_INITASKPERMISSION, REQUEST_INITASKPERMISSION);
        }
    }

    /**
     * The action runs only when every result is granted. A denial where the system no longer
     * offers a rationale is treated as never-ask-again, and any other denial as a plain refusal.
     * Unknown request codes are ignored.
     */
    static void onRequestPermissionsResult(NewCaptureLoginActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INITASKPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initAskPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITASKPERMISSION)) {
                    target.showNeverAskPermission();
                } else {
                    target.showDeniedPermission();
                }
                break;

            case REQUEST_INITASKLOCATIONPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initAskLocationPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITASKLOCATIONPERMISSION)) {
                    target.showNeverAskLocationPermission();
                } else {
                    target.showDeniedLocationPermission();
                }
                break;
            default:
                break;
        }
    }
}
