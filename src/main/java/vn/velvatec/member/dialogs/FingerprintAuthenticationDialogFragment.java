/*
 * Shows a fingerprint prompt whose layout is built in code, with no XML: a description, a status
 * line and a right-aligned Cancel button. Listening is tied to the fragment's visible lifetime:
 * each onResume starts a fresh authentication, and each onPause cancels it. The selfCancelled flag
 * is shared between stopListening and the authentication callback. It tells an error caused by our
 * own cancellation apart from a real one, so pausing never closes the dialog or reports onError.
 */
package vn.velvatec.member.dialogs;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import vn.velvatec.member.R;
import vn.velvatec.member.utils.FingerprintUiHelper;

/**
 * Asks for a fingerprint on API 23 to 27. While shown it listens on FingerprintManager with the
 * given crypto object; success closes the dialog and calls onAuthenticated, an unrecoverable
 * error closes it and calls onError. Failed attempts and help messages only update the status
 * text. Cancel stops listening and closes the dialog without a callback.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintAuthenticationDialogFragment extends DialogFragment {
    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintUiHelper.Callback callback;
    private CancellationSignal cancellationSignal;
    /**
     * True from the moment this fragment cancels its own signal until the next startListening
     * resets it.
     */
    private boolean selfCancelled;
    private TextView tvStatus;

    /**
     * The values go straight into fields, not into an arguments Bundle, so they exist only on this
     * instance.
     */
    public static FingerprintAuthenticationDialogFragment newInstance(FingerprintManager.CryptoObject cryptoObject, FingerprintUiHelper.Callback callback) {
        FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment();
        fragment.cryptoObject = cryptoObject;
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crypto object and callback live only in fields, so the dialog is retained rather
        // than recreated empty.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setTitle(getString(R.string.fingerprint));
        }
        Context context = inflater.getContext();
        // Converts 16 dp to pixels; for example, a density of 2.0 gives 32 px, used around the
        // root and above and below the status.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView tvDescription = new TextView(context);
        tvDescription.setText(R.string.please_authenticate_by_fingerprint);
        root.addView(tvDescription);

        tvStatus = new TextView(context);
        tvStatus.setText(R.string.authentication_with_your_fingerprint);
        tvStatus.setPadding(0, padding, 0, padding);
        root.addView(tvStatus);

        Button btnCancel = new Button(context);
        btnCancel.setText(android.R.string.cancel);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        btnCancel.setLayoutParams(params);
        // Dismissing pauses the fragment, and onPause then cancels listening with selfCancelled
        // set, so neither callback fires.
        btnCancel.setOnClickListener(v -> dismissAllowingStateLoss());
        root.addView(btnCancel);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new CancellationSignal is made on every start, because a signal stays cancelled once
        // cancel() has been called on it.
        startListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    private void startListening() {
        FingerprintManager fingerprintManager = (FingerprintManager) requireContext().getSystemService(Context.FINGERPRINT_SERVICE);
        // With no manager, no sensor or no enrolled finger, only the status text changes; no
        // callback fires and the dialog stays open until Cancel.
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()
                || !fingerprintManager.hasEnrolledFingerprints()) {
            tvStatus.setText(R.string.error_fingerprint_authentication);
            return;
        }
        cancellationSignal = new CancellationSignal();
        selfCancelled = false;
        try {
            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    // Skips the error that our own cancel() in stopListening causes, so a pause
                    // does not end the flow.
                    if (selfCancelled) {
                        return;
                    }
                    tvStatus.setText(errString);
                    // The state-loss variant lets the dialog close even if the result arrives
                    // after the activity has saved its state.
                    dismissAllowingStateLoss();
                    if (callback != null) {
                        callback.onError();
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    tvStatus.setText(helpString);
                }

                @Override
                public void onAuthenticationFailed() {
                    tvStatus.setText(R.string.error_fingerprint_authentication);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    dismissAllowingStateLoss();
                    if (callback != null) {
                        callback.onAuthenticated();
                    }
                }
            }, null);
        } catch (SecurityException e) {
            // A refused call is shown like missing hardware: a status message only, with no
            // callback.
            tvStatus.setText(R.string.error_fingerprint_authentication);
        }
    }

    private void stopListening() {
        if (cancellationSignal != null) {
            // The flag must be set before cancel(), because the cancellation is then reported
            // through onAuthenticationError.
            selfCancelled = true;
            cancellationSignal.cancel();
            // Clearing the field makes a second stopListening, or a pause after a failed start, do
            // nothing.
            cancellationSignal = null;
        }
    }
}
