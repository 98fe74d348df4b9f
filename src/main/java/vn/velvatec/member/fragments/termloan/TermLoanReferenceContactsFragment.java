/*
 * Collects up to three reference contacts for a term loan form. Each row holds a name, a gender
 * picked from radio buttons built from gender master data, a mobile phone, and a relationship
 * picked from a dialog. The five view arrays and the relationships array share one index per row,
 * 0 to 2. initViews finds the views and then refills them from the loan application body when one
 * exists. isValidateFields must pass before onSaveLoanApplicationFormBody writes the rows back,
 * because saving reads the checked gender and the relationship with no null checks; rows one and
 * two are always validated, and row three only when one of its fields is filled in.
 */
package vn.velvatec.member.fragments.termloan;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.LoanApplicationBody;
import vn.velvatec.core.models.b2b.MasterData;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

/**
 * Reference Contacts Form Fragment
 */
public class TermLoanReferenceContactsFragment extends BaseTermLoanFormFragment{

    /**
     * Index i holds the views of reference row i+1. The arrays are filled in findViews and read by
     * the click, validation, save and restore code.
     */
    private TextView[] editContactNames = new TextView[3];
    private TextView[] editMobilePhones = new TextView[3];
    private RadioGroup[] layoutGenders = new RadioGroup[3];
    private LinearLayout[] layoutRelationships = new LinearLayout[3];
    private TextView[] tvRelationships = new TextView[3];

    /**
     * The relationship chosen for each row, null until it is picked in the dialog or restored from
     * the body. Validation treats null as not chosen.
     */
    private MasterData[] relationships = new MasterData[3];

    @Override
    protected void initViews() {

        super.initViews();

        // Views must be found and the gender buttons built before restoring, because restoring
        // checks buttons by their tagged master data.
        findViews();



        LoanApplicationBody body = getLoanApplicationBody();
        // With no body the form is new, so the views keep their empty state.
        if (body != null) {
            onRestoreLoanApplicationFormBody(body);
        }
    }

    private void findViews() {
        editContactNames[0] = findViewById(R.id.tv_contact_name_1);
        layoutGenders[0] = findViewById(R.id.layout_gender_1);
        editMobilePhones[0] = findViewById(R.id.tv_mobile_phone_1);
        layoutRelationships[0] = findViewById(R.id.layout_relationship_1);
        tvRelationships[0] = findViewById(R.id.tv_relationship_1);

        editContactNames[1] = findViewById(R.id.tv_contact_name_2);
        layoutGenders[1] = findViewById(R.id.layout_gender_2);
        editMobilePhones[1] = findViewById(R.id.tv_mobile_phone_2);
        layoutRelationships[1] = findViewById(R.id.layout_relationship_2);
        tvRelationships[1] = findViewById(R.id.tv_relationship_2);

        editContactNames[2] = (EditText) findViewById(R.id.edit_contact_name_3);
        layoutGenders[2] = findViewById(R.id.layout_gender_3);
        editMobilePhones[2] = (EditText) findViewById(R.id.edit_mobile_phone_3);
        layoutRelationships[2] = findViewById(R.id.layout_relationship_3);
        tvRelationships[2] = findViewById(R.id.tv_relationship_3);

        // Each of the three groups gets one radio button per gender entry, in master data order.
        List<MasterData> genderList = getMasterData("gender");
        MasterData gender;
        for (int i = 0; i < 3; i ++) {
            // The group is unchecked and emptied before buttons are added, so running this again
            // does not stack duplicate buttons.
            layoutGenders[i].clearCheck();
            layoutGenders[i].removeAllViews();
            for (int j = 0; j < genderList.size(); j++) {
                gender = genderList.get(j);
                layoutGenders[i].addView(createGenderView(gender));
            }
            // All three relationship rows share this fragment's onClick, which tells them apart by
            // reference.
            layoutRelationships[i].setOnClickListener(this);
        }
    }

    /**
     * The MasterData is kept as the tag so that save and restore can get its id back from the
     * checked button. No view id is set here; RadioGroup assigns a generated one when the button
     * is added, and getCheckedRadioButtonId returns that id.
     */
    private View createGenderView(MasterData masterData) {
        RadioButton radioButton = new RadioButton(getContext());
        radioButton.setTag(masterData);
        radioButton.setText(masterData.getName());
        return radioButton;
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view with each row layout by reference; a view that is none of them
        // opens nothing.
        for (int i = 0; i < layoutRelationships.length; i ++) {
            if (v == layoutRelationships[i]) {
                showDialogRelationship(i);
            }
        }
    }

