package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.stubs.backend.EkycCalls;

/**
 * icaremember-13, -14, -16, -17: the rules of the iCare-member pickers, and the area's shared ways
 * in: a member signed in through the old iCare sign-in, the screens an activity opens, the device
 * camera. The pickers' jobs run from their callers (the wizards, the beneficiary screen).
 */
@RunWith(RobolectricTestRunner.class)
public class ICareMemberPickersTest {
    /** The social id of the member signedInMember signs in. */
    static final String MEMBER_SOCIAL_ID = "079190000501";

    /**
     * The B2B address and OAuth client come from the client params, as after the app's start. For
     * service tests, which have no screen; the screens' tests sign in with signInMember.
     */
    public static void loadClientParams() {
        MOVIMemberApp app = MOVIMemberApp.getInstance();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b0e9d8c7a");
        PreferenceService.getInstance(app).setCountryCode("vn");
        LocalBackend.<ClientParams>awaitSuccess(callback -> MagentoService.getInstance().getClientParams(callback));
    }

    /**
     * An approved iCare member signed in for real (the landing's social id, the passcode, the KYC
     * check: WelcomeActivityTest.signInToMain), whose B2B record the back office has since given
     * these fields (JSON); the intent of the old signed-in shell the sign-in opens.
     */
    static Intent signInMember(String profile) {
        return withProfile(WelcomeActivityTest.signInToMain(MEMBER_SOCIAL_ID), profile);
    }

    /** The member the sign-in's intent is of, whose B2B record the back office has since given these fields (JSON). */
    static Intent withProfile(Intent main, String profile) {
        // The member's phone lets the app use its camera and storage.
        shadowOf(MOVIMemberApp.getInstance()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        JsonObject member = EkycCalls.current().iCareMember(user.getOrganizationId(), user.getId());
        JsonParser.parseString(profile).getAsJsonObject().entrySet().forEach(field -> member.add(field.getKey(), field.getValue()));
        EkycCalls.current().saveICareMember(user.getOrganizationId(), user.getId(), member);
        return main;
    }

    /** The old signed-in shell opened from the sign-in's intent, once its dashboard has loaded the member record. */
    static MainActivity openShell(Intent main) {
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        JsonObject member = EkycCalls.current().iCareMember(user.getOrganizationId(), user.getId());
        MainActivity activity = start(MainActivity.class, main);
        LocalBackend.waitUntil(() -> MOVIMemberApp.getInstance().getICareMember() != null
                && member.get("is_i_care_form_approved").getAsInt() == MOVIMemberApp.getInstance().getICareMember().getICareFormApproved()
                && (!member.has("full_name") || member.get("full_name").getAsString().equals(MOVIMemberApp.getInstance().getICareMember().getFullName())));
        return activity;
    }

    /** signInMember, then the shell it opens. */
    static MainActivity signedInMember(String profile) {
        return openShell(signInMember(profile));
    }

    /**
     * The screen of this class the activity (or the app on its behalf) started next; screens
     * started before it (which the test does not follow) are passed over.
     */
    static Intent opened(Activity activity, Class<?> screen) {
        AtomicReference<Intent> next = new AtomicReference<>();
        LocalBackend.waitUntil(() -> {
            Intent intent;
            while (next.get() == null && (intent = Screens.nextStarted(activity)) != null) {
                if (intent.getComponent().getClassName().equals(screen.getName())) {
                    next.set(intent);
                }
            }
            return next.get() != null;
        });
        return next.get();
    }

    /** The screens the tests started, by activity, to bring them back to the front. */
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    /** Keeps the screen's controller, so that the screen can come back to the front. */
    static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        controllers.put(controller.get(), controller);
        return controller;
    }

    /** Starts the screen the activity opened, from the very intent. */
    static <T extends Activity> T start(Class<T> screen, Intent opened) {
        return track(Robolectric.buildActivity(screen, opened).setup()).get();
    }

    /** The screens above it closed: the activity comes back to the front (it is resumed). */
    static void resume(Activity activity) {
        // A recreated screen (a new language) keeps its controller.
        for (ActivityController<?> controller : new ArrayList<>(controllers.values())) {
            if (controller.get() == activity) {
                controller.pause().resume();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen finished: Android hands its result to the activity that opened it, which comes back to the front. */
    static void returnTo(Activity caller, Intent opened, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        resume(caller);
    }

    /**
     * The device camera the activity opened (MediaStore.ACTION_IMAGE_CAPTURE) saves a photo of one
     * colour where it was asked to and returns.
     */
    static void photograph(Activity activity, int colour) throws IOException {
        AtomicReference<Intent> capture = new AtomicReference<>();
        LocalBackend.waitUntil(() -> {
            Intent intent;
            while (capture.get() == null && (intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                    capture.set(intent);
                }
            }
            return capture.get() != null;
        });
        String path = ReflectionHelpers.getStaticField(AppUtils.class, "currentPhotoPath");
        Files.copy(EkycPhotoTest.photo("camera", 40, 30, colour).toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(capture.get(), Activity.RESULT_OK, null);
    }

    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The row of the list that shows this text (the list laid out tall enough for all its rows). */
    static View rowWithText(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps an entry of the list dialog shown last. */
    static void pickFromDialog(int which) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
    }

    /** On ContactTimeActivity: the hours from and to (entries of their dialogs), the weekdays (rows), then Submit. */
    static void fillContactTime(ContactTimeActivity time, int from, int to, int... days) {
        time.findViewById(R.id.layout_time_from).performClick();
        pickFromDialog(from);
        time.findViewById(R.id.layout_time_to).performClick();
        pickFromDialog(to);
        for (int day : days) {
            row(time.findViewById(R.id.recyclerView), day).findViewById(R.id.tv_date).performClick();
        }
        time.findViewById(R.id.btn_submit).performClick();
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void blankCompanySearchIsNotSent() {
        SearchCompanyActivity activity = Robolectric.buildActivity(SearchCompanyActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.edit_search_name);
        search.setText("   ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LocalBackend.idleFor(300);
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter());
    }

    /** icaremember-13: the beneficiary screen's bank picker lists the banks that pay out cash advances. */
    @Test
    public void chooseBankForCashAdvance() {
        BeneficiaryInfoActivity beneficiary = BeneficiaryInfoActivityTest.open();
        // The account number is typed once the screen has its bank list (its content shows).
        LocalBackend.waitUntil(() -> beneficiary.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        ((EditText) beneficiary.findViewById(R.id.edit_account)).setText("190312345678");
        assertTrue(beneficiary.findViewById(R.id.layout_bank).isEnabled());
        beneficiary.findViewById(R.id.layout_bank).performClick();
        Intent intent = opened(beneficiary, BankListActivity.class);
        BankListActivity activity = start(BankListActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        // Only the banks that pay out cash advances are offered.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        returnTo(beneficiary, intent, activity);

        assertEquals("Techcombank", ((TextView) beneficiary.findViewById(R.id.tv_bank)).getText().toString());
    }

    @Test
    public void contactTimeWithoutDaysIsRefused() {
        ContactTimeActivity activity = Robolectric.buildActivity(ContactTimeActivity.class).setup().get();
        fillContactTime(activity, 9, 0);

        assertFalse(activity.isFinishing());
        assertTrue(dialogMessage(), dialogMessage().contains(activity.getString(R.string.repeat)));
    }
}
