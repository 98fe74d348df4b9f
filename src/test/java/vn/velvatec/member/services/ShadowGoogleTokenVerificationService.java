package vn.velvatec.member.services;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * GoogleTokenVerificationService loads the native library "keys" when its class is initialised and
 * reads the reCAPTCHA secret from it; that library exists only in the device build. Under
 * Robolectric the class initialiser does nothing and the secret is a local test value (the
 * backend stand-in's reCAPTCHA verification accepts any non-empty secret).
 */
@Implements(GoogleTokenVerificationService.class)
public class ShadowGoogleTokenVerificationService {
    static final String TEST_SECRET = "local-test-recaptcha-secret";

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String getCaptchaSeSecretKey() {
        return TEST_SECRET;
    }
}
