/*
 * Requests camera and external storage write permissions together for
 * SocialDocOCRInstructionActivity and routes the outcome to one of its three callbacks. Request
 * code 14 marks its own results.
 */
package vn.velvatec.member.ui;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SocialDocOCRInstructionActivityPermissionsDispatcher {

	private static final int REQUEST_ASKFORCAPTUREPHOTO = 14;

    private static final String[] PERMISSION_ASKFORCAPTUREPHOTO = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

	private SocialDocOCRInstructionActivityPermissionsDispatcher() {
	}

	static void askForCapturePhotoWithPermissionCheck(SocialDocOCRInstructionActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ASKFORCAPTUREPHOTO)) {
			target.askForCapturePhoto();
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_ASKFORCAPTUREPHOTO, REQUEST_ASKFORCAPTUREPHOTO);
		}
	}

    static void onRequestPermissionsResult(SocialDocOCRInstructionActivity target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_ASKFORCAPTUREPHOTO:
				// Every requested permission must be granted, so a partial grant is treated as a
				// denial.
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.askForCapturePhoto();
				} else {
					// No rationale after a denial means the user chose not to be asked again, so
					// the settings dialog is shown instead of a new request.
					if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ASKFORCAPTUREPHOTO)) {
						target.showNeverAskCapturePhoto();
					} else {
						target.showDeniedCapturePhoto();
					}
				}
				break;
			default:
				// Results for other request codes are ignored.
				break;
		}
	}
}
