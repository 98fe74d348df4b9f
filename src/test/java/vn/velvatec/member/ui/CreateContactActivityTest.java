/*
 * Robolectric tests of the reference-contact form, opened with a title and a FieldKey. A valid
 * entry finishes the screen with RESULT_OK. The result holds a ContactPerson in the "Contact"
 * extra and the FieldKey sent back unchanged. An invalid phone or an empty name keeps the screen
 * open and shows an error on that field.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.models.b2b.ContactPerson;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

/** icaremember-18: a reference contact typed by hand, and what the form refuses. */
@RunWith(RobolectricTestRunner.class)
public class CreateContactActivityTest {

    private CreateContactActivity open() {
        // The FieldKey is passed in and returned unchanged, so the caller knows which contact slot
        // the result fills.
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CreateContactActivity.class)
                .putExtra("Title", "Reference contact").putExtra("FieldKey", "contactPerson1");
        return Robolectric.buildActivity(CreateContactActivity.class, intent).setup().get();
    }

    @Test
    public void enterReferenceContactWithRelationship() {
        // The name is typed with two spaces between words and comes back with one.
        CreateContactActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_name_content)).setText("Nguyen  Van An");
        ((EditText) activity.findViewById(R.id.edit_phone_number_content)).setText("0912345678");
        activity.findViewById(R.id.layout_relationship).performClick();
        // Entry 2 of the relationship dialog comes back as relationship id 3.
        ICareMemberPickersTest.pickFromDialog(2);
        activity.findViewById(R.id.btn_continue).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        ContactPerson contact = (ContactPerson) result.getSerializableExtra("Contact");
        assertEquals("Nguyen Van An", contact.getFullName());
        assertEquals("0912345678", contact.getMobilePhone());
        assertEquals(3, contact.getRelationshipId());
        assertEquals("contactPerson1", result.getStringExtra("FieldKey"));
    }

    @Test
    public void invalidPhoneNumberIsRefused() {
        CreateContactActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_name_content)).setText("Nguyen Van An");
        EditText phone = activity.findViewById(R.id.edit_phone_number_content);
        // This phone number is rejected by the form's check.
        phone.setText("0112345");
        activity.findViewById(R.id.btn_continue).performClick();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_phone_number_invalid), phone.getError().toString());
    }

    @Test
    public void emptyNameIsRefused() {
        CreateContactActivity activity = open();
        EditText name = activity.findViewById(R.id.edit_name_content);
        activity.findViewById(R.id.btn_continue).performClick();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_empty_name), name.getError().toString());
        // A refused form sets no result intent at all.
        assertNull(shadowOf(activity).getResultIntent());
    }
}
