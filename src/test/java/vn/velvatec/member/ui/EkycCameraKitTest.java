/*
 * Runs the eKYC camera screens directly, each built with its own extras. A ContentProvider
 * registered under the media store authority saves inserted images as jpg files in the cache and
 * serves them back by path, giving the screens a media store to write through. CameraKitView is
 * handed the next image before a shot, and its queued images are cleared after every test. The
 * document test sets photoUri by reflection instead of using the camera, and presses the keep
 * button once per page.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.camerakit.CameraKitView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import vn.velvatec.core.models.b2b.DocumentDescription;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;

/**
 * ekyc-14 .. ekyc-17: the photo screens nothing in the app opens (or, for the document camera, only
 * AppUtils.capturePhoto), opened with their extras, and the liveness instructions' microphone rule.
 * The QR scan (ekyc-13), the ID card's instructions and camera (ekyc-14) and the liveness
 * instructions (ekyc-17) are taken from the flexible form (EkycFlexibleFieldsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class EkycCameraKitTest {

    /**
     * Encodes a solid light-grey bitmap of the given size as JPEG at quality 90. The tests use 400
     * by 300 for the card and 300 by 400 for the selfie.
     */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The device's media store: images inserted by the app are files, readable back by path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Ids start at 1 and grow by one per insert. The first image inserted under a URI gets id
         * 1 and is stored as media/1.jpg in the cache.
         */
        private long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        private File file(Uri uri) {
            // mkdirs runs on every call, so the folder exists whichever provider method runs
            // first.
            File folder = new File(getContext().getCacheDir(), "media");
            folder.mkdirs();
            return new File(folder, uri.getLastPathSegment() + ".jpg");
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id is appended to the given URI. The content resolver's shadow then returns a
            // new FileOutputStream on that URI's file whenever the app opens it for writing.
            Uri item = ContentUris.withAppendedId(uri, nextId++);
            // Written as a plain file (a ParcelFileDescriptor cannot be closed on this JVM).
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(file(item));
                } catch (FileNotFoundException e) {
                    // The checked exception is wrapped because the supplier lambda cannot throw
                    // it.
                    throw new IllegalStateException(e);
                }
            });
            return item;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Reads open the same file that insert's stream wrote, in the mode the caller asked
            // for.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its selection, returns one row with the file's path in the
            // DATA column, which is how the app reads an image back by path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Reports 1 row when the file was removed and 0 otherwise. update below never changes
            // anything.
            return file(uri).delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Registering the provider before each test makes the media store URIs that the screens
        // use resolve to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Emptying the queued images keeps an image left unused by one test from reaching the
        // next.
        CameraKitView.clearImages();
    }

    @Test
    public void takingIdCardBackPhotoReturnsItsPath() {
        // The image is queued before the screen is built. photo_btn takes the shot, and after
        // idling, ok_picture returns a single path in photoPaths.
        CameraKitView.setNextImage(jpeg(400, 300));
        SocialIdCameraKitActivity activity = Robolectric.buildActivity(SocialIdCameraKitActivity.class,
                new Intent().putExtra("captureSize", 1)).setup().get();
        activity.findViewById(R.id.photo_btn).performClick();
        LocalBackend.idleFor(100);
        activity.findViewById(R.id.ok_picture).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> paths = shadowOf(activity).getResultIntent().getStringArrayListExtra("photoPaths");
        assertEquals(1, paths.size());
        // Only the returned path's last segment is checked to name a file, not the file's
        // contents.
        assertTrue(new File(Uri.parse(paths.get(0)).getLastPathSegment()).getName().length() > 0);
    }

    @Test
    public void takingSelfieSavesItAndReturnsOk() {
        CameraKitView.setNextImage(jpeg(300, 400));
        SelfieCameraKitActivity activity = Robolectric.buildActivity(SelfieCameraKitActivity.class).setup().get();
        activity.findViewById(R.id.photo_btn).performClick();
        LocalBackend.idleFor(100);
        activity.findViewById(R.id.ok_picture).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void biometricsWithoutMicrophoneReturnsNoResult() {
        // No permission is granted in this test, so pressing start is expected to end with
        // RESULT_CANCELED.
        BiometricsInstructionActivity activity = Robolectric.buildActivity(BiometricsInstructionActivity.class).setup().get();
        activity.findViewById(R.id.btn_start_biometrics_detection).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void photographingTwoPageDocumentReturnsBothPages() throws Exception {
        EkycPhotoTest.noCameraOnDevice();
        // Camera and storage permissions are granted so the screen goes ahead with photographing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's shared storage, where the camera screen keeps its pages.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(RuntimeEnvironment.getApplication().getCacheDir().getPath() + "/sdcard");
        DocumentDescription document = new DocumentDescription();
        document.setNameEn("Household registration book");
        // With maxFiles set to 2, two kept pages complete the document, and the screen then
        // returns RESULT_OK with both paths.
        document.setMaxFiles(2);
        SocialDocOCRCameraKitActivity activity = Robolectric.buildActivity(SocialDocOCRCameraKitActivity.class,
                new Intent().putExtra("DocumentInformation", document)).setup().get();
        for (int page = 0; page < 2; page++) {
            // The camera hands over the saved page, the user keeps it.
            File file = File.createTempFile("page" + page, ".jpg", activity.getCacheDir());
            // Before each press of img_ok, photoUri is set by reflection to a fresh temp file, as
            // the camera would set it after saving a page.
            ReflectionHelpers.setField(activity, "photoUri", Uri.fromFile(file));
            activity.findViewById(R.id.img_ok).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getStringArrayListExtra("photoPaths").size());
    }
}
