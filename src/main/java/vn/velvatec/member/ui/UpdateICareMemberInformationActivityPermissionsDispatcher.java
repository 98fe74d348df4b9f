/*
 * Gates UpdateICareMemberInformationActivity's init on the camera and external-storage
 * permissions, requesting them under code 15 when they are missing. The activity must forward its
 * permission results to onRequestPermissionsResult. That method calls init when all were granted,
 * showNeverAskPermission when the system will no longer show a rationale, and showDeniedPermission
 * otherwise.
 */
package vn.velvatec.member.ui;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class UpdateICareMemberInformationActivityPermissionsDispatcher {
    private static final int REQUEST_INIT = 15;

    private static final String[] PERMISSION_INIT = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private UpdateICareMemberInformationActivityPermissionsDispatcher() {
    }

    static void initWithPermissionCheck(UpdateICareMemberInformationActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INIT)) {
            target.init();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_INIT, REQUEST_INIT);
        }
    }

    static void onRequestPermissionsResult(UpdateICareMemberInformationActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INIT:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.init();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INIT)) {
                    target.showNeverAskPermission();
                } else {
                    target.showDeniedPermission();
                }
                break;
            // Results for any other request code are ignored.
            default:
                break;
        }
    }
}
