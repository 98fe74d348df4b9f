/*
 * Collects two reference contacts (name, mobile phone, relationship) for a new-member step and
 * stores them in the shared ICareMemberBody. Views sit in parallel two-slot arrays, where index 0
 * is the first contact and index 1 the second; setData refills them from the body after view state
 * is restored. A relationship is chosen either from a dialog of the host activity's relationship
 * names or from a phone contact opened through readContactPermission and read back in
 * onActivityResult. isValidateFields checks every field, and actionContinue and saveData copy the
 * slots back into the body's contact list.
 */
package vn.velvatec.member.fragments.icaremembernew;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Contact;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.ui.NewICareMemberNewActivity;
import vn.velvatec.member.utils.AppUtils;

public class ReferenceContactFragment extends BaseNewMemberFragment {

    private EditText[] editContactNames = new EditText[2];
    private EditText[] editMobilePhones = new EditText[2];
    private LinearLayout[] layoutRelationships = new LinearLayout[2];
    private TextView[] tvRelationships = new TextView[2];
    /**
     * 1-based position in the host activity's relationship list for each slot; 0 means nothing is
     * chosen yet, which isValidateFields rejects.
     */
    private int[] relationshipId = new int[2];
    private ImageView[] contactBtn = new ImageView[2];
    /**
     * Records which slot's picker button was tapped, because the picked contact only arrives later
     * in onActivityResult, which has no other way of knowing the target slot.
     */
    private boolean contactOne = true;
    /**
     * One bundle is reused for every analytics call, so each call overwrites the same two keys.
     */
    private Bundle firebaseParams;

    @Override
    protected int getContentView() {
        return R.layout.fragment_reference_contact;
    }

    public ReferenceContactFragment() {
        firebaseParams = new Bundle();

    }

    @Override
    protected void initViews() {
        findViews();
    }


