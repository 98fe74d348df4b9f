/*
 * Gates openPhoneCall on the CALL_PHONE permission for a CountrySelectionFragment.
 * openPhoneCallWithPermissionCheck calls it at once when the permission is already held; otherwise
 * it asks for the permission with request code 4. The fragment must pass its permission result to
 * onRequestPermissionsResult, which then calls openPhoneCall if the results grant it or
 * showDeniedPermission if not.
 */
package vn.velvatec.member.fragments.icaremember;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class CountrySelectionFragmentPermissionsDispatcher {

  private static final int REQUEST_OPENPHONECALL = 4;

  private static final String[] PERMISSION_OPENPHONECALL = {
    "android.permission.CALL_PHONE"};

  private CountrySelectionFragmentPermissionsDispatcher() {
  }

  static void openPhoneCallWithPermissionCheck(CountrySelectionFragment target) {
    FragmentActivity activity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_OPENPHONECALL)) {
      target.openPhoneCall();
    } else {
      target.requestPermissions(PERMISSION_OPENPHONECALL, REQUEST_OPENPHONECALL);
    }
  }

  static void onRequestPermissionsResult(CountrySelectionFragment target,
      int requestCode, int[] grantResults) {
      switch (requestCode) {
          case REQUEST_OPENPHONECALL:
          if (PermissionUtils.verifyPermissions(grantResults)) {
            target.openPhoneCall();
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
