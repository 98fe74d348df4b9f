/*
 * Permission gate for the ticket photo list. When camera and storage access are already held it
 * builds the list at once; otherwise it requests them and finishes setup or re-asks from the
 * fragment's permission callback.
 */
package vn.velvatec.member.fragments.tickets;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class BaseTicketFragmentPermissionsDispatcher {
  /**
   * The same request code is passed to requestPermissions and matched in
   * onRequestPermissionsResult.
   */
  private static final int REQUEST_INITASKPERMISSION = 0;

  private static final String[] PERMISSION_INITASKPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private BaseTicketFragmentPermissionsDispatcher() {
  }

  static void initAskPermissionWithPermissionCheck(BaseTicketFragment target) {
    FragmentActivity activity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_INITASKPERMISSION)) {
      target.initAskPermission();
    } else {
      target.requestPermissions(PERMISSION_INITASKPERMISSION, REQUEST_INITASKPERMISSION);
    }
  }

  static void onRequestPermissionsResult(BaseTicketFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_INITASKPERMISSION:
      // Every requested permission must be granted; a single denial counts as a refusal.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.initAskPermission();
      } else {
        target.showDeniedPermission();
      }
      break;
      default:
      break;
    }
  }
}
