/*
 * Checks a form that was sent back for rework: each field flagged for rework must now differ from
 * the value first submitted, and the helpers build the JSON bodies for the rework validate and
 * submit requests. validate walks the form fields and matches each one against the rework list by
 * field key. It then hands the field to one setReason handler chosen by field type. Each handler
 * reads the original from the value object and the current value from the bound RecyclerView row
 * or the EKYCOnboardBody, shows or clears the rework message on the row, and returns false while
 * the field is still unchanged. The request builders then copy each editable field from the same
 * body's data.
 */
package vn.velvatec.member.utils;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.b2b.ContactPersonItem;
import vn.velvatec.core.models.b2b.http.EKYCOnboardBody;
import vn.velvatec.core.models.mobilegateway.AddressInformation;
import vn.velvatec.core.models.mobilegateway.BankInformation;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.core.utils.AppUtils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.adapters.EKYCComponentAdapter;
import vn.velvatec.member.models.mobilegateway.OnboardField;
import vn.velvatec.member.models.mobilegateway.ReworkField;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.models.onboard.ContactTime;
import vn.velvatec.member.models.onboard.SelectItem;

/**
 * Stateless static helpers. Everything they touch comes in through parameters: the field list, the
 * original value object, the shared EKYCOnboardBody and the RecyclerView whose rows show the
 * fields.
 */
public class ReworkUtils {

    /**
     * Returns true only when no reworked field with a bound row is still unchanged. The loop does
     * not stop at the first failure, so every unchanged field gets its message. isValid is reset
     * for each field, so a field missing from the rework list counts as valid. If the rework list
     * holds the same key twice, the later entry's result replaces the earlier one.
     */
    public static boolean validate (Context context, List<OnboardField> fields, JsonObject value, List<ReworkField> reworks, EKYCOnboardBody ekycOnboardBody, RecyclerView rv, EKYCComponentAdapter.EKYCComponentListener listener) {
        boolean allOK                    = true;
        // Only the first failing reworked field gets focus and is scrolled to
        boolean scrollFirstErrorPosition = false;
        for (int index = 0; index < fields.size(); index++) {
            boolean isValid = true;
            for (int indexRework = 0; indexRework < reworks.size(); indexRework++) {
                // Both keys must be non-null, and they are compared with case-sensitive equals.
                if (fields.get(index).getFieldKey() != null && reworks.get(indexRework).getFieldKey() != null &&  fields.get(index).getFieldKey().equals(reworks.get(indexRework).getFieldKey())) {

                    // The rework flag is set before dispatch, so a field of an unhandled type is
                    // flagged too. This method never sets the flag back to false.
                    fields.get(index).setRework(true);

                    switch (fields.get(index).getFieldType()) {
                        case "INPUT_TEXT" :
                            isValid = setReasonInputText(context, rv, index, reworks.get(indexRework), fields.get(index), value, ekycOnboardBody, scrollFirstErrorPosition);
                            break;
                        case "CALENDAR" :
                            isValid = setReasonInputCalendar(context, rv, index, reworks.get(indexRework), fields.get(index), value, ekycOnboardBody, scrollFirstErrorPosition);
                            break;
                        case "INPUT_NUMBER" :
                            isValid = setReasonInputNumber(context, rv, index, reworks.get(indexRework), fields.get(index), value, ekycOnboardBody, scrollFirstErrorPosition);
                            break;
                        case "SELECT" :
                            isValid = setReasonSelect(context, rv, index, reworks.get(indexRework), fields.get(index), value, ekycOnboardBody, scrollFirstErrorPosition);
                            break;
                        case "ADDRESS" :
                            isValid = setReasonAddress(context, rv, index, reworks.get(indexRework), fields.get(index), value, ekycOnboardBody, scrollFirstErrorPosition);
                            break;
                        case "CONTACT_TIME" :
                            isValid = setReasonContactTime(context, rv, index, reworks.get(indexRework), fields.get(index), value, ekycOnboardBody, scrollFirstErrorPosition);
                            break;
                        case "CONTACT_INFO" :
                            isValid = setReasonContactInfo(context, rv, index, reworks.get(indexRework), fields.get(index), value, ekycOnboardBody, scrollFirstErrorPosition);
                            break;
                        case "BANK_INPUT" :
                            isValid = setReasonBank(context, rv, index, reworks.get(indexRework), fields.get(index), value, ekycOnboardBody, scrollFirstErrorPosition);
                            break;
                        case "DOCUMENT" :
                            isValid = setReasonDocument(context, rv, index, reworks.get(indexRework), fields.get(index), value, ekycOnboardBody, scrollFirstErrorPosition);
                            break;
                        case "SOCIAL_DOC_OCR_RESULT" :
                            isValid = setReasonOCR(context, rv, index, reworks.get(indexRework), fields.get(index), value, ekycOnboardBody, scrollFirstErrorPosition);
                            break;
                        case "EKYC_RESULT" :
                            isValid = setReasonEKYC(context, rv, index, reworks.get(indexRework), fields.get(index), value, ekycOnboardBody, scrollFirstErrorPosition);
                            break;
                        // A field type with no handler keeps isValid true.
                        default:
                            break;
                    }
                    // After the first handler returns false, every later handler gets isFocused
                    // true and does not scroll. For example, if the fields at positions 2 and 5
                    // are both unchanged, only position 2 is scrolled to. The OCR and eKYC
                    // handlers always return true, so they never set this flag.
                    scrollFirstErrorPosition |= !isValid;
                }
            }

            // Once allOK turns false it stays false for the rest of the loop.
            if (!allOK || !isValid) {
                allOK = false;
            }
        }

        return allOK;
    }

