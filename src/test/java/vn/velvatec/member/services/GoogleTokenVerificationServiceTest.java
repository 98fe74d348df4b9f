/*
 * Checks both calls of GoogleTokenVerificationService. A reCAPTCHA token is accepted on its first
 * verification and refused on the second. A small JPEG written to the cache is uploaded, and the
 * returned URL must lead to a non-empty file of the same name.
 */
package vn.velvatec.member.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;

/** core-17 (Storage upload), core-18 (reCAPTCHA): the Google services behind this class. */
@RunWith(RobolectricTestRunner.class)
public class GoogleTokenVerificationServiceTest {

    @Test
    public void reCaptchaTokenOfTheDeviceIsVerifiedOnce() {
        // A random suffix makes the token new on every run, so the first check cannot meet an
        // earlier use of it.
        String token = "recaptcha-" + UUID.randomUUID();

        Boolean first = LocalBackend.awaitSuccess(callback ->
                GoogleTokenVerificationService.getInstance().verifyReCaptchaUserToken(token, "10.0.2.15", callback));
        // The same token and client address are sent again; only the repeat use distinguishes this
        // call from the first.
        Boolean again = LocalBackend.awaitSuccess(callback ->
                GoogleTokenVerificationService.getInstance().verifyReCaptchaUserToken(token, "10.0.2.15", callback));

        assertTrue(first);
        assertFalse(again);
    }

    @Test
    public void photoIsUploadedToStorage() throws IOException {
        File photo = new File(MOVIMemberApp.getInstance().getCacheDir(), "selfie.jpg");
        // A 40×30 solid blue bitmap, compressed to JPEG at quality 90, gives a real non-empty
        // image to upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        String url = LocalBackend.awaitSuccess(callback -> GoogleTokenVerificationService.getInstance().upload(photo.getPath(), callback));

        // The URL's path is opened as a local file, so the test expects a URL whose path names a
        // file readable on this machine.
        File stored = new File(Uri.parse(url).getPath());
        assertEquals("selfie.jpg", stored.getName());
        assertTrue(stored.length() > 0);
    }
}
