package vn.velvatec.member.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.UUID;

import vn.velvatec.member.fragments.icaremember.CountrySelectionFragment;
import vn.velvatec.member.models.ReCaptchaDetails;
import vn.velvatec.member.ui.NewPasscodeActivity;
import vn.velvatec.member.ui.SignInActivity;

/**
 * Runs the reCAPTCHA check as soon as it is created and hands the outcome to the screen's
 * updateReCaptchaStatus on the main thread. The screen then verifies the token on the server
 * through GoogleTokenVerificationService.
 *
 * The Google reCAPTCHA widget is an outside service that is not part of the app: the user-response
 * token is produced by a local stand-in (a generated token), and the check fails with a network
 * error when the device is offline.
 *
 * Created with an Activity, the result goes to a SignInActivity, or to a CountrySelectionFragment
 * hosted by that activity (the fragment passes its activity here). Created with a
 * NewPasscodeActivity, the social id and reset flag are handed back with the result.
 */
public class ReCaptchaVerification {
    private static final String TOKEN_PREFIX = "recaptcha-";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String socialId;
    private final boolean isResetPinCode;

    public ReCaptchaVerification(Activity activity) {
        this(activity, null, false);
    }

    public ReCaptchaVerification(NewPasscodeActivity activity, String socialId, boolean isResetPinCode) {
        this((Activity) activity, socialId, isResetPinCode);
    }

    private ReCaptchaVerification(Activity activity, String socialId, boolean isResetPinCode) {
        this.activity = activity;
        this.socialId = socialId;
        this.isResetPinCode = isResetPinCode;
        verify();
    }

    private void verify() {
        final ReCaptchaDetails details;
        if (activity == null) {
            return;
        }
        if (!isOnline(activity)) {
            details = new ReCaptchaDetails(false, true, null);
        } else {
            details = new ReCaptchaDetails(true, false, TOKEN_PREFIX + UUID.randomUUID());
        }
        handler.post(() -> deliver(details));
    }

    private void deliver(ReCaptchaDetails details) {
        if (activity.isFinishing()) {
            return;
        }
        if (activity instanceof NewPasscodeActivity) {
            ((NewPasscodeActivity) activity).updateReCaptchaStatus(details, socialId, isResetPinCode);
        } else if (activity instanceof SignInActivity) {
            ((SignInActivity) activity).updateReCaptchaStatus(details);
        } else if (activity instanceof FragmentActivity) {
            CountrySelectionFragment fragment = findCountrySelectionFragment(
                    ((FragmentActivity) activity).getSupportFragmentManager().getFragments());
            if (fragment != null) {
                fragment.updateReCaptchaStatus(details);
            }
        }
    }

    private CountrySelectionFragment findCountrySelectionFragment(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof CountrySelectionFragment && fragment.isAdded()) {
                return (CountrySelectionFragment) fragment;
            }
            if (fragment != null && fragment.isAdded()) {
                CountrySelectionFragment child = findCountrySelectionFragment(fragment.getChildFragmentManager().getFragments());
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