    /**
     * Fails when the row's text still equals the original value. On success it clears the error
     * and stores the typed text in the body.
     */
    public static boolean setReasonInputText(Context context, RecyclerView rv, int index, ReworkField reworkField, OnboardField onboardField, JsonObject value, EKYCOnboardBody ekycOnboardBody, boolean isFocused) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out. Such a field
        // is treated as valid, so a field scrolled off screen passes unchecked.
        EKYCComponentAdapter.ViewHolder viewHolder =  (EKYCComponentAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(index);
        if (viewHolder == null) {
            return true;
        }
        // The original value falls back to "" when the key is empty, the value object is null, or
        // the lookup gives null or an empty string.
        String valueString = "";
        if (onboardField.getFieldKey() != null && !onboardField.getFieldKey().isEmpty() && value != null) {
            valueString = OnboardUtils.getStringValueFromDefaultKey(value, onboardField.getFieldKey());
            if (valueString == null || valueString.isEmpty()) {
                valueString = "";
            }
        }
        String currentValue = viewHolder.ivContent.getText();
        Log.d("ReworkDebug", "Trigger setReasonInputText value - " + valueString);
        Log.d("ReworkDebug", "Trigger setReasonInputText currentValue - " + currentValue);
        // The comparison ignores case, so typing "abc" over an original "ABC" still counts as
        // unchanged and fails.
        if (currentValue.equalsIgnoreCase(valueString)) {
            String messages = getReasonMessages(reworkField.getMessages());
            EKYCComponentAdapter.setEditError(context, viewHolder, messages);
            Log.d("ReworkDebug", "Trigger setReasonInputText - isFocused - " + isFocused);
            // This handler only scrolls; unlike the other handlers it does not request focus on
            // the row.
            if (!isFocused) {
                rv.scrollToPosition(index);
            }
            return false;
        } else {
            EKYCComponentAdapter.setEditError(context, viewHolder, null);
            // The body is updated only on success. On failure it keeps whatever it held before.
            ekycOnboardBody.addProperty(onboardField.getFieldKey(), currentValue);
            return true;
        }
    }

