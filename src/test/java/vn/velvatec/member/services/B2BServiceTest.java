/*
 * Sends an order OTP SMS through B2BService after loading the "vn" client params. It checks that
 * BackendServer's B2B side rendered the template with both parameters and that an authorization
 * token was kept in preferences. No sign-in step precedes the call, so sendSMS itself must obtain
 * the B2B token before sending.
 */
package vn.velvatec.member.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.TextUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.models.SMSParams;
import vn.velvatec.stubs.backend.BackendServer;

/** core-8, core-15: the B2B client with its OAuth token, through the B2BService callers use. */
@RunWith(RobolectricTestRunner.class)
public class B2BServiceTest {

    @Test
    public void sendingAnOrderOtpSignsInToB2BAndKeepsTheToken() {
        MOVIMemberApp app = MOVIMemberApp.getInstance();
        LocalBackend.loadClientParams("vn");

        LocalBackend.<B2BResponse>awaitSuccess(callback -> B2BService.getInstance().sendSMS(app, "100001", "0901234567",
                "SMS_ORDER_OTP_1", Arrays.asList(new SMSParams("OTP", "482913", ""), new SMSParams("ORDER_NUM", "000123", "")), callback));

        // Both parameter values appear in the rendered text: ORDER_NUM as 000123 and OTP as
        // 482913.
        assertEquals("Your verification code for order 000123 is 482913", BackendServer.b2b().lastSms("0901234567"));
        assertFalse(TextUtils.isEmpty(app.getB2BAuthorizationFromPreferenceService()));
    }
}
