/*
 * Validates the answers of one eKYC onboarding step against the rule list that comes with each
 * field, and shows errors either inline on the field's row in a RecyclerView or in the general
 * error popup. validateEKYCInformation walks the step's fields in order and hands each one to a
 * validator chosen by its field type. Each validator reads the stored answer from the request body
 * and skips its rules when the field's attribute sets allowChange to false. The text, bank and
 * document validators also write the checked value back into the body, so the body is ready only
 * after a full pass. showErrorsFromServer maps a server error object back onto the same rows
 * through setErrorToView, and a shared isFocus flag lets only the first failing row take focus.
 */
package vn.velvatec.member.utils;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ContactPersonItem;
import vn.velvatec.core.models.b2b.http.EKYCOnboardBody;
import vn.velvatec.core.models.mobilegateway.AddressInformation;
import vn.velvatec.core.models.mobilegateway.BankInformation;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.EKYCComponentAdapter;
import vn.velvatec.member.models.mobilegateway.OnboardField;
import vn.velvatec.member.models.mobilegateway.OnboardValidation;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.models.onboard.ContactTime;

/**
 * Holds no state: every method is static and works only on the arguments passed in.
 */
public class EKYCInformationUtils {
    /**
     * REQUIRED is the only rule name the non-text validators check; validateInputText handles all
     * six, and names are matched exactly.
     */
    private static final String REQUIRED = "Required";
    private static final String MIN = "Min";
    private static final String MAX = "Max";
    private static final String EMAIL = "Email";
    private static final String MIN_LENGTH = "MinLength";
    private static final String MAX_LENGTH = "MaxLength";

    /**
     * Returns true only when every field passed. All fields are checked even after a failure, so
     * each invalid row shows its own error in one pass. A null step or a null field list gives
     * true with nothing checked.
     */
    public static boolean validateEKYCInformation(Context context, OnboardStepData stepData, EKYCOnboardBody response, RecyclerView listEKYCInformation) {
        boolean isAllValid = true;
        // Becomes true after the first failing field, so later validators set their errors without
        // requesting focus. Example: field A passes, B fails, C fails, so B requests focus and C
        // does not.
        boolean isFocus = false;
        if (stepData != null && stepData.getFields() != null) {
            List<OnboardField> fields = stepData.getFields();
            for (int i = 0; i < fields.size(); i++) {
                OnboardField field = fields.get(i);
                // Types are matched exactly; a type not listed here is skipped and counts as
                // valid.
                switch (field.getFieldType()) {
                    case "ADDRESS":
                        if (!validateAddress(context, listEKYCInformation, i, field, response, isFocus)) {
                            isAllValid = false;
                        }
                        break;
                    case "SELECT":
                    case "CALENDAR":
                        if (!validateSelect(context, listEKYCInformation, i, field, response, isFocus)) {
                            isAllValid = false;
                        }
                        break;
                    case "CONTACT_TIME":
                        if (!validateContactTime(context, listEKYCInformation, i, field, response, isFocus)) {
                            isAllValid = false;
                        }
                        break;
                    case "CONTACT_INFO":
                        if (!validateContactPerson(context, listEKYCInformation, i, field, response, isFocus)) {
                            isAllValid = false;
                        }
                        break;
                    case "BANK_INPUT":
                        if (!validateBank(context, listEKYCInformation, i, field, response, isFocus)) {
                            isAllValid = false;
                        }
                        break;
                    case "INPUT_TEXT":
                        // validateInputText returns true when the input is invalid
                        if (validateInputText(context, listEKYCInformation, i, field, false, isFocus, response)) {
                            isAllValid = false;
                        }
                        break;
                    case "INPUT_NUMBER":
                        // Same validator with digit stripping on, so the value is checked and
                        // stored as digits only.
                        if (validateInputText(context, listEKYCInformation, i, field, true, isFocus, response)) {
                            isAllValid = false;
                        }
                        break;
                    case "DOCUMENT":
                        if (!validateDocument(context, listEKYCInformation, i, field, response, isFocus)) {
                            isAllValid = false;
                        }
                        break;
                }
                // Set after the call rather than before it, so the first failing field was still
                // called with isFocus false and took focus itself.
                if (!isAllValid) {
                    isFocus = true;
                }
            }
        }
        return isAllValid;
    }

