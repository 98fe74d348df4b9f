package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static vn.velvatec.member.ui.SetUpPasswordActivityTest.PHONE;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.models.magento.Website;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.EkycCalls;

@RunWith(RobolectricTestRunner.class)
public class NewCaptureLoginActivityTest {

    /** The Vietnam website chosen, location allowed, the screen opened and the phone typed in. */
    private static NewCaptureLoginActivity continueWithPhone(String phone) {
        shadowOf(MOVIMemberApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MOVIMemberApp.getInstance().setWebsite(Constants.GSON.fromJson("{\"id\":1,\"code\":\"vn\",\"name\":\"Vietnam\"}", Website.class));
        NewCaptureLoginActivity activity = Robolectric.buildActivity(NewCaptureLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_social_id_or_phone)).setText(phone);
        activity.findViewById(R.id.btn_sign_in).performClick();
        return activity;
    }

    @Test
    public void approvedMemberWithPasscodeGoesOnToThePasscodeByPhone() {
        UserModel user = SetUpPasswordActivityTest.oldMember("1357");
        EkycCalls.current().saveICareMember(user.getOrganizationId(), user.getId(),
                JsonParser.parseString("{\"id\": 501, \"is_i_care_form_approved\": 2, \"phone\": \"" + PHONE + "\"}").getAsJsonObject());
        NewCaptureLoginActivity activity = continueWithPhone(PHONE);
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);

        assertEquals(NewPasscodeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(NewPasscodeActivity.TYPE_AUTH, next[0].getIntExtra("Type", 0));
        assertFalse(next[0].getBooleanExtra("LoginViaSocial", true));
        LocalBackend.idleFor(500);
    }

    @Test
    public void unknownPhoneAsksForTheNationalIdCard() {
        LocalBackend.loadClientParams("vn");
        NewCaptureLoginActivity activity = continueWithPhone("0988777666");
        LocalBackend.waitUntil(() -> activity.findViewById(R.id.layout_upload).getVisibility() == View.VISIBLE);

        assertNull(Screens.nextStarted(activity));
        // let the screen's other lookups answer within this test
        LocalBackend.idleFor(500);
    }
}
