/*
 * Checks that addOCRToFirebaseFireStore signs in to Firebase anonymously and then writes one OCR
 * log for a social id. The log sits in a subcollection under that id's document in the eKYC
 * collection. It holds the request's fields one by one and the response text whole.
 */
package vn.velvatec.member.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** core-17: the eKYC audit log in Firestore, written once the app has signed in anonymously. */
@RunWith(RobolectricTestRunner.class)
public class MoviFirebaseFirestoreServiceTest {

    @Test
    public void ocrResultIsLoggedUnderTheSocialId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MoviFirebaseFirestoreService.getInstance().addOCRToFirebaseFireStore(activity,
                "{\"frontImage\":\"front.jpg\"}", "{\"status\":200}", "079090005678");
        // The sign-in and the write finish in callbacks, which run when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // The path is eKYC collection, then the document named by the social id, then its OCR
        // subcollection.
        QuerySnapshot logs = FirebaseFirestore.getInstance().collection(MoviFirebaseFirestoreService.ANDROID_E_KYC_DATABASE)
                .document("079090005678").collection(MoviFirebaseFirestoreService.OCR).get().getResult();
        assertEquals(1, logs.size());
        // The request JSON is split into fields, so "frontImage" is a field of its own.
        assertEquals("front.jpg", logs.getDocuments().get(0).getData().get("frontImage"));
        // The response is stored as the raw JSON string under "response".
        assertEquals("{\"status\":200}", logs.getDocuments().get(0).getData().get("response"));
    }
}
