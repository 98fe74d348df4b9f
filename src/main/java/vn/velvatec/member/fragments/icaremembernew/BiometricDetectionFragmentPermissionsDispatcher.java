/*
 * Generated helper that gates `initAskPermission` behind the `RECORD_AUDIO` permission. It calls
 * the target straight away when the permission is already held; otherwise it requests it with code
 * 1. When the result comes back, it sends the target to the camera, to a repeat request, or to the
 * settings dialog.
 */
package vn.velvatec.member.fragments.icaremembernew;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class BiometricDetectionFragmentPermissionsDispatcher {
  private static final int REQUEST_INITASKPERMISSION = 1;

  private static final String[] PERMISSION_INITASKPERMISSION = new String[] {"android.permission.RECORD_AUDIO"};

  private BiometricDetectionFragmentPermissionsDispatcher() {
  }

  static void initAskPermissionWithPermissionCheck(@NonNull BiometricDetectionFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_INITASKPERMISSION)) {
      target.initAskPermission();
    } else {
      target.requestPermissions(PERMISSION_INITASKPERMISSION, REQUEST_INITASKPERMISSION);
    }
  }

  static void onRequestPermissionsResult(@NonNull BiometricDetectionFragment target,
      int requestCode, @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_INITASKPERMISSION:
      // `verifyPermissions` is true only when every result is granted. If a denial comes with no
      // rationale, the user chose never to be asked again.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.initAskPermission();
      } else {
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
