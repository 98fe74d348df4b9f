/*
 * Drives the phone-number screen in add mode under Robolectric: openNew prepares the stored member
 * and starts the activity with the "New" extra, then each test types into the number field and
 * presses confirm. A valid number must close the screen with RESULT_OK and be appended to the
 * member's stored phone list. An empty field must keep the screen open and show the empty-number
 * error on that field.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import vn.velvatec.member.R;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.PreferenceService;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberActivityTest {

    /** Opened the way SettingsAdapter opens it to add a number. */
    private static PhoneNumberActivity openNew() {
        // The member must exist before the activity starts, because the success test reads the
        // phone list back from that same stored user; the expected count of 2 means the prepared
        // member already holds one number.
        SetUpPasswordActivityTest.oldMember(null);
        return Robolectric.buildActivity(PhoneNumberActivity.class, new Intent().putExtra("New", true)).setup().get();
    }

    @Test
    public void memberAddsASecondPhoneNumber() {
        PhoneNumberActivity activity = openNew();
        ((EditText) activity.findViewById(R.id.edit_social_id_or_phone)).setText("0912000111");
        activity.findViewById(R.id.btn_confirm).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The number is read back from the preference store rather than from the screen, so the
        // check covers what was persisted and not only the activity result.
        List<UserModel.Phone> stored = PreferenceService.getInstance().getUser().getPhoneNumbers(activity);
        assertEquals(2, stored.size());
        assertEquals("0912000111", stored.get(1).getPhone());
    }

    @Test
    public void emptyPhoneNumberIsRefused() {
        PhoneNumberActivity activity = openNew();
        // Nothing is typed, so the field is still empty when confirm is pressed.
        activity.findViewById(R.id.btn_confirm).performClick();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_empty_phone_number),
                ((EditText) activity.findViewById(R.id.edit_social_id_or_phone)).getError().toString());
    }
}
