/*
 * Guards askForBiometrics behind the record-audio permission. It calls it straight away when the
 * permission is held and otherwise requests the permission under a fixed code, then routes the
 * answer back to the activity.
 */
package vn.velvatec.member.ui;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ConstantConditions")
final class BiometricsInstructionActivityPermissionsDispatcher {
  /**
   * onRequestPermissionsResult reacts only to this code, so it must match the code used in the
   * request.
   */
  private static final int REQUEST_ASKFORBIOMETRICS = 2;

  private static final String[] PERMISSION_ASKFORBIOMETRICS = new String[] {"android.permission.RECORD_AUDIO"};

  private BiometricsInstructionActivityPermissionsDispatcher() {
  }

  static void askForBiometricsWithPermissionCheck(@NonNull BiometricsInstructionActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ASKFORBIOMETRICS)) {
      target.askForBiometrics();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_ASKFORBIOMETRICS, REQUEST_ASKFORBIOMETRICS);
    }
  }

  static void onRequestPermissionsResult(@NonNull BiometricsInstructionActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ASKFORBIOMETRICS:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.askForBiometrics();
      } else {
        // No rationale after a denial means the user blocked further prompts, so the settings
        // dialog is shown instead of asking again.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ASKFORBIOMETRICS)) {
          target.showNeverAskBiometrics();
        } else {
          target.showDeniedBiometrics();
        }
      }
      break;
      default:
      break;
    }
  }
}
