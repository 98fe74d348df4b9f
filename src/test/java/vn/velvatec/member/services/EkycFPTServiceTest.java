/*
 * Tests FPTService.getOCR against the eKYC calls held by EkycCalls. The test chooses which card
 * fields the reading returns, or null for none, then checks that the resulting NID carries those
 * fields or that the call fails with the unreadable-card message. Both tests send the same two
 * short Base64 strings and an empty third value, and their content is not checked.
 */
package vn.velvatec.member.services;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.models.magento.NID;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.models.request.OCRRequest;
import vn.velvatec.stubs.backend.EkycCalls;

/** ekyc-22: the FPT vendor reads an ID card from the Base64 photos of its two sides. */
@RunWith(RobolectricTestRunner.class)
public class EkycFPTServiceTest {

    @Test
    public void readingIdCardPhotosReturnsItsFields() {
        JsonObject card = new JsonObject();
        card.addProperty("soCmt", "079200001234");
        card.addProperty("hoVaTen", "NGUYEN THI LAN");
        // holdIdCard sets what the next reading answers, here a card with only two fields.
        EkycCalls.current().holdIdCard(card);
        NID nid = LocalBackend.awaitSuccess(callback -> FPTService.getInstance()
                .getOCR(true, new OCRRequest("ZnJvbnQ=", "YmFjaw==", ""), callback));
        assertEquals("079200001234", nid.getSoCmt());
        assertEquals("NGUYEN THI LAN", nid.getHoVaTen());
    }

    @Test
    public void unreadableIdCardIsRefused() {
        // Holding null means no card is read, which the service must turn into a callback failure.
        EkycCalls.current().holdIdCard(null);
        Throwable error = LocalBackend.<NID>awaitFailure(callback -> FPTService.getInstance()
                .getOCR(true, new OCRRequest("ZnJvbnQ=", "YmFjaw==", ""), callback));
        assertEquals("The ID card cannot be read.", error.getMessage());
    }
}
