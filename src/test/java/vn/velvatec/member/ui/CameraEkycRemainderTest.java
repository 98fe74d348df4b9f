/*
 * Tests the CameraKit document photo screen: two images are queued in the test CameraKitView, the
 * first shot is deleted, the second is kept, and the screen finishes with RESULT_OK. The images
 * queued by a test are cleared after it, so none carry over to the next test.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;
import android.view.View;

import com.camerakit.CameraKitView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;

/** ekyc-16: the document photo (CameraKit), retaken once, then kept. */
@RunWith(RobolectricTestRunner.class)
public class CameraEkycRemainderTest {

    private static byte[] jpeg(int width, int height) {
        return EkycCameraKitTest.jpeg(width, height);
    }

    @After
    public void tearDown() {
        CameraKitView.clearImages();
    }

    @Test
    public void retakingThenKeepingDocumentPhotoReturnsOk() {
        // Registers the test MediaStore provider under MediaStore's authority, so that
        // content-resolver calls to that authority reach it.
        Robolectric.setupContentProvider(EkycCameraKitTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Images are handed out in the order they are queued: 400x300 for the retaken shot,
        // 500x400 for the kept one.
        CameraKitView.setNextImage(jpeg(400, 300));
        CameraKitView.setNextImage(jpeg(500, 400));
        DocumentCameraKitActivity activity = Robolectric.buildActivity(DocumentCameraKitActivity.class).setup().get();
        activity.findViewById(R.id.photo_btn).performClick();
        LocalBackend.idleFor(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_layout).getVisibility());
        // Deleting the preview brings the camera back for another shot.
        activity.findViewById(R.id.delete_picture).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_layout).getVisibility());

        activity.findViewById(R.id.photo_btn).performClick();
        LocalBackend.idleFor(100);
        activity.findViewById(R.id.ok_picture).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
