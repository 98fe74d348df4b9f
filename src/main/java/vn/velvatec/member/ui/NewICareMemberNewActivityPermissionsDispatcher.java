/*
 * Gates the activity's initAskPermission on camera and external-storage write access.
 * initAskPermissionWithPermissionCheck runs it at once when both are already held, and otherwise
 * asks the system. The activity must forward the system's answer to onRequestPermissionsResult,
 * which runs initAskPermission on a full grant or picks one of two denial messages.
 */
package vn.velvatec.member.ui;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class NewICareMemberNewActivityPermissionsDispatcher {

    private static final int REQUEST_INITASKPERMISSION = 7;

    private static final String[] PERMISSION_INITASKPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private NewICareMemberNewActivityPermissionsDispatcher() {
    }

    static void initAskPermissionWithPermissionCheck(NewICareMemberNewActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITASKPERMISSION)) {
            target.initAskPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_INITASKPERMISSION, REQUEST_INITASKPERMISSION);
        }
    }

    static void onRequestPermissionsResult(NewICareMemberNewActivity target, int requestCode, int[] grantResults) {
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
            default:
                break;
        }
    }
}
