/*
 * Collects one contact person's name, phone number and relationship and returns them to the
 * calling screen as a ContactPerson. The caller passes a title, an optional contact to prefill and
 * a field key that is sent back unchanged; the key "contactPerson1" limits the relationship
 * choices to the first four. The phone icon opens the device contact picker once READ_CONTACTS is
 * granted, and the picked contact's first phone number and last relation entry fill the form. A
 * relationship is stored as its 1-based position in the relationships list, and Continue checks
 * the form before finishing with RESULT_OK.
 */
package vn.velvatec.member.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ContactPerson;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class CreateContactActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code that onRequestPermissionsResult checks to recognise the contacts permission
     * request.
     */
    private static final int PERMISSION_REQUEST_READ_CONTACT = 0;

    private View layoutMain;
    private ImageView imgBack;
    private TextView tvTitle;
    private EditText editName, editPhoneNumber;
    private ImageView btnContact;
    private View layoutRelationship;
    private TextView tvRelationship;
    private Button btnContinue;

    private String title;
    private ContactPerson selectedContact;
    private String fieldKey;
    /**
     * The 1-based position in relationships of the chosen label, or 0 when none is set. It is set
     * from the prefilled contact, the dialog or the picked contact's relation, and it is sent back
     * in the result.
     */
    private int relationshipId;

    public List<String> relationships;

    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_contact);

        title = getIntent().getStringExtra("Title");
        selectedContact = (ContactPerson) getIntent().getSerializableExtra("Contact");
        fieldKey = getIntent().getStringExtra("FieldKey");
        // Order matters: a relationship id is its position here plus one, so spouse is 1 and
        // neighbor is 6. Prefilled ids and the dialog both depend on this order.
        relationships = Arrays.asList(getString(R.string.spouse),
                getString(R.string.sibbling_child),
                getString(R.string.parent),
                getString(R.string.aunt_uncle),
                getString(R.string.co_worker),
                getString(R.string.neighbor));

        findViews();
        setup();
    }

    private void findViews() {
        layoutMain = findViewById(R.id.layout_main);
        imgBack = findViewById(R.id.img_back);
        tvTitle = findViewById(R.id.tv_screen_title);
        editName = findViewById(R.id.edit_name_content);
        editPhoneNumber = findViewById(R.id.edit_phone_number_content);
        btnContact = findViewById(R.id.img_phone_number_content);
        layoutRelationship = findViewById(R.id.layout_relationship);
        tvRelationship = findViewById(R.id.tv_relationship_content);
        btnContinue = findViewById(R.id.btn_continue);

        imgBack.setOnClickListener(this);
        btnContact.setOnClickListener(this);
        layoutRelationship.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
    }

    private void setup() {
        tvTitle.setText(title);

        if (selectedContact != null) {
            editName.setText(selectedContact.getFullName());
            editPhoneNumber.setText(selectedContact.getMobilePhone());
            relationshipId = selectedContact.getRelationshipId();

            // An out-of-range id yields an empty label even though relationshipId keeps the value,
            // so isValidateFields rejects the form until a relationship is picked.
            String relationship = getRelationship(selectedContact.getRelationshipId());
            if (relationship != null) {
                tvRelationship.setText(relationship);
            }
        }

        // Registered during onCreate because the Activity Result API needs registration before the
        // activity starts. The callback acts only on RESULT_OK with returned data.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);

                            if (cursor != null && cursor.moveToFirst()) {
                                // The picked row's _ID is the contact id used to look up its phone
                                // and relation data rows below.
                                String id = cursor.getString(cursor.getColumnIndex(Phone._ID));

                                int hasNumber = cursor.getInt(cursor.getColumnIndex(Phone.HAS_PHONE_NUMBER));
                                // Both the phone lookup and the relation lookup run only when the
                                // contact has at least one number; otherwise the form is left as
                                // it was.
                                if (hasNumber > 0) {
                                    // get phone number
                                    Cursor phoneCursor = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                                    if (phoneCursor != null) {
                                        // When the contact has several numbers only the first
                                        // phone row is used, and Utils.formatPhoneNumber reformats
                                        // it before it is shown.
                                        if (phoneCursor.moveToFirst()) {
                                            String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
                                            editPhoneNumber.setText(Utils.formatPhoneNumber(phoneNumber));
                                        }
                                        phoneCursor.close();
                                    }

                                    // get relation
                                    String where = String.format("%s = ? AND %s = ?",
                                            ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Relation.CONTACT_ID);
                                    // Matches the contact's relation data rows. When there are
                                    // several, moveToLast makes the last one returned decide the
                                    // relationship.
                                    String[] params = new String[]{
                                            ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE,
                                            id};
                                    Cursor relationCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                            null, where, params, null);
                                    if (relationCursor != null) {
                                        if (relationCursor.moveToLast()) {
                                            int relationshipType = relationCursor.getInt(relationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.TYPE));
                                            mapRelationId(relationshipType);
                                        }
                                        relationCursor.close();
                                    }
                                }
                            }
                            // Closed outside the moveToFirst branch so the cursor is also released
                            // when it has no rows.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                });
    }

    /**
     * Maps a 1-based id to its label and returns an empty string for ids outside 1..size. With six
     * entries, 3 gives the parent label, while 0 and 7 both give "".
     */
    public String getRelationship(int relationshipId) {
        if (relationshipId <= 0 || relationships.size() < relationshipId) {
            return "";
        }
        return relationships.get(relationshipId - 1);
    }

    private void showDialogRelationship() {
        if (relationships == null) {
            return;
        }

        List<String> newRelationships;

        // The first contact person leaves out the last two options (co-worker, neighbor)
        if (fieldKey.equals("contactPerson1")) {
            // A view of the first size - 2 entries, which is four of the six: spouse through
            // aunt/uncle.
            newRelationships = relationships.subList(0, relationships.size() - 2);
        } else {
            newRelationships = relationships;
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.custom_alert_dialog, null);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.relationship);

        adb.setCustomTitle(view);

        adb.setItems(newRelationships.toArray(new String[newRelationships.size()]), (dialog, which) -> {
            relationshipId = (which + 1);
            tvRelationship.setText(newRelationships.get(which));
            // Clears any error left on the label by an earlier attempt.
            tvRelationship.setError(null);
        });
        AppUtils.createAlertDialogWithSize(adb, 1D, 0.75D);
    }

    /**
     * Opens the picker directly when the permission is held. Otherwise the picker opens only after
     * a grant arrives in onRequestPermissionsResult.
     */
    private void showContacts() {
        // Check whether the permission is already granted or not.
        if (ActivityCompat.checkSelfPermission(CreateContactActivity.this,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
            activityResultLauncher.launch(intent);
        } else {
            // Permission is missing and must be requested.
            requestReadContactsPermission();
        }
    }

    private void requestReadContactsPermission() {
        // If the user declined before, an indefinite snackbar explains the need and asks again
        // only when its OK action is tapped. Otherwise a short notice is shown and the system
        // request starts at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(CreateContactActivity.this,
                Manifest.permission.READ_CONTACTS)) {
            Snackbar.make(layoutMain, R.string.read_contact_required, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, view -> ActivityCompat.requestPermissions(CreateContactActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            PERMISSION_REQUEST_READ_CONTACT)).show();
        } else {
            Snackbar.make(layoutMain, R.string.read_contact_unavailable, Snackbar.LENGTH_SHORT)
                    .show();
            // Request the permission. The result will be received in onRequestPermissionResult().
            ActivityCompat.requestPermissions(CreateContactActivity.this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSION_REQUEST_READ_CONTACT);
        }
    }

    /**
     * Turns a contacts-provider relation type into an id and a label. Father, mother and parent
     * give 3; brother, child and sister give 2; spouse gives 1; relative gives 4. Any other type
     * clears both, so validation then fails until a relationship is picked by hand. Indices 0 to 3
     * exist in both the full and the shortened list, so each lookup is in range.
     */
    private void mapRelationId(int relationshipType) {
        if (relationships == null) {
            return;
        }

        List<String> newRelationships;

        // The first contact person leaves out the last two options (co-worker, neighbor)
        if (fieldKey.equals("contactPerson1")) {
            newRelationships = relationships.subList(0, relationships.size() - 2);
        } else {
            newRelationships = relationships;
        }

        switch (relationshipType) {
            case ContactsContract.CommonDataKinds.Relation.TYPE_FATHER:
            case ContactsContract.CommonDataKinds.Relation.TYPE_MOTHER:
            case ContactsContract.CommonDataKinds.Relation.TYPE_PARENT:
                relationshipId = 3;
                tvRelationship.setText(newRelationships.get(2));
                break;
            case ContactsContract.CommonDataKinds.Relation.TYPE_BROTHER:
            case ContactsContract.CommonDataKinds.Relation.TYPE_CHILD:
            case ContactsContract.CommonDataKinds.Relation.TYPE_SISTER:
                relationshipId = 2;
                tvRelationship.setText(newRelationships.get(1));
                break;
            case ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE:
                relationshipId = 1;
                tvRelationship.setText(newRelationships.get(0));
                break;
            case ContactsContract.CommonDataKinds.Relation.TYPE_RELATIVE:
                relationshipId = 4;
                tvRelationship.setText(newRelationships.get(3));
                break;
            default:
                relationshipId = 0;
                tvRelationship.setText("");
                break;
        }
        tvRelationship.setError(null);
    }

    /**
     * Checks the fields in order: name present, name valid, phone present, phone accepted by
     * Utils.isValidPhoneVN, relationship chosen. It stops at the first failure, marking and
     * focusing that field. A missing relationship is reported only in a snackbar, since its label
     * is a TextView rather than an input.
     */
    public boolean isValidateFields() {
        String name = editName.getText().toString().trim();
        String phoneNumber = editPhoneNumber.getText().toString().trim();
        String relationship = tvRelationship.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            editName.setError(getString(R.string.error_empty_name));
            editName.requestFocus();
            return false;
        }

        if (!Utils.isValidName(name)) {
            editName.setError(getString(R.string.error_name_invalid));
            editName.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            editPhoneNumber.setError(getString(R.string.error_empty_phone_number));
            editPhoneNumber.requestFocus();
            return false;
        }

        if (!Utils.isValidPhoneVN(phoneNumber)) {
            editPhoneNumber.setError(getString(R.string.error_phone_number_invalid));
            editPhoneNumber.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(relationship)) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_relationship));
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_READ_CONTACT) {
            // Any result other than a single PERMISSION_GRANTED entry counts as denial, including
            // the empty array Android returns when the request is cancelled.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
                activityResultLauncher.launch(intent);
            } else {
                Snackbar.make(layoutMain, R.string.read_contact_permission_denied, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == layoutRelationship) {
            showDialogRelationship();
        } else if (view == btnContact) {
            showContacts();
        } else if (view == btnContinue) {
            if (isValidateFields()) {
                // The name goes through Utils.superTrim while the phone is only trimmed, so it is
                // returned as typed or as the picker formatted it. The label is derived again from
                // relationshipId instead of being read from the text view.
                String name = Utils.superTrim(editName.getText().toString());
                String phoneNumber = editPhoneNumber.getText().toString().trim();
                ContactPerson contact = new ContactPerson(name,
                        phoneNumber,
                        relationshipId,
                        getRelationship(relationshipId));
                Intent intent = new Intent();
                intent.putExtra("Contact", contact);
                // The field key from the launching intent is sent back unchanged with the contact.
                intent.putExtra("FieldKey", fieldKey);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (view == imgBack) {
            onBackPressed();
        }
    }

    /**
     * Only forwards to the superclass; the contact picker's result is handled by the launcher
     * callback registered in setup.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public String getScreenName() {
        return "CreateContactScreen";
    }
}
