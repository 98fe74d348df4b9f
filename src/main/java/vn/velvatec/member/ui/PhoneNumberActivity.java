/*
 * Lets the user add, edit or delete one phone number of the current user; the number being edited
 * comes in the "Phone" extra and a "New" flag chooses append over replace. onCreate reads both
 * extras and the current user, fills the form when a phone was passed, and onClick handles
 * confirm, the preferred row and delete. Confirm builds a Phone from the spinner, text field and
 * switch, then either appends it or replaces the entry matching the original number, while delete
 * removes that entry. Each successful path saves the whole user through PreferenceService and
 * finishes with RESULT_OK and a "Phone" extra, which is the Phone object after a save and the
 * number string after a delete.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.PreferenceService;

public class PhoneNumberActivity extends BaseActivity {

    private Spinner spinPhoneType;
    private EditText editPhone;
    private LinearLayout layoutPreferred;
    private SwitchCompat switchPreferred;
    private CircularProgressButton btnConfirm, btnDelete;
    /**
     * Number the screen was opened with, or null when no "Phone" extra was sent; it is never
     * changed by editing, so it stays the lookup key for replace and delete.
     */
    private UserModel.Phone phone;
    private UserModel user;
    /**
     * Read from the "New" extra, default false; true appends a new entry, false replaces the entry
     * matching phone.
     */
    private boolean isNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);
        setTitle(R.string.phone_number);
        phone = (UserModel.Phone) getIntent().getSerializableExtra("Phone");
        user = MOVIMemberApp.getInstance().getCurrentUser();
        isNew = getIntent().getBooleanExtra("New", false);
        findViews();
        // With no phone passed there is nothing to delete, so the delete button is hidden.
        if (phone != null) {
            setData(phone);
        } else {
            btnDelete.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        spinPhoneType = findViewById(R.id.spin_phone_type);
        editPhone = findViewById(R.id.edit_social_id_or_phone);
        layoutPreferred = findViewById(R.id.layout_preferred);
        switchPreferred = findViewById(R.id.switch_preferred);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnDelete = findViewById(R.id.btn_delete);
        layoutPreferred.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }

    /**
     * Maps the stored type to a spinner position by a case-insensitive match against
     * R.array.phone_type; if nothing matches, the spinner keeps its default selection.
     */
    private void setData(UserModel.Phone phone) {
        editPhone.setText(phone.getPhone());
        String type = phone.getType();
        String[] list = getResources().getStringArray(R.array.phone_type);
        for (int i = 0; i < list.length; i++) {
            if (list[i].equalsIgnoreCase(type)) {
                spinPhoneType.setSelection(i);
                break;
            }
        }
        switchPreferred.setChecked(phone.isPreferred());
        // Delete is offered only while the user has more than one number, e.g. two numbers show it
        // and one hides it, so the last number cannot be removed here.
        if (user.getPhoneNumbers(this).size() > 1) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnConfirm) {
            // Only an empty field is rejected; a value of spaces still passes to createNewPhone.
            if (editPhone.getText().length() == 0) {
                editPhone.setError(getString(R.string.error_empty_phone_number));
                return;
            }
            UserModel.Phone newPhone = createNewPhone();
            actionAddOrUpdatePhone(newPhone);
        } else if (v == layoutPreferred) {
            // Tapping anywhere on the row toggles the switch as if it had been tapped directly.
            switchPreferred.performClick();
        } else if (v == btnDelete) {
             // Deletion looks up the number the screen was opened with, not the text now in the
             // field.
             actionDeletePhoneNumber(phone.getPhone());
        }
    }

    private void actionAddOrUpdatePhone(UserModel.Phone newPhone) {
        boolean isPreferred = newPhone.isPreferred();
        if (isNew) {
            // Duplicate check applies only when adding; numbers are compared case-insensitively
            // and a match stops the save with a message.
            for (int i = 0; i < user.getPhoneNumbers(this).size(); i++) {
                if (user.getPhoneNumbers(this).get(i).getPhone().equalsIgnoreCase(newPhone.getPhone())) {
                    MOVIMemberApp.getInstance().showSnackBarMessage("Phone number exists");
                    return;
                }
            }
            // When the new entry is preferred, every existing entry loses its preferred flag, so
            // the added entry is the only preferred one.
            for (int i = 0; i < user.getPhoneNumbers(this).size(); i++) {
                if (isPreferred && user.getPhoneNumbers(this).get(i).isPreferred()) {
                    user.getPhoneNumbers(this).get(i).setPreferred(false);
                }
            }
            user.getPhoneNumbers(this).add(newPhone);
        } else {
            // In one pass each entry loses its preferred flag when the edit is preferred, then any
            // entry whose number matches the original is replaced by newPhone, which carries its
            // own flag.
            for (int i = 0; i < user.getPhoneNumbers(this).size(); i++) {
                if (isPreferred && user.getPhoneNumbers(this).get(i).isPreferred()) {
                    user.getPhoneNumbers(this).get(i).setPreferred(false);
                }
                if (user.getPhoneNumbers(this).get(i).getPhone().equalsIgnoreCase(phone.getPhone())) {
                    user.getPhoneNumbers(this).set(i, newPhone);
                }
            }
        }

        // Saves the whole user object, including the edited list, before returning the result.
        PreferenceService.getInstance(this).setUser(user);
        Intent data = new Intent();
        data.putExtra("Phone", newPhone);
        setResult(RESULT_OK, data);
        finish();
    }

    private UserModel.Phone createNewPhone() {
        // Argument order is type, number, preferred; the type is the spinner item's text.
        return new UserModel.Phone(spinPhoneType.getSelectedItem().toString(), editPhone.getText().toString(), switchPreferred.isChecked());
    }

    /**
     * Removes only the first case-insensitive match, saves and finishes; when no entry matches, a
     * message is shown and the screen stays open.
     */
    private void actionDeletePhoneNumber(String phoneNumber) {
        for (int i = 0; i < user.getPhoneNumbers(this).size(); i++) {
            if (user.getPhoneNumbers(this).get(i).getPhone().equalsIgnoreCase(phoneNumber)) {
                user.getPhoneNumbers(this).remove(i);
                PreferenceService.getInstance(this).setUser(user);
                Intent data = new Intent();
                data.putExtra("Phone", phoneNumber);
                setResult(RESULT_OK, data);
                finish();
                return;
            }
        }
        MOVIMemberApp.getInstance().showSnackBarMessage("Phone number not exists");
    }

    @Override
    public String getScreenName() {
        return "PhoneNumberScreen";
    }
}
