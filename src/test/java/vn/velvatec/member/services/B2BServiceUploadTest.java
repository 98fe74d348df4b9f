/*
 * Checks that B2BService.uploadDocument reports a failure instead of uploading when the photo path
 * names no file. Client params are loaded before each test through a picker test helper.
 */
package vn.velvatec.member.services;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;

/** icaremember-2, -5, -7: a document photo that cannot be read is not uploaded. */
@RunWith(RobolectricTestRunner.class)
public class B2BServiceUploadTest {

    @Before
    public void setUp() {
        vn.velvatec.member.ui.ICareMemberPickersTest.loadClientParams();
    }

    @Test
    public void uploadOfAPhotoRemovedFromTheDeviceFails() {
        File gone = new File(MOVIMemberApp.getInstance().getCacheDir(), "id_front.jpg");
        // The file is deleted first so the path is absent whatever an earlier test left in the
        // cache. delete's result is ignored because an absent file is the goal.
        gone.delete();
        Throwable error = LocalBackend.<UploadBody>awaitFailure(callback -> B2BService.getInstance()
                .uploadDocument(new UploadBody(gone.getPath(), "id_card_front", 1), callback));
        // The failure reaches the caller through the callback's error, and its message is checked
        // word for word.
        assertEquals("The document has no content", error.getMessage());
    }
}