    /**
     * Validator for SELECT and CALENDAR rows. The stored answer counts as missing when it is null
     * or an empty string, and a REQUIRED failure returns false at once, so later rules in the list
     * are not reached.
     */
    public static boolean validateSelect(Context context, RecyclerView listEKYCInformation, int position, OnboardField field, EKYCOnboardBody response, boolean isFocus) {
        EKYCComponentAdapter.ViewHolder holder = (EKYCComponentAdapter.ViewHolder) listEKYCInformation.findViewHolderForAdapterPosition(position);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, such
        // as a row scrolled off screen. Such a field is still checked against the stored value,
        // and its error goes to the general error popup.
        //Get key
        String key = field.getFieldKey();
        // Reads the answer back from the body under the field key, so the row must already have
        // written its choice there; the cast below treats it as a String.
        Object value = OnboardUtils.getStringValueFromDefaultKey(response.getData(), key);

        // Defaults to true, so a missing attribute, a missing allowChange entry or any failure
        // while reading it keeps the rules active. When false, every rule is skipped and the field
        // passes.
        boolean allowChange = true;
        if (field.getAttribute() != null) {
            try {
                // The attribute is serialized and parsed again so that whatever object type it has
                // can be read as a JsonObject; a non-object attribute throws, is caught, and
                // leaves allowChange true.
                String json = Constants.GSON.toJson(field.getAttribute());
                if (json != null) {
                    JsonObject object = Constants.GSON.fromJson(json, JsonObject.class);
                    if (object != null) {
                        JsonElement element = object.get("allowChange");
                        if (element != null) {
                            allowChange = element.getAsBoolean();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        //check validation
        if (allowChange && field.getValidation() != null) {
            for (OnboardValidation validation : field.getValidation()) {
                if (REQUIRED.equals(validation.getName())) {
                    if (value == null || ((String) value).isEmpty()) {
                        // A GONE row cannot show an inline error, so its message goes to the
                        // popup, as for an unbound row.
                        if (holder == null || holder.itemView.getVisibility() == View.GONE) {
                            AppUtils.showErrorMessage(validation.getErrorMsg());
                        } else {
                            EKYCComponentAdapter.setEditError(context, holder, validation.getErrorMsg());
                            if (!isFocus) {
                                holder.ivContent.requestFocus();
                            }
                        }
                        return false;
                    }
                }
            }
        }
        //If success
        if (holder != null) {
            // Clears any earlier inline error so that a corrected row stops showing it.
            EKYCComponentAdapter.setEditError(context, holder, null);
        }
        return true;
    }

    /**
     * Overload that decodes the stored value with the given Type and treats only null as missing.
     * Unlike the String version, it passes any row with no bound view holder without checking its
     * value.
     */
    public static <T> boolean validateSelect(Context context, RecyclerView listEKYCInformation, int position, OnboardField field, EKYCOnboardBody response, Type type, boolean isFocus) {
        EKYCComponentAdapter.ViewHolder holder = (EKYCComponentAdapter.ViewHolder) listEKYCInformation.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return true;
        }
        //Get key
        String key = field.getFieldKey();
        // A null result means nothing was stored under the key, or nothing that decodes to the
        // given type.
        Object value = OnboardUtils.getValueFromDefaultKey(response.getData(), key, type);

        boolean allowChange = true;
        if (field.getAttribute() != null) {
            try {
                String json = Constants.GSON.toJson(field.getAttribute());
                if (json != null) {
                    JsonObject object = Constants.GSON.fromJson(json, JsonObject.class);
                    if (object != null) {
                        JsonElement element = object.get("allowChange");
                        if (element != null) {
                            allowChange = element.getAsBoolean();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        //Check validation
        if (allowChange && field.getValidation() != null) {
            for (OnboardValidation validation : field.getValidation()) {
                if (REQUIRED.equals(validation.getName())) {
                    if (value == null) {
                        if (holder.itemView.getVisibility() == View.GONE) {
                            AppUtils.showErrorMessage(validation.getErrorMsg());
                        } else {
                            EKYCComponentAdapter.setEditError(context, holder, validation.getErrorMsg());
                            if (!isFocus) {
                                holder.ivContent.requestFocus();
                            }
                        }
                        return false;
                    }
                }
            }
        }
        //If success
        EKYCComponentAdapter.setEditError(context, holder, null);
        return true;
    }

    /**
     * Validator for ADDRESS rows: the answer must decode as an AddressInformation, and only a null
     * result fails REQUIRED. Errors are shown with setSelectError rather than setEditError.
     */
    public static boolean validateAddress(Context context, RecyclerView listEKYCInformation, int position, OnboardField field, EKYCOnboardBody response, boolean isFocus) {
        EKYCComponentAdapter.ViewHolder holder = (EKYCComponentAdapter.ViewHolder) listEKYCInformation.findViewHolderForAdapterPosition(position);
        //Get key
        String key = field.getFieldKey();
        // The anonymous TypeToken subclass gives Gson the full target type to decode into.
        AddressInformation value = (AddressInformation) OnboardUtils.getValueFromDefaultKey(response.getData(), key, new TypeToken<AddressInformation>() {
        }.getType());

        boolean allowChange = true;
        if (field.getAttribute() != null) {
            try {
                String json = Constants.GSON.toJson(field.getAttribute());
                if (json != null) {
                    JsonObject object = Constants.GSON.fromJson(json, JsonObject.class);
                    if (object != null) {
                        JsonElement element = object.get("allowChange");
                        if (element != null) {
                            allowChange = element.getAsBoolean();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        //Check validation
        if (allowChange && field.getValidation() != null) {
            for (OnboardValidation validation : field.getValidation()) {
                if (REQUIRED.equals(validation.getName())) {
                    if (value == null) {
                        if (holder == null || holder.itemView.getVisibility() == View.GONE) {
                            AppUtils.showErrorMessage(validation.getErrorMsg());
                        } else {
                            EKYCComponentAdapter.setSelectError(context, holder, validation.getErrorMsg());
                        }
                        // Focus goes to any bound row that is the first failure, including a GONE
                        // one whose message went to the popup.
                        if (!isFocus && holder != null) {
                            holder.itemView.requestFocus();
                        }
                        return false;
                    }
                }
            }
        }
        //If success
        if (holder != null) {
            EKYCComponentAdapter.setSelectError(context, holder, null);
        }
        return true;
    }

    /**
     * CONTACT_INFO validator: the answer is decoded as a ContactPersonItem and fails REQUIRED only
     * when null, and an unbound row reports through the popup.
     */
    public static boolean validateContactPerson(Context context, RecyclerView listEKYCInformation, int position, OnboardField field, EKYCOnboardBody response, boolean isFocus) {
        EKYCComponentAdapter.ViewHolder holder = (EKYCComponentAdapter.ViewHolder) listEKYCInformation.findViewHolderForAdapterPosition(position);
        //Get key
        String key = field.getFieldKey();
        ContactPersonItem value = (ContactPersonItem) OnboardUtils.getValueFromDefaultKey(response.getData(), key, new TypeToken<ContactPersonItem>() {
        }.getType());

        boolean allowChange = true;
        if (field.getAttribute() != null) {
            try {
                String json = Constants.GSON.toJson(field.getAttribute());
                if (json != null) {
                    JsonObject object = Constants.GSON.fromJson(json, JsonObject.class);
                    if (object != null) {
                        JsonElement element = object.get("allowChange");
                        if (element != null) {
                            allowChange = element.getAsBoolean();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        //Check validation
        if (allowChange && field.getValidation() != null) {
            for (OnboardValidation validation : field.getValidation()) {
                if (REQUIRED.equals(validation.getName())) {
                    // These contact validators have no GONE branch, so the error is set on the
                    // row itself whenever it is laid out.
                    if (value == null) {
                        if (holder == null) {
                            AppUtils.showErrorMessage(validation.getErrorMsg());
                            return false;
                        }
                        EKYCComponentAdapter.setSelectError(context, holder, validation.getErrorMsg());
                        if (!isFocus) {
                            holder.itemView.requestFocus();
                        }
                        return false;
                    }
                }
            }
        }
        //If success
        if (holder != null) {
            EKYCComponentAdapter.setSelectError(context, holder, null);
        }
        return true;
    }

    /**
     * CONTACT_TIME validator, following the same flow as the contact person check but decoding the
     * answer as a ContactTime.
     */
    public static boolean validateContactTime(Context context, RecyclerView listEKYCInformation, int position, OnboardField field, EKYCOnboardBody response, boolean isFocus) {
        EKYCComponentAdapter.ViewHolder holder = (EKYCComponentAdapter.ViewHolder) listEKYCInformation.findViewHolderForAdapterPosition(position);
        //Get key
        String key = field.getFieldKey();
        ContactTime value = (ContactTime) OnboardUtils.getValueFromDefaultKey(response.getData(), key, new TypeToken<ContactTime>() {
        }.getType());

        boolean allowChange = true;
        if (field.getAttribute() != null) {
            try {
                String json = Constants.GSON.toJson(field.getAttribute());
                if (json != null) {
                    JsonObject object = Constants.GSON.fromJson(json, JsonObject.class);
                    if (object != null) {
                        JsonElement element = object.get("allowChange");
                        if (element != null) {
                            allowChange = element.getAsBoolean();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        //Check validation
        if (allowChange && field.getValidation() != null) {
            for (OnboardValidation validation : field.getValidation()) {
                if (REQUIRED.equals(validation.getName())) {
                    if (value == null) {
                        if (holder == null) {
                            AppUtils.showErrorMessage(validation.getErrorMsg());
                            return false;
                        }
                        EKYCComponentAdapter.setSelectError(context, holder, validation.getErrorMsg());
                        if (!isFocus) {
                            holder.itemView.requestFocus();
                        }
                        return false;
                    }
                }
            }
        }
        //If success
        if (holder != null) {
            EKYCComponentAdapter.setSelectError(context, holder, null);
        }
        return true;
    }

    /**
     * Returns true when the input is invalid, the reverse of the other validators. A row with no
     * bound view holder, such as one scrolled off screen, is checked with the text the adapter kept
     * in the response as it was typed, and its error goes to the general error popup. On success
     * the cleaned input is stored under the field key, so this call also fills the request body.
     */
    public static boolean validateInputText(Context context, RecyclerView listEKYCInformation, int position, OnboardField field, boolean isValidateNumber, boolean isFocus, EKYCOnboardBody response) {
        EKYCComponentAdapter.ViewHolder holder = (EKYCComponentAdapter.ViewHolder) listEKYCInformation.findViewHolderForAdapterPosition(position);
        String inputValue = holder != null ? holder.ivContent.getText() : OnboardUtils.getStringValueFromDefaultKey(response.getData(), field.getFieldKey());
        // Null becomes the empty string, so the rules below see empty input and the body never
        // gets null for this key.
        if (inputValue == null) {
            inputValue = "";
        }
        // For INPUT_NUMBER, every non-digit character is removed before the rules run. Example:
        // "090-123 4567" becomes "0901234567", and "1,5" becomes "15", so decimals lose their
        // separator.
        if (isValidateNumber) {
            String tempPhoneNumber = inputValue;
            for (char c : tempPhoneNumber.toCharArray()) {
                if (!Character.isDigit(c)) {
                    // Loops over the original text and removes every occurrence of the character
                    // at once, so a repeated separator is gone after its first sighting and later
                    // sightings replace nothing.
                    inputValue = inputValue.replace(String.valueOf(c), "");
                }
            }

        }
        //Check allowChange
        boolean allowChange = true;
        // Same allowChange read as in the other validators; when it is false no rule runs, and the
        // input is stored as valid.
        if (field.getAttribute() != null) {
            try {
                String json = Constants.GSON.toJson(field.getAttribute());
                if (json != null) {
                    JsonObject object = Constants.GSON.fromJson(json, JsonObject.class);
                    if (object != null) {
                        JsonElement element = object.get("allowChange");
                        if (element != null) {
                            allowChange = element.getAsBoolean();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // All rules run and isValid is never set back to true, so a single failing rule is enough
        // to reject the input.
        boolean isValid = true;
        // When several rules fail, the message kept is that of the last failing rule in list
        // order. Example: MinLength then Email both failing shows the Email message.
        String errorMessage = null;

        if (allowChange && field.getValidation() != null) {
            for (OnboardValidation validation : field.getValidation()) {
                // A rule whose name matches no case is ignored.
                switch (validation.getName()) {
                    case REQUIRED:
                        // Empty after cleaning also fails, so an INPUT_NUMBER holding only letters
                        // or dashes counts as empty.
                        if (inputValue == null || inputValue.isEmpty()) {
                            errorMessage = validation.getErrorMsg();
                            isValid = false;
                        }
                        break;
                    case MIN:
                        if (inputValue != null) {
                            try {
                                // A parse failure on either side is caught and the rule is
                                // skipped.
                                double limit = Double.parseDouble(validation.getParams());
                                double number = Double.parseDouble(inputValue);
                                // Only a positive number is compared with the limit, so 0 or a
                                // negative value passes. Example: limit "10" rejects "5" but
                                // accepts "0". Empty text makes parseDouble throw, so MIN never
                                // fails on empty input.
                                if (number > 0) {
                                    if (number < limit) {
                                        errorMessage = validation.getErrorMsg();
                                        isValid = false;
                                    }
                                }

                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                        break;
                    case MAX:
                        if (inputValue != null) {
                            try {
                                double limit = Double.parseDouble(validation.getParams());
                                double number = Double.parseDouble(inputValue);
                                // Example: params "100" rejects "150" and accepts "100"; empty or
                                // non-numeric input throws and the rule is skipped.
                                if (number > limit) {
                                    errorMessage = validation.getErrorMsg();
                                    isValid = false;
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                        break;
                    case EMAIL:
                        // Empty input passes this rule, so only REQUIRED rejects an empty field.
                        if (inputValue != null && !inputValue.isEmpty() && !Utils.isValidEmail(inputValue)) {
                            errorMessage = validation.getErrorMsg();
                            isValid = false;
                        }
                        break;
                    case MIN_LENGTH:
                        try {
                            double minLength = Double.parseDouble(validation.getParams());
                            // The limit is parsed as a number and compared with the character
                            // count, and empty text is skipped. Example: params "6" rejects "abc"
                            // because 3 < 6. An unparsable param is caught and the rule is
                            // ignored.
                            if (inputValue != null && inputValue.length() > 0 && inputValue.length() < minLength) {
                                errorMessage = validation.getErrorMsg();
                                isValid = false;
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        break;
                    case MAX_LENGTH:
                        try {
                            double maxLength = Double.parseDouble(validation.getParams());
                            // Counts characters after cleaning, so separators stripped from an
                            // INPUT_NUMBER do not count. Example: params "10" rejects an 11-digit
                            // number.
                            if (inputValue != null && inputValue.length() > maxLength) {
                                errorMessage = validation.getErrorMsg();
                                isValid = false;
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        break;
                }
            }
        }
        //Receive answer
        if (isValid) {
            if (holder != null) {
                EKYCComponentAdapter.setEditError(context, holder, null);
            }
            // Only valid input is written cleaned, so the response keeps the text as typed for
            // this key when validation fails.
            response.addProperty(field.getFieldKey(), inputValue);
        } else {
            //Show errors
            if (holder == null || holder.itemView.getVisibility() == View.GONE) {
                // An unbound or GONE row shows errorMessage in the popup, while a bound visible
                // row shows it inline.
                AppUtils.showErrorMessage(errorMessage);
            } else {
                EKYCComponentAdapter.setEditError(context, holder, errorMessage);
            }
            if (!isFocus && holder != null) {
                holder.ivContent.requestFocus();
            }
        }
        // Inverted result: true means invalid, which the INPUT_TEXT and INPUT_NUMBER cases in
        // validateEKYCInformation rely on.
        return !isValid;
    }

    /**
     * BANK_INPUT validator. A row with no bound view holder passes without a check and writes
     * nothing to the body, because the bank name and account number are read from the row's views.
     */
    public static boolean validateBank(Context context, RecyclerView listEKYCInformation, int position, OnboardField field, EKYCOnboardBody response, boolean isFocus) {
        EKYCComponentAdapter.ViewHolder holder = (EKYCComponentAdapter.ViewHolder) listEKYCInformation.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return true;
        }
        // The stored selection carries the method and the bank details; null means nothing was
        // chosen.
        BankInformation value = response.getBankByFieldKey(field.getFieldKey());

        boolean allowChange = true;
        if (field.getAttribute() != null) {
            try {
                String json = Constants.GSON.toJson(field.getAttribute());
                if (json != null) {
                    JsonObject object = Constants.GSON.fromJson(json, JsonObject.class);
                    if (object != null) {
                        JsonElement element = object.get("allowChange");
                        if (element != null) {
                            allowChange = element.getAsBoolean();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        if (allowChange && field.getValidation() != null) {
            for (OnboardValidation validation : field.getValidation()) {
                if (REQUIRED.equals(validation.getName())) {
                    boolean isValid = true;
                    // Null fails REQUIRED. Otherwise only method "1", compared ignoring case,
                    // needs the bank name and account number fields; any other method passes, and
                    // only the method is stored.
                    if (value == null) {
                        isValid = false;
                    } else {
                        if (value.getMethod().equalsIgnoreCase("1")) {
                            //Check bank
                            if (holder.ivBankName.getText().isEmpty()) {
                                holder.ivBankName.setError(context.getString(R.string.error_empty_select, context.getString(R.string.bank_name)));
                                isValid = false;
                            }
                            if (holder.ivAccountNumber.getText().isEmpty()) {
                                holder.ivAccountNumber.setError(context.getString(R.string.error_empty_input, context.getString(R.string.account_number)));
                                isValid = false;
                            }
                            // The bank name error is cleared only when both fields are filled, so
                            // an empty account number leaves an earlier bank name error in place.
                            if (isValid) {
                                holder.ivBankName.clearError();
                            }
                            //Check account number

                            if (holder.ivAccountNumber.getText().length() > 19) {
                                holder.ivAccountNumber.setError(context.getString(R.string.error_max_length, context.getString(R.string.account_number), 19));
                                isValid = false;
                            }
                            if (isValid) {
                                holder.ivAccountNumber.clearError();
                            }
                        }
                    }
                    // On failure, the whole input block gets the focus background, and the method
                    // returns before setBankError and before anything is written to the body.
                    if (!isValid) {
                        holder.layoutBankInformationInput.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_corner_fill_background_no_outline_focus));
                        if (holder.itemView.getVisibility() == View.GONE) {
                            AppUtils.showErrorMessage(validation.getErrorMsg());
                        } else {
                            if (!isFocus) {
                                holder.itemView.requestFocus();
                            }
                        }
                        return false;
                    }
                }
            }
        }
        //If success
        EKYCComponentAdapter.setBankError(context, holder, null);
        //Add to call API
        JsonObject object = new JsonObject();
        // The body entry holds the method and, for method "1", the bank name, the account number
        // as shown in the view, and the bank code. With no stored selection, an empty object is
        // written under the key.
        if (value != null) {
            // Also copies the current account number into the stored BankInformation, so later
            // reads of that object see the edited number.
            value.setBankNumber(holder.ivAccountNumber.getText());
            object.addProperty("method", value.getMethod());
            if (value.getMethod().equalsIgnoreCase("1")) {
                object.addProperty("bankName", value.getBankName());
                object.addProperty("bankNumber", holder.ivAccountNumber.getText());
                object.addProperty("bankCode", value.getBankCode());
            }
        }
        response.addObject(field.getFieldKey(), object);
        return true;
    }

    /**
     * DOCUMENT validator: the answer is the list of uploaded documents under the key, and null or
     * an empty list fails REQUIRED. An unbound row reports through the popup.
     */
    public static boolean validateDocument(Context context, RecyclerView listEKYCInformation, int position, OnboardField field, EKYCOnboardBody response, boolean isFocus) {
        EKYCComponentAdapter.ViewHolder holder = (EKYCComponentAdapter.ViewHolder) listEKYCInformation.findViewHolderForAdapterPosition(position);
        //Get key
        String key = field.getFieldKey();
        List<UploadDocument> value = response.getUploadDocument(key);

        boolean allowChange = true;
        if (field.getAttribute() != null) {
            try {
                String json = Constants.GSON.toJson(field.getAttribute());
                if (json != null) {
                    JsonObject object = Constants.GSON.fromJson(json, JsonObject.class);
                    if (object != null) {
                        JsonElement element = object.get("allowChange");
                        if (element != null) {
                            allowChange = element.getAsBoolean();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        //Check validation
        if (allowChange && field.getValidation() != null) {
            for (OnboardValidation validation : field.getValidation()) {
                if (REQUIRED.equals(validation.getName())) {
                    if (value == null || value.isEmpty()) {
                        if (holder == null) {
                            AppUtils.showErrorMessage(validation.getErrorMsg());
                            return false;
                        }
                        //Set error
                        EKYCComponentAdapter.setDocumentError(context, holder, validation.getErrorMsg());
                        if (!isFocus) {
                            holder.itemView.requestFocus();
                        }
                        return false;
                    }
                }
            }
        }
        //Add to call
        if (value != null) {
            // The list is converted to a JSON array and written under the field key. A null list
            // writes nothing, and an empty list, allowed when not required, writes an empty array.
            JsonElement element = Constants.GSON.toJsonTree(value);
            JsonArray array = element.getAsJsonArray();
            response.addArrayObject(field.getFieldKey(), array);
        }
        //If success
        if (holder != null) {
            EKYCComponentAdapter.setDocumentError(context, holder, null);
        }
        return true;
    }

    /**
     * Expects errors to be a JSON object that maps field keys to message strings. Each key is
     * matched, ignoring case, against the step's field keys and shown inline where a visible bound
     * row exists; every other message is added to one popup, one per line.
     */
    public static void showErrorsFromServer(Context context, String errors, OnboardStepData stepData, RecyclerView listEKYCInformation) {
        try {
            JsonObject jsonObject = Constants.GSON.fromJson(errors, JsonObject.class);
            String[] errorsKey = jsonObject.keySet().toArray(new String[0]);
            StringBuilder stringBuilder = new StringBuilder();
            // Example: with an "email" field on a visible row, {"email":"Invalid","x":"Oops"}
            // shows "Invalid" inline and "Oops" in the popup.
            for (String errorKey : errorsKey) {
                String errorMessage = jsonObject.get(errorKey).getAsString();
                boolean isFound = false;
                //Find id then set error to views
                if (stepData != null && stepData.getFields() != null && listEKYCInformation != null) {
                    for (int i = 0; i < stepData.getFields().size(); i++) {
                        // All fields are scanned and each match overwrites isFound, so if two
                        // fields share a key, only the last match decides whether the popup is
                        // also used.
                        if (errorKey.equalsIgnoreCase(stepData.getFields().get(i).getFieldKey())) {
                            isFound = setErrorToView(context, listEKYCInformation, i, stepData.getFields().get(i), errorMessage);
                        }
                    }
                }
                if (!isFound) {
                    stringBuilder.append(errorMessage).append("\n");
                }
            }
            // The popup appears only when at least one message could not be placed on a row.
            if (stringBuilder.toString().length() > 0) {
                AppUtils.showErrorMessage(stringBuilder.toString());
            }
        } catch (Exception e) {
            // Input that is not a JSON object, or a value that is not a primitive, throws here; no
            // popup is shown then, though inline errors already set stay.
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the message was placed on the row, so the caller can fall back to the
     * popup.
     */
    private static boolean setErrorToView(Context context, RecyclerView listEKYCInformation, int position, OnboardField field, String error) {
        EKYCComponentAdapter.ViewHolder holder = (EKYCComponentAdapter.ViewHolder) listEKYCInformation.findViewHolderForAdapterPosition(position);
        // An unbound or GONE row cannot show the message inline.
        if (holder == null) {
            return false;
        }
        if (holder.itemView.getVisibility() == View.GONE) {
            return false;
        }
        // Each type uses the same adapter setter that its validator uses for inline errors;
        // BANK_INPUT uses setBankError, which its validator otherwise only calls to clear the
        // error.
        switch (field.getFieldType()) {
            case "SELECT":
            case "CALENDAR":
                EKYCComponentAdapter.setEditError(context, holder, error);
                return true;
            case "ADDRESS":
            case "CONTACT_INFO":
            case "CONTACT_TIME":
                EKYCComponentAdapter.setSelectError(context, holder, error);
                return true;
            case "BANK_INPUT":
                EKYCComponentAdapter.setBankError(context, holder, error);
                return true;
            case "INPUT_TEXT":
                EKYCComponentAdapter.setEditError(context, holder, error);
                return true;
            case "INPUT_NUMBER":
                EKYCComponentAdapter.setEditError(context, holder, error);
                return true;
            case "DOCUMENT":
                EKYCComponentAdapter.setDocumentError(context, holder, error);
                return true;
        }
        // A field type not listed above returns false, so its message goes to the popup.
        return false;
    }
}
