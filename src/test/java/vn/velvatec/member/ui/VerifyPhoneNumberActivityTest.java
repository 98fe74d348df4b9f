package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static vn.velvatec.member.ui.SetUpPasswordActivityTest.PHONE;
import static vn.velvatec.member.ui.SetUpPasswordActivityTest.oldMember;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.UserModel;

@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneNumberActivityTest {

    private static VerifyPhoneNumberActivity open(UserModel user) {
        return Robolectric.buildActivity(VerifyPhoneNumberActivity.class, new Intent().putExtra("User", user)).setup().get();
    }

    @Test
    public void memberRetypesThePhoneOnFileAndIsSentACode() {
        VerifyPhoneNumberActivity activity = open(oldMember(null));
        ((EditText) activity.findViewById(R.id.edit_phone_number)).setText(PHONE);
        activity.findViewById(R.id.btn_confirm).performClick();

        Intent next = Screens.nextStarted(activity);
        assertEquals(AuthenticateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getStringExtra("VerificationCode").length());
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("Phone", PHONE));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anotherPhoneIsRefused() {
        VerifyPhoneNumberActivity activity = open(oldMember(null));
        ((EditText) activity.findViewById(R.id.edit_phone_number)).setText("0907654321");
        activity.findViewById(R.id.btn_confirm).performClick();

        assertEquals(activity.getString(R.string.error_phone_number_invalid), ((EditText) activity.findViewById(R.id.edit_phone_number)).getError().toString());
        assertNull(Screens.nextStarted(activity));
    }
}
