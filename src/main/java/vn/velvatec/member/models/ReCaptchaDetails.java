package vn.velvatec.member.models;

/**
 * Outcome of a reCAPTCHA check, handed by ReCaptchaVerification to the screen's
 * updateReCaptchaStatus. A valid result carries the user-response token to verify on the server;
 * a failed one tells a network error apart from a refused check.
 */
public class ReCaptchaDetails {
    private boolean valid;
    private boolean networkError;
    private String tokenResult;

    public ReCaptchaDetails(boolean valid, boolean networkError, String tokenResult) {
        this.valid = valid;
        this.networkError = networkError;
        this.tokenResult = tokenResult;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isNetworkError() {
        return networkError;
    }

    public String getTokenResult() {
        return tokenResult;
    }
}
