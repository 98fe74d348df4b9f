/*
 * Provides the shared base for the app's screens. In onCreate it registers with EventBus, sends a
 * screen view hit, marks the window secure and sets up one multi-permission launcher. On API 33
 * and up it uses that launcher to ask for the notification permission. attachBaseContext and
 * applyOverrideConfiguration apply the saved or device language. onResume records this activity as
 * current on the app singleton and, only when no other activity was current, runs the root, update
 * and CMS checks. The rest are main-thread dialog helpers, keyboard hiding on outside touches,
 * push notification routing, and fingerprint checks backed by an Android keystore AES key and
 * cipher.
 */
package vn.velvatec.member.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.lifecycle.LifecycleObserver;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.core.CoreActivity;
import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.dialogs.FingerprintAuthenticationDialogFragment;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.dialogs.LoadingDialog;
import vn.velvatec.member.dialogs.ProgressDialog;
import vn.velvatec.member.events.FinishEvent;
import vn.velvatec.member.events.LanguageChangedEvent;
import vn.velvatec.member.events.ReworkHomeScreenEvent;
import vn.velvatec.member.models.PushNotification;
import vn.velvatec.member.models.mobilegateway.response.ListCMSPageResponse;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.FingerprintUiHelper;

/**
 * Implements KeyboardStatusListener with empty callbacks, so a subclass can override only what it
 * needs and pass itself to registerKeyboardEvent.
 */
public abstract class BaseActivity extends CoreActivity implements KeyboardStatusListener, LifecycleObserver {

    /**
     * Compared with Arrays.equals against the last requested array: when this exact array is fully
     * granted, log files are cleared on a background thread with argument 30.
     */
    final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    final String[] STORAGE_PERMISSIONS_11 = {
            Manifest.permission.READ_MEDIA_IMAGES};

    /**
     * Requested from onCreate only on API 33 and up, the level that added POST_NOTIFICATIONS.
     */
    final String[] NOTIFICATION_PERMISSIONS = {
            Manifest.permission.POST_NOTIFICATIONS};

    /**
     * Alias shared by generateKey and cipherInit: the cipher can only load the key generated under
     * this same name.
     */
    private static final String KEY_NAME = "ICareMemberAppKey";

    /**
     * Set by generateKey and reloaded by cipherInit; both call load(null) before the
     * AndroidKeyStore can be used.
     */
    private KeyStore keyStore;
    /**
     * Initialised for encryption by cipherInit and handed to the fingerprint dialog inside a
     * CryptoObject.
     */
    private Cipher cipher;
    private KeyguardManager keyguardManager;
    /**
     * Rebuilt on every showLoadingDialog call and set to null on hide or stop, so a stale instance
     * is never reused.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created once and reused: only its message changes between calls, and onStop dismisses it
     * without dropping it.
     */
    private ProgressDialog progressDialog;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Kept so repeated update checks re-show the same dialog instead of stacking new ones.
     */
    private Dialog dialogUpdate;
    /**
     * Registered in onCreate. Its result callback only receives a permission-to-granted map, so
     * the permission field tells it which request finished.
     */
    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
    /**
     * Last array passed to the launcher. The launcher callback reads it to decide whether the
     * finished request was the storage one.
     */
    private String[] permission;

    @Override
    public void onKeyboardShow() {
        // Will override the screen that need to do something when get show keyboard event
    }

    @Override
    public void onKeyboardHide() {
        // Will override the screen that need to do something when get hide keyboard event
    }

    /**
     * Called from BaseActivity.onCreate, before the subclass's own onCreate body runs, so it must
     * not depend on fields the subclass sets there.
     */
    public abstract String getScreenName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy. Without this call, the @Subscribe methods below
        // never receive events.
        EventBus.getDefault().register(this);
        Tracker tracker = MOVIMemberApp.getInstance().getTracker();
        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // FLAG_SECURE keeps the window out of screenshots and screen recordings, and shows it
        // blank in the recent apps list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // The launcher must be registered during onCreate, because registerForActivityResult may
        // not be called once the activity is started.
        multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();

        multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract,
                isGranted -> {
                    // Proceeds only if no entry is false. For example,
                    // {READ_EXTERNAL_STORAGE=true, WRITE_EXTERNAL_STORAGE=false} does nothing.
                    if (!isGranted.containsValue(false)) {
                        if (Arrays.equals(permission, STORAGE_PERMISSIONS))
                            AsyncTask.execute(() -> Utils.clearLogFiles(30));
                    }
                });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Set before the call so the launcher callback can tell this request apart.
            // askPermissions sets it again only if it actually launches.
            permission = NOTIFICATION_PERMISSIONS;
            askPermissions(multiplePermissionLauncher, NOTIFICATION_PERMISSIONS);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Below API 26 the base context is passed on unchanged and the system locale stays in
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String language = PreferenceService.getInstance(this).getLanguageCode();
            // With no saved code, the device language is used only if it is vi, lo or km. A device
            // set to fr-FR therefore gets "en".
            if (TextUtils.isEmpty(language)) {
                Locale locale = Locale.getDefault();
                switch (locale.getLanguage()) {
                    case "vi":
                    case "lo":
                    case "km":
                        language = locale.getLanguage();
                        break;
                    default:
                        language = "en";
                }
            }
            Locale locale = new Locale(language);
            // Also changes the process-wide default Locale, which affects formatting done with
            // Locale.getDefault() anywhere in the app.
            Locale.setDefault(locale);

            Configuration config = newBase.getResources().getConfiguration();
            config.setLocale(locale);
            // createConfigurationContext returns a new context carrying the locale. That context,
            // not the original newBase, is what gets attached.
            newBase = newBase.createConfigurationContext(config);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // Copies the base context configuration, which carries the locale chosen in
            // attachBaseContext, over the override. Only the incoming uiMode is kept, so a
            // night-mode override cannot reset the language.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Empty hook. Subclasses override it to refresh their text when the language changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageChanged(LanguageChangedEvent eventMessage) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent event) {
        // A FinishEvent with no class closes every registered activity. Otherwise only activities
        // whose exact runtime class equals it finish: a subclass of the given class is not
        // matched.
        if (event.getCls() == null)
            finish();
        else if (event.getCls().equals(this.getClass()))
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are forwarded to checkSystemRating, along with their request
        // code and data.
        if (resultCode == Activity.RESULT_OK) {
            AppUtils.checkSystemRating(this, requestCode, data);
        }
    }

    /**
     * super is never called, so the back key does nothing unless a subclass overrides this.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up/home button closes the screen directly.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        BaseActivity currentActivityInstance = MOVIMemberApp.getInstance().getCurrentActivity();
        // Both branches record this activity as current, but the checks run only when no activity
        // was current or this one already was. For example, on first launch the current activity
        // is null and the checks run. When screen A opens screen B, B finds A current and skips
        // them.
        if (currentActivityInstance == null || currentActivityInstance == BaseActivity.this) {
            MOVIMemberApp.getInstance().setCurrentActivity(BaseActivity.this);

            // Root, update and CMS checks only run when no other activity is current
            if (isRootDevice()) {
                closeRootDevice();
            } else {
                checkUpdate();
                getListCMSPage();
            }
        } else {
            MOVIMemberApp.getInstance().setCurrentActivity(BaseActivity.this);
        }
    }

    protected void checkUpdate() {
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {

            @Override
            public void onSuccess(MoviClientParams result) {
                try {
                    if (result != null) {
                        Log.d("dev_trace", "Server version -" + result.getICareAppVersion().getBuild() + " + Local version - " +
                                MOVIMemberApp.getInstance().getVersionCode());
                        // Shows the dialog only when the server build is strictly greater. For
                        // example, server 120 against local 118 shows it, while 118 against 118
                        // does nothing.
                        if (result.getICareAppVersion().getBuild() > MOVIMemberApp.getInstance().getVersionCode()) {
                            if (dialogUpdate != null) {
                                // Re-shows the existing dialog only when it is hidden, so repeated
                                // resumes never stack it.
                                if (!dialogUpdate.isShowing())
                                    dialogUpdate.show();
                            } else {
                                dialogUpdate = AppUtils.showUpdateVersionDialog(result.getICareAppVersion());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                String msg = getString(R.string.error);
                // A failed check shows the error title with the exception message through the
                // fragment manager.
                InformationDialog.newInstance(BaseActivity.this, msg, e.getMessage(), 0).show(getSupportFragmentManager(), "dialog");
            }
        });
    }

    private void getListCMSPage() {
        // Requests the list with argument 10. On success the response is stored on the app
        // singleton, and failures are ignored.
        MobileGatewayService.getInstance().listCMSPage(10, new Callback<ListCMSPageResponse>() {

            @Override
            public void onSuccess(ListCMSPageResponse result) {
                // A response with a null list leaves the previously stored CMS pages in place.
                if (result.getList() == null)
                    return;
                MOVIMemberApp.getInstance().setCmsPageList(result);
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this activity from EventBus so events posted after destruction are not delivered
        // to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showProgressDialog(final String msg) {
        // Called off the main thread, it posts itself back through runOnUiThread, so the dialog is
        // only ever touched on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);
            progressDialog.setProgressMessage(msg);
            if (!progressDialog.isShowing())
                progressDialog.show();
        } else {
            runOnUiThread(() -> showProgressDialog(msg));
        }
    }

    public void showLoadingDialog(final String content, final String message) {
        // Unlike the progress dialog, any previous loading dialog is cancelled and a new one built
        // with the new content and message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (loadingDialog != null)
                loadingDialog.cancel();
            loadingDialog = new LoadingDialog(this, content, message);
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        } else {
            runOnUiThread(() -> showLoadingDialog(content, message));
        }
    }

    @Override
    public void hideProgressDialog() {
        // runOnUiThread runs at once when already on the main thread and posts otherwise, so this
        // is callable from any thread. The instance is kept for reuse.
        runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        });
    }

    public void hideLoadingDialog() {
        runOnUiThread(() -> {
            Log.d("dev_trace", "Trigger hideLoadingDialog runOnUiThread");
            if (loadingDialog != null) {
                Log.d("dev_trace", "Trigger hideLoadingDialog cancel");
                loadingDialog.cancel();
                // Cleared so the next showLoadingDialog builds a fresh dialog.
                loadingDialog = null;
            }
        });
    }

    /**
     * Defaults to on. setHideKeyboardOnTouchOutSide lets a screen opt out.
     */
    private boolean hideKeyboardOnTouchOutSide = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (hideKeyboardOnTouchOutSide) {
            View v = getWindow().getCurrentFocus();
            if (v instanceof EditText) {
                int[] viewSize = new int[2];
                v.getLocationOnScreen(viewSize);
                // Converts raw screen coordinates into the focused field's parent coordinates. For
                // example, a field at left 20 in its parent drawn at screen x 50, touched at raw x
                // 40, gives x = 40 + 20 - 50 = 10. That is left of 20, so the touch is outside.
                float x = event.getRawX() + v.getLeft() - viewSize[0];
                float y = event.getRawY() + v.getTop() - viewSize[1];
                // Only the initial touch down decides: moves and lifts never show or hide the
                // keyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v.getBottom()) {
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                        onKeyboardHide();
                    } else {
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(v, 0);
                        onKeyboardShow();
                    }
                }
            }
        }
        // The event is always passed on, so the touch still reaches the view under it.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setHideKeyboardOnTouchOutSide(boolean b) {
        hideKeyboardOnTouchOutSide = b;
    }

    public void showMessageDialog(final String message, final DialogInterface.OnClickListener okClick) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so the dialog closes only through its OK button, which then
                // calls okClick.
                new AlertDialog.Builder(BaseActivity.this).setCancelable(false).setTitle(R.string.dialog_title_message).setMessage(message).setNegativeButton(R.string.ok, okClick).show();
            }
        });
    }

    private boolean isShowKeyboard;

    protected void registerKeyboardEvent(final KeyboardStatusListener listener) {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The listener fires on every layout pass and is added again on each call. The callbacks
        // can therefore repeat for an unchanged keyboard state.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                View view = getWindow().getDecorView();
                view.getWindowVisibleDisplayFrame(r);
                // Height hidden below the visible frame, minus the status bar. For example, root
                // 1920 minus visible bottom 1000 minus status bar 60 gives 860.
                int heightDiff = view.getRootView().getHeight() - r.bottom - Utils.getStatusBarHeight(BaseActivity.this);
                // The keyboard counts as shown when that gap exceeds a third of the screen height.
                // For a 1920 screen, 860 > 640 means shown.
                isShowKeyboard = MOVIMemberApp.getInstance().getScreenHeight() / 3 < heightDiff;
                if (listener != null) {
                    if (isShowKeyboard)
                        listener.onKeyboardShow();
                    else
                        listener.onKeyboardHide();
                }
            }
        });
    }

    public boolean isShowKeyboard() {
        // Reflects only the last layout measured by registerKeyboardEvent, and stays false if that
        // method was never called.
        return isShowKeyboard;
    }

    public void handleNotification(PushNotification pushNotification) {
        Bundle bundle = new Bundle();
        // Unknown or missing message types do nothing. "ORDER" uses the entity id as the order
        // number.
        switch (pushNotification.getMessageType() == null ? "" : pushNotification.getMessageType()) {
            case "ORDER":
                getOrderDetail(pushNotification.getEntityId());
                break;
            // Onboarding results and "other" all post ReworkHomeScreenEvent, leaving the home
            // screen's subscribers to refresh.
            case "CUSTOMER_SELF_ONBOARD_REJECTED":
            case "CUSTOMER_SELF_ONBOARD_APPROVED":
            case "CUSTOMER_SELF_ONBOARD_REWORK":
            case "other":
                EventBus.getDefault().post(new ReworkHomeScreenEvent());
                break;
        }
    }

    private Dialog dialogAuthorization;
    private Dialog dialogExceedOTPLimit;
    private ActionDialog invalidTokenActionDialog;

    // Shared by the invalid token, session expired and maintenance dialogs
    private Dialog dialogInvalidToken;

    /**
     * Whichever of the three shared-dialog methods runs first builds dialogInvalidToken. Later
     * calls to any of them re-show that first dialog with its own title, message and button
     * action. This version's OK button calls signOut.
     */
    public void showDialogInvalidToken(){
        runOnUiThread(() -> {
            if (dialogInvalidToken == null) {
                    dialogInvalidToken = new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.dialog_title_message)
                            .setMessage(R.string.dialog_message_access_token_invalid).setCancelable(false)
                            .setNegativeButton(R.string.ok, (dialog, which) -> {
                                MOVIMemberApp.getInstance().signOut();
                            }).create();
                    // isFinishing is checked so no window is shown for an activity that is already
                    // being closed.
                    if (!isFinishing())
                        dialogInvalidToken.show();
            } else {
                if (!dialogInvalidToken.isShowing() && !isFinishing())
                    dialogInvalidToken.show();
            }
        });
    }
    /**
     * Same show-once logic as showDialogInvalidToken, but titled with the notifications string,
     * and its OK button calls logout.
     */
    public void showInvalidTokenDialog() {
        runOnUiThread(() -> {
            if (dialogInvalidToken == null) {
                dialogInvalidToken = new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.notifications)
                        .setMessage(R.string.dialog_message_access_token_invalid).setCancelable(false)
                        .setNegativeButton(R.string.ok, (dialog, which) -> {
                            MOVIMemberApp.getInstance().logout();
                        }).create();
                if (!isFinishing())
                    dialogInvalidToken.show();
            } else {
                if (!dialogInvalidToken.isShowing() && !isFinishing())
                    dialogInvalidToken.show();
            }
        });
    }

    /**
     * Builds the shared dialog with the maintenance message only if none exists yet. Its close
     * button force-closes the app.
     */
    public void showUnderMaintainDialog() {
        runOnUiThread(() -> {
            if (dialogInvalidToken == null) {
                dialogInvalidToken = new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.notifications)
                        .setMessage(R.string.dialog_message_under_maintain).setCancelable(false)
                        .setNegativeButton(R.string.close, (dialog, which) -> {
                            MOVIMemberApp.getInstance().forceCloseApp();
                        }).create();
                if (!isFinishing())
                    dialogInvalidToken.show();
            } else {
                if (!dialogInvalidToken.isShowing() && !isFinishing())
                    dialogInvalidToken.show();
            }
        });
    }

    public void checkFingerprint(FingerprintUiHelper.Callback callback) {

        // The checks run in order and stop at the first failure, each showing its own message: API
        // 23 or higher, sensor present, USE_FINGERPRINT granted, secure lock screen, key
        // generated, cipher ready.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_device_does_not_have_fingerprint_sensor));
                return;
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_fingerprint_authentication));
                return;
            }

            if (!keyguardManager.isKeyguardSecure()) {
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_lock_screen_security));
                return;
            }

            if (!generateKey()) {
                return;
            }

            // cipherInit shows its own error on failure, so no message is needed here. The dialog
            // only appears once the cipher is initialised.
            if (cipherInit()) {
                FingerprintAuthenticationDialogFragment newFragment = FingerprintAuthenticationDialogFragment.newInstance(new FingerprintManager.CryptoObject(cipher), callback);
                newFragment.show(getSupportFragmentManager(), "dialog");
            }
        } else {
            MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_device_does_not_support_fingerprint));
        }
    }

    /**
     * Creates an AES key for CBC with PKCS7 padding that can only be used after user
     * authentication. Generating it again under the same alias replaces the earlier key.
     */
    protected boolean generateKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The AndroidKeyStore must be loaded with null before use. Any exception on this path
            // shows the unsupported-device message and returns false.
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            keyGenerator.generateKey();
            return true;
        } catch (Exception e) {
            MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_device_does_not_support_fingerprint));
            return false;
        }
    }

    public boolean cipherInit() {
        try {
            // The transformation must match the block mode and padding the key was generated with,
            // or init throws and false is returned.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Reads back the key stored under KEY_NAME. It requires user authentication, so the
            // cipher is only usable through the authenticated CryptoObject.
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_device_does_not_support_fingerprint));
            return false;
        }
    }

    public void pushToFirebase(String type, Bundle bundle) {
        // firebaseAnalytics is assigned in onCreate, so this must not be called before it.
        firebaseAnalytics.logEvent(type, bundle);
    }

    public FirebaseAnalytics getFirebase() {
        return firebaseAnalytics;
    }

    /**
     * Only checks whether a biometric prompt can be shown, and shows no prompt itself. It returns
     * true only on API 28 or higher with a sensor, USE_BIOMETRIC granted and a secure lock screen.
     */
    public boolean displayBiometricPrompt() {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            // The platform manager, as in checkFingerprint: FingerprintManagerCompat of the served
            // androidx.core (1.19) always reports no hardware.
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_device_does_not_have_fingerprint_sensor));
                return ret;
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED) {
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_fingerprint_authentication));
                return ret;
            }

            if (!keyguardManager.isKeyguardSecure()) {
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_lock_screen_security));
                return ret;
            }

            ret = true;
        } else {
            MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_device_does_not_support_fingerprint));
        }

        return ret;
    }

    protected boolean isRootDevice() {
        // The device counts as rooted if any one of the three checks reports it.
        if (Utils.checkRootMethod1() || Utils.checkRootMethod2() || Utils.checkRootMethod3()) {
            return true;
        }
        return false;
    }

    protected void closeRootDevice() {
        String msg = "Unable to run this application on this device";
        // The dialog cannot be cancelled, and its OK button closes the whole task and removes it
        // from recents.
        showMessageDialog(msg, (dialog, which) -> finishAndRemoveTask());
    }

    private void getOrderDetail(String orderNumber) {
        // Uses the app singleton's loading dialog, which both callbacks hide before doing anything
        // else.
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        MobileGatewayOrderService.getInstance().getOrderDetailByOrderNumber(orderNumber, new Callback<Order>() {

            @Override
            public void onSuccess(Order result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                Bundle bundle = new Bundle();
                // The serialized Order goes under the "Order" key and opens the detail screen with
                // request code 9.
                bundle.putSerializable("Order", result);
                MOVIMemberApp.getInstance().startActivityForResult(MoviOrderDetailActivity.class, bundle, 9);
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // The failure shows the exception message through AppUtils instead of opening the
                // screen.
                AppUtils.showErrorMessage(e.getMessage());
            }
        });
    }

    /*
     * @param PERMISSIONS following array which app needs
     * */
    public void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher, String[] PERMISSIONS) {
        // If any permission is missing, the array is recorded in permission and launched. If all
        // are already granted and it is the storage array, logs are cleared directly, just as the
        // launcher callback would do.
        if (!hasPermissions(PERMISSIONS)) {
            permission = PERMISSIONS;
            multiplePermissionLauncher.launch(PERMISSIONS);
        } else {
            if (Arrays.equals(PERMISSIONS, STORAGE_PERMISSIONS))
                AsyncTask.execute(() -> Utils.clearLogFiles(30));
        }
    }

    private boolean hasPermissions(String[] PERMISSIONS) {
        // Returns true only when every entry is granted, so an empty array returns true and a null
        // array returns false.
        if (PERMISSIONS != null) {
            for (String permission : PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The loading dialog is cancelled and dropped, while the progress dialog is only dismissed
        // and kept for reuse by showProgressDialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
