package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;

/** ekyc-20: the KYC information of a signed-in iCare member, confirmed into the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EkycIcmKycTest {

    @Test
    public void confirmingKycInformationOpensMainScreen() {
        ListIssueActivityTest.signIn();
        IcmKycInformationActivity activity = Robolectric.buildActivity(IcmKycInformationActivity.class, new Intent()).setup().get();
        LocalBackend.idleFor(500);
        activity.findViewById(R.id.btn_confirm).performClick();
        AtomicReference<Intent> started = new AtomicReference<>();
        LocalBackend.waitUntil(() -> started.updateAndGet(i -> i != null ? i : Screens.nextStarted(activity)) != null);
        assertEquals(MainActivity.class.getName(), started.get().getComponent().getClassName());
    }
}
