/*
 * Registers and signs in a customer, sets that account on the app, then reads the member profile
 * through MobileGatewayMemberInfoService. The profile's name and phone must match those given at
 * registration.
 */
package vn.velvatec.member.services.mobilegateway;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.models.mobilegateway.MemberProfile;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.stubs.backend.BackendServer;

/** core-14: a domain service of the gateway, with the token and ids the client config supplies. */
@RunWith(RobolectricTestRunner.class)
public class MobileGatewayMemberInfoServiceTest {

    @Test
    public void signedInCustomerReadsTheirProfile() {
        BackendServer.registerCustomer("079090001234", "0901234567", "secret123", "Nguyen Van An", "1990-05-17", "7001");
        CustomerLoginResponse account = LocalBackend.awaitSuccess(callback ->
                MobileGatewayService.getInstance().customerLogin("079090001234", "secret123", callback));
        // getMemberProfile takes only a callback, so the account set here is what identifies the
        // customer to the gateway.
        MOVIMemberApp.getInstance().setAccount(account);

        MemberProfile profile = LocalBackend.awaitSuccess(callback ->
                MobileGatewayMemberInfoService.getInstance().getMemberProfile(callback));

        // Both values come from the registration above, not from the login response.
        assertEquals("Nguyen Van An", profile.getFullName());
        assertEquals("0901234567", profile.getPhone());
    }
}