    /**
     * setData runs after the superclass restores view state, so values held in the body overwrite
     * any text the EditTexts restored themselves.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
    }

    private void findViews() {
        editContactNames[0] = findViewById(R.id.tv_contact_name_1);
        editMobilePhones[0] = findViewById(R.id.tv_mobile_phone_1);
        layoutRelationships[0] = findViewById(R.id.layout_relationship_1);
        tvRelationships[0] = findViewById(R.id.tv_relationship_1);

        editContactNames[1] = findViewById(R.id.tv_contact_name_2);
        editMobilePhones[1] = findViewById(R.id.tv_mobile_phone_2);
        layoutRelationships[1] = findViewById(R.id.layout_relationship_2);
        tvRelationships[1] = findViewById(R.id.tv_relationship_2);

        contactBtn[0] = findViewById(R.id.contact_btn_1);
        contactBtn[1] = findViewById(R.id.contact_btn_2);

        contactBtn[0].setOnClickListener(this);
        contactBtn[1].setOnClickListener(this);
        layoutRelationships[0].setOnClickListener(this);
        layoutRelationships[1].setOnClickListener(this);
    }

    /**
     * Nothing is filled unless the body has at least one contact. The second slot is filled only
     * when there are exactly two contacts. A relationship label is left unchanged when
     * getRelationship returns null.
     */
    private void setData() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null && Utils.isNotEmpty(iCareMemberBody.getContacts())) {
            List<Contact> contacts = iCareMemberBody.getContacts();
            if (contacts.size() == 2) {
                Contact contact = contacts.get(1);
                editContactNames[1].setText(contact.getName());
                editMobilePhones[1].setText(contact.getMobilePhone());
                relationshipId[1] = contact.getRelationshipId();
                String relationship = getRelationship(relationshipId[1]);
                if (relationship != null)
                    tvRelationships[1].setText(relationship);
            }
            Contact contact = contacts.get(0);
            editContactNames[0].setText(contact.getName());
            editMobilePhones[0].setText(contact.getMobilePhone());
            relationshipId[0] = contact.getRelationshipId();
            String relationship = getRelationship(relationshipId[0]);
            if (relationship != null)
                tvRelationships[0].setText(relationship);
        }
    }

    @Override
    public void onClick(View v) {
        // Dialog types are 1-based slot numbers. contactOne is set before the permission flow
        // starts, because the pick result is routed by it.
        if (v == layoutRelationships[0]) {
            showDialogRelationship(1);
        } else if (v == layoutRelationships[1]) {
            showDialogRelationship(2);
        } else if (v == contactBtn[0]) {
            contactOne = true;
            readContactPermission();
        } else if (v == contactBtn[1]) {
            contactOne = false;
            readContactPermission();
        } else {
            super.onClick(v);
        }
    }

    /**
     * get relationship from relationship id
     *
     * @param relationshipId relationship id
     * @return relationship name
     */
    private String getRelationship(int relationshipId) {
        // Converts the 1-based id into a list index. For example, with five names, id 3 returns
        // the third name (index 2), while id 0 or id 6 returns null. The result is also null when
        // the host is not NewICareMemberNewActivity.
        if (getActivity() instanceof NewICareMemberNewActivity && relationshipId > 0) {
            List<String> relationships = ((NewICareMemberNewActivity) getActivity()).getRelationships();
            if (relationships.size() >= relationshipId) {
                return relationships.get(relationshipId - 1);
            }
        }
        return null;
    }

    /**
     * Get relationship list
     *
     * @return relationship list
     */
    private List<String> getRelationships() {
        if (getActivity() instanceof NewICareMemberNewActivity) {
            return ((NewICareMemberNewActivity) getActivity()).getRelationships();
        }
        return null;
    }

    /**
     * show dialog relationship.
     *
     * @param type 1 : for contact one, 2 : for contact two
     */
    private void showDialogRelationship(final int type) {
        // Returns silently when the host activity cannot supply the relationship list.
        List<String> relationships = getRelationships();
        if (relationships == null) {
            return;
        }
        // For the first contact, the last two names are dropped, so with six names only the first
        // four are offered. Because the sublist keeps the front of the list, a tapped position
        // still matches the same position in the full list.
        if (type != 2) {
            relationships = relationships.subList(0, relationships.size() - 2);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        // init view for title
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_alert_dialog, null);
        TextView textView = view.findViewById(R.id.title);
        textView.setText(R.string.relationship);
        builder.setCustomTitle(view);
        final List<String> items = relationships;
        builder.setItems(items.toArray(new String[items.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is 0-based, so 1 is added to match the ids that getRelationship
                        // reads. Clearing the error removes any message left by a failed
                        // validation.
                        relationshipId[type - 1] = which + 1;
                        tvRelationships[type - 1].setText(items.get(which));
                        tvRelationships[type - 1].setError(null);
                    }
                }
        );
        AppUtils.createAlertDialogWithSize(builder, 1, 0.75);
    }

    @Override
    protected void actionContinue() {
        // set data to i-care member body
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            String contactName;
            String phoneNumber;
            Contact contact;
            // Each slot replaces the body's contact at the same index and carries over its id, so
            // a contact loaded earlier keeps its identity. Slots beyond the current list size are
            // appended. For example, a body holding one contact gets slot 0 replaced and slot 1
            // added. Names go through Utils.superTrim, while phones get a plain trim.
            for (int i = 0; i < relationshipId.length; i++) {
                contactName = Utils.superTrim(editContactNames[i].getText().toString());
                phoneNumber = editMobilePhones[i].getText().toString().trim();
                contact = new Contact(contactName, phoneNumber, relationshipId[i]);
                if (iCareMemberBody.getContacts().size() >= i + 1) {
                    // update
                    contact.setId(iCareMemberBody.getContacts().get(i).getId());
                    iCareMemberBody.getContacts().set(i, contact);
                } else {
                    // add
                    iCareMemberBody.getContacts().add(contact);
                }
            }
        }
        // The analytics call and the superclass step run even when there is no body to update.
        updateDataToFirebase();
        super.actionContinue();
    }

    @Override
    protected boolean isValidateFields() {
        // Checks run in a fixed order: names, then phones, then duplicates, then relationships.
        // Only the first failure is flagged and focused, so the user fixes one field at a time.
        String contactName1 = editContactNames[0].getText().toString().trim();
        if (contactName1.length() == 0) {
            editContactNames[0].setError(getContext().getString(R.string.error_empty_name));
            editContactNames[0].requestFocus();
            return false;
        }
        if (!Utils.isValidName(contactName1)) {
            editContactNames[0].setError(getContext().getString(R.string.error_name_invalid));
            editContactNames[0].requestFocus();
            return false;
        }
        String contactName2 = editContactNames[1].getText().toString().trim();
        if (contactName2.length() == 0) {
            editContactNames[1].setError(getContext().getString(R.string.error_empty_name));
            editContactNames[1].requestFocus();
            return false;
        }
        if (!Utils.isValidName(contactName2)) {
            editContactNames[1].setError(getContext().getString(R.string.error_name_invalid));
            editContactNames[1].requestFocus();
            return false;
        }
        String mobilePhone1 = editMobilePhones[0].getText().toString().trim();
        if (mobilePhone1.length() == 0) {
            editMobilePhones[0].setError(getContext().getString(R.string.error_empty_phone_number));
            editMobilePhones[0].requestFocus();
            return false;
        }
        // Phone format is only checked when the app's country code is "vn". Otherwise any
        // non-empty number passes this step.
        if (MOVIMemberApp.getInstance().getCountryCode().equalsIgnoreCase("vn")) {
            if (!Utils.isValidPhoneVN(mobilePhone1)) {
                editMobilePhones[0].setError(getContext().getString(R.string.error_phone_number_invalid));
                editMobilePhones[0].requestFocus();
                return false;
            }
        }
        String mobilePhone2 = editMobilePhones[1].getText().toString().trim();
        if (mobilePhone2.length() == 0) {
            editMobilePhones[1].setError(getContext().getString(R.string.error_empty_phone_number));
            editMobilePhones[1].requestFocus();
            return false;
        }
        if (MOVIMemberApp.getInstance().getCountryCode().equalsIgnoreCase("vn")) {
            if (!Utils.isValidPhoneVN(mobilePhone2)) {
                editMobilePhones[1].setError(getContext().getString(R.string.error_phone_number_invalid));
                editMobilePhones[1].requestFocus();
                return false;
            }
        }
        // phone numbers must not repeat the member's or each other
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        // Compares both numbers, ignoring case, against the member's own mobile and against each
        // other. For example, the same number typed in both slots shows the duplicate message,
        // with no field focused.
        if (mobilePhone1.equalsIgnoreCase(iCareMemberBody.getMobilePhone()) ||
                mobilePhone2.equalsIgnoreCase(iCareMemberBody.getMobilePhone()) ||
                mobilePhone1.equalsIgnoreCase(mobilePhone2)) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_phone_number_duplicate));
            return false;
        }
        // Both contacts may not hold id 1, the first name in the relationship list. This check
        // comes before the empty checks, so it is reported first.
        if (this.relationshipId[0] == 1 && this.relationshipId[1] == 1) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_relationship_invalid));
            return false;
        }
        // An id of 0 means neither the dialog nor a picked contact set a relationship for this
        // slot.
        if (this.relationshipId[0] == 0) {
            tvRelationships[0].setError(getContext().getString(R.string.error_empty_relationship));
            tvRelationships[0].requestFocus();
            return false;
        }
        if (this.relationshipId[1] == 0) {
            tvRelationships[1].setError(getContext().getString(R.string.error_empty_relationship));
            tvRelationships[1].requestFocus();
            return false;
        }

        // The superclass check runs only after all of this fragment's checks pass.
        return super.isValidateFields();
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.reference_contacts);
    }

    /**
     * update data to firebase.
     */
    public void updateDataToFirebase() {
        // Logs the relationship labels as shown. Keys in the reused bundle are overwritten on each
        // call.
        firebaseParams.putString("ContactOneRelationship", tvRelationships[0].getText().toString());

        firebaseParams.putString("ContactTwoRelationship", tvRelationships[1].getText().toString());
        getFirebase().logEvent("test", firebaseParams);
    }

    /**
     * The superclass is not called, so nothing is written to outState. The fields are refilled
     * from the body in onViewStateRestored instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Uses the same slot-to-body copy as actionContinue, keeping ids in the same way. Here the
     * body is used without a null check, and nothing is logged or continued.
     */
    @Override
    public void saveData() {
        // set data to i-care member body
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        String contactName;
        String phoneNumber;
        Contact contact;
        for (int i = 0; i < relationshipId.length; i++) {
            contactName = Utils.superTrim(editContactNames[i].getText().toString());
            phoneNumber = editMobilePhones[i].getText().toString().trim();
            contact = new Contact(contactName, phoneNumber, relationshipId[i]);
            if (iCareMemberBody.getContacts().size() >= i + 1) {
                // update
                contact.setId(iCareMemberBody.getContacts().get(i).getId());
                iCareMemberBody.getContacts().set(i, contact);
            } else {
                // add
                iCareMemberBody.getContacts().add(contact);
            }
        }
    }

    /**
     * Any OK result is read as a contacts-picker URI. The request code is not compared against the
     * value that readContactPermission uses.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Cursor cursor = getContext().getContentResolver().query(data.getData(), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Phone._ID and Contacts._ID share the "_id" column name, so this reads the picked
                // contact's id, which the later queries use as CONTACT_ID.
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                // The phone and relationship lookups only run when the contact has at least one
                // phone number.
                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    // take the first phone number of the picked contact
                    Cursor phones = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    // Only the first phone row is used. It is formatted by Utils.formatPhoneNumber
                    // and written to the slot that contactOne selects.
                    if (phones != null && phones.moveToFirst()) {
                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (contactOne) {
                            editMobilePhones[0].setText(Utils.formatPhoneNumber(phoneNumber));
                        } else {
                            editMobilePhones[1].setText(Utils.formatPhoneNumber(phoneNumber));
                        }
                    }
                    if (phones != null) {
                        phones.close();
                    }

                    // Selects the contact's Relation data rows, matched by mime type and contact
                    // id.
                    String where = String.format("%s = ? AND %s = ?", ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTACT_ID);

                    String[] params = new String[]{ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE, id};

                    Cursor relationships = getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                            null,
                            where,
                            params,
                            null);

                    // When the contact has several relation rows, the last one wins. DATA2 is the
                    // Relation type column, which holds the TYPE_ constants mapped below.
                    if (relationships != null && relationships.moveToLast()) {
                        int indexType = relationships.getColumnIndex(ContactsContract.CommonDataKinds.Relation.DATA2);
                        int relationType = relationships.getInt(indexType);

                        if(contactOne){
                            mapRelationId(relationType,1);
                        }else{
                            mapRelationId(relationType,2);
                        }
                    }
                    if (relationships != null) {
                        relationships.close();
                    }
                }
            }
            // The outer cursor is closed here whether or not a phone was found. The inner cursors
            // are closed right after each one is used.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps an Android relation type onto fixed ids 1 to 4 and shows the list name at position id
     * minus 1. For example, TYPE_MOTHER gives id 3 and items.get(2). Unmapped types reset the slot
     * to 0 with empty text, so validation later asks for a choice.
     */
    private void mapRelationId(int relationType, int type) {

        List<String> items = getRelationships();
        if (items == null) {
            return;
        }

        // When contactOne is false, the last two names are dropped. The label lookups below only
        // read positions 0 to 3.
        if (!contactOne) {
            items = items.subList(0, items.size() - 2);
        }
        // map contact relation type to relation id
        switch (relationType) {
            // brother, child, sister
            case ContactsContract.CommonDataKinds.Relation.TYPE_BROTHER:
            case ContactsContract.CommonDataKinds.Relation.TYPE_CHILD:
            case ContactsContract.CommonDataKinds.Relation.TYPE_SISTER:
                relationshipId[type - 1] = 2;
                tvRelationships[type - 1].setText(items.get(1));
                tvRelationships[type - 1].setError(null);
                break;

            // father, mother, parent
            case ContactsContract.CommonDataKinds.Relation.TYPE_FATHER:
            case ContactsContract.CommonDataKinds.Relation.TYPE_MOTHER:
            case ContactsContract.CommonDataKinds.Relation.TYPE_PARENT:
                relationshipId[type - 1] = 3;
                tvRelationships[type - 1].setText(items.get(2));
                tvRelationships[type - 1].setError(null);
                break;
            // relative
            case ContactsContract.CommonDataKinds.Relation.TYPE_RELATIVE:
                relationshipId[type - 1] = 4;
                tvRelationships[type - 1].setText(items.get(3));
                tvRelationships[type - 1].setError(null);
                break;

            // spouse
            case ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE:
                relationshipId[type - 1] = 1;
                tvRelationships[type - 1].setText(items.get(0));
                tvRelationships[type - 1].setError(null);
                break;

            // other:
            default:
                relationshipId[type - 1] = 0;
                tvRelationships[type - 1].setText("");
                tvRelationships[type - 1].setError(null);
                break;
        }
    }

    /**
     * Returns silently when detached from an activity. Without READ_CONTACTS, it asks through
     * Dexter.
     */
    public void readContactPermission() {
        if (getActivity() == null) {
            return;
        }
        String permission = Manifest.permission.READ_CONTACTS;
        int hasReadContactsPermission = ActivityCompat.checkSelfPermission(getActivity(), permission);
        if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
            Dexter.withActivity(getActivity())
                    .withPermission(permission)
                    .withListener(new BasePermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            // On grant, this method is called again; it now finds the permission
                            // held and opens the picker.
                            readContactPermission();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getResources().getString(R.string.permission_denied));
                        }
                    })
                    .check();
        } else {
            // Opens the system contact picker. The chosen contact URI comes back to
            // onActivityResult.
            Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(pickContactIntent, 22);
        }
    }
}
