/*
 * Gates the CALL_PHONE permission for RegionSelectionFragmentNew. openPhoneCallWithPermissionCheck
 * calls openPhoneCall at once when the permission is held, and otherwise requests it under code
 * 11. The fragment must forward its results to onRequestPermissionsResult, which then either dials
 * or shows the denial.
 */
package vn.velvatec.member.fragments.icaremember;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class RegionSelectionFragmentNewPermissionsDispatcher {
    private static final int REQUEST_OPENPHONECALL = 11;
    private static final String[] PERMISSION_OPENPHONECALL = {"android.permission.CALL_PHONE"};

    private RegionSelectionFragmentNewPermissionsDispatcher() {
    }

    static void openPhoneCallWithPermissionCheck(RegionSelectionFragmentNew target) {
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_OPENPHONECALL)) {
            target.openPhoneCall();
        } else {
            target.requestPermissions(PERMISSION_OPENPHONECALL, 11);
        }
    }

    static void onRequestPermissionsResult(RegionSelectionFragmentNew target, int requestCode, int[] grantResults) {
        // Any other request code is left untouched here.
        if (requestCode != 11) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.openPhoneCall();
        } else {
            target.showDeniedPermission();
        }
    }
}
