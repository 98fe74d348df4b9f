package vn.velvatec.member.utils;

/**
 * Holder of the fingerprint result contract shared by the fingerprint dialog (API 23 to 27) and,
 * through BiometricCallback.Callback, by BiometricPrompt (API 28 and up).
 */
public class FingerprintUiHelper {

    private FingerprintUiHelper() {
    }

    public interface Callback {
        void onAuthenticated();

        void onError();
    }
}