    private void showDialogRelationship(int index) {
        List<MasterData> relationshipType = getMasterData("relationship");
        // With no relationship master data there is nothing to pick, so no dialog opens.
        if (Utils.isEmpty(relationshipType)) {
            return;
        }

        // Dialog items are the names in master data order, so the chosen position indexes straight
        // back into the same list; for example, picking the second item stores
        // relationshipType.get(1).
        String[] types = new String[relationshipType.size()];
        for (int i = 0; i < relationshipType.size(); i ++) {
            types[i] = relationshipType.get(i).getName();
        }

        new AlertDialog.Builder(getContext())
                .setItems(types, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The pick is kept only in the field and shown in the row text; nothing
                        // reaches the body until save.
                        relationships[index] = relationshipType.get(which);
                        tvRelationships[index].setText(relationships[index].getName());
                    }
                })
                .show();
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.reference_contacts);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_term_loan_reference_contacts;
    }

    @Override
    protected boolean isValidateFields() {

        Context context = getContext();

        /**
         * check if reference 3 are empty then skip it
         */
        int count = (editContactNames[2].length() > 0 || editMobilePhones[2].length() > 0 || relationships[2] != null)? 3 : 2;

        // Checks run row by row in the order name, gender, phone, relationship, and stop at the
        // first failure. If only a phone is typed in row three, count is 3, so that row must still
        // pass the name, gender and relationship checks.
        for (int i = 0; i < count; i ++) {

            String contactName = editContactNames[i].getText().toString();
            if (TextUtils.isEmpty(contactName)) {
                // Text fields show their error inline with setError. Any '*' is removed from the
                // label before the label goes into the message.
                String info = context.getString(R.string.contact_name_required).replace("*", "");
                String error = context.getString(R.string.format_error_empty_field, info);
                editContactNames[i].setError(error);
                return false;
            } else if (!Utils.isValidName(contactName)) {
                editContactNames[i].setError(getContext().getString(R.string.error_name_invalid));
                return false;
            }


            // -1 is RadioGroup's value for no checked button. Gender and relationship have no text
            // field, so their errors go to a message dialog instead.
            if (layoutGenders[i].getCheckedRadioButtonId() == -1) {
                String info = context.getString(R.string.gender_required).replace("*", "");
                String error = context.getString(R.string.format_error_choose_empty_field, info);
                MOVIMemberApp.getInstance().showMessageDialog(error);
                return false;
            }

            String mobilePhone = editMobilePhones[i].getText().toString();
            if (TextUtils.isEmpty(mobilePhone)) {
                String info = context.getString(R.string.mobile_phone_required).replace("*", "");
                String error = context.getString(R.string.format_error_empty_field, info);
                editMobilePhones[i].setError(error);
                return false;
            } else if (!Utils.isValidPhoneVN(mobilePhone)) {
                editMobilePhones[i].setError(context.getString(R.string.error_phone_number_invalid));
                return false;
            }



            if (relationships[i] == null) {
                String info = context.getString(R.string.relationship_required).replace("*", "");
                String error = context.getString(R.string.format_error_empty_field, info);
                MOVIMemberApp.getInstance().showMessageDialog(error);
                return false;
            }
        }

        // Only the third phone is compared here, against rows one and two and the member's own
        // phone, ignoring case. An empty third phone skips this check.
        String mobileReference3 = editMobilePhones[2].getText().toString();
        if (Utils.isNotEmpty(mobileReference3) && (mobileReference3.equalsIgnoreCase(editMobilePhones[0].getText().toString())
                || mobileReference3.equalsIgnoreCase(editMobilePhones[1].getText().toString())
                || mobileReference3.equalsIgnoreCase(getICareMember().getPhone()))) {
            editMobilePhones[2].setError(context.getString(R.string.error_phone_number_duplicate));
            return false;
        }
        // At most one chosen relationship may report isTwoSome. Rows one and two together fail,
        // and row three reporting it fails if either other row does; for example, rows one and
        // three both true fails, while only row three true passes. Rows one and two are non-null
        // here because the loop above required them.
        if ((relationships[0].isTwoSome() && relationships[1].isTwoSome()) || (relationships[2] != null && relationships[2].isTwoSome() && (relationships[0].isTwoSome() || relationships[1].isTwoSome()))) {
            MOVIMemberApp.getInstance().showMessageDialog(context.getString(R.string.error_relationship_invalid));
            return false;
        }

        // The base class runs its own checks only after every rule here holds.
        return super.isValidateFields();
    }

    @Override
    protected void onSaveLoanApplicationFormBody(LoanApplicationBody body) {

        body.setReferenceOneFullName(editContactNames[0].getText().toString());
        // Finds the checked button through its generated id and reads the gender id from its
        // MasterData tag.
        body.setReferenceOneGenderId(((MasterData) findViewById(layoutGenders[0].getCheckedRadioButtonId()).getTag()).getId());
        body.setReferenceOnePhone(editMobilePhones[0].getText().toString());
        body.setReferenceOneRelationshipId(relationships[0].getId());

        body.setReferenceTwoFullName(editContactNames[1].getText().toString());
        body.setReferenceTwoGenderId(((MasterData) findViewById(layoutGenders[1].getCheckedRadioButtonId()).getTag()).getId());
        body.setReferenceTwoPhone(editMobilePhones[1].getText().toString());
        body.setReferenceTwoRelationshipId(relationships[1].getId());

        // Row three is written only when its name or phone has text. Otherwise the body's row
        // three fields keep whatever they held before.
        if (editContactNames[2].length() > 0 || editMobilePhones[2].length() > 0) {
            body.setReferenceThreeFullName(editContactNames[2].getText().toString());
            body.setReferenceThreeGenderId(((MasterData) findViewById(layoutGenders[2].getCheckedRadioButtonId()).getTag()).getId());
            body.setReferenceThreePhone(editMobilePhones[2].getText().toString());
            body.setReferenceThreeRelationshipId(relationships[2].getId());
        }
    }

    @Override
    protected void onRestoreLoanApplicationFormBody(LoanApplicationBody body) {

        editContactNames[0].setText(body.getReferenceOneFullName());
        // Gender is matched to a button by comparing MasterData ids with the tags set in
        // createGenderView. An id with no match leaves the group unchecked.
        MasterData gender1 = getMasterData(body.getReferenceOneGenderId());
        if (gender1 != null) {
            RadioButton radioButton1;
            for (int i = 0; i < layoutGenders[0].getChildCount(); i ++) {
                radioButton1 = (RadioButton) layoutGenders[0].getChildAt(i);
                if (((MasterData) radioButton1.getTag()).getId() == gender1.getId()) {
                    radioButton1.setChecked(true);
                    break;
                }
            }
        }

        editMobilePhones[0].setText(body.getReferenceOnePhone());
        // A null lookup leaves the row text unchanged, and validation then counts the row as
        // unpicked.
        relationships[0] = getMasterData(body.getReferenceOneRelationshipId());
        if (relationships[0] != null) {
            tvRelationships[0].setText(relationships[0].getName());
        }

        editContactNames[1].setText(body.getReferenceTwoFullName());
        MasterData gender2 = getMasterData(body.getReferenceTwoGenderId());
        if (gender2 != null) {
            RadioButton radioButton2;
            for (int i = 0; i < layoutGenders[1].getChildCount(); i ++) {
                radioButton2 = (RadioButton) layoutGenders[1].getChildAt(i);
                if (((MasterData) radioButton2.getTag()).getId() == gender2.getId()) {
                    radioButton2.setChecked(true);
                    break;
                }
            }
        }

        editMobilePhones[1].setText(body.getReferenceTwoPhone());
        relationships[1] = getMasterData(body.getReferenceTwoRelationshipId());
        if (relationships[1] != null) {
            tvRelationships[1].setText(relationships[1].getName());
        }

        editContactNames[2].setText(body.getReferenceThreeFullName());
        MasterData gender3 = getMasterData(body.getReferenceThreeGenderId());
        if (gender3 != null) {
            RadioButton radioButton3;
            for (int i = 0; i < layoutGenders[2].getChildCount(); i ++) {
                radioButton3 = (RadioButton) layoutGenders[2].getChildAt(i);
                if (((MasterData) radioButton3.getTag()).getId() == gender3.getId()) {
                    radioButton3.setChecked(true);
                    break;
                }
            }
        }

        editMobilePhones[2].setText(body.getReferenceThreePhone());
        relationships[2] = getMasterData(body.getReferenceThreeRelationshipId());
        if (relationships[2] != null) {
            tvRelationships[2].setText(relationships[2].getName());
        }

        // the form is read-only for these application types
        if (getType() == 3 || getType() == 2) {
            // Every gender button is disabled on its own, because disabling a RadioGroup does not
            // disable its children. A disabled relationship row no longer opens the picker when
            // tapped.
            for (int i = 0; i < 3; i ++) {

                editContactNames[i].setEnabled(false);
                layoutGenders[i].setEnabled(false);
                for (int j = 0; j < layoutGenders[i].getChildCount(); j ++) {
                    layoutGenders[i].getChildAt(j).setEnabled(false);
                }
                editMobilePhones[i].setEnabled(false);
                layoutRelationships[i].setEnabled(false);

            }

        }
    }

    /**
     * Writes nothing to outState. The form gets its values back from the loan application body in
     * initViews.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
