package vn.velvatec.member.utils;

import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Adapts BiometricPrompt's authentication result to the app's two-method callback: success goes
 * to onAuthenticated, an unrecoverable error (including cancel) to onError. A single failed
 * attempt is not reported, since the prompt stays open for another try.
 */
@RequiresApi(api = Build.VERSION_CODES.P)
public class BiometricCallback extends BiometricPrompt.AuthenticationCallback {

    public interface Callback extends FingerprintUiHelper.Callback {
    }

    private final Callback callback;

    public BiometricCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        if (callback != null) {
            callback.onAuthenticated();
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        if (callback != null) {
            callback.onError();
        }
    }
}
