/*
 * Collects a contact person's name, phone number and relationship in a bottom sheet and returns
 * them as a new ContactPersonItem. The two factories differ only in whether an existing
 * ContactPersonItem is supplied; when it is, setupData prefills the fields from it. Picking the
 * relationship opens a SelectComponentDialog, whose callback stores the chosen SelectItem and
 * shows or hides the relationship-name field. Pressing agree runs validate, builds the item with
 * createContactPerson, hands it to the listener and dismisses. The sheet's height is set once it
 * is shown, and dismissal is forwarded to a host activity that listens for it.
 */
package vn.velvatec.member.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import vn.velvatec.core.models.b2b.ContactPersonItem;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.InputView;

public class ContactPersonDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private Context context;
    private List<SelectItem> selectItems;
    /**
     * The relationship currently chosen, either matched from contactPerson during prefill or set
     * by the select dialog callback. It stays null until one of these happens.
     */
    private SelectItem selectItem;
    /**
     * Holds the input contact when editing. After a valid agree press with a listener present, it
     * is replaced by the newly built item.
     */
    private ContactPersonItem contactPerson;

    private BottomSheetDialog bottomSheetDialog;
    private SelectComponentDialog.SelectComponentDialogListener selectComponentDialogListener;
    private ContactPersonDialogListener listener;

    private InputView ivFullName;
    private InputView ivPhoneNumber;
    private InputView ivRelationship;
    private InputView ivRelationshipName;
    private ButtonView bvAgree;

    public static ContactPersonDialog newInstance(Context context, List<SelectItem> selectItems, ContactPersonDialogListener listener) {
        ContactPersonDialog dialog = new ContactPersonDialog();
        dialog.context = context;
        dialog.selectItems = selectItems;
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Works like the other factory but adds an existing contact to prefill from; as there, the
     * fields are set directly rather than through fragment arguments.
     */
    public static ContactPersonDialog newInstance(Context context, ContactPersonItem contactPerson, List<SelectItem> selectItems, ContactPersonDialogListener listener) {
        ContactPersonDialog dialog = new ContactPersonDialog();
        dialog.context = context;
        dialog.contactPerson = contactPerson;
        dialog.selectItems = selectItems;
        dialog.listener = listener;
        return dialog;
    }

    public ContactPersonDialog() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_contact_information, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupData(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            // Runs on show, when the BottomSheetDialog exists, and passes the stored context and a
            // 0.9 fraction to AppUtils.setupFixedHeight.
            AppUtils.setupFixedHeight(context, d, 0.9f);
        });
        return dialog;
    }

    private void setupData(View view) {
        ivFullName = view.findViewById(R.id.iv_full_name);
        ivPhoneNumber = view.findViewById(R.id.iv_phone_number);
        ivRelationship = view.findViewById(R.id.iv_relationship);
        ivRelationshipName = view.findViewById(R.id.iv_relationship_name);
        bvAgree = view.findViewById(R.id.bv_agree);

        // The keyboard's next or go action on the phone field hides the keyboard and moves focus
        // to the relationship selector, since that value is picked from a list rather than typed.
        // Other actions return false so that default handling continues.
        ivPhoneNumber.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
                InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(ivRelationship.getWindowToken(), 0);
                ivRelationship.requestFocus();
                return true;
            }
            return false;
        });

        // Uses the same keyboard handling for the relationship-name field, but sends focus to the
        // agree button because this is the last input.
        ivRelationshipName.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
                InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(ivRelationship.getWindowToken(), 0);
                bvAgree.requestFocus();
                return true;
            }
            return false;
        });

        // Callback from SelectComponentDialog. The value "99", compared ignoring case, is the only
        // one that reveals the relationship-name field, and any other value hides it again.
        selectComponentDialogListener = selectItem -> {
            this.selectItem = selectItem;
            ivRelationship.setText(selectItem.getText());
            if (selectItem.getValue().equalsIgnoreCase("99")) {
                ivRelationshipName.setVisibility(View.VISIBLE);
            } else {
                ivRelationshipName.setVisibility(View.GONE);
            }
        };

        ivRelationship.setSelectOnClickListener(() -> {
            onClick(ivRelationship);
        });

        bvAgree.setOnClickListener(() -> {
            onClick(bvAgree);
        });

        // Prefilling happens only in edit mode. The loop takes the first SelectItem whose value
        // equals the stored relationship id ignoring case. If none matches, both the relationship
        // text and selectItem stay empty, so validate later stops at the relationship check.
        if (contactPerson != null) {
            ivFullName.setText(contactPerson.getFullName());
            ivPhoneNumber.setText(contactPerson.getMobilePhone());
            for (SelectItem item : selectItems) {
                if (item.getValue().equalsIgnoreCase(contactPerson.getRelationshipId())) {
                    ivRelationship.setText(item.getText());
                    selectItem = item;
                    break;
                }
            }
            // Visibility here follows the stored relationship id directly, using the same "99"
            // rule as the select callback.
            if (contactPerson.getRelationshipId().equalsIgnoreCase("99")) {
                ivRelationshipName.setText(contactPerson.getOtherRelationshipName());
                ivRelationshipName.setVisibility(View.VISIBLE);
            } else {
                ivRelationshipName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks the fields from top to bottom and returns false at the first failure, so each press
     * shows only one error. A field's error is cleared only once it passes and the check moves on
     * to the next field.
     */
    private boolean validate() {
        if (ivFullName.getText() == null || ivFullName.getText().isEmpty()) {
            ivFullName.setError(getString(R.string.error_empty_type_variable, getString(R.string.contact_name)));
            return false;
        }
        ivFullName.clearError();
        if (ivPhoneNumber.getText() == null || ivPhoneNumber.getText().isEmpty()) {
            ivPhoneNumber.setError(getString(R.string.error_empty_type_variable, getString(R.string.phone_number)));
            return false;
        }
        // The phone number must be exactly ten characters long and start with '0': "0912345678"
        // passes, "912345678" fails on length and "1912345678" fails on the first character.
        // charAt(0) is reached only after the empty case has already returned above.
        String mobilePhoneNumber = ivPhoneNumber.getText();
        Character firstChar = mobilePhoneNumber.charAt(0);
        if (mobilePhoneNumber.length() != 10 || !firstChar.equals('0')) {
            ivPhoneNumber.setError(getString(R.string.error_phone_number_format_not_correct));
            return false;
        }
        ivPhoneNumber.clearError();
        // In this class the relationship text is set only together with selectItem, so non-empty
        // text here means selectItem is set for the check below.
        if (ivRelationship.getText() == null || ivRelationship.getText().isEmpty()) {
            ivRelationship.setError(getString(R.string.error_empty_select, getString(R.string.relationship_short)));
            return false;
        }
        if (selectItem.getValue().equalsIgnoreCase("99")) {
            if (ivRelationshipName.getText() == null || ivRelationshipName.getText().isEmpty()) {
                ivRelationshipName.setError(getString(R.string.error_empty_input, getString(R.string.relationship_name)));
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a fresh item from the current field texts and from the chosen SelectItem's value and
     * text. The other relationship name is copied as entered, whether or not its field is shown.
     */
    private ContactPersonItem createContactPerson() {
        ContactPersonItem contactPerson = new ContactPersonItem();
        contactPerson.setFullName(ivFullName.getText());
        contactPerson.setMobilePhone(ivPhoneNumber.getText());
        contactPerson.setRelationshipId(selectItem.getValue());
        contactPerson.setRelationshipName(selectItem.getText());
        contactPerson.setOtherRelationshipName(ivRelationshipName.getText());
        return contactPerson;
    }

    @Override
    public void onClick(View view) {
        // The select dialog is shown on the app's current activity with the present selection and
        // list, and it reports back through selectComponentDialogListener.
        if (view == ivRelationship) {
            BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            SelectComponentDialog.newInstance(currentActivity, getString(R.string.hint_relationship), selectItem, selectItems, selectComponentDialogListener)
                    .show(currentActivity.getSupportFragmentManager(), "dialog");
        } else if (view == bvAgree) {
            // Without a listener the valid data is not kept, yet the sheet still closes.
            if (validate()) {
                if (listener != null) {
                    contactPerson = createContactPerson();
                    listener.onButtonClick(contactPerson);
                }
                dismiss();
            }
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        // This forwarding lets the host activity react however the sheet closes, including the
        // dismiss after agree.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    public interface ContactPersonDialogListener {
        public void onButtonClick(ContactPersonItem contactPersonItem);
    }
}
