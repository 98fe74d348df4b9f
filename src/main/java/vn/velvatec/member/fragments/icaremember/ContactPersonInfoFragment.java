/*
 * Edits one contact person of the member being registered, reading and writing the ICareMemberBody
 * shared through getICareMemberBody. The form is filled from the contact at index type - 1 once
 * the view state is restored, and actionContinue writes it back, either replacing that entry or
 * appending a new one. Relationship choices come from the hosting NewICareMemberActivity and are
 * stored as a 1-based position in its list. The address is picked on NewAddressActivity and comes
 * back through onActivityResult. isValidateFields checks the form against the member's own phone
 * and the other contact before the base class check runs.
 */
package vn.velvatec.member.fragments.icaremember;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.Contact;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.ui.NewAddressActivity;
import vn.velvatec.member.ui.NewICareMemberActivity;

public class ContactPersonInfoFragment extends BaseNewMemberFragment {
    private int type; // 1-based number of the contact person
    private EditText editName;
    private EditText editMobilePhone;
    private EditText editHomePhone;
    private LinearLayout layoutRelationship;
    private TextView tvRelationship;
    private LinearLayout layoutCurrentAddress;
    private TextView tvCurrentAddress;
    private int relationshipId;
    private Address address;

    /**
     * Stores type in both the field and the arguments bundle, because only the bundle survives
     * when the system recreates the fragment, and onCreate reads it back from there.
     */
    public static ContactPersonInfoFragment newInstance(int type) {
        ContactPersonInfoFragment f = new ContactPersonInfoFragment();
        f.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to the current field value when the bundle has no "type" entry.
            type = getArguments().getInt("type", type);
        }
    }

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_contact_person_info;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The form is filled here, after the views are restored, from the shared body rather than
        // from saved view state.
        setData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    private void setData() {
        final ICareMemberBody iCareMember = getICareMemberBody();
        // Runs only when a contact exists at this position; for example, type 2 needs at least two
        // stored contacts, or the form stays blank.
        if (iCareMember != null && Utils.isNotEmpty(iCareMember.getContacts()) && iCareMember.getContacts().size() >= type) {
            Contact contact = iCareMember.getContacts().get(type - 1);
            editName.setText(contact.getName());
            editMobilePhone.setText(contact.getMobilePhone());
            editHomePhone.setText(contact.getHomePhone());
            relationshipId = contact.getRelationshipId();
            // A null result leaves the relationship label unchanged, while relationshipId still
            // keeps the stored value.
            String relationship = getRelationship(relationshipId);
            if (relationship != null) {
                tvRelationship.setText(relationship);
            }
            address = contact.getAddress();
            if (address != null) {
                tvCurrentAddress.setText(address.getAddress());
            }
        }
    }

    /**
     * Maps a 1-based id onto the host activity's list, so id 3 gives the third entry (index 2).
     * Returns null when the host is not NewICareMemberActivity, when the id is 0 or less, or when
     * it exceeds the list size.
     */
    private String getRelationship(int relationshipId) {
        if ((getActivity() instanceof NewICareMemberActivity)) {
            if (relationshipId > 0) {
                List<String> relationships = ((NewICareMemberActivity) getActivity()).getRelationships();
                if (relationships.size() >= relationshipId) {
                    return relationships.get(relationshipId - 1);
                }
            }
        }
        return null;
    }

    private List<String> getRelationships() {
        if ((getActivity() instanceof NewICareMemberActivity)) {
            return ((NewICareMemberActivity) getActivity()).getRelationships();
        }
        return null;
    }

    @Override
    protected void actionContinue() {
        ICareMemberBody iCareMember = getICareMemberBody();
        if (iCareMember != null) {
            // person information
            String name = Utils.superTrim(editName.getText().toString());
            String mobilePhone = editMobilePhone.getText().toString().trim();
            String homePhone = editHomePhone.getText().toString().trim();
            Contact contact = new Contact(name, mobilePhone, homePhone, relationshipId, address);
            // If an entry already sits at this position it is replaced, and the new Contact keeps
            // the old entry's id; otherwise the contact is appended. With one stored contact and
            // type 2, the check 1 >= 2 fails, so the new contact is added at index 1.
            if (iCareMember.getContacts().size() >= type) {
                contact.setId(iCareMember.getContacts().get(type - 1).getId());
                iCareMember.getContacts().set(type - 1, contact);
            } else {
                iCareMember.getContacts().add(contact);
            }
        }
        // The contact list is updated before the base class continues, so the next step sees the
        // change.
        super.actionContinue();
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.contact_person) + " " + type;
    }

    @Override
    protected boolean isValidateFields() {
        // person information
        String name = editName.getText().toString().trim();
        // The checks run in a fixed order and stop at the first failure, putting the error and the
        // focus on that field.
        if (name.length() == 0) {
            editName.setError(getContext().getString(R.string.error_empty_name));
            editName.requestFocus();
            return false;
        }
        if (!Utils.isValidName(name)) {
            editName.setError(getContext().getString(R.string.error_name_invalid));
            editName.requestFocus();
            return false;
        }
        String mobilePhone = editMobilePhone.getText().toString().trim();
        if (mobilePhone.length() == 0) {
            editMobilePhone.setError(getContext().getString(R.string.error_empty_phone_number));
            editMobilePhone.requestFocus();
            return false;
        }

        final ICareMemberBody iCareMember = getICareMemberBody();
        // vietnam user to check valid phone
        if (iCareMember != null
                && iCareMember.getWebsite().getCode().equalsIgnoreCase("vn")) {
            // The Vietnamese phone format applies only when the website code equals "vn", ignoring
            // case. The home phone is optional and is checked only when filled in.
            if (!Utils.isValidPhoneVN(mobilePhone)) {
                editMobilePhone.setError(getContext().getString(R.string.error_phone_number_invalid));
                editMobilePhone.requestFocus();
                return false;
            }
            String homePhone = editHomePhone.getText().toString().trim();
            if (Utils.isNotEmpty(homePhone) && !Utils.isValidPhoneVN(homePhone)) {
                editHomePhone.setError(getContext().getString(R.string.error_phone_number_invalid));
                editHomePhone.requestFocus();
                return false;
            }
        }

        // A null address passes; only an address that was already chosen must pass its own
        // validation.
        if (address != null && !address.isValidateFields()) {
            tvCurrentAddress.setError(getContext().getString(R.string.error_address_invalid));
            tvCurrentAddress.requestFocus();
            return false;
        }

        // the other contact person, to compare against
        Contact otherContact = null;
        if (iCareMember != null) {
            // Contact 1 is compared with index 1 only when exactly two contacts are stored;
            // contact 2 is compared with index 0 whenever the list is non-empty.
            if (type == 1) {
                if (iCareMember.getContacts().size() == 2) {
                    otherContact = iCareMember.getContacts().get(1);
                }
            } else if (type == 2) {
                if (iCareMember.getContacts().size() > 0) {
                    otherContact = iCareMember.getContacts().get(0);
                }
            }
            // The mobile phone must differ, ignoring case, from both the member's own mobile phone
            // and the other contact's. A clash shows a snackbar instead of a field error.
            if (mobilePhone.equalsIgnoreCase(iCareMember.getMobilePhone())
                    || (otherContact != null && mobilePhone.equalsIgnoreCase(otherContact.getMobilePhone()))) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_phone_number_duplicate));
                return false;
            }
        }

        // 0 means no relationship was picked, since picked ids start at 1.
        if (relationshipId == 0) {
            tvRelationship.setError(getContext().getString(R.string.error_empty_relationship));
            tvRelationship.requestFocus();
            return false;
        }
        // Both contacts may not have relationship id 1, the first entry of the host's list.
        if (otherContact != null
                && otherContact.getRelationshipId() == 1
                && relationshipId == 1) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_relationship_invalid));
            return false;
        }

        return super.isValidateFields();
    }

    private void findViews() {
        editName = findViewById(R.id.edit_name);
        editMobilePhone = findViewById(R.id.edit_mobile_phone);
        editHomePhone = findViewById(R.id.edit_home_phone);
        layoutRelationship = findViewById(R.id.layout_relationship);
        tvRelationship = findViewById(R.id.tv_relationship);
        layoutCurrentAddress = findViewById(R.id.layout_current_address);
        tvCurrentAddress = findViewById(R.id.tv_current_address);
        layoutRelationship.setOnClickListener(this);
        layoutCurrentAddress.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 5: request code of the address screen
            if (requestCode == 5) {
                // Request code 5 matches the one onClick passes when opening NewAddressActivity.
                address = (Address) data.getSerializableExtra("Address");
                // The country is set to the store code, or to an empty string when there is no
                // shared body.
                address.setCountry(getICareMemberBody() != null ? getICareMemberBody().getStore().getCode() : "");
                tvCurrentAddress.setText(address.getAddress());
                tvCurrentAddress.setError(null);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == layoutCurrentAddress) {
            Bundle bundle = new Bundle();
            // The current address, which may be null, is sent under the same "Address" key that
            // onActivityResult reads back.
            bundle.putSerializable("Address", address);
            MOVIMemberApp.getInstance().startActivityForResult(NewAddressActivity.class, bundle, 5);
        } else if (view == layoutRelationship) {
            showDialogRelationship();
        }
        super.onClick(view);
    }

    private void showDialogRelationship() {
        List<String> relationships = getRelationships();
        if (relationships == null) {
            return;
        }
        // Every contact except the second is offered the list without its last two entries.
        // Because subList starts at 0, a picked position still matches the full list, so which + 1
        // is the id that getRelationship resolves; picking position 0 stores id 1.
        if (type != 2) {
            relationships = relationships.subList(0, relationships.size() - 2);
        }
        final List<String> finalRelationships = relationships;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.relationship)
                .setItems(relationships.toArray(new String[relationships.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        relationshipId = which + 1;
                        tvRelationship.setText(finalRelationships.get(which));
                        tvRelationship.setError(null);
                    }
                }).show();
    }
}
