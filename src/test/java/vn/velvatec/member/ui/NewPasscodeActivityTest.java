package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static vn.velvatec.member.ui.LoginActivityTest.SOCIAL_ID;
import static vn.velvatec.member.ui.SetUpPasswordActivityTest.awaitNext;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.services.PreferenceService;

/** account-15: the keypad passcode of a sign-in. */
@RunWith(RobolectricTestRunner.class)
public class NewPasscodeActivityTest {

    /** An approved member with passcode 1357 signs in on the landing: the passcode screen it opens (Type 4). */
    private static NewPasscodeActivity open() {
        SetUpPasswordActivityTest.approvedOldMember("1357");
        Intent started = awaitNext(WelcomeActivityTest.signIn(SOCIAL_ID));
        assertEquals(NewPasscodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(NewPasscodeActivity.TYPE_AUTH, started.getIntExtra("Type", 0));
        return Robolectric.buildActivity(NewPasscodeActivity.class, started).setup().get();
    }

    @Test
    public void memberSignsInWithTheirPasscode() {
        NewPasscodeActivity activity = open();
        PassCodeActivityTest.tapKeys(activity, "1357");
        Intent next = awaitNext(activity);

        // The approved member's KYC details come next, with the member signed in.
        assertEquals(IcmKycInformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SOCIAL_ID, MOVIMemberApp.getInstance().getCurrentUser().getSocialId());
        assertEquals(SOCIAL_ID, PreferenceService.getInstance().getUser().getSocialId());
    }

    @Test
    public void wrongPasscodeKeepsTheMemberSignedOutUntilTheRightOneIsTyped() {
        NewPasscodeActivity activity = open();
        PassCodeActivityTest.tapKeys(activity, "1358");
        LocalBackend.idleFor(1000);

        assertNull(Screens.nextStarted(activity));
        assertNull(MOVIMemberApp.getInstance().getCurrentUser());
        assertNull(PreferenceService.getInstance().getUser());

        // The keypad starts afresh after "The passcode is not correct": no backspaces are needed.
        PassCodeActivityTest.tapKeys(activity, "1357");
        Intent next = awaitNext(activity);
        assertEquals(IcmKycInformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SOCIAL_ID, MOVIMemberApp.getInstance().getCurrentUser().getSocialId());
    }

    /**
     * Quick login (Type 5), opened as RegionSelectionFragmentNew opens it, by a visitor who picked
     * English on the landing: a digit typed on its keypad keeps English.
     */
    @Test
    public void quickLoginKeepsTheLanguageTheMemberPicked() {
        WelcomeActivityTest.signInStep();
        Intent quickLogin = new Intent(MOVIMemberApp.getInstance(), NewPasscodeActivity.class)
                .putExtra("Type", NewPasscodeActivity.TYPE_QUICK_LOGIN).putExtra("LoginViaSocial", true);
        NewPasscodeActivity activity = Robolectric.buildActivity(NewPasscodeActivity.class, quickLogin).setup().get();
        LocalBackend.idleFor(100);
        PassCodeActivityTest.tapKeys(activity, "1");
        LocalBackend.idleFor(100);

        assertEquals("en", PreferenceService.getInstance().getLanguageCode());
        assertEquals("en", ((Website) ((Spinner) activity.findViewById(R.id.spin_language)).getSelectedItem()).getLanguageCode());
    }
}
