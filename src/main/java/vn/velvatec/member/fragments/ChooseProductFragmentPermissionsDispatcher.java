/*
 * Guards the fragment's phone call with the CALL_PHONE permission. If the permission is already
 * held it calls at once, otherwise it asks the fragment to request it. The fragment forwards the
 * grant result here, which then calls or falls back to the dialer.
 */
package vn.velvatec.member.fragments;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class ChooseProductFragmentPermissionsDispatcher {
  /**
   * The fragment routes every permission result here, and only results carrying this code are
   * acted on.
   */
  private static final int REQUEST_OPENPHONECALL = 3;

  private static final String[] PERMISSION_OPENPHONECALL = new String[]{"android.permission.CALL_PHONE"};

  private ChooseProductFragmentPermissionsDispatcher() {
  }

  static void openPhoneCallWithPermissionCheck(ChooseProductFragment target) {
    FragmentActivity activity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_OPENPHONECALL)) {
      target.openPhoneCall();
    } else {
        target.requestPermissions(PERMISSION_OPENPHONECALL, REQUEST_OPENPHONECALL);
    }
  }

  static void onRequestPermissionsResult(ChooseProductFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENPHONECALL:
        // Any denied entry in grantResults leads to the dialer fallback, which needs no
        // permission.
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
