/*
 * Checks verifyByTelco for a customer registered through BackendServer with name, id number, birth
 * date and phone. Each field of the answer reports, as the string "true" or "false", whether the
 * typed value matched.
 */
package vn.velvatec.member.services;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.models.request.VerifyByTelcoRequest;
import vn.velvatec.member.models.response.VerifyByTelcoResponse;
import vn.velvatec.stubs.backend.BackendServer;

/** The eKYC vendor's telco check, with the transaction code HttpService fetches first. */
@RunWith(RobolectricTestRunner.class)
public class FPTServiceTest {

    @Test
    public void telcoComparesWhatIsTypedWithTheSubscriberOfThePhone() {
        BackendServer.registerCustomer("079090001234", "0901234567", null, "Nguyen Van An", "1990-05-17", "7001");

        VerifyByTelcoResponse answer = LocalBackend.awaitSuccess(callback -> FPTService.getInstance().verifyByTelco(false,
                new VerifyByTelcoRequest("Nguyen Van An", "079090001234", "1991", "0901234567"), callback));

        // Name and id match the registration, but the typed year 1991 differs from the stored
        // 1990-05-17, so only the birth-year check reads "false".
        assertEquals("true", answer.getHoVaTen().getKiemTra());
        assertEquals("true", answer.getSoCmt().getKiemTra());
        assertEquals("false", answer.getNamSinh().getKiemTra());
    }
}
