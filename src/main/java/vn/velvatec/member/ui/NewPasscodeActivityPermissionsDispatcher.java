/*
 * Gates two actions of the passcode activity behind runtime permissions: initAskPermission behind
 * fine and coarse location, and openPhoneCall behind placing calls. Each WithPermissionCheck
 * method runs its action directly when every listed permission is held, and otherwise asks the
 * system under its own request code. The activity must pass the answer to
 * onRequestPermissionsResult, which uses that code to pick the action.
 */
package vn.velvatec.member.ui;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class NewPasscodeActivityPermissionsDispatcher {

    private static final int REQUEST_INITASKPERMISSION = 8;

    private static final String[] PERMISSION_INITASKPERMISSION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private static final int REQUEST_OPENPHONECALL = 9;

    private static final String[] PERMISSION_OPENPHONECALL = new String[]{"android.permission.CALL_PHONE"};

    private NewPasscodeActivityPermissionsDispatcher() {
    }

    static void initAskPermissionWithPermissionCheck(NewPasscodeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITASKPERMISSION)) {
            target.initAskPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_INITASKPERMISSION, REQUEST_INITASKPERMISSION);
        }
    }

    static void openPhoneCallWithPermissionCheck(NewPasscodeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENPHONECALL)) {
            target.openPhoneCall();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENPHONECALL, REQUEST_OPENPHONECALL);
        }
    }

    static void onRequestPermissionsResult(NewPasscodeActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INITASKPERMISSION:
                // A denied location request does nothing further; only a full grant runs the
                // action.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initAskPermission();
                }
                break;
            case REQUEST_OPENPHONECALL:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openPhoneCall();
                } else {
                    target.showDeniedPermission();
                }
                break;
            default:
                break;
        }
    }
}
