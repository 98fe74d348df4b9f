/*
 * Guards SignInActivity.openPhoneCall behind the CALL_PHONE runtime permission: if it is already
 * granted the call starts at once, otherwise a permission request is made with code 13. The
 * activity forwards the answer here, which places the call on grant or falls back to
 * showDeniedPermission.
 */
package vn.velvatec.member.ui;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SignInActivityPermissionsDispatcher {
    private static final int REQUEST_OPENPHONECALL = 13;

    private static final String[] PERMISSION_OPENPHONECALL = {Manifest.permission.CALL_PHONE};

    private SignInActivityPermissionsDispatcher() {
    }

    static void openPhoneCallWithPermissionCheck(@NonNull SignInActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENPHONECALL)) {
            target.openPhoneCall();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENPHONECALL, REQUEST_OPENPHONECALL);
        }
    }


    /**
     * Request codes other than 13 are ignored here.
     */
    static void onRequestPermissionsResult(@NonNull SignInActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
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