    /**
     * Reads the current date from the body's data under the field key, not from the row. The row
     * is used only for the error and focus. Nothing is written back on success.
     */
    public static boolean setReasonInputCalendar(Context context, RecyclerView rv, int index, ReworkField reworkField, OnboardField onboardField, JsonObject value, EKYCOnboardBody ekycOnboardBody, boolean isFocused) {
        EKYCComponentAdapter.ViewHolder viewHolder =  (EKYCComponentAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(index);
        if (viewHolder == null) {
            return true;
        }
        String valueString = "";
        if (onboardField.getFieldKey() != null && !onboardField.getFieldKey().isEmpty() && value != null) {
            valueString = OnboardUtils.getStringValueFromDefaultKey(value, onboardField.getFieldKey());
            if (valueString == null || valueString.isEmpty()) {
                valueString = "";
            }
        }
        // The stored value is compared as it is, case-insensitively, with the original string.
        String currentValue = OnboardUtils.getStringValueFromDefaultKey(ekycOnboardBody.getData(), onboardField.getFieldKey());
        Log.d("ReworkDebug", "Trigger setReasonInputCalendar value - " + valueString);
        Log.d("ReworkDebug", "Trigger setReasonInputCalendar currentValue - " + currentValue);
        if (currentValue.equalsIgnoreCase(valueString)) {
            String messages = getReasonMessages(reworkField.getMessages());
            EKYCComponentAdapter.setEditError(context, viewHolder, messages);
            if (!isFocused) {
                viewHolder.itemView.requestFocus();
                rv.scrollToPosition(index);
            }
            return false;
        } else {
            EKYCComponentAdapter.setEditError(context, viewHolder, null);
            return true;
        }
    }

    /**
     * Compares the row's text with all non-digits removed against the original value, which is
     * compared as stored.
     */
    public static boolean setReasonInputNumber(Context context, RecyclerView rv, int index, ReworkField reworkField, OnboardField onboardField, JsonObject value, EKYCOnboardBody ekycOnboardBody, boolean isFocused) {
        EKYCComponentAdapter.ViewHolder viewHolder =  (EKYCComponentAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(index);
        if (viewHolder == null) {
            return true;
        }
        String valueString = "";
        if (onboardField.getFieldKey() != null && !onboardField.getFieldKey().isEmpty() && value != null) {
            valueString = OnboardUtils.getStringValueFromDefaultKey(value, onboardField.getFieldKey());
            if (valueString == null || valueString.isEmpty()) {
                valueString = "";
            }
        }
        String currentValue = viewHolder.ivContent.getText();
        // The loop runs over the char array of the original text. Each non-digit removes every
        // copy of that character at once. For example, "1.234.567" becomes "1234567", which fails
        // against an original of "1234567".
        for (char c : currentValue.toCharArray()) {
            if (!Character.isDigit(c)) {
                currentValue = currentValue.replace(String.valueOf(c), "");
            }
        }
        Log.d("ReworkDebug", "Trigger setReasonInputNumber value - " + valueString);
        Log.d("ReworkDebug", "Trigger setReasonInputNumber currentValue - " + currentValue);
        if (currentValue.equalsIgnoreCase(valueString)) {
            String messages = getReasonMessages(reworkField.getMessages());
            EKYCComponentAdapter.setEditError(context, viewHolder, messages);
            if (!isFocused) {
                viewHolder.itemView.requestFocus();
                rv.scrollToPosition(index);
            }
            return false;
        } else {
            EKYCComponentAdapter.setEditError(context, viewHolder, null);
            return true;
        }
    }

    /**
     * Counts the field as unchanged when the row still shows the label of the option whose value
     * is the original value.
     */
    public static boolean setReasonSelect(Context context, RecyclerView rv, int index, ReworkField reworkField, OnboardField onboardField, JsonObject value, EKYCOnboardBody ekycOnboardBody, boolean isFocused) {
        EKYCComponentAdapter.ViewHolder viewHolder =  (EKYCComponentAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(index);
        if (viewHolder == null) {
            return true;
        }
        String valueString = "";
        if (onboardField.getFieldKey() != null && !onboardField.getFieldKey().isEmpty() && value != null) {
            valueString = OnboardUtils.getStringValueFromDefaultKey(value, onboardField.getFieldKey());
            if (valueString == null || valueString.isEmpty()) {
                valueString = "";
            }
        }
        boolean isDataMatching = true;
        List<SelectItem> options                = null;
        // The option list is converted to List<SelectItem> by serialising it with Gson and parsing
        // it back. If parsing fails, options stays null.
        if (onboardField.getOptionValue() != null) {
            try {
                String optionVal = Constants.GSON.toJson(onboardField.getOptionValue());
                options = Constants.GSON.fromJson(optionVal, new TypeToken<List<SelectItem>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Example: the original value "2" maps to an option labelled "B". A row showing "B" fails,
        // while a row showing "C" passes. An original value found in no option gives item null,
        // which also counts as unchanged.
        if (options != null) {
            SelectItem item = OnboardUtils.getSelectItemByValue(options, valueString);
            String currentValue = viewHolder.ivContent.getText();
            Log.d("ReworkDebug", "Trigger setReasonSelect value - " + valueString);
            Log.d("ReworkDebug", "Trigger setReasonSelect currentValue - " + currentValue);
            if (item == null || item.getText().equalsIgnoreCase(currentValue)) {
                isDataMatching = true;
            } else {
                isDataMatching = false;
            }
        }
        // When no options could be read, isDataMatching keeps its initial true, so the field
        // fails.
        if (isDataMatching) {
            String messages = getReasonMessages(reworkField.getMessages());
            EKYCComponentAdapter.setEditError(context, viewHolder, messages);
            if (!isFocused) {
                viewHolder.itemView.requestFocus();
                rv.scrollToPosition(index);
            }
            return false;
        } else {
            EKYCComponentAdapter.setEditError(context, viewHolder, null);
            return true;
        }
    }

    /**
     * Compares the original address, rendered as full text with prefix, against the trimmed text
     * on the row. Errors go through setSelectError, not setEditError.
     */
    public static boolean setReasonAddress(Context context, RecyclerView rv, int index, ReworkField reworkField, OnboardField onboardField, JsonObject value, EKYCOnboardBody ekycOnboardBody, boolean isFocused) {
        EKYCComponentAdapter.ViewHolder viewHolder =  (EKYCComponentAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(index);
        if (viewHolder == null) {
            return true;
        }
        AddressInformation valueObject = null;
        if (onboardField.getFieldKey() != null && !onboardField.getFieldKey().isEmpty() && value != null) {
            valueObject = (AddressInformation) OnboardUtils.getValueFromDefaultKey(value, onboardField.getFieldKey(), new TypeToken<AddressInformation>(){}.getType());
            if (valueObject == null) {
                valueObject = null;
            }
        }
        // With no original address the expected text is "", so only an empty row counts as
        // unchanged.
        String valueString = (valueObject != null) ? valueObject.getFullAddressWithPrefix() : "";
        String currentValue = viewHolder.tvAddress.getText().toString().trim();
        Log.d("ReworkDebug", "Trigger setReasonAddress value - " + valueString);
        Log.d("ReworkDebug", "Trigger setReasonAddress currentValue - " + currentValue);
        if (valueString.equalsIgnoreCase(currentValue)) {
            String messages = getReasonMessages(reworkField.getMessages());
            EKYCComponentAdapter.setSelectError(context, viewHolder, messages);
            Log.d("ReworkDebug", "Trigger setReasonAddress - isFocused - " + isFocused);
            if (!isFocused) {
                viewHolder.itemView.requestFocus();
                rv.scrollToPosition(index);
            }
            return false;
        } else {
            EKYCComponentAdapter.setSelectError(context, viewHolder, null);
            return true;
        }
    }

    /**
     * Compares the original and current contact-time objects through their two repeat lists. The
     * current object comes from the body's data, not from the row.
     */
    public static boolean setReasonContactTime(Context context, RecyclerView rv, int index, ReworkField reworkField, OnboardField onboardField, JsonObject value, EKYCOnboardBody ekycOnboardBody, boolean isFocused) {
        EKYCComponentAdapter.ViewHolder viewHolder =  (EKYCComponentAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(index);
        if (viewHolder == null) {
            return true;
        }
        ContactTime valueObject = null;
        if (onboardField.getFieldKey() != null && !onboardField.getFieldKey().isEmpty() && value != null) {
            valueObject = (ContactTime) OnboardUtils.getValueFromDefaultKey(value, onboardField.getFieldKey(), new TypeToken<ContactTime>(){}.getType());
            if (valueObject == null) {
                valueObject = null;
            }
        }

        ContactTime currentValue = null;
        if (ekycOnboardBody != null && ekycOnboardBody.getData() != null) {
            currentValue = (ContactTime) OnboardUtils.getValueFromDefaultKey(ekycOnboardBody.getData(), onboardField.getFieldKey(), new TypeToken<ContactTime>(){}.getType());
            if (currentValue == null) {
                currentValue = null;
            }
        }

        Log.d("ReworkDebug", "Trigger setReasonContactTime value - " + valueObject);
        Log.d("ReworkDebug", "Trigger setReasonContactTime currentValue - " + currentValue);

        // Starts true: if either object is missing, the field counts as unchanged and fails.
        boolean isDataMatching = true;
        if (valueObject != null && currentValue != null) {
            String valueStr        = Constants.GSON.toJson(valueObject);
            String currentValueStr = Constants.GSON.toJson(currentValue);
            Log.d("ReworkDebug", "Trigger setReasonContactTime value - " + valueStr);
            Log.d("ReworkDebug", "Trigger setReasonContactTime currentValue - " + currentValueStr);

            boolean currentContactTimeRepeatOK = true;
            List<String> valueContactTimeRepeat = valueObject.getContactTimeRepeat();
            List<String> currentValueContactTimeRepeat = currentValue.getContactTimeRepeat();
            // The lists are compared element by element, in order and ignoring case. A null list,
            // or lists of different length, count as changed.
            if (valueContactTimeRepeat != null && currentValueContactTimeRepeat != null && (valueContactTimeRepeat.size() == currentValueContactTimeRepeat.size())) {
                for (int i = 0; i < valueObject.getContactTimeRepeat().size(); i++) {
                    if (!valueContactTimeRepeat.get(i).equalsIgnoreCase(currentValueContactTimeRepeat.get(i))) {
                        currentContactTimeRepeatOK = false;
                        break;
                    }
                }
            } else {
                currentContactTimeRepeatOK = false;
            }

            boolean currentContactDayRepeatOK = true;
            List<String> valueContactDayRepeat = valueObject.getContactDayRepeat();
            List<String> currentValueContactDayRepeat = currentValue.getContactDayRepeat();
            if (valueContactDayRepeat != null && currentValueContactDayRepeat != null && (valueContactDayRepeat.size() == currentValueContactDayRepeat.size())) {
                for (int i = 0; i < valueObject.getContactDayRepeat().size(); i++) {
                    if (!valueContactDayRepeat.get(i).equalsIgnoreCase(currentValueContactDayRepeat.get(i))) {
                        currentContactDayRepeatOK = false;
                        break;
                    }
                }
            } else {
                currentContactDayRepeatOK = false;
            }
            // The field is unchanged only when both repeat lists match. For example, day lists
            // ["a","b"] against ["a"] differ in size, so the field counts as changed and passes.
            isDataMatching = (currentContactTimeRepeatOK && currentContactDayRepeatOK);
        }

        if (isDataMatching) {
            String messages = getReasonMessages(reworkField.getMessages());
            EKYCComponentAdapter.setSelectError(context, viewHolder, messages);
            if (!isFocused) {
                viewHolder.itemView.requestFocus();
                rv.scrollToPosition(index);
            }
            return false;
        } else {
            EKYCComponentAdapter.setSelectError(context, viewHolder, null);
            return true;
        }
    }

    /**
     * Compares the original and current contact-person objects taken from the value object and the
     * body's data.
     */
    public static boolean setReasonContactInfo(Context context, RecyclerView rv, int index, ReworkField reworkField, OnboardField onboardField, JsonObject value, EKYCOnboardBody ekycOnboardBody, boolean isFocused) {
        EKYCComponentAdapter.ViewHolder viewHolder =  (EKYCComponentAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(index);
        if (viewHolder == null) {
            return true;
        }
        ContactPersonItem valueObject = null;
        if (onboardField.getFieldKey() != null && !onboardField.getFieldKey().isEmpty() && value != null) {
            valueObject = (ContactPersonItem) OnboardUtils.getValueFromDefaultKey(value, onboardField.getFieldKey(), new TypeToken<ContactPersonItem>(){}.getType());
            if (valueObject == null) {
                valueObject = null;
            }
        }

        ContactPersonItem currentValue = null;
        if (ekycOnboardBody != null && ekycOnboardBody.getData() != null) {
            currentValue = (ContactPersonItem) OnboardUtils.getValueFromDefaultKey(ekycOnboardBody.getData(), onboardField.getFieldKey(), new TypeToken<ContactPersonItem>(){}.getType());
            if (currentValue == null) {
                currentValue = null;
            }
        }

        // Starts false, unlike the contact-time handler. A missing original or current object
        // counts as changed, so the field passes.
        boolean isDataMatching = false;
        if (valueObject != null && currentValue != null) {
            boolean isFullNameMatching              = valueObject.getFullName().equalsIgnoreCase(currentValue.getFullName());
            boolean isMobilePhoneMatching           = valueObject.getMobilePhone().equalsIgnoreCase(currentValue.getMobilePhone());
            boolean isRelationshipIdMatching        = valueObject.getRelationshipId().equalsIgnoreCase(currentValue.getRelationshipId());
            boolean isOtherRelationshipNameMatching = valueObject.getOtherRelationshipName().equalsIgnoreCase(currentValue.getOtherRelationshipName());
            // Only an unchanged mobile phone counts as not reworked
            isDataMatching = isMobilePhoneMatching;
        }
        if (isDataMatching) {
            String messages = getReasonMessages(reworkField.getMessages());
            EKYCComponentAdapter.setSelectError(context, viewHolder, messages);
            if (!isFocused) {
                viewHolder.itemView.requestFocus();
                rv.scrollToPosition(index);
            }
            return false;
        } else {
            EKYCComponentAdapter.setSelectError(context, viewHolder, null);
            return true;
        }
    }

    /**
     * Compares the original bank details with the current ones from the body. On success it
     * rebuilds the bank entry in the body from the row.
     */
    public static boolean setReasonBank(Context context, RecyclerView rv, int index, ReworkField reworkField, OnboardField onboardField, JsonObject value, EKYCOnboardBody ekycOnboardBody, boolean isFocused) {
        EKYCComponentAdapter.ViewHolder viewHolder =  (EKYCComponentAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(index);
        if (viewHolder == null) {
            return true;
        }
        BankInformation valueObject = null;
        if (onboardField.getFieldKey() != null && !onboardField.getFieldKey().isEmpty() && value != null) {
            valueObject = (BankInformation) OnboardUtils.getValueFromDefaultKey(value, onboardField.getFieldKey(), new TypeToken<BankInformation>(){}.getType());
            if (valueObject == null) {
                valueObject = null;
            }
        }

        BankInformation currentValue = null;
        if (ekycOnboardBody != null && ekycOnboardBody.getData() != null) {
            // Reads the current value through JsonUtils.getValueInJsonObject, while the original
            // is read through OnboardUtils.getValueFromDefaultKey.
            currentValue = (BankInformation) JsonUtils.getValueInJsonObject(ekycOnboardBody.getData(), onboardField.getFieldKey(), new TypeToken<BankInformation>(){}.getType());
            if (currentValue == null) {
                currentValue = null;
            } else {
                // For method "1", the stored bank number is replaced by the number typed in the
                // row's account-number box before comparing. This way an edit made only in the row
                // is seen.
                if (currentValue.getMethod().equalsIgnoreCase("1")) {
                    currentValue.setBankNumber(viewHolder.ivAccountNumber.getText());
                }
            }
        }

        boolean isDataMatching = false;
        if (valueObject != null && currentValue != null) {
            // Each part is compared null-safely and ignoring case. The field is unchanged only
            // when method, name, code and number all match.
            boolean isMethodMatching     = equalsIgnoreCaseNullable(valueObject.getMethod(), currentValue.getMethod());
            boolean isBankNameMatching   = equalsIgnoreCaseNullable(valueObject.getBankName(), currentValue.getBankName());
            boolean isBankCodeMatching   = equalsIgnoreCaseNullable(valueObject.getBankCode(), currentValue.getBankCode());
            boolean isBankNumberMatching = equalsIgnoreCaseNullable(valueObject.getBankNumber(), currentValue.getBankNumber());

            isDataMatching = isMethodMatching && isBankNameMatching && isBankCodeMatching && isBankNumberMatching;
        }
        if (isDataMatching) {
            String messages = getReasonMessages(reworkField.getMessages());
            EKYCComponentAdapter.setBankError(context, viewHolder, messages);
            if (!isFocused) {
                viewHolder.itemView.requestFocus();
                rv.scrollToPosition(index);
            }
            return false;
        } else {
            EKYCComponentAdapter.setBankError(context, viewHolder, null);

            // The rebuilt entry always carries "method". For method "1" it also carries bankName,
            // bankCode, and bankNumber taken from the row. It is stored in the body under the
            // field key.
            JsonObject bankJSON = new JsonObject();
            if (currentValue != null) {
                currentValue.setBankNumber(viewHolder.ivAccountNumber.getText());
                bankJSON.addProperty("method", currentValue.getMethod());
                if (currentValue.getMethod().equalsIgnoreCase("1")) {
                    bankJSON.addProperty("bankName", currentValue.getBankName());
                    bankJSON.addProperty("bankNumber", viewHolder.ivAccountNumber.getText());
                    bankJSON.addProperty("bankCode", currentValue.getBankCode());
                }

                ekycOnboardBody.addObject(onboardField.getFieldKey(), bankJSON);
            }
            return true;
        }
    }

    /**
     * Compares uploaded documents by id. While they are unchanged, the field's upload is cleared
     * from the body and the row is refilled.
     */
    public static boolean setReasonDocument(Context context, RecyclerView rv, int index, ReworkField reworkField, OnboardField onboardField, JsonObject value, EKYCOnboardBody ekycOnboardBody, boolean isFocused) {
        EKYCComponentAdapter.ViewHolder viewHolder =  (EKYCComponentAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(index);
        if (viewHolder == null) {
            return true;
        }
        List<UploadDocument> valueObject = null;
        if (onboardField.getFieldKey() != null && !onboardField.getFieldKey().isEmpty() && value != null) {
            valueObject = (List<UploadDocument>) OnboardUtils.getValueFromDefaultKey(value, onboardField.getFieldKey(), new TypeToken<List<UploadDocument>>(){}.getType());
            if (valueObject == null) {
                valueObject = null;
            }
        }

        List<UploadDocument> currentValue = null;
        if (ekycOnboardBody != null && ekycOnboardBody.getData() != null) {
            currentValue = (List<UploadDocument>) JsonUtils.getValueInJsonObject(ekycOnboardBody.getData(), onboardField.getFieldKey(), new TypeToken<List<UploadDocument>>(){}.getType());
            if (currentValue == null) {
                currentValue = null;
            }
        }

        boolean isDataMatching = false;
        // The lists must have the same length and equal ids pair by pair, in order. For example,
        // ids [a,b] against [a,b] fail, [b,a] passes as changed, and a missing list on either side
        // also passes.
        if (valueObject != null && currentValue != null && valueObject.size() == currentValue.size()) {
            boolean isIDsMatching   = true;
            for (int i = 0; i < valueObject.size(); i++) {
                if (!valueObject.get(i).getId().equals(currentValue.get(i).getId())) {
                    isIDsMatching = false;
                    break;
                }
            }
            isDataMatching = isIDsMatching;
        }
        if (isDataMatching) {
            // On failure the upload for this key is removed from the body before the row's photos
            // are refilled. The error then shows the original documents with the reasons.
            ekycOnboardBody.removeUploadDocument(onboardField.getFieldKey());
            EKYCComponentAdapter.fillDocumentPhoto(context, viewHolder, onboardField.getFieldKey());
            String messages = getReasonMessages(reworkField.getMessages());
            EKYCComponentAdapter.setDocumentReworkError(context, viewHolder, valueObject, messages);
            if (!isFocused) {
                viewHolder.itemView.requestFocus();
                rv.scrollToPosition(index);
            }
            return false;
        } else {
            // On success only the error text is cleared; the original documents are still handed
            // to the row.
            EKYCComponentAdapter.setDocumentReworkError(context, viewHolder, valueObject, null);
            return true;
        }
    }

    /**
     * Shows the rework reasons with the original "socialDocument" list on the row and always
     * returns true. This field never blocks validate and never sets its focus flag. Exceptions
     * during lookup or display are printed and ignored.
     */
    public static boolean setReasonOCR(Context context, RecyclerView rv, int index, ReworkField reworkField, OnboardField onboardField, JsonObject value, EKYCOnboardBody ekycOnboardBody, boolean isFocused) {
        EKYCComponentAdapter.ViewHolder viewHolder =  (EKYCComponentAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(index);
        if (viewHolder == null) {
            return true;
        }
        if (value != null) {
            try {
                List<UploadDocument> uploadDocuments = (List<UploadDocument>) JsonUtils.getValueInJsonObject(value, "socialDocument", new TypeToken<List<UploadDocument>>() {
                }.getType());
                String messages = getReasonMessages(reworkField.getMessages());
                EKYCComponentAdapter.setOCRPhoto(context, viewHolder, messages, uploadDocuments, onboardField.getFieldKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Scrolls whenever isFocused is false. Because this handler does not report a failure, a
        // later failing field can scroll again.
        if (!isFocused) {
            viewHolder.itemView.requestFocus();
            rv.scrollToPosition(index);
        }
        return true;
    }

    /**
     * Like the OCR handler, it always returns true. It shows the reasons with the original
     * portrait document first, followed by any biometric documents.
     */
    public static boolean setReasonEKYC(Context context, RecyclerView rv, int index, ReworkField reworkField, OnboardField onboardField, JsonObject value, EKYCOnboardBody ekycOnboardBody, boolean isFocused) {
        EKYCComponentAdapter.ViewHolder viewHolder =  (EKYCComponentAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(index);
        if (viewHolder == null) {
            return true;
        }
        if (value != null) {
            try {
                List<UploadDocument> uploadDocuments = new ArrayList<>();
                UploadDocument portraitDocument = (UploadDocument) JsonUtils.getValueInJsonObject(value, "portraitDocument", new TypeToken<UploadDocument>() {
                }.getType());
                // A missing portrait document is skipped. An empty or missing biometric list adds
                // nothing, so the row may receive an empty list.
                if (portraitDocument != null) uploadDocuments.add(portraitDocument);
                List<UploadDocument> biometricDocuments = (List<UploadDocument>) JsonUtils.getValueInJsonObject(value, "biometricDocument", new TypeToken<List<UploadDocument>>() {
                }.getType());
                if (biometricDocuments != null && !biometricDocuments.isEmpty()) {
                    uploadDocuments.addAll(biometricDocuments);
                }

                String messages = getReasonMessages(reworkField.getMessages());
                EKYCComponentAdapter.setEKYCPhoto(context, viewHolder, messages, uploadDocuments, onboardField.getFieldKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isFocused) {
            viewHolder.itemView.requestFocus();
            rv.scrollToPosition(index);
        }
        return true;
    }

    /**
     * Joins the reasons with a newline between them and none at the end. ["A","B"] gives "A\nB",
     * and an empty list gives "".
     */
    public static String getReasonMessages (List<String> messages) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messages.size(); i++) {
            sb.append(messages.get(i)).append((i != messages.size() - 1) ? "\n" : "");
        }
        return sb.toString();
    }

    /**
     * Two nulls are equal. One null against a non-null is unequal, because
     * String.equalsIgnoreCase(null) returns false.
     */
    private static boolean equalsIgnoreCaseNullable(String a, String b) {
        return (a == null) ? (b == null) : a.equalsIgnoreCase(b);
    }

    /**
     * Builds the validate request. It starts with identity and rework fields, then copies each
     * editable field of the given list from the body's data through AppUtils.copyField.
     */
    public static JsonObject getValidateData (String socialId, String phoneNumber, String organizationId, String formReworkId, String formReworkType, List<OnboardField> fields, EKYCOnboardBody ekycOnboardBody) {
        JsonObject validateData = new JsonObject();
        validateData.addProperty("social_id", socialId);
        validateData.addProperty("phone", phoneNumber);
        validateData.addProperty("organization_id", organizationId);
        // The device id comes from the application singleton, so MOVIMemberApp must already be
        // created.
        validateData.addProperty("deviceId", MOVIMemberApp.getInstance().getDeviceId_2());
        validateData.addProperty("isRework", true);
        validateData.addProperty("formReworkId", formReworkId);
        validateData.addProperty("formReworkType", formReworkType);

        for (OnboardField field: fields) {
            // Fields are copied unless their attribute sets "allowChange" to false
            boolean canEdit = true;
            // The attribute is converted to a JsonObject by serialising it with Gson and parsing
            // it back. The field is skipped only when "allowChange" is present and reads as false.
            if (field.getAttribute() != null) {
                try {
                    String attributeString = Constants.GSON.toJson(field.getAttribute());
                    if (attributeString != null) {
                        JsonObject attributeObj = Constants.GSON.fromJson(attributeString, JsonObject.class);
                        if (attributeObj != null) {
                            JsonElement e = attributeObj.get("allowChange");
                            if (e != null) {
                                canEdit = e.getAsBoolean();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading the attribute, such as a non-object attribute or a
                    // non-boolean "allowChange", falls back to copying the field.
                    canEdit = true;
                    e.printStackTrace();
                }
            }

            if (canEdit) {
                AppUtils.copyField(field.getFieldKey(), ekycOnboardBody.getData(), validateData);
            }
        }

        return validateData;
    }

    /**
     * Same as getValidateData, but the fields are gathered from every step, in step order, before
     * copying. A key that appears in several steps is copied once per occurrence.
     */
    public static JsonObject getSubmitData (String socialId, String phoneNumber, String organizationId, String formReworkId, String formReworkType, List<OnboardStepData> onboardStepDataList, EKYCOnboardBody ekycOnboardBody) {
        List<OnboardField> fields = new ArrayList<>();

        for (OnboardStepData step: onboardStepDataList) {
            // Steps are read in list order. An empty step list leaves only the header properties
            // in the result.
            fields.addAll(step.getFields());
        }

        JsonObject submitData = new JsonObject();

        submitData.addProperty("social_id", socialId);
        submitData.addProperty("phone", phoneNumber);
        submitData.addProperty("organization_id", organizationId);
        submitData.addProperty("deviceId", MOVIMemberApp.getInstance().getDeviceId_2());
        submitData.addProperty("isRework", true);
        submitData.addProperty("formReworkId", formReworkId);
        submitData.addProperty("formReworkType", formReworkType);

        // Applies the same "allowChange" rule as getValidateData, field by field.
        for (OnboardField field: fields) {
            boolean canEdit = true;
            if (field.getAttribute() != null) {
                try {
                    String attributeString = Constants.GSON.toJson(field.getAttribute());
                    if (attributeString != null) {
                        JsonObject attributeObj = Constants.GSON.fromJson(attributeString, JsonObject.class);
                        if (attributeObj != null) {
                            JsonElement e = attributeObj.get("allowChange");
                            if (e != null) {
                                canEdit = e.getAsBoolean();
                            }
                        }
                    }
                } catch (Exception e) {
                    canEdit = true;
                    e.printStackTrace();
                }
            }

            if (canEdit) {
                AppUtils.copyField(field.getFieldKey(), ekycOnboardBody.getData(), submitData);
            }
        }

        return submitData;
    }

    /**
     * Builds a request with only identity and rework header properties. It adds a fixed "vi"
     * language and carries no field values. netSuitCustomerId is sent under the "organization_id"
     * key.
     */
    public static JsonObject createSubmitOnboardStepDataRequest (String socialId, String phoneNumber, String netSuitCustomerId, String formReworkId, String formReworkType) {
        JsonObject data = new JsonObject();
        data.addProperty("deviceId", MOVIMemberApp.getInstance().getDeviceId_2());
        data.addProperty("language", "vi");
        data.addProperty("social_id", socialId);
        data.addProperty("phone", phoneNumber);
        data.addProperty("organization_id", netSuitCustomerId);
        data.addProperty("isRework", true);
        data.addProperty("formReworkId", formReworkId);
        data.addProperty("formReworkType", formReworkType);

        return data;
    }
}
