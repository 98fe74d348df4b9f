/*
 * Renders a list of onboarding form fields in a RecyclerView and picks a layout and a setup
 * routine from each field's type string. Each setup routine reads the field's attribute JSON and
 * resolves an initial value from three sources in turn: the field default, then the prefill JSON,
 * then whatever the shared request body already holds. It shows that value and writes it into the
 * body unless it came from there. User edits, dialog picks and photo actions also go into that
 * body, a static field that each constructor call replaces, so the public static fill and error
 * helpers can reach it. The listener supplies the pickers, bank lists, address validation and
 * photo capture that the adapter does not do itself.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.b2b.ContactPersonItem;
import vn.velvatec.core.models.b2b.http.EKYCOnboardBody;
import vn.velvatec.core.models.mobilegateway.AddressInformation;
import vn.velvatec.core.models.mobilegateway.BankInformation;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.ConfirmRemovePhotoDialog;
import vn.velvatec.member.dialogs.ContactPersonDialog;
import vn.velvatec.member.dialogs.SelectAddressInformationDialog;
import vn.velvatec.member.dialogs.SelectBankDialog;
import vn.velvatec.member.dialogs.SelectComponentDialog;
import vn.velvatec.member.dialogs.SelectContactTimeDialog;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.mobilegateway.OnboardField;
import vn.velvatec.member.models.mobilegateway.OnboardValidation;
import vn.velvatec.member.models.onboard.ContactTime;
import vn.velvatec.member.models.onboard.ContactTimeItem;
import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.FullScreenPreviewPhotoActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.utils.JsonUtils;
import vn.velvatec.member.utils.OnboardUtils;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.InputView;
import vn.velvatec.member.views.NumberTextWatcher;

public class EKYCComponentAdapter extends ArrayRecyclerAdapter<OnboardField, EKYCComponentAdapter.ViewHolder> {

    /**
     * Zero-based indexes for four photo slots. They are declared out of numeric order, so read the
     * values rather than the line order.
     */
    static final int FIRST_PHOTO = 0;
    static final int FOURTH_PHOTO = 3;
    static final int SECOND_PHOTO = 1;
    static final int THIRD_PHOTO = 2;

    /**
     * A single body shared by every instance and by the static helpers below. The constructor
     * overwrites it, so once a second adapter is built, all rows and helpers read and write the
     * newer body. It is both the source of draft values during a bind and the place every edit is
     * stored.
     */
    private static EKYCOnboardBody ekycOnboardBody;
    /**
     * When true, prefill values are looked up in dataValue under each field's own key. When false,
     * they are looked up under its default-value key. The field default and the body are consulted
     * in both cases.
     */
    private boolean isUseDraft;
    private boolean isRework;
    @Nullable
    private JsonObject dataValue;

    /**
     * Callbacks into the hosting screen for address and bank pickers, address validation, and
     * photo capture or preview. Calls are skipped when the listener is null, so such an adapter
     * shows values but cannot open pickers or add photos, and its address rows show no prefilled
     * address.
     */
    public interface EKYCComponentListener {
        void showSelectAddressDialog(@NonNull String fieldKey, @Nullable AddressInformation data, @Nullable SelectAddressInformationDialog.SelectAddressDialogListener selectAddressDialogListener);

        /**
         * Called after a photo is removed from a document row, before the previews are redrawn.
         * The flag is true when the removal came from the first preview slot and false when it
         * came from the second.
         */
        void setVisibilityShowPhotoOldWithError(boolean isDocumentPhoto1, String fieldKey, ViewHolder holder);

        /**
         * Used only for rows keyed permanent_address or current_address, and always with isNew and
         * isRework set to true. The adapter fills the row from the result passed to onSuccess and
         * does nothing on failure.
         */
        void validateAddressInformation(boolean isNew, boolean isRework,
                                        @NonNull String fieldKey,
                                        @NonNull AddressInformation data,
                                        @Nullable Callback<AddressInformation> callback);

        /**
         * Called at each bank row bind with isEdit false, no bank and an empty reason. It is
         * called again when the bank name is tapped, with isEdit true, the bank stored in the body
         * and the last reason the dialog listener received. type is GET_LIST_BANK or
         * GET_LIST_BANK_CASH.
         */
        void getListBank(
                @NonNull String type,
                @NonNull String title,
                @Nullable BankModel bank,
                @Nullable String reason,
                boolean isEdit,
                @Nullable SelectBankDialog.SelectBankDialogListener listener
        );

        /**
         * Called when the user switches to transfer while a bank name is already shown, so method
         * is then "1". Without a listener or a shown name, the adapter stores the bank entry
         * itself.
         */
        void setBankFromCache(@NonNull String type, @NonNull String name, @NonNull String method, @Nullable String accountNumber, String fieldKey);

        /**
         * position is the number of photos already stored for the field, which is the index of the
         * next photo. availablePhoto is the row's maxFiles value, and the adapter has already
         * checked the stored count against it.
         */
        void onAddDocumentPhoto(int position, @NonNull String fieldKey, String documentType, String title, boolean libraryEnable, int availablePhoto);

        /**
         * position is 0 or 1 from the first two previews and 2 from the third preview slot, which
         * also carries the view-all label. Every call made in this adapter passes FULL_FEATURE as
         * the type.
         */
        void onViewAllPhoto(@NonNull String fieldKey, @NonNull List<UploadDocument> data, int position, @NonNull FullScreenPreviewPhotoActivity.Type type);
    }

    private EKYCComponentListener listener;

    /**
     * Stores the body in the static field, replacing the body of any adapter built earlier. The
     * body is declared non-null, and several setup paths write to it without a null check.
     */
    public EKYCComponentAdapter(Context context, List<OnboardField> data, @Nullable JsonObject dataValue, @NonNull EKYCOnboardBody ekycOnboardBody, boolean isUseDraft, boolean isRework, @Nullable EKYCComponentListener listener) {
        super(context, data);
        this.dataValue = dataValue;
        EKYCComponentAdapter.ekycOnboardBody = ekycOnboardBody;
        this.isUseDraft = isUseDraft;
        this.isRework = isRework;
        this.listener = listener;
    }

    /**
     * Maps the field type string to a view type code, so rows of different kinds get separate
     * holders and layouts. Unlisted types give 0, which onCreateItemViewHolder turns into the
     * default item_edit_text layout. A null type throws from the string switch.
     */
    @Override
    public int getItemViewType(int position) {
        String value = getData().get(position).getFieldType();

        switch (value) {
            case "INPUT_TEXT":
                return 1;
            case "INPUT_NUMBER":
                return 2;
            case "SELECT":
                return 3;
            case "CALENDAR":
                return 5;
            case "ADDRESS":
                return 11;
            case "CONTACT_INFO":
                return 12;
            case "SOCIAL_DOC_OCR_RESULT":
                return 14;
            case "EKYC_RESULT":
                return 15;
            case "CONTACT_TIME":
                return 16;
            case "WEBVIEW":
                return 19;
            case "GROUP_LABEL":
                return 20;
            case "BANK_INPUT":
                return 21;
            case "OTP":
                return 22;
            case "DOCUMENT":
                return 23;
            case "EMPTY":
                return 24;
        }

        return 0;
    }

    /**
     * Codes that share a layout also share holder fields: CONTACT_INFO and CONTACT_TIME use one
     * contact layout, and the simple input kinds use item_input_text. Codes without a case here,
     * such as 19 for WEBVIEW and 22 for OTP, get item_edit_text. RecyclerView pools holders by
     * view type, so a holder is only rebound to fields with the same code.
     */
    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        switch (viewType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 17:
                itemView = getInflater().inflate(R.layout.item_input_text, parent, false);
                break;
            case 11:
                itemView = getInflater().inflate(R.layout.item_address, parent, false);
                break;

            case 21:
                itemView = getInflater().inflate(R.layout.item_bank_information, parent, false);
                break;
            case 23:
                itemView = getInflater().inflate(R.layout.item_upload_document_photo, parent, false);
                break;
            case 24:
                itemView = getInflater().inflate(R.layout.item_empty, parent, false);
                break;
            case 20:
                itemView = getInflater().inflate(R.layout.item_title_text, parent, false);
                break;
            case 16:
            case 12:
                itemView = getInflater().inflate(R.layout.item_contact_information, parent, false);
                break;
            case 14:
                itemView = getInflater().inflate(R.layout.item_ocr_photos, parent, false);
                break;
            case 15:
                itemView = getInflater().inflate(R.layout.item_e_kyc_photos, parent, false);
                break;
            default:
                itemView = getInflater().inflate(R.layout.item_edit_text, parent, false);
                break;
        }

        return new ViewHolder(itemView);
    }

    /**
     * Types without a setup routine here, such as EMPTY, WEBVIEW and OTP, are shown exactly as
     * inflated and neither read nor write the body.
     */
    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        OnboardField item = getItem(position);
        switch (item.getFieldType()) {
            case "INPUT_TEXT":
                setupInputText(holder, item);
                break;
            case "INPUT_NUMBER":
                setupInputNumber(holder, item);
                break;
            case "CALENDAR":
                setupCalendar(holder, item);
                break;
            case "SELECT":
                setupSelect(holder, item);
                break;
            case "ADDRESS":
                setupAddress(holder, item);
                break;
            case "GROUP_LABEL":
                setupGroupLabel(holder, item);
                break;
            case "BANK_INPUT":
                setupBankInput(holder, item);
                break;
            case "CONTACT_INFO":
                setupContactPerson(holder, item);
                break;
            case "CONTACT_TIME":
                setupContactTime(holder, item);
                break;
            case "SOCIAL_DOC_OCR_RESULT":
                setupSocialIdPhoto(holder, item);
                break;
            case "EKYC_RESULT":
                setupBiometricPhoto(holder, item);
                break;
            case "DOCUMENT":
                setupDocument(holder, item);
                break;
        }
    }

    /**
     * Text row. It resolves and shows the initial value, writes it into the body unless it already
     * came from there, and attaches a watcher that keeps the body in step with typing. An optional
     * hiddenBy attribute can collapse the row to zero size.
     */
    private void setupInputText(ViewHolder holder, OnboardField item) {
        // A holder collapsed for an earlier field is restored first. Otherwise a recycled row
        // would stay hidden for a field whose own hiddenBy check does not match.
        expandCollapsedRow(holder);
        // The watcher from the previous bind must come off before the setText calls below. If it
        // stayed attached, filling in this field's value would fire it and write the text under
        // the previous field's key.
        if (holder.textWatcher != null) {
            holder.ivContent.getEditText().removeTextChangedListener(holder.textWatcher);
        }
        // The label line is hidden when the display name is null or empty. Its text is built by
        // getLabel and may carry the required marker.
        holder.ivContent.setPlaceHolderLabelVisibility((item.getDisplayName() == null || item.getDisplayName().isEmpty()) ? View.GONE : View.VISIBLE);
        holder.ivContent.setPlaceHolderLabelText(getLabel(item));
        holder.ivContent.setPlaceholderText(item.getPlaceHolder());

        holder.ivContent.setInputType(InputType.TYPE_CLASS_TEXT);

        boolean allowChange = true;
        if (item.getAttribute() != null) {
            try {
                // Serializing the attribute and parsing it back yields a JsonObject whatever type
                // the attribute holds. A bad value, such as a non-boolean allowChange, throws
                // before the assignment. It is printed, allowChange stays true and no collapse
                // check is scheduled.
                String jsonOptionValue = Constants.GSON.toJson(item.getAttribute());
                if (jsonOptionValue != null) {
                    JsonObject object = Constants.GSON.fromJson(jsonOptionValue, JsonObject.class);
                    if (object != null) {
                        JsonElement elmAllowChange = object.get("allowChange");
                        allowChange = elmAllowChange != null ? elmAllowChange.getAsBoolean() : true;

                        // Collapse the item when the referenced field's value has the configured length
                        new Handler().postDelayed(() -> {
                            // This runs 100 ms after the bind, on a Handler bound to the calling
                            // thread's looper, and reads hiddenBy as an object with fieldKey and
                            // length. The surrounding try does not cover it, because the runnable
                            // runs after the method returns. It compares against dataValue only,
                            // so typing in the referenced field never collapses or expands this
                            // row.
                            JsonElement elmHiddenBy = object.get("hiddenBy");
                            if (elmHiddenBy != null) {
                                JsonObject objHiddenBy = elmHiddenBy.getAsJsonObject();
                                JsonElement elmFieldKey = objHiddenBy.get("fieldKey");
                                if (elmFieldKey != null) {
                                    String fieldKey = elmFieldKey.getAsString();
                                    if (objHiddenBy.has("length")) {
                                        int length = objHiddenBy.get("length").getAsInt();

                                        // A length of zero or less, or a missing dataValue,
                                        // disables the collapse. Example: hiddenBy with fieldKey x
                                        // and length 12 hides this row when dataValue holds a
                                        // 12-character string under x.
                                        if (dataValue != null && length > 0) {
                                            String employeeValue = OnboardUtils.getStringValueFromDefaultKey(dataValue, fieldKey);
                                            if (employeeValue != null && employeeValue.length() == length) {
                                                holder.itemView.setVisibility(View.GONE);
                                                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                                                // The original size is saved only on the first
                                                // collapse, so collapsing a holder that is already
                                                // collapsed does not overwrite it with 0 by 0.
                                                // expandCollapsedRow restores from this saved size.
                                                if (holder.collapsedLayoutSize == null) holder.collapsedLayoutSize = new int[]{layoutParams.width, layoutParams.height};
                                                layoutParams.width = 0;
                                                layoutParams.height = 0;
                                                holder.itemView.setLayoutParams(layoutParams);
                                            }
                                        }
                                    }
                                }
                            }
                        }, 100);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Applied after parsing, so an attribute that fails to parse leaves the field editable.
        setEnableInput(holder, allowChange);

        // Sources in order, each later non-empty one replacing the earlier: the field default,
        // then dataValue (under the field key when isUseDraft, under defaultValueKey otherwise),
        // then the body. Example: default A, dataValue B and body C shows C and marks it as a
        // draft, so nothing is rewritten. With an empty body, B is shown and written.
        String autoFillValue = "";
        if (item.getDefaultValue() != null && !item.getDefaultValue().isEmpty()) {
            autoFillValue = item.getDefaultValue();
        }
        if (isUseDraft) {
            if (item.getFieldKey() != null && !item.getFieldKey().isEmpty() && dataValue != null) {
                String employeeValue = OnboardUtils.getStringValueFromDefaultKey(dataValue, item.getFieldKey());
                if (employeeValue != null && !employeeValue.isEmpty()) {
                    autoFillValue = employeeValue;
                }
            }
        } else {
            if (item.getDefaultValueKey() != null && !item.getDefaultValueKey().isEmpty() && dataValue != null) {
                String employeeValue = OnboardUtils.getStringValueFromDefaultKey(dataValue, item.getDefaultValueKey());
                if (employeeValue != null && !employeeValue.isEmpty()) {
                    autoFillValue = employeeValue;
                }
            }
        }

        String valueDraft = "";
        boolean isDraftValue = false;
        if (ekycOnboardBody != null && ekycOnboardBody.getData() != null) {
            // Only a non-empty string in the body counts as a draft value. A missing key or an
            // empty string falls back to the earlier sources.
            valueDraft = JsonUtils.getStringValueInJsonObject(ekycOnboardBody.getData(), item.getFieldKey());
            if (valueDraft != null && !valueDraft.isEmpty()) {
                autoFillValue = valueDraft;
                isDraftValue = true;
            }
        }

        // Only values taken from the default or from dataValue are copied into the body, so they
        // are submitted even if the user never edits the row. A value read from the body is not
        // rewritten. An empty result empties the view, which may hold another row's text, and
        // leaves the body untouched.
        if (!autoFillValue.isEmpty()) {
            holder.ivContent.setText(autoFillValue);
            if (!isDraftValue) {
                ekycOnboardBody.addProperty(item.getFieldKey(), autoFillValue);
            }
        } else {
            holder.ivContent.setText("");
        }

        // The typed text is kept in the body, so a row scrolled out of view is still checked and
        // sent with it, and shows it again when it comes back.
        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the full text on every change, including an empty string when the field
                // is cleared. On the next bind an empty stored value counts as absent, so the
                // default or dataValue value comes back and is written into the body again.
                ekycOnboardBody.addProperty(item.getFieldKey(), s.toString());
            }
        };
        // Attached only after the setText calls above, so the programmatic fill does not trigger
        // it.
        holder.ivContent.getEditText().addTextChangedListener(holder.textWatcher);
    }

    /**
     * Number row. It uses the same value flow and collapse rule as the text row, with numeric
     * input and optional money formatting from the isMoney attribute. It keeps its own watcher
     * slot on the holder, separate from the text watcher.
     */
    private void setupInputNumber(ViewHolder holder, OnboardField item) {
        expandCollapsedRow(holder);
        if (holder.numberTextWatcher != null) {
            holder.ivContent.getEditText().removeTextChangedListener(holder.numberTextWatcher);
        }
        holder.ivContent.setPlaceHolderLabelVisibility((item.getDisplayName() == null || item.getDisplayName().isEmpty()) ? View.GONE : View.VISIBLE);
        holder.ivContent.setPlaceHolderLabelText(getLabel(item));
        holder.ivContent.setPlaceholderText(item.getPlaceHolder());
        holder.ivContent.setInputType(InputType.TYPE_CLASS_NUMBER);

        boolean allowChange = true;
        boolean isMoney = false;
        if (item.getAttribute() != null) {
            try {
                String jsonOptionValue = Constants.GSON.toJson(item.getAttribute());
                if (jsonOptionValue != null) {
                    JsonObject object = Constants.GSON.fromJson(jsonOptionValue, JsonObject.class);
                    if (object != null) {
                        JsonElement elmAllowChange = object.get("allowChange");
                        allowChange = elmAllowChange != null ? elmAllowChange.getAsBoolean() : true;
                        JsonElement elmIsMoney = object.get("isMoney");
                        // A missing isMoney means plain numbers. A non-boolean value throws and is
                        // caught below, after allowChange has already been read, so isMoney stays
                        // false.
                        isMoney = elmIsMoney != null ? elmIsMoney.getAsBoolean() : false;

                        // Collapse the item when the referenced field's value has the configured length
                        new Handler().postDelayed(() -> {
                            // The same deferred hiddenBy collapse as the text row. It compares
                            // against dataValue only and runs outside the surrounding try.
                            JsonElement elmHiddenBy = object.get("hiddenBy");
                            if (elmHiddenBy != null) {
                                JsonObject objHiddenBy = elmHiddenBy.getAsJsonObject();
                                JsonElement elmFieldKey = objHiddenBy.get("fieldKey");
                                if (elmFieldKey != null) {
                                    String fieldKey = elmFieldKey.getAsString();
                                    if (objHiddenBy.has("length")) {
                                        int length = objHiddenBy.get("length").getAsInt();

                                        if (dataValue != null && length > 0) {
                                            String employeeValue = OnboardUtils.getStringValueFromDefaultKey(dataValue, fieldKey);
                                            if (employeeValue != null && employeeValue.length() == length) {
                                                holder.itemView.setVisibility(View.GONE);
                                                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                                                if (holder.collapsedLayoutSize == null) holder.collapsedLayoutSize = new int[]{layoutParams.width, layoutParams.height};
                                                layoutParams.width = 0;
                                                layoutParams.height = 0;
                                                holder.itemView.setLayoutParams(layoutParams);
                                            }
                                        }
                                    }
                                }
                            }
                        }, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setEnableInput(holder, allowChange);

        String autoFillValue = "";
        if (item.getDefaultValue() != null && !item.getDefaultValue().isEmpty()) {
            autoFillValue = item.getDefaultValue();
        }
        if (isUseDraft) {
            if (item.getFieldKey() != null && !item.getFieldKey().isEmpty() && dataValue != null) {
                String employeeValue = OnboardUtils.getStringValueFromDefaultKey(dataValue, item.getFieldKey());
                if (employeeValue != null && !employeeValue.isEmpty()) {
                    autoFillValue = employeeValue;
                }
            }
        } else {
            if (item.getDefaultValueKey() != null && !item.getDefaultValueKey().isEmpty() && dataValue != null) {
                String employeeValue = OnboardUtils.getStringValueFromDefaultKey(dataValue, item.getDefaultValueKey());
                if (employeeValue != null && !employeeValue.isEmpty()) {
                    autoFillValue = employeeValue;
                }
            }
        }

        boolean isDraftValue = false;
        String valueDraft;
        if (ekycOnboardBody != null && ekycOnboardBody.getData() != null) {
            valueDraft = JsonUtils.getStringValueInJsonObject(ekycOnboardBody.getData(), item.getFieldKey());
            if (valueDraft != null && !valueDraft.isEmpty()) {
                autoFillValue = valueDraft;
                isDraftValue = true;
            }
        }

        // For money rows only the displayed text is formatted, with the same currency symbol
        // string the watcher gets. The body receives the raw resolved value.
        if (!autoFillValue.isEmpty()) {
            if (isMoney) {
                holder.ivContent.setText(NumberTextWatcher.format(autoFillValue, "\u20ab"));
            } else {
                holder.ivContent.setText(autoFillValue);
            }

            if (!isDraftValue) {
                ekycOnboardBody.addProperty(item.getFieldKey(), autoFillValue);
            }
        } else {
            holder.ivContent.setText("");
        }

        // Input is capped at Double.MAX_VALUE, so the cap never limits real input. The value
        // callback keeps the typed text in the body, as setupInputText does.
        holder.numberTextWatcher = new NumberTextWatcher(holder.ivContent.getEditText(), Double.MAX_VALUE, isMoney ? "\u20ab" : null, aDouble -> {
            // The parsed Double is not used here. The body gets the view's current text, as the
            // watcher leaves it after formatting the input.
            ekycOnboardBody.addProperty(item.getFieldKey(), holder.ivContent.getText());
        });
        holder.ivContent.getEditText().addTextChangedListener(holder.numberTextWatcher);
    }

    /**
     * Date row. The field is not editable by typing, and a tap opens a date picker. The view shows
     * dd/MM/yyyy and the body stores yyyy-MM-dd. Only text and number rows ever collapse, so this
     * view type does not need expandCollapsedRow.
     */
    private void setupCalendar(ViewHolder holder, OnboardField item) {
        holder.ivContent.setPlaceHolderLabelVisibility((item.getDisplayName() == null || item.getDisplayName().isEmpty()) ? View.GONE : View.VISIBLE);
        holder.ivContent.setPlaceHolderLabelText(getLabel(item));
        holder.ivContent.setPlaceholderText(item.getPlaceHolder());
        holder.ivContent.setFocusableEdit(false);
        holder.ivContent.setSelectIconVisibility(View.VISIBLE);
        holder.ivContent.setSelectIconImage(R.drawable.ic_calendar_2);

        boolean allowChange = true;
        if (item.getAttribute() != null) {
            try {
                String jsonOptionValue = Constants.GSON.toJson(item.getAttribute());
                if (jsonOptionValue != null) {
                    JsonObject object = Constants.GSON.fromJson(jsonOptionValue, JsonObject.class);
                    if (object != null) {
                        JsonElement elmAllowChange = object.get("allowChange");
                        allowChange = elmAllowChange != null ? elmAllowChange.getAsBoolean() : true;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // The picker allows dates from the same day and month 65 years back up to today. It opens
        // on the date currently shown, or on today when that text does not parse as dd/MM/yyyy.
        setEnableSelect(holder, allowChange, () -> {
            Calendar calendarNow = Calendar.getInstance();
            Calendar calendarAdult = Calendar.getInstance();
            calendarAdult.set(Calendar.YEAR, calendarAdult.get(Calendar.YEAR) - 65);

            Calendar fillCalendar = AppUtils.getCalendar(holder.ivContent.getText(), "dd/MM/yyyy");
            if (fillCalendar == null) fillCalendar = calendarNow;

            OnboardUtils.showDialogDatePicker(getContext(), fillCalendar, calendarAdult, calendarNow, (view1, year, month, dayOfMonth) -> {
                // The picker's month goes straight into Calendar.set, which also counts months
                // from zero. The current time of day is kept, but both output formats drop it.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);

                String dateTimeString = Utils.formatTime(calendar.getTimeInMillis(), "dd/MM/yyyy");
                holder.ivContent.setText(dateTimeString);

                if (ekycOnboardBody != null) {
                    ekycOnboardBody.addProperty(item.getFieldKey(), Utils.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd"));
                }
            });
        });

        // Prefill values are normalized to yyyy-MM-dd. A default or dataValue string that parses
        // as dd/MM/yyyy is converted, and anything else is kept as it is. A body value is taken as
        // already in yyyy-MM-dd and is not converted.
        String autoFillValue = "";
        if (item.getDefaultValue() != null && !item.getDefaultValue().isEmpty()) {
            autoFillValue = item.getDefaultValue();
            String date = Utils.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", autoFillValue, Locale.US, Locale.US);
            if (date != null && !date.isEmpty()) {
                autoFillValue = date;
            }
        }
        if (isUseDraft) {
            if (item.getFieldKey() != null && !item.getFieldKey().isEmpty() && dataValue != null) {
                String employeeValue = OnboardUtils.getStringValueFromDefaultKey(dataValue, item.getFieldKey());
                if (employeeValue != null && !employeeValue.isEmpty()) {
                    String date = Utils.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", employeeValue, Locale.US, Locale.US);
                    if (date != null && !date.isEmpty()) {
                        employeeValue = date;
                    }
                    autoFillValue = employeeValue;
                }
            }
        } else {
            if (item.getDefaultValueKey() != null && !item.getDefaultValueKey().isEmpty() && dataValue != null) {
                String employeeValue = OnboardUtils.getStringValueFromDefaultKey(dataValue, item.getDefaultValueKey());
                if (employeeValue != null && !employeeValue.isEmpty()) {
                    String date = Utils.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", employeeValue, Locale.US, Locale.US);
                    if (date == null || date.isEmpty()) {
                        date = employeeValue;
                    }
                    autoFillValue = date;
                }
            }
        }

        boolean isDraftValue = false;
        String valueDraft;
        if (ekycOnboardBody != null && ekycOnboardBody.getData() != null) {
            valueDraft = JsonUtils.getStringValueInJsonObject(ekycOnboardBody.getData(), item.getFieldKey());
            if (valueDraft != null && !valueDraft.isEmpty()) {
                autoFillValue = valueDraft;
                isDraftValue = true;
            }
        }

        if (!autoFillValue.isEmpty()) {
            // Converted back to dd/MM/yyyy for display. The body keeps the yyyy-MM-dd form, which
            // is written only when the value did not come from the body.
            String dateString = Utils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", autoFillValue);
            holder.ivContent.setText(dateString);

            if (!isDraftValue) {
                ekycOnboardBody.addProperty(item.getFieldKey(), autoFillValue);
            }
        }
    }

    /**
     * Select row. Options come from the field's optionValue as SelectItem entries, and the view
     * shows an option's text while the body holds its value. A tap opens a picker dialog on the
     * current activity, preselecting the option whose text matches the view.
     */
    private void setupSelect(ViewHolder holder, OnboardField item) {
        holder.ivContent.setPlaceHolderLabelVisibility((item.getDisplayName() == null || item.getDisplayName().isEmpty()) ? View.GONE : View.VISIBLE);
        holder.ivContent.setPlaceHolderLabelText(getLabel(item));
        holder.ivContent.setPlaceholderText(item.getPlaceHolder());
        holder.ivContent.setFocusableEdit(false);
        holder.ivContent.setSelectIconVisibility(View.VISIBLE);
        holder.ivContent.setSelectIconImage(R.drawable.ic_vector_drop_down);

        boolean allowChange = true;
        if (item.getAttribute() != null) {
            try {
                String jsonOptionValue = Constants.GSON.toJson(item.getAttribute());
                if (jsonOptionValue != null) {
                    JsonObject object = Constants.GSON.fromJson(jsonOptionValue, JsonObject.class);
                    if (object != null) {
                        JsonElement elmAllowChange = object.get("allowChange");
                        allowChange = elmAllowChange != null ? elmAllowChange.getAsBoolean() : true;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        List<SelectItem> listOption = null;
        if (item.getOptionValue() != null) {
            try {
                String jsonOptionValue = Constants.GSON.toJson(item.getOptionValue());
                // If parsing fails, listOption stays null, so nothing is prefilled and the dialog
                // receives a null option list.
                listOption = Constants.GSON.fromJson(jsonOptionValue, new TypeToken<List<SelectItem>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<SelectItem> finalListOption = listOption;
        setEnableSelect(holder, allowChange, () -> {
            String fieldValue = holder.ivContent.getText();
            // Matched by text because the view holds the option's text, not its value.
            SelectItem selectItem = OnboardUtils.getSelectItemByText(finalListOption, fieldValue);

            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            SelectComponentDialog.SelectComponentDialogListener selectComponentDialogListener = data -> {
                if (ekycOnboardBody != null) {
                    ekycOnboardBody.addProperty(item.getFieldKey(), data.getValue());
                }

                holder.ivContent.setText(data.getText());
            };

            SelectComponentDialog.newInstance(activity, item.getPlaceHolder(), selectItem, finalListOption, selectComponentDialogListener).show(activity.getSupportFragmentManager(), "dialog");
        });

        // Same source order as the text row, but with no draft flag. Whatever value wins,
        // including a body value, is looked up among the options by value, and that option's value
        // is written back. Example: an option with value 1 and text Yes, and a resolved 1, shows
        // Yes and stores 1. A value matching no option shows and stores nothing.
        String autoFillValue = "";
        if (item.getDefaultValue() != null && !item.getDefaultValue().isEmpty()) {
            autoFillValue = item.getDefaultValue();
        }
        if (isUseDraft) {
            if (item.getFieldKey() != null && !item.getFieldKey().isEmpty() && dataValue != null) {
                String employeeValue = OnboardUtils.getStringValueFromDefaultKey(dataValue, item.getFieldKey());
                if (employeeValue != null && !employeeValue.isEmpty()) {
                    autoFillValue = employeeValue;
                }
            }
        } else {
            if (item.getDefaultValueKey() != null && !item.getDefaultValueKey().isEmpty() && dataValue != null) {
                String employeeValue = OnboardUtils.getStringValueFromDefaultKey(dataValue, item.getDefaultValueKey());
                if (employeeValue != null && !employeeValue.isEmpty()) {
                    autoFillValue = employeeValue;
                }
            }
        }

        if (ekycOnboardBody != null && ekycOnboardBody.getData() != null) {
            String valueDraft = JsonUtils.getStringValueInJsonObject(ekycOnboardBody.getData(), item.getFieldKey());
            if (valueDraft != null && !valueDraft.isEmpty()) {
                autoFillValue = valueDraft;
            }
        }

        if (listOption != null) {
            SelectItem selectItem = OnboardUtils.getSelectItemByValue(listOption, autoFillValue);
            if (selectItem != null) {
                holder.ivContent.setText(selectItem.getText());
                if (ekycOnboardBody != null) {
                    ekycOnboardBody.addProperty(item.getFieldKey(), selectItem.getValue());
                }
            }
        }
    }

    /**
     * Address row. It shows a stored or prefilled address and lets the user pick one through the
     * host dialog. It can also offer a switch that copies another address field from the body.
     */
    private void setupAddress(ViewHolder holder, OnboardField item) {
        holder.tvTitle.setText(HtmlCompat.fromHtml(getLabel(item), HtmlCompat.FROM_HTML_MODE_LEGACY));

        // Hidden at every bind and shown again only when the attribute names a non-empty
        // valueIfTrue key and a listener exists.
        holder.layoutTheSame.setVisibility(View.GONE);
        boolean allowChange = true;
        String valueIfTrueKey = null;
        if (item.getAttribute() != null) {
            String jsonOptionValue = Constants.GSON.toJson(item.getAttribute());
            if (jsonOptionValue != null) {
                JsonObject object = Constants.GSON.fromJson(jsonOptionValue, JsonObject.class);
                if (object != null) {
                    // This attribute object holds valueIfTrue, the body key to copy from when the
                    // switch is on, and displayName, the switch label.
                    JsonObject autoFillValue = object.getAsJsonObject("autoFillValue");
                    if (autoFillValue != null) {
                        valueIfTrueKey = autoFillValue.get("valueIfTrue").getAsString();
                        String displayName = autoFillValue.get("displayName").getAsString();
                        if (valueIfTrueKey != null && !valueIfTrueKey.isEmpty() && listener != null) {
                            holder.layoutTheSame.setVisibility(View.VISIBLE);
                            holder.tvTheSame.setText(displayName);
                        }
                    }

                    JsonElement elmAllowChange = object.get("allowChange");
                    allowChange = elmAllowChange != null ? elmAllowChange.getAsBoolean() : true;
                }
            }
        }
        setEnableAddress(holder, allowChange);

        // Unlike text rows, the field default is used as a key into dataValue, not as the value
        // itself. Later sources still win: dataValue under the field key or defaultValueKey, then
        // the body.
        AddressInformation autoFillValue = null;
        if (item.getDefaultValue() != null && !item.getDefaultValue().isEmpty() && dataValue != null) {
            Type addressType = new TypeToken<AddressInformation>() {
            }.getType();
            AddressInformation data = OnboardUtils.getValueFromDefaultKey(dataValue, item.getDefaultValue(), addressType);
            if (data != null) {
                autoFillValue = data;
            }
        }
        if (isUseDraft) {
            if (item.getFieldKey() != null && !item.getFieldKey().isEmpty() && dataValue != null) {
                Type addressType = new TypeToken<AddressInformation>() {
                }.getType();
                AddressInformation data = OnboardUtils.getValueFromDefaultKey(dataValue, item.getFieldKey(), addressType);
                if (data != null) {
                    autoFillValue = data;
                }
            }
        } else {
            if (item.getDefaultValueKey() != null && !item.getDefaultValueKey().isEmpty() && dataValue != null) {
                Type addressType = new TypeToken<AddressInformation>() {
                }.getType();
                AddressInformation data = OnboardUtils.getValueFromDefaultKey(dataValue, item.getDefaultValueKey(), addressType);
                if (data != null) {
                    autoFillValue = data;
                }
            }
        }

        boolean isDraftValue = false;
        if (ekycOnboardBody != null && ekycOnboardBody.getData() != null) {
            Type addressType = new TypeToken<AddressInformation>() {
            }.getType();
            AddressInformation data = JsonUtils.getValueInJsonObject(ekycOnboardBody.getData(), item.getFieldKey(), addressType);
            if (data != null) {
                autoFillValue = data;
                isDraftValue = true;
            }
        }

        // Nothing is filled without a listener. Rows keyed permanent_address or current_address
        // (compared ignoring case) go through host validation and are filled from its result.
        // Other rows are filled directly. Either way, setupMappingAddress shows and stores the
        // address only when all four parts are present.
        if (autoFillValue != null && listener != null) {
            if (!item.getFieldKey().equalsIgnoreCase("permanent_address") && !item.getFieldKey().equalsIgnoreCase("current_address")) {
                setupMappingAddress(autoFillValue, holder, isDraftValue, item.getFieldKey());
            } else {
                boolean finalIsDraftValue = isDraftValue;
                listener.validateAddressInformation(true, true, item.getFieldKey(), autoFillValue, new Callback<AddressInformation>() {
                    @Override
                    public void onSuccess(@Nullable AddressInformation result) {
                        setupMappingAddress(result, holder, finalIsDraftValue, item.getFieldKey());
                    }

                    // A failed validation leaves the row as it was and writes nothing to the body.
                    @Override
                    public void onFailed(@Nullable Throwable e) {

                    }
                });
            }
        }

        AddressInformation finalAutoFillValue = autoFillValue;
        // The dialog opens on the address stored in the body when there is one, otherwise on the
        // value resolved at bind time. A picked address is shown and stored as a JSON object under
        // the field key.
        holder.bvSelect.setOnClickListener(() -> {
            // This local listener shadows the adapter field, which is why the calls below use
            // EKYCComponentAdapter.this.listener.
            SelectAddressInformationDialog.SelectAddressDialogListener listener = data -> {
                fillAddressData(holder, data);
                if (ekycOnboardBody != null) {
                    JsonElement jsonElement = Constants.GSON.toJsonTree(data);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    ekycOnboardBody.addObject(item.getFieldKey(), jsonObject);
                }
            };

            AddressInformation data = null;
            if (ekycOnboardBody != null) {
                Type addressType = new TypeToken<AddressInformation>() {
                }.getType();
                data = JsonUtils.getValueInJsonObject(ekycOnboardBody.getData(), item.getFieldKey(), addressType);
            }
            if (EKYCComponentAdapter.this.listener != null) {
                if (data != null) {
                    EKYCComponentAdapter.this.listener.showSelectAddressDialog(item.getFieldKey(), data, listener);
                } else {
                    EKYCComponentAdapter.this.listener.showSelectAddressDialog(item.getFieldKey(), finalAutoFillValue, listener);
                }
            }
        });

        String finalValueIfTrueKey = valueIfTrueKey;
        // Checking the switch copies the JSON object stored under the valueIfTrue key into this
        // field and shows it. If that key is missing, getAsJsonObject is called on null and
        // throws; the exception is caught and printed, and nothing changes. Unchecking removes
        // this field from the body and shows the empty prompt.
        holder.switchSame.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (ekycOnboardBody != null) {
                    try {
                        JsonElement elmPermanentAddress = ekycOnboardBody.getData().get(finalValueIfTrueKey);
                        JsonObject objPermanentAddress = elmPermanentAddress.getAsJsonObject();
                        if (objPermanentAddress != null) {
                            ekycOnboardBody.addObject(item.getFieldKey(), objPermanentAddress);

                            AddressInformation data = Constants.GSON.fromJson(objPermanentAddress, AddressInformation.class);
                            fillAddressData(holder, data);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            } else {
                if (ekycOnboardBody != null) {
                    ekycOnboardBody.getData().remove(item.getFieldKey());
                }
                fillAddressData(holder, null);
            }
        });
    }

    /**
     * Reads the socialDocument list from dataValue, not from the body, and shows it in the panel
     * without an error. setOCRPhoto reads entries 0 and 1, so a one-item list throws after the
     * front photo is set, and the catch here prints it.
     */
    private void setupSocialIdPhoto(@NonNull ViewHolder holder, OnboardField item) {
        holder.tvTitle.setText(HtmlCompat.fromHtml(getLabel(item), HtmlCompat.FROM_HTML_MODE_LEGACY));

        if (dataValue != null) {
            try {
                Type fileType = new TypeToken<List<UploadDocument>>() {
                }.getType();
                List<UploadDocument> data = JsonUtils.getValueInJsonObject(dataValue, "socialDocument", fileType);
                if (data != null && !data.isEmpty()) {
                    setOCRPhoto(getContext(), holder, null, data, item.getFieldKey());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the photo list with the portrait first, followed by the biometric list. Missing parts
     * are skipped, and an empty list is still handed to setEKYCPhoto.
     */
    private void setupBiometricPhoto(@NonNull ViewHolder holder, OnboardField item) {
        holder.tvTitle.setText(HtmlCompat.fromHtml(getLabel(item), HtmlCompat.FROM_HTML_MODE_LEGACY));

        if (dataValue != null) {
            try {
                List<UploadDocument> data = new ArrayList<>();

                Type fileType = new TypeToken<UploadDocument>() {
                }.getType();
                UploadDocument portraitDocument = JsonUtils.getValueInJsonObject(dataValue, "portraitDocument", fileType);
                if (portraitDocument != null) {
                    data.add(portraitDocument);
                }

                fileType = new TypeToken<List<UploadDocument>>() {
                }.getType();
                List<UploadDocument> biometricDocument = JsonUtils.getValueInJsonObject(dataValue, "biometricDocument", fileType);
                if (biometricDocument != null && !biometricDocument.isEmpty()) {
                    data.addAll(biometricDocument);
                }

                setEKYCPhoto(getContext(), holder, null, data, item.getFieldKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupGroupLabel(@NonNull ViewHolder holder, OnboardField item) {
        holder.tvTitle.setText(HtmlCompat.fromHtml(getLabel(item), HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Bank row. The user picks transfer, stored as method "1", or cash, stored as "2", and for
     * transfer a bank and account number. Each change is stored as a BankInformation entry through
     * addBank, keyed by the field key and read back with getBankByFieldKey.
     */
    private void setupBankInput(ViewHolder holder, OnboardField item) {
        holder.tvTitle.setText(HtmlCompat.fromHtml(getLabel(item), HtmlCompat.FROM_HTML_MODE_LEGACY));
        if (item.getDescription() != null && !item.getDescription().isEmpty()) {
            holder.tvBankInformationDescription.setVisibility(View.VISIBLE);
            holder.tvBankInformationDescription.setText(item.getDescription());
        } else {
            holder.tvBankInformationDescription.setVisibility(View.GONE);
        }

        // Attribute flags: hiddenMethod hides the method selector and forces transfer; allowBank
        // and allowCash give each button an enabled or greyed look; sourceCode picks the bank list
        // type; allowChange locks the inputs. They are read in this order, so a parse error keeps
        // every flag read before it.
        boolean hiddenMethod = false;
        boolean allowBank = true;
        boolean allowCash = true;
        boolean allowChange = true;
        String sourceCode = "";
        if (item.getAttribute() != null) {
            try {
                String jsonOptionValue = Constants.GSON.toJson(item.getAttribute());
                if (jsonOptionValue != null) {
                    JsonObject object = Constants.GSON.fromJson(jsonOptionValue, JsonObject.class);
                    if (object != null) {
                        JsonElement elmHiddenMethod = object.get("hiddenMethod");
                        if (elmHiddenMethod != null) {
                            hiddenMethod = elmHiddenMethod.getAsBoolean();
                            holder.layoutSelectSalaryMethod.setVisibility(hiddenMethod ? View.GONE : View.VISIBLE);
                        }

                        JsonElement elmAllowBank = object.get("allowBank");
                        if (elmAllowBank != null) {
                            allowBank = elmAllowBank.getAsBoolean();

                            // The background reflects whether transfer is allowed, and the text is
                            // grey either way. setBankInformation later highlights whichever
                            // method is selected.
                            holder.tvTransfer.setBackground(getContext().getDrawable(allowBank ? R.drawable.bg_line_state_light_gray_fill_gray_50 : R.drawable.bg_line_state_light_gray_fill_light_gray));
                            holder.tvTransfer.setTextColor(getContext().getResources().getColor(R.color.gray));
                        }

                        JsonElement elmAllowCash = object.get("allowCash");
                        if (elmAllowCash != null) {
                            allowCash = elmAllowCash.getAsBoolean();

                            holder.tvCash.setBackground(getContext().getDrawable(allowCash ? R.drawable.bg_line_state_light_gray_fill_gray_50 : R.drawable.bg_line_state_light_gray_fill_light_gray));
                            holder.tvCash.setTextColor(getContext().getResources().getColor(R.color.gray));
                        }

                        JsonElement elmSourceCode = object.get("sourceCode");
                        sourceCode = elmSourceCode != null ? elmSourceCode.getAsString() : "";

                        JsonElement elmAllowChange = object.get("allowChange");
                        allowChange = elmAllowChange != null ? elmAllowChange.getAsBoolean() : true;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // One specific sourceCode value selects the GET_LIST_BANK_CASH list. Any other value, or
        // none, keeps GET_LIST_BANK.
        String bankType = "GET_LIST_BANK";
        if (sourceCode.equals("MAGENTO")) {
            bankType = "GET_LIST_BANK_CASH";
        }

        // Holds the current method, or an empty string until one is chosen. AtomicReference gives
        // the click lambdas a shared mutable cell, because captured locals must be effectively
        // final.
        AtomicReference<String> valueMethod = new AtomicReference<>("");
        String finalBankType = bankType;
        boolean finalAllowCash = allowCash;
        boolean finalAllowBank = allowBank;

        // Ignored when transfer is already selected. If a bank name is already shown, the host
        // resolves the entry through setBankFromCache. Otherwise the adapter stores one itself
        // with the shown name and number and a null bank code.
        holder.tvTransfer.setOnClickListener(view -> {
            if (!valueMethod.get().equalsIgnoreCase("1")) {
                valueMethod.set("1"); // bank
                holder.layoutBankInformation.setVisibility(View.VISIBLE);
                setBankInformation(holder.tvTransfer, holder.tvCash, finalAllowCash);

                String bankName = holder.ivBankName.getText();
                String accountNumber = holder.ivAccountNumber.getText();
                if (listener != null && bankName != null && !bankName.isEmpty()) {
                    listener.setBankFromCache(finalBankType, bankName, valueMethod.get(), accountNumber, item.getFieldKey());
                } else {
                    BankInformation data = new BankInformation(bankName, null, valueMethod.get(), accountNumber, item.getFieldKey());
                    ekycOnboardBody.addBank(data);
                }
            }
        });

        // Switching to cash stores an entry with no bank data. The bank fields keep their text, so
        // a later switch back to transfer can hand it to setBankFromCache.
        holder.tvCash.setOnClickListener(view -> {
            if (!valueMethod.get().equalsIgnoreCase("2")) {
                valueMethod.set("2"); // cash
                holder.layoutBankInformation.setVisibility(View.GONE);
                setBankInformation(holder.tvCash, holder.tvTransfer, finalAllowBank);

                BankInformation data = new BankInformation(null, null, valueMethod.get(), null, item.getFieldKey());
                ekycOnboardBody.addBank(data);
            }
        });

        // The initial method is transfer if allowed, otherwise cash if allowed. Example: allowBank
        // false and allowCash true gives "2"; both false leaves an empty string and no button
        // highlighted. A hidden selector sets transfer and hides the section title.
        if (!hiddenMethod) {
            if (allowBank) {
                valueMethod.set("1"); // bank
                holder.layoutBankInformation.setVisibility(View.VISIBLE);
                setBankInformation(holder.tvTransfer, holder.tvCash, allowCash);
            }

            if (allowCash && valueMethod.get().isEmpty()) {
                valueMethod.set("2"); // cash
                holder.layoutBankInformation.setVisibility(View.GONE);
                setBankInformation(holder.tvCash, holder.tvTransfer, allowBank);
            }
        } else {
            holder.tvBankInformationTitle.setVisibility(View.GONE);
            valueMethod.set("1"); // bank
        }

        // cache data
        AtomicReference<String> cacheData = new AtomicReference<>("");

        // A bank with id 0, or no bank at all, clears both fields and stores an entry with the
        // method only. Otherwise the name is shown and stored along with the code, the current
        // method and the account number as shown at that moment.
        SelectBankDialog.SelectBankDialogListener listener = (data, valueReason) -> {
            if (data != null && data.getId() != 0) {
                cacheData.set(valueReason);
                holder.ivBankName.setText(data.getBankName());

                if (ekycOnboardBody != null) {
                    BankInformation bankData = new BankInformation(data.getBankName(), data.getBankCode(), valueMethod.get(), holder.ivAccountNumber.getText(), item.getFieldKey());
                    ekycOnboardBody.addBank(bankData);
                }
            } else {
                holder.ivBankName.setText("");
                holder.ivAccountNumber.setText("");

                if (ekycOnboardBody != null) {
                    BankInformation bankData = new BankInformation(null, null, valueMethod.get(), "", item.getFieldKey());
                    ekycOnboardBody.addBank(bankData);
                }
            }
        };

        // Each bind asks the host once for the list with isEdit false. The same listener receives
        // whatever the host returns, whether then or later.
        if (this.listener != null) {
            this.listener.getListBank(finalBankType, item.getPlaceHolder(), null, "", false, listener);
        }

        // Tapping the bank name reopens the list with the stored bank preselected, but only when
        // that stored entry has both a name and a code.
        setEnableBank(holder, allowChange, () -> {
            if (this.listener != null) {
                BankInformation selectedBank = ekycOnboardBody.getBankByFieldKey(item.getFieldKey());
                BankModel selectedModelBank = null;
                if (selectedBank != null && selectedBank.getBankName() != null && selectedBank.getBankCode() != null) {
                    selectedModelBank = new BankModel(selectedBank.getBankName(), selectedBank.getBankCode());
                }
                this.listener.getListBank(finalBankType, item.getPlaceHolder(), selectedModelBank, cacheData.get(), true, listener);
            }
        });

        // Same source order as the address row: the default used as a key into dataValue, then
        // dataValue under the field key or defaultValueKey, then the entry already in the body.
        boolean isDraftValue = false;
        BankInformation autoFillValue = null;
        if (item.getDefaultValue() != null && !item.getDefaultValue().isEmpty() && dataValue != null) {
            Type bankValueType = new TypeToken<BankInformation>() {
            }.getType();
            BankInformation data = OnboardUtils.getValueFromDefaultKey(dataValue, item.getDefaultValue(), bankValueType);
            if (data != null) {
                autoFillValue = data;
            }
        }
        if (isUseDraft) {
            if (item.getFieldKey() != null && !item.getFieldKey().isEmpty() && dataValue != null) {
                Type bankValueType = new TypeToken<BankInformation>() {
                }.getType();
                BankInformation data = OnboardUtils.getValueFromDefaultKey(dataValue, item.getFieldKey(), bankValueType);
                if (data != null) {
                    autoFillValue = data;
                }
            }
        } else {
            if (item.getDefaultValueKey() != null && !item.getDefaultValueKey().isEmpty() && dataValue != null) {
                Type bankValueType = new TypeToken<BankInformation>() {
                }.getType();
                BankInformation data = OnboardUtils.getValueFromDefaultKey(dataValue, item.getDefaultValueKey(), bankValueType);
                if (data != null) {
                    autoFillValue = data;
                }
            }
        }

        // A body entry counts as a draft value whenever getBankByFieldKey finds one, even when its
        // bank fields are empty.
        if (ekycOnboardBody != null && ekycOnboardBody.getData() != null) {
            BankInformation bankValue = ekycOnboardBody.getBankByFieldKey(item.getFieldKey());
            if (bankValue != null) {
                isDraftValue = true;
                autoFillValue = bankValue;
            }
        }

        // The resolved method is applied only when the selector is visible and that method is
        // allowed. Otherwise the initial choice made above stays.
        if (autoFillValue != null) {
            if (!hiddenMethod) {
                if (allowBank && autoFillValue.getMethod().equalsIgnoreCase("1")) {
                    valueMethod.set("1"); // bank
                    holder.layoutBankInformation.setVisibility(View.VISIBLE);
                    setBankInformation(holder.tvTransfer, holder.tvCash, allowCash);
                } else if (allowCash && autoFillValue.getMethod().equalsIgnoreCase("2")) {
                    valueMethod.set("2"); // cash
                    holder.layoutBankInformation.setVisibility(View.GONE);
                    setBankInformation(holder.tvCash, holder.tvTransfer, allowBank);
                }
            }

            holder.ivBankName.setText(autoFillValue.getBankName());
            holder.ivAccountNumber.setText(autoFillValue.getBankNumber());

            // After the bind the body always holds a bank entry for this field: a copy of the
            // resolved value, the existing body entry, or an empty entry carrying only the current
            // method.
            if (!isDraftValue) {
                BankInformation data = new BankInformation(autoFillValue.getBankName(), autoFillValue.getBankCode(), autoFillValue.getMethod(), autoFillValue.getBankNumber(), item.getFieldKey());
                ekycOnboardBody.addBank(data);
            }
        } else {
            BankInformation data = new BankInformation(null, null, valueMethod.get(), null, item.getFieldKey());
            ekycOnboardBody.addBank(data);
        }
    }

    /**
     * Contact time row. It shows the chosen time slots and days on two lines and opens a selection
     * dialog on tap. The title uses the raw display name, so no required marker is added.
     */
    private void setupContactTime(ViewHolder holder, OnboardField item) {
        holder.imgContact.setImageResource(R.drawable.ic_time_contact);
        holder.tvTitle.setText(HtmlCompat.fromHtml(item.getDisplayName(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        holder.tvLine3.setVisibility(View.GONE);

        boolean isMultiSelection = false;
        boolean allowChange = true;
        if (item.getAttribute() != null) {
            try {
                String jsonOptionValue = Constants.GSON.toJson(item.getAttribute());
                if (jsonOptionValue != null) {
                    JsonObject object = Constants.GSON.fromJson(jsonOptionValue, JsonObject.class);
                    if (object != null) {
                        JsonElement elmMultiSelection = object.get("isMultiSelection");
                        isMultiSelection = elmMultiSelection != null ? elmMultiSelection.getAsBoolean() : false;
                        JsonElement elmAllowChange = object.get("allowChange");
                        allowChange = elmAllowChange != null ? elmAllowChange.getAsBoolean() : true;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        setEnableContact(holder, allowChange);

        List<SelectItem> listOption = null;
        if (item.getOptionValue() != null) {
            try {
                String jsonOptionValue = Constants.GSON.toJson(item.getOptionValue());
                listOption = Constants.GSON.fromJson(jsonOptionValue, new TypeToken<List<SelectItem>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same source order as the address row. The body value is read with the same helper used
        // for dataValue, under the field key.
        boolean isDraftValue = false;
        ContactTime autoFillValue = null;
        if (item.getDefaultValue() != null && !item.getDefaultValue().isEmpty() && dataValue != null) {
            Type customerType = new TypeToken<ContactTime>() {
            }.getType();
            ContactTime data = OnboardUtils.getValueFromDefaultKey(dataValue, item.getDefaultValue(), customerType);
            if (data != null) {
                autoFillValue = data;
            }
        }
        if (isUseDraft) {
            if (item.getFieldKey() != null && !item.getFieldKey().isEmpty() && dataValue != null) {
                Type customerType = new TypeToken<ContactTime>() {
                }.getType();
                ContactTime data = OnboardUtils.getValueFromDefaultKey(dataValue, item.getFieldKey(), customerType);
                if (data != null) {
                    autoFillValue = data;
                }
            }
        } else {
            if (item.getDefaultValueKey() != null && !item.getDefaultValueKey().isEmpty() && dataValue != null) {
                Type customerType = new TypeToken<ContactTime>() {
                }.getType();
                ContactTime data = OnboardUtils.getValueFromDefaultKey(dataValue, item.getDefaultValueKey(), customerType);
                if (data != null) {
                    autoFillValue = data;
                }
            }
        }

        if (ekycOnboardBody != null && ekycOnboardBody.getData() != null) {
            Type customerType = new TypeToken<ContactTime>() {
            }.getType();
            ContactTime data = OnboardUtils.getValueFromDefaultKey(ekycOnboardBody.getData(), item.getFieldKey(), customerType);
            if (data != null) {
                isDraftValue = true;
                autoFillValue = data;
            }
        }

        if (autoFillValue != null) {
            // The stored ContactTime is turned into display items using the option list, and
            // fillTimeContactData then joins their texts.
            ContactTimeItem contactTimeItem = autoFillValue.convertToContactTimeItem(listOption);
            fillTimeContactData(holder, contactTimeItem);

            if (!isDraftValue) {
                JsonElement jsonElement = Constants.GSON.toJsonTree(autoFillValue);
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                ekycOnboardBody.addObject(item.getFieldKey(), jsonObject);
            }
        }

        List<SelectItem> finalListOption = listOption;

        // The dialog result is shown, converted back to ContactTime, and stored as a JSON object
        // after a round trip through a Gson string, replacing any earlier value.
        SelectContactTimeDialog.SelectContactTimeDialogListener listener = data -> {
            fillTimeContactData(holder, data);
            ContactTime contactTime = data.convertToContactTime();

            String jsonObjectString = Constants.GSON.toJson(contactTime);
            JsonObject jsonObject = Constants.GSON.fromJson(jsonObjectString, JsonObject.class);
            ekycOnboardBody.addObject(item.getFieldKey(), jsonObject);
        };

        boolean finalIsMultiSelection = isMultiSelection;
        // Reopens the dialog with the body's current value preselected when one is stored,
        // otherwise empty. The isMultiSelection flag from the attribute is passed through.
        holder.bvSelect.setOnClickListener(() -> {
            ContactTime data = OnboardUtils.getValueFromDefaultKey(ekycOnboardBody.getData(), item.getFieldKey(), new TypeToken<ContactTime>() {
            }.getType());

            ContactTimeItem contactTimeItem = null;
            if (data != null) {
                contactTimeItem = data.convertToContactTimeItem(finalListOption);
            }
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            if (contactTimeItem != null) {
                SelectContactTimeDialog.newInstance(activity, contactTimeItem, finalListOption, finalIsMultiSelection, listener).show(activity.getSupportFragmentManager(), "dialog");
            } else {
                SelectContactTimeDialog.newInstance(activity, finalListOption, finalIsMultiSelection, listener).show(activity.getSupportFragmentManager(), "dialog");
            }
        });
    }

    private void setupContactPerson(ViewHolder holder, OnboardField item) {
        holder.imgContact.setImageResource(R.drawable.ic_contact_person);
        holder.tvTitle.setText(HtmlCompat.fromHtml(item.getDisplayName(), HtmlCompat.FROM_HTML_MODE_LEGACY));

        boolean allowChange = true;
        if (item.getAttribute() != null) {
            try {
                String jsonOptionValue = Constants.GSON.toJson(item.getAttribute());
                if (jsonOptionValue != null) {
                    JsonObject object = Constants.GSON.fromJson(jsonOptionValue, JsonObject.class);
                    if (object != null) {
                        JsonElement elmAllowChange = object.get("allowChange");
                        allowChange = elmAllowChange != null ? elmAllowChange.getAsBoolean() : true;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        setEnableContact(holder, allowChange);

        List<SelectItem> listOption = null;
        if (item.getOptionValue() != null) {
            try {
                String jsonOptionValue = Constants.GSON.toJson(item.getOptionValue());
                listOption = Constants.GSON.fromJson(jsonOptionValue, new TypeToken<List<SelectItem>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        boolean isDraftValue = false;
        ContactPersonItem autoFillValue = null;
        if (item.getDefaultValue() != null && !item.getDefaultValue().isEmpty() && dataValue != null) {
            Type customerType = new TypeToken<ContactPersonItem>() {
            }.getType();
            ContactPersonItem data = OnboardUtils.getValueFromDefaultKey(dataValue, item.getDefaultValue(), customerType);
            if (data != null) {
                autoFillValue = data;
            }
        }
        if (isUseDraft) {
            if (item.getFieldKey() != null && !item.getFieldKey().isEmpty() && dataValue != null) {
                Type customerType = new TypeToken<ContactPersonItem>() {
                }.getType();
                ContactPersonItem data = OnboardUtils.getValueFromDefaultKey(dataValue, item.getFieldKey(), customerType);
                if (data != null) {
                    autoFillValue = data;
                }
            }
        } else {
            if (item.getDefaultValueKey() != null && !item.getDefaultValueKey().isEmpty() && dataValue != null) {
                Type customerType = new TypeToken<ContactPersonItem>() {
                }.getType();
                ContactPersonItem data = OnboardUtils.getValueFromDefaultKey(dataValue, item.getDefaultValueKey(), customerType);
                if (data != null) {
                    autoFillValue = data;
                }
            }
        }

        if (ekycOnboardBody != null && ekycOnboardBody.getData() != null) {
            Type customerType = new TypeToken<ContactPersonItem>() {
            }.getType();
            ContactPersonItem data = OnboardUtils.getValueFromDefaultKey(ekycOnboardBody.getData(), item.getFieldKey(), customerType);
            if (data != null) {
                isDraftValue = true;
                autoFillValue = data;
            }
        }

        if (autoFillValue != null) {
            fillContactPerson(holder, autoFillValue, listOption);

            if (!isDraftValue) {
                JsonElement jsonElement = Constants.GSON.toJsonTree(autoFillValue);
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                ekycOnboardBody.addObject(item.getFieldKey(), jsonObject);
            }
        }

        List<SelectItem> finalListOption = listOption;
        // The dialog result is shown and stored as a JSON object after a round trip through a Gson
        // string, replacing any earlier value under the field key.
        ContactPersonDialog.ContactPersonDialogListener listener = data -> {
            fillContactPerson(holder, data, finalListOption);

            String jsonObjectString = Constants.GSON.toJson(data);
            JsonObject jsonObject = Constants.GSON.fromJson(jsonObjectString, JsonObject.class);
            ekycOnboardBody.addObject(item.getFieldKey(), jsonObject);
        };

        // The dialog opens prefilled with the person stored in the body when there is one,
        // otherwise empty.
        holder.bvSelect.setOnClickListener(() -> {
            ContactPersonItem data = OnboardUtils.getValueFromDefaultKey(ekycOnboardBody.getData(), item.getFieldKey(), new TypeToken<ContactPersonItem>() {
            }.getType());
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            if (data != null) {
                ContactPersonDialog.newInstance(activity, data, finalListOption, listener).show(activity.getSupportFragmentManager(), "dialog");
            } else {
                ContactPersonDialog.newInstance(activity, finalListOption, listener).show(activity.getSupportFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Document row. When changes are allowed, layoutDocumentPhoto1 is the add button and slots 2
     * to 4 preview photos 0 to 2. Otherwise a read-only set of four slots shows photos 0 to 3.
     */
    private void setupDocument(ViewHolder holder, OnboardField item) {
        holder.tvTitle.setText(HtmlCompat.fromHtml(getLabel(item), HtmlCompat.FROM_HTML_MODE_LEGACY));
        holder.tvDescription.setVisibility(item.getDescription() != null && !item.getDescription().isEmpty() ? View.VISIBLE : View.GONE);
        holder.tvDescription.setText(item.getDescription());

        int availablePhoto = 1;
        String documentType = null;
        boolean libraryEnable = false;
        boolean allowChange = true;

        if (item.getAttribute() != null) {
            try {
                String jsonOptionValue = Constants.GSON.toJson(item.getAttribute());
                if (jsonOptionValue != null) {
                    JsonObject object = Constants.GSON.fromJson(jsonOptionValue, JsonObject.class);
                    if (object != null) {
                        JsonElement elmDocumentType = object.get("documentType");
                        documentType = elmDocumentType != null ? elmDocumentType.getAsString() : null;

                        JsonElement elmLibraryEnable = object.get("libraryEnable");
                        libraryEnable = elmLibraryEnable != null ? elmLibraryEnable.getAsBoolean() : false;

                        JsonElement elmMaxFiles = object.get("maxFiles");
                        // maxFiles defaults to 1. It caps the add button and is shown in the
                        // max-photo text below.
                        availablePhoto = elmMaxFiles != null ? elmMaxFiles.getAsInt() : 1;

                        JsonElement elmAllowChange = object.get("allowChange");
                        allowChange = elmAllowChange != null ? elmAllowChange.getAsBoolean() : true;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        setEnableDocument(holder, allowChange);
        holder.tvMaxPhotoAmount.setText(String.format(getContext().getString(R.string.add_max_photo), availablePhoto));

        boolean isDraftValue = false;
        List<UploadDocument> autoFillValue = null;
        if (item.getDefaultValue() != null && !item.getDefaultValue().isEmpty() && dataValue != null) {
            Type customerType = new TypeToken<List<UploadDocument>>() {
            }.getType();
            List<UploadDocument> data = OnboardUtils.getValueFromDefaultKey(dataValue, item.getDefaultValue(), customerType);
            if (data != null) {
                autoFillValue = data;
            }
        }
        if (isUseDraft) {
            if (item.getFieldKey() != null && !item.getFieldKey().isEmpty() && dataValue != null) {
                Type customerType = new TypeToken<List<UploadDocument>>() {
                }.getType();
                List<UploadDocument> data = OnboardUtils.getValueFromDefaultKey(dataValue, item.getFieldKey(), customerType);
                if (data != null) {
                    autoFillValue = data;
                }
            }
        } else {
            if (item.getDefaultValueKey() != null && !item.getDefaultValueKey().isEmpty() && dataValue != null) {
                Type customerType = new TypeToken<List<UploadDocument>>() {
                }.getType();
                List<UploadDocument> data = OnboardUtils.getValueFromDefaultKey(dataValue, item.getDefaultValueKey(), customerType);
                if (data != null) {
                    autoFillValue = data;
                }
            }
        }

        // The body is checked last and wins whenever it holds a list, because only null is
        // skipped. Even an empty stored list counts as a draft value.
        if (ekycOnboardBody != null && ekycOnboardBody.getData() != null) {
            Type customerType = new TypeToken<List<UploadDocument>>() {
            }.getType();
            List<UploadDocument> data = JsonUtils.getValueInJsonObject(ekycOnboardBody.getData(), item.getFieldKey(), customerType);
            if (data != null) {
                isDraftValue = true;
                autoFillValue = data;
            }
        }

        // A value not taken from the body is stored twice: as a JSON array under the field key,
        // and as the upload document list with each document tagged with the field key. The JSON
        // array is built before the tagging. Both preview fills then read from getUploadDocument,
        // not from autoFillValue.
        if (autoFillValue != null) {
            if (!isDraftValue) {
                JsonArray jsonArray = Constants.GSON.toJsonTree(autoFillValue).getAsJsonArray();
                ekycOnboardBody.addArrayObject(item.getFieldKey(), jsonArray);
                for (UploadDocument uploadDocument : autoFillValue) {
                    uploadDocument.setFieldKey(item.getFieldKey());
                }
                ekycOnboardBody.addUploadDocument(autoFillValue, false);
            }

            if (allowChange) {
                fillDocumentPhoto(getContext(), holder, item.getFieldKey());
            } else {
                fillDocumentPhotoNotAllowChange(holder, item.getFieldKey());
            }
        }

        String finalDocumentType = documentType;
        int finalAvailablePhoto = availablePhoto;
        boolean finalLibraryEnable = libraryEnable;
        // On the add button, position is the count already stored, or 0 when there are none.
        // Example: with maxFiles 3 and three stored, the limit error is shown and nothing else
        // happens; with two stored, the host is asked for a photo at position 2.
        holder.layoutDocumentPhoto1.setOnClickListener(view -> {
            if (ekycOnboardBody != null) {
                List<UploadDocument> data = ekycOnboardBody.getUploadDocument(item.getFieldKey());
                int position = data != null && !data.isEmpty() ? data.size() : 0;

                if (data != null && data.size() >= finalAvailablePhoto) {
                    AppUtils.showErrorMessage(getContext().getString(R.string.error_add_max_photo, finalAvailablePhoto));
                    return;
                }

                if (listener != null) {
                    listener.onAddDocumentPhoto(position, item.getFieldKey(), finalDocumentType, item.getPlaceHolder(), finalLibraryEnable, finalAvailablePhoto);
                }
            }
        });

        // The second layout slot previews photo 0, and tapping it opens the full viewer at index
        // 0.
        View imgFront1 = holder.layoutDocumentPhoto2.findViewById(R.id.img_photo);
        if (imgFront1 != null) {
            imgFront1.setOnClickListener(view -> {
                if (ekycOnboardBody != null && listener != null) {
                    List<UploadDocument> data = ekycOnboardBody.getUploadDocument(item.getFieldKey());
                    listener.onViewAllPhoto(item.getFieldKey(), data, 0, FullScreenPreviewPhotoActivity.Type.FULL_FEATURE);
                }
            });
        }

        // Removal from the first preview is confirmed through a dialog created with position 0,
        // and the index handed to onPositiveClick is removed. The host is then notified and the
        // previews are redrawn from the body. The local listener shadows the adapter field, hence
        // the qualified name.
        View removeImg1 = holder.layoutDocumentPhoto2.findViewById(R.id.img_remove_photo);
        if (removeImg1 != null) {
            removeImg1.setOnClickListener(view -> {
                ConfirmRemovePhotoDialog.ConfirmRemovePhotoDialogListener listener = new ConfirmRemovePhotoDialog.ConfirmRemovePhotoDialogListener() {
                    @Override
                    public void onPositiveClick(int position) {
                        if (ekycOnboardBody != null) {
                            ekycOnboardBody.removeUploadDocumentWithPosition(item.getFieldKey(), position);
                            if (EKYCComponentAdapter.this.listener != null) {
                                EKYCComponentAdapter.this.listener.setVisibilityShowPhotoOldWithError(true, item.getFieldKey(), holder);
                            }
                            fillDocumentPhoto(getContext(), holder, item.getFieldKey());
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                };
                BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                ConfirmRemovePhotoDialog.newInstance(activity, 0, listener).show(activity.getSupportFragmentManager(), "dialog");
            });
        }

        // Works like the first preview, but for photo 1, and its removal passes false to
        // setVisibilityShowPhotoOldWithError.
        View imgFront2 = holder.layoutDocumentPhoto3.findViewById(R.id.img_photo);
        if (imgFront2 != null) {
            imgFront2.setOnClickListener(view -> {
                if (ekycOnboardBody != null && listener != null) {
                    List<UploadDocument> data = ekycOnboardBody.getUploadDocument(item.getFieldKey());
                    listener.onViewAllPhoto(item.getFieldKey(), data, 1, FullScreenPreviewPhotoActivity.Type.FULL_FEATURE);
                }
            });
        }

        View removeImg2 = holder.layoutDocumentPhoto3.findViewById(R.id.img_remove_photo);
        if (removeImg2 != null) {
            removeImg2.setOnClickListener(view -> {
                ConfirmRemovePhotoDialog.ConfirmRemovePhotoDialogListener listener = new ConfirmRemovePhotoDialog.ConfirmRemovePhotoDialogListener() {
                    @Override
                    public void onPositiveClick(int position) {
                        if (ekycOnboardBody != null) {
                            ekycOnboardBody.removeUploadDocumentWithPosition(item.getFieldKey(), position);
                            if (EKYCComponentAdapter.this.listener != null) {
                                EKYCComponentAdapter.this.listener.setVisibilityShowPhotoOldWithError(false, item.getFieldKey(), holder);
                            }
                            fillDocumentPhoto(getContext(), holder, item.getFieldKey());
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                };
                BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                ConfirmRemovePhotoDialog.newInstance(activity, 1, listener).show(activity.getSupportFragmentManager(), "dialog");
            });
        }

        // The fourth slot opens the viewer at index 2 once at least three photos are stored. With
        // fewer, it shows the limit error message instead.
        holder.layoutDocumentPhoto4.setOnClickListener(view -> {
            if (ekycOnboardBody != null) {
                List<UploadDocument> data = ekycOnboardBody.getUploadDocument(item.getFieldKey());
                if (data != null && data.size() >= 3) {
                    if (EKYCComponentAdapter.this.listener != null) {
                        EKYCComponentAdapter.this.listener.onViewAllPhoto(item.getFieldKey(), data, 2, FullScreenPreviewPhotoActivity.Type.FULL_FEATURE);
                    }
                } else {
                    AppUtils.showErrorMessage(getContext().getString(R.string.error_add_max_photo, finalAvailablePhoto));
                }
            }
        });
    }

    /**
     * Builds the label text and appends a red asterisk font tag when any validation rule is named
     * Required, ignoring case. Example: display name Phone with a Required rule gives "Phone"
     * followed by the tagged asterisk. The row-title callers render it through HtmlCompat, so the
     * display name is read as HTML there too.
     */
    private String getLabel(OnboardField item) {
        boolean isMandatory = false;
        if (item.getValidation() != null) {
            for (OnboardValidation onboardValidation : item.getValidation()) {
                if (onboardValidation.getName().equalsIgnoreCase("Required")) {
                    isMandatory = true;
                    break;
                }
            }
        }
        return isMandatory ? String.format("%s <font color='#F04772'>*</font>", item.getDisplayName()) : item.getDisplayName();
    }

    /**
     * Undoes a hiddenBy collapse by restoring the saved width, height and visibility. It then
     * clears the saved size, so the next collapse records it again. It does nothing for a holder
     * that was never collapsed.
     */
    private static void expandCollapsedRow(ViewHolder holder) {
        if (holder.collapsedLayoutSize == null) return;
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.width = holder.collapsedLayoutSize[0];
        layoutParams.height = holder.collapsedLayoutSize[1];
        holder.itemView.setLayoutParams(layoutParams);
        holder.itemView.setVisibility(View.VISIBLE);
        holder.collapsedLayoutSize = null;
    }

    public static void setEnableInput(ViewHolder holder, boolean isEnable) {
        holder.ivContent.setEnableEdit(isEnable);
    }

    public static void setEnableSelect(ViewHolder holder, boolean isEnable, InputView.OnSelectClickListener onSelectClickListener) {
        holder.ivContent.setEnableEdit(isEnable, onSelectClickListener);
    }

    /**
     * A locked address row hides its select button and greys both text lines. The switch stays
     * visible but cannot be toggled.
     */
    public static void setEnableAddress(ViewHolder holder, boolean isEnable) {
        holder.layoutTheSame.setEnabled(isEnable);
        holder.switchSame.setClickable(isEnable);
        holder.switchSame.setEnabled(isEnable);
        holder.bvSelect.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        holder.tvStreet.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), isEnable ? R.color.black : R.color.spanish_gray));
        holder.tvAddress.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), isEnable ? R.color.outer_space : R.color.spanish_gray));
    }

    /**
     * A locked bank row hides the method selector. An unlocked row leaves the selector's
     * visibility as the hiddenMethod attribute set it. The bank name gets the tap handler.
     */
    public static void setEnableBank(ViewHolder holder, boolean isEnable, InputView.OnSelectClickListener onSelectClickListener) {
        holder.layoutSelectSalaryMethod.setVisibility(!isEnable ? View.GONE : holder.layoutSelectSalaryMethod.getVisibility());

        holder.ivBankName.setEnableEdit(isEnable, onSelectClickListener);
        holder.ivAccountNumber.setEnableEdit(isEnable);
    }

    /**
     * A locked contact row hides the select or change button and greys all three lines.
     */
    public static void setEnableContact(ViewHolder holder, boolean isEnable) {
        holder.bvSelect.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        holder.tvLine1.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), isEnable ? R.color.cadet_grey : R.color.spanish_gray));
        holder.tvLine2.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), isEnable ? R.color.yankees_blue : R.color.spanish_gray));
        holder.tvLine3.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), isEnable ? R.color.yankees_blue : R.color.spanish_gray));
    }

    /**
     * Switches between the editable photo panel and the read-only one, so exactly one of the two
     * is visible.
     */
    public static void setEnableDocument(ViewHolder holder, boolean isEnable) {
        holder.layoutHolder.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        holder.layoutHolderOld.setVisibility(isEnable ? View.GONE : View.VISIBLE);
    }

    /**
     * With null it shows the prompt text and a select button and hides the address line. With an
     * address it shows the street, the full address with prefixes and a change button.
     */
    private void fillAddressData(ViewHolder holder, AddressInformation data) {
        if (data != null) {
            holder.tvStreet.setText(data.getStreet());

            holder.bvSelect.setContentText(getContext().getString(R.string.change));
            holder.tvAddress.setVisibility(View.VISIBLE);
            holder.tvAddress.setText(data.getFullAddressWithPrefix());
        } else {
            holder.tvStreet.setText(getContext().getString(R.string.type_address_information));

            holder.bvSelect.setContentText(getContext().getString(R.string.select));
            holder.tvAddress.setVisibility(View.GONE);
            holder.tvAddress.setText("");
        }
    }

    /**
     * Scales the drawable to cover the whole view, using the larger of the width and height
     * ratios. Example: a 600x300 image in a 300x200 view gives ratios 0.5 and about 0.67, so it is
     * drawn at 400x200 and the extra 100 pixels of width fall outside. There is no translation, so
     * the image is pinned to the top-left. The matrix only takes effect with the MATRIX scale
     * type, and nothing happens while the view has no drawable.
     */
    private static void startCrop(ImageView imageView) {
        final Drawable d = imageView.getDrawable();
        if (d == null) return;
        final float vw = imageView.getWidth();
        final float vh = imageView.getHeight();
        final float scale = Math.max(vw / d.getIntrinsicWidth(), vh / d.getIntrinsicHeight());
        final Matrix m = new Matrix();
        m.reset();
        m.postScale(scale, scale);
        imageView.setImageMatrix(m);
    }

    /**
     * Highlights the chosen button. The other button is restyled as selectable only when its
     * method is allowed, so a disallowed method keeps the greyed look set at bind.
     */
    private void setBankInformation(TextView mainBtn, TextView otherBtn, boolean allowChangeBtnOther) {
        mainBtn.setBackground(getContext().getDrawable(R.drawable.bg_line_state_primary_400_focus));
        mainBtn.setTextColor(getContext().getResources().getColor(R.color.primary_400));

        if (allowChangeBtnOther) {
            otherBtn.setBackground(getContext().getDrawable(R.drawable.bg_line_state_light_gray_fill_gray_50));
            otherBtn.setTextColor(getContext().getResources().getColor(R.color.gray));
        }
    }

    /**
     * Joins the texts with a comma and a space and no trailing separator; for example, slots A and
     * B give "A, B". With data, the title hides and the information block and change button
     * appear. With null, the empty state returns.
     */
    private void fillTimeContactData(ViewHolder holder, ContactTimeItem data) {
        if (data != null) {
            holder.tvTitle.setVisibility(View.GONE);

            holder.layoutContactInformation.setVisibility(View.VISIBLE);
            StringBuilder contactTime = new StringBuilder();
            for (int i = 0; i < data.getContactTimeRepeat().size(); i++) {
                contactTime.append(data.getContactTimeRepeat().get(i).getText())
                        .append((i >= data.getContactTimeRepeat().size() - 1) ? "" : ", ");
            }
            StringBuilder contactDate = new StringBuilder();
            for (int i = 0; i < data.getContactDayRepeat().size(); i++) {
                contactDate.append(data.getContactDayRepeat().get(i).getText())
                        .append((i >= data.getContactDayRepeat().size() - 1) ? "" : ", ");
            }
            holder.tvLine1.setText(contactTime.toString());
            holder.tvLine2.setText(contactDate.toString());

            holder.bvSelect.setContentText(getContext().getString(R.string.change));
        } else {
            holder.tvTitle.setVisibility(View.VISIBLE);

            holder.layoutContactInformation.setVisibility(View.GONE);
            holder.tvLine1.setText("");
            holder.tvLine2.setText("");
            holder.tvLine3.setText("");

            holder.bvSelect.setContentText(getContext().getString(R.string.select));
        }
    }

    /**
     * The relationship text comes from the first option whose value equals the relationship id,
     * ignoring case.
     */
    private void fillContactPerson(ViewHolder holder, ContactPersonItem data, List<SelectItem> listOption) {
        if (data != null) {
            holder.tvTitle.setVisibility(View.GONE);

            holder.layoutContactInformation.setVisibility(View.VISIBLE);
            holder.tvLine1.setText(data.getMobilePhone());
            holder.tvLine2.setText(data.getFullName());
            if (listOption != null) {
                for (SelectItem selectItem : listOption) {
                    if (selectItem.getValue().equalsIgnoreCase(data.getRelationshipId())) {
                        holder.tvLine3.setText(selectItem.getText());
                        break;
                    }
                }
            }

            holder.bvSelect.setContentText(getContext().getString(R.string.change));
        } else {
            holder.tvTitle.setVisibility(View.VISIBLE);

            holder.layoutContactInformation.setVisibility(View.GONE);
            holder.tvLine1.setText("");
            holder.tvLine2.setText("");
            holder.tvLine3.setText("");

            holder.bvSelect.setContentText(getContext().getString(R.string.select));
        }
    }

    /**
     * Static, so the host can redraw the previews after a photo is added. Slots 2, 3 and 4 show
     * photos 0, 1 and 2, and a missing or null entry makes its slot invisible while keeping its
     * space. Example: five stored photos show the first three, and the third preview's view-all
     * label is formatted with 5.
     */
    public static void fillDocumentPhoto(Context context, ViewHolder holder, String fieldKey) {
        if (ekycOnboardBody == null) {
            return;
        }
        List<UploadDocument> data = ekycOnboardBody.getUploadDocument(fieldKey);
        if (data == null) {
            holder.layoutDocumentPhoto2.setVisibility(View.INVISIBLE);
            holder.layoutDocumentPhoto3.setVisibility(View.INVISIBLE);
            holder.layoutDocumentPhoto4.setVisibility(View.INVISIBLE);
            return;
        }

        if (data.size() > 0 && data.get(0) != null) {
            holder.layoutDocumentPhoto2.setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto2.findViewById(R.id.layout_preview_photo).setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto2.findViewById(R.id.layout_select_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto2.findViewById(R.id.layout_view_all_photo).setVisibility(View.GONE);
            AppUtils.displayImage((ImageView) holder.layoutDocumentPhoto2.findViewById(R.id.img_photo), data.get(0).getAssetUrl());
        } else {
            holder.layoutDocumentPhoto2.setVisibility(View.INVISIBLE);
        }

        if (data.size() > 1 && data.get(1) != null) {
            holder.layoutDocumentPhoto3.setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto3.findViewById(R.id.layout_preview_photo).setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto3.findViewById(R.id.layout_select_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto3.findViewById(R.id.layout_view_all_photo).setVisibility(View.GONE);
            AppUtils.displayImage((ImageView) holder.layoutDocumentPhoto3.findViewById(R.id.img_photo), data.get(1).getAssetUrl());
        } else {
            holder.layoutDocumentPhoto3.setVisibility(View.INVISIBLE);
        }

        if (data.size() > 2 && data.get(2) != null) {
            holder.layoutDocumentPhoto4.setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto4.findViewById(R.id.layout_preview_photo).setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto4.findViewById(R.id.layout_select_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto4.findViewById(R.id.layout_view_all_photo).setVisibility(View.VISIBLE);
            AppUtils.displayImage((ImageView) holder.layoutDocumentPhoto4.findViewById(R.id.img_photo), data.get(2).getAssetUrl());

            TextView tvViewToAll = holder.layoutDocumentPhoto4.findViewById(R.id.tv_view_all_photo);
            tvViewToAll.setText(HtmlCompat.fromHtml(String.format(context.getString(R.string.view_all_photo), data.size()), HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            holder.layoutDocumentPhoto4.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Read-only version for locked rows. Four slots show photos 0 to 3 with the remove icon
     * hidden, and the fourth slot adds the view-all label with the total count.
     */
    public void fillDocumentPhotoNotAllowChange(ViewHolder holder, String fieldKey) {
        if (ekycOnboardBody == null) {
            return;
        }
        List<UploadDocument> data = ekycOnboardBody.getUploadDocument(fieldKey);
        if (data == null) {
            holder.layoutDocumentPhoto1Old.setVisibility(View.INVISIBLE);
            holder.layoutDocumentPhoto2Old.setVisibility(View.INVISIBLE);
            holder.layoutDocumentPhoto3Old.setVisibility(View.INVISIBLE);
            holder.layoutDocumentPhoto4Old.setVisibility(View.INVISIBLE);
            return;
        }

        if (data.size() > 0 && data.get(0) != null) {
            holder.layoutDocumentPhoto1Old.setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto1Old.findViewById(R.id.layout_preview_photo).setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto1Old.findViewById(R.id.layout_preview_photo).findViewById(R.id.img_remove_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto1Old.findViewById(R.id.layout_select_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto1Old.findViewById(R.id.layout_view_all_photo).setVisibility(View.GONE);
            AppUtils.displayImage((ImageView) holder.layoutDocumentPhoto1Old.findViewById(R.id.img_photo), data.get(0).getAssetUrl());
        } else {
            holder.layoutDocumentPhoto1Old.setVisibility(View.INVISIBLE);
        }

        if (data.size() > 1 && data.get(1) != null) {
            holder.layoutDocumentPhoto2Old.setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto2Old.findViewById(R.id.layout_preview_photo).setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto2Old.findViewById(R.id.layout_preview_photo).findViewById(R.id.img_remove_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto2Old.findViewById(R.id.layout_select_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto2Old.findViewById(R.id.layout_view_all_photo).setVisibility(View.GONE);
            AppUtils.displayImage((ImageView) holder.layoutDocumentPhoto2Old.findViewById(R.id.img_photo), data.get(1).getAssetUrl());
        } else {
            holder.layoutDocumentPhoto2Old.setVisibility(View.INVISIBLE);
        }

        if (data.size() > 2 && data.get(2) != null) {
            holder.layoutDocumentPhoto3Old.setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto3Old.findViewById(R.id.layout_preview_photo).setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto3Old.findViewById(R.id.layout_preview_photo).findViewById(R.id.img_remove_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto3Old.findViewById(R.id.layout_select_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto3Old.findViewById(R.id.layout_view_all_photo).setVisibility(View.GONE);
            AppUtils.displayImage((ImageView) holder.layoutDocumentPhoto3Old.findViewById(R.id.img_photo), data.get(2).getAssetUrl());
        } else {
            holder.layoutDocumentPhoto3Old.setVisibility(View.INVISIBLE);
        }

        if (data.size() > 3 && data.get(3) != null) {
            holder.layoutDocumentPhoto4Old.setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto4Old.findViewById(R.id.layout_preview_photo).setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto4Old.findViewById(R.id.layout_preview_photo).findViewById(R.id.img_remove_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto4Old.findViewById(R.id.layout_select_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto4Old.findViewById(R.id.layout_view_all_photo).setVisibility(View.VISIBLE);
            AppUtils.displayImage((ImageView) holder.layoutDocumentPhoto4Old.findViewById(R.id.img_photo), data.get(3).getAssetUrl());

            TextView tvViewToAll = holder.layoutDocumentPhoto4Old.findViewById(R.id.tv_view_all_photo);
            tvViewToAll.setText(HtmlCompat.fromHtml(String.format(getContext().getString(R.string.view_all_photo), data.size()), HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            holder.layoutDocumentPhoto4Old.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same four-slot read-only layout on the error panel, filled from the list passed in rather
     * than from the body. A null list hides all four slots.
     */
    public static void fillDocumentPhotoRework(Context context, ViewHolder holder, List<UploadDocument> data) {
        if (data == null) {
            holder.layoutDocumentPhoto1OldWithError.setVisibility(View.INVISIBLE);
            holder.layoutDocumentPhoto2OldWithError.setVisibility(View.INVISIBLE);
            holder.layoutDocumentPhoto3OldWithError.setVisibility(View.INVISIBLE);
            holder.layoutDocumentPhoto4OldWithError.setVisibility(View.INVISIBLE);
            return;
        }

        if (data.size() > 0 && data.get(0) != null) {
            holder.layoutDocumentPhoto1OldWithError.setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto1OldWithError.findViewById(R.id.layout_preview_photo).setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto1OldWithError.findViewById(R.id.layout_preview_photo).findViewById(R.id.img_remove_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto1OldWithError.findViewById(R.id.layout_select_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto1OldWithError.findViewById(R.id.layout_view_all_photo).setVisibility(View.GONE);
            AppUtils.displayImage((ImageView) holder.layoutDocumentPhoto1OldWithError.findViewById(R.id.img_photo), data.get(0).getAssetUrl());
        } else {
            holder.layoutDocumentPhoto1OldWithError.setVisibility(View.INVISIBLE);
        }

        if (data.size() > 1 && data.get(1) != null) {
            holder.layoutDocumentPhoto2OldWithError.setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto2OldWithError.findViewById(R.id.layout_preview_photo).setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto2OldWithError.findViewById(R.id.layout_preview_photo).findViewById(R.id.img_remove_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto2OldWithError.findViewById(R.id.layout_select_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto2OldWithError.findViewById(R.id.layout_view_all_photo).setVisibility(View.GONE);
            AppUtils.displayImage((ImageView) holder.layoutDocumentPhoto2OldWithError.findViewById(R.id.img_photo), data.get(1).getAssetUrl());
        } else {
            holder.layoutDocumentPhoto2OldWithError.setVisibility(View.INVISIBLE);
        }

        if (data.size() > 2 && data.get(2) != null) {
            holder.layoutDocumentPhoto3OldWithError.setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto3OldWithError.findViewById(R.id.layout_preview_photo).setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto3OldWithError.findViewById(R.id.layout_preview_photo).findViewById(R.id.img_remove_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto3OldWithError.findViewById(R.id.layout_select_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto3OldWithError.findViewById(R.id.layout_view_all_photo).setVisibility(View.GONE);
            AppUtils.displayImage((ImageView) holder.layoutDocumentPhoto3OldWithError.findViewById(R.id.img_photo), data.get(2).getAssetUrl());
        } else {
            holder.layoutDocumentPhoto3OldWithError.setVisibility(View.INVISIBLE);
        }

        if (data.size() > 3 && data.get(3) != null) {
            holder.layoutDocumentPhoto4OldWithError.setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto4OldWithError.findViewById(R.id.layout_preview_photo).setVisibility(View.VISIBLE);
            holder.layoutDocumentPhoto4OldWithError.findViewById(R.id.layout_preview_photo).findViewById(R.id.img_remove_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto4OldWithError.findViewById(R.id.layout_select_photo).setVisibility(View.GONE);
            holder.layoutDocumentPhoto4OldWithError.findViewById(R.id.layout_view_all_photo).setVisibility(View.VISIBLE);
            AppUtils.displayImage((ImageView) holder.layoutDocumentPhoto4OldWithError.findViewById(R.id.img_photo), data.get(3).getAssetUrl());

            TextView tvViewToAll = holder.layoutDocumentPhoto4OldWithError.findViewById(R.id.tv_view_all_photo);
            tvViewToAll.setText(HtmlCompat.fromHtml(String.format(context.getString(R.string.view_all_photo), data.size()), HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            holder.layoutDocumentPhoto4OldWithError.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null message clears the error on the input; any other message is shown on it.
     */
    public static void setEditError(Context context, ViewHolder holder, String errorMessage) {
        if (errorMessage != null) {
            holder.ivContent.setError(errorMessage);
        } else {
            holder.ivContent.clearError();
        }
    }

    /**
     * A message switches layoutHolder to the error background and shows the error line with that
     * text. Null restores the normal background and hides the line.
     */
    public static void setSelectError(Context context, ViewHolder holder, String errorMessage) {
        TextView tvErrorMessage = holder.layoutError.findViewById(R.id.tv_error_content);
        if (errorMessage != null) {
            holder.layoutHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_line_state_light_gray_fill_background_error));
            holder.layoutError.setVisibility(View.VISIBLE);
            tvErrorMessage.setText(errorMessage);
        } else {
            holder.layoutHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_line_state_light_gray_fill_background));
            holder.layoutError.setVisibility(View.GONE);
            tvErrorMessage.setText("");
        }
    }

    /**
     * A message gives both bank inputs and their container the focused error look and shows the
     * error line. Null restores the normal backgrounds.
     */
    public static void setBankError(Context context, ViewHolder holder, String errorMessage) {
        TextView tvErrorMessage = holder.layoutError.findViewById(R.id.tv_error_content);
        if (errorMessage != null) {
            holder.ivBankName.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_input_line_light_grey_focus));
            holder.ivAccountNumber.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_input_line_light_grey_focus));
            holder.layoutBankInformationInput.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_corner_fill_background_no_outline_focus));

            holder.layoutError.setVisibility(View.VISIBLE);
            tvErrorMessage.setText(errorMessage);
        } else {
            holder.ivBankName.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_input_line_light_grey));
            holder.ivAccountNumber.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_input_line_light_grey));
            holder.layoutBankInformationInput.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_corner_fill_background_no_outline));

            holder.layoutError.setVisibility(View.GONE);
            tvErrorMessage.setText("");
        }
    }

    /**
     * A message forces the editable panel visible and shows the error line. Null only hides the
     * line. Both read-only panels are hidden in either case.
     */
    public static void setDocumentError(Context context, ViewHolder holder, String errorMessage) {
        TextView tvErrorMessage = holder.layoutError.findViewById(R.id.tv_error_content);
        if (errorMessage != null) {
            holder.layoutHolder.setVisibility(View.VISIBLE);

            holder.layoutError.setVisibility(View.VISIBLE);
            tvErrorMessage.setText(errorMessage);
        } else {
            holder.layoutError.setVisibility(View.GONE);
            tvErrorMessage.setText("");
        }
        holder.layoutHolderOld.setVisibility(View.GONE);
        holder.layoutHolderOldWithError.setVisibility(View.GONE);
    }

    /**
     * With a message, the editable panel is shown together with the error panel, which previews
     * the given documents. Without one, only the editable panel stays visible.
     */
    public static void setDocumentReworkError(Context context, ViewHolder holder, List<UploadDocument> currentUploadDocuments, String errorMessage) {
        TextView tvErrorMessage = holder.layoutErrorOldWithError.findViewById(R.id.tv_error_content);
        if (errorMessage != null) {
            holder.layoutHolder.setVisibility(View.VISIBLE);
            holder.layoutHolderOld.setVisibility(View.GONE);
            holder.layoutHolderOldWithError.setVisibility(View.VISIBLE);

            holder.layoutErrorOldWithError.setVisibility(View.VISIBLE);
            tvErrorMessage.setText(errorMessage);

            fillDocumentPhotoRework(context, holder, currentUploadDocuments);
        } else {
            holder.layoutHolder.setVisibility(View.VISIBLE);
            holder.layoutHolderOld.setVisibility(View.GONE);
            holder.layoutHolderOldWithError.setVisibility(View.GONE);

            holder.layoutErrorOldWithError.setVisibility(View.GONE);
            tvErrorMessage.setText("");
        }
    }

    /**
     * Shows the front and back ID photos, entries 0 and 1, in either the normal panel or the error
     * panel, so the list needs at least two entries. Each photo opens the full-screen viewer in
     * view-only mode with the field key, the whole list, its index and request code 81. The list
     * is cast to Serializable for the bundle, so at run time it must be a serializable list.
     */
    public static void setOCRPhoto(Context context, ViewHolder holder, String errorMessage, List<UploadDocument> data, String fieldKey) {
        TextView tvErrorMessage = holder.layoutError.findViewById(R.id.tv_error_content);
        if (errorMessage != null) {
            holder.layoutHolder.setVisibility(View.GONE);
            holder.layoutHolderOldWithError.setVisibility(View.VISIBLE);

            holder.layoutError.setVisibility(View.VISIBLE);
            tvErrorMessage.setText(errorMessage);

            if (data.get(0) != null) {
                AppUtils.displayImage(context, holder.imgFrontSocialIdPhotoOldWithError, data.get(0).getAssetUrl());
                startCrop(holder.imgFrontSocialIdPhotoOldWithError);
            }
            if (data.get(1) != null) {
                AppUtils.displayImage(context, holder.imgBackSocialIdPhotoOldWithError, data.get(1).getAssetUrl());
                startCrop(holder.imgBackSocialIdPhotoOldWithError);
            }

            holder.imgFrontSocialIdPhotoOldWithError.setOnClickListener(view -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable("FieldKey", fieldKey);
                bundle.putSerializable("Document Url", (Serializable) data);
                bundle.putInt("Position", 0);
                bundle.putSerializable("Type", FullScreenPreviewPhotoActivity.Type.VIEW_ONLY);
                MOVIMemberApp.getInstance().startActivityForResult(FullScreenPreviewPhotoActivity.class, bundle, 81);
            });
            holder.imgBackSocialIdPhotoOldWithError.setOnClickListener(view -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable("FieldKey", fieldKey);
                bundle.putSerializable("Document Url", (Serializable) data);
                bundle.putInt("Position", 1);
                bundle.putSerializable("Type", FullScreenPreviewPhotoActivity.Type.VIEW_ONLY);
                MOVIMemberApp.getInstance().startActivityForResult(FullScreenPreviewPhotoActivity.class, bundle, 81);
            });
        } else {
            holder.layoutHolder.setVisibility(View.VISIBLE);
            holder.layoutHolderOldWithError.setVisibility(View.GONE);

            holder.layoutError.setVisibility(View.GONE);
            tvErrorMessage.setText("");

            if (data.get(0) != null) {
                AppUtils.displayImage(context, holder.imgFrontSocialIdPhoto, data.get(0).getAssetUrl());
                startCrop(holder.imgFrontSocialIdPhoto);
            }
            if (data.get(1) != null) {
                AppUtils.displayImage(context, holder.imgBackSocialIdPhoto, data.get(1).getAssetUrl());
                startCrop(holder.imgBackSocialIdPhoto);
            }

            holder.imgFrontSocialIdPhoto.setOnClickListener(view -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable("FieldKey", fieldKey);
                bundle.putSerializable("Document Url", (Serializable) data);
                bundle.putInt("Position", 0);
                bundle.putSerializable("Type", FullScreenPreviewPhotoActivity.Type.VIEW_ONLY);
                MOVIMemberApp.getInstance().startActivityForResult(FullScreenPreviewPhotoActivity.class, bundle, 81);
            });
            holder.imgBackSocialIdPhoto.setOnClickListener(view -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable("FieldKey", fieldKey);
                bundle.putSerializable("Document Url", (Serializable) data);
                bundle.putInt("Position", 1);
                bundle.putSerializable("Type", FullScreenPreviewPhotoActivity.Type.VIEW_ONLY);
                MOVIMemberApp.getInstance().startActivityForResult(FullScreenPreviewPhotoActivity.class, bundle, 81);
            });
        }
    }

    /**
     * Shows the biometric photos in a horizontal list in the normal panel or the error panel. Each
     * call creates a new layout manager and a new adapter.
     */
    public static void setEKYCPhoto(Context context, ViewHolder holder, String errorMessage, List<UploadDocument> data, String fieldKey) {
        TextView tvErrorMessage = holder.layoutError.findViewById(R.id.tv_error_content);
        if (errorMessage != null) {
            holder.layoutHolder.setVisibility(View.GONE);
            holder.layoutHolderOldWithError.setVisibility(View.VISIBLE);

            holder.layoutError.setVisibility(View.VISIBLE);
            tvErrorMessage.setText(errorMessage);

            holder.rvEKYCPhotosOldWithError.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            BiometricPhotoAdapter biometricPhotoAdapter = new BiometricPhotoAdapter(context, data, fieldKey);
            holder.rvEKYCPhotosOldWithError.setAdapter(biometricPhotoAdapter);
        } else {
            holder.layoutHolder.setVisibility(View.VISIBLE);
            holder.layoutHolderOldWithError.setVisibility(View.GONE);

            holder.layoutError.setVisibility(View.GONE);
            tvErrorMessage.setText("");

            holder.rvEKYCPhotos.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            BiometricPhotoAdapter biometricPhotoAdapter = new BiometricPhotoAdapter(context, data, fieldKey);
            holder.rvEKYCPhotos.setAdapter(biometricPhotoAdapter);
        }
    }

    /**
     * An address whose province, district, ward or street is null or empty is neither shown nor
     * stored, leaving the row and the body as they were. A complete address is shown, and stored
     * unless it came from the body.
     */
    private void setupMappingAddress(AddressInformation data, ViewHolder holder, boolean isDraftValue, String fieldKey) {
        boolean isAddressData = data.getProvince() != null && !data.getProvince().isEmpty()
                && data.getDistrict() != null && !data.getDistrict().isEmpty()
                && data.getWard() != null && !data.getWard().isEmpty()
                && data.getStreet() != null && !data.getStreet().isEmpty();
        if (isAddressData) {
            fillAddressData(holder, data);

            if (!isDraftValue) {
                JsonElement jsonElement = Constants.GSON.toJsonTree(data);
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                ekycOnboardBody.addObject(fieldKey, jsonObject);
            }
        }
    }

    /**
     * One holder class serves every layout. Each field is looked up by id from the inflated item
     * view, and each setup routine uses only the fields that belong to its row kind.
     */
    public static class ViewHolder extends CoreViewHolder {
        // Title
        public final View layoutError = findViewById(R.id.layout_error);
        public final View layoutErrorOld = findViewById(R.id.layout_error_old);
        public final View layoutErrorOldWithError = findViewById(R.id.layout_error_old_with_error);
        public final View layoutHolder = findViewById(R.id.layout_holder);
        public final View layoutHolderOld = findViewById(R.id.layout_holder_old);
        public final View layoutHolderOldWithError = findViewById(R.id.layout_holder_old_with_error);
        public final TextView tvTitle = findViewById(R.id.tv_title);

        // Input text
        public final InputView ivContent = findViewById(R.id.iv_content);

        // Address
        public final View layoutTheSame = findViewById(R.id.layout_the_same);
        public final SwitchCompat switchSame = findViewById(R.id.switch_same);
        public final TextView tvTheSame = findViewById(R.id.tv_the_same);
        public final TextView tvStreet = findViewById(R.id.tv_street);
        public final ButtonView bvSelect = findViewById(R.id.bv_select);
        public final TextView tvAddress = findViewById(R.id.tv_address);

        // Social Id Information
        public final ShapeableImageView imgFrontSocialIdPhoto = findViewById(R.id.img_front_social_id_photo);
        public final ShapeableImageView imgBackSocialIdPhoto = findViewById(R.id.img_back_social_id_photo);
        public final ShapeableImageView imgFrontSocialIdPhotoOldWithError = findViewById(R.id.img_front_social_id_photo_old_with_error);
        public final ShapeableImageView imgBackSocialIdPhotoOldWithError = findViewById(R.id.img_back_social_id_photo_old_with_error);

        // EKYC
        public final RecyclerView rvEKYCPhotos = findViewById(R.id.rv_e_kyc_photos);
        public final RecyclerView rvEKYCPhotosOldWithError = findViewById(R.id.rv_e_kyc_photos_old_with_error);

        // Bank Information
        public final View layoutSelectSalaryMethod = findViewById(R.id.layout_select_salary_method);
        public final TextView tvTransfer = findViewById(R.id.tv_transfer);
        public final TextView tvCash = findViewById(R.id.tv_cash);
        public final View layoutBankInformation = findViewById(R.id.layout_bank_information);
        public final TextView tvBankInformationTitle = findViewById(R.id.tv_bank_information_title);
        public final TextView tvBankInformationDescription = findViewById(R.id.tv_bank_information_description);
        public final View layoutBankInformationInput = findViewById(R.id.layout_bank_information_input);
        public final InputView ivBankName = findViewById(R.id.iv_bank_name);
        public final InputView ivAccountNumber = findViewById(R.id.iv_account_number);

        // Contact person
        public final ImageView imgContact = findViewById(R.id.img_contact);
        public final View layoutContactInformation = findViewById(R.id.layout_contact_information);
        public final TextView tvLine1 = findViewById(R.id.tv_line_1);
        public final TextView tvLine2 = findViewById(R.id.tv_line_2);
        public final TextView tvLine3 = findViewById(R.id.tv_line_3);

        // Document Photo
        public final TextView tvDescription = findViewById(R.id.tv_description);
        public final TextView tvMaxPhotoAmount = findViewById(R.id.tv_max_photo_amount);
        /**
         * Slot 1 is the add button; slots 2 to 4 preview photos 0 to 2.
         */
        public final View layoutDocumentPhoto1 = findViewById(R.id.layout_document_photo_1);
        public final View layoutDocumentPhoto2 = findViewById(R.id.layout_document_photo_2);
        public final View layoutDocumentPhoto3 = findViewById(R.id.layout_document_photo_3);
        public final View layoutDocumentPhoto4 = findViewById(R.id.layout_document_photo_4);

        // Document Photo (Not allow change)
        public final View layoutDocumentPhoto1Old = findViewById(R.id.layout_document_photo_1_old);
        public final View layoutDocumentPhoto2Old = findViewById(R.id.layout_document_photo_2_old);
        public final View layoutDocumentPhoto3Old = findViewById(R.id.layout_document_photo_3_old);
        public final View layoutDocumentPhoto4Old = findViewById(R.id.layout_document_photo_4_old);

        // Document Photo (Rework)
        public final View layoutDocumentPhoto1OldWithError = findViewById(R.id.layout_document_photo_1_old_with_error);
        public final View layoutDocumentPhoto2OldWithError = findViewById(R.id.layout_document_photo_2_old_with_error);
        public final View layoutDocumentPhoto3OldWithError = findViewById(R.id.layout_document_photo_3_old_with_error);
        public final View layoutDocumentPhoto4OldWithError = findViewById(R.id.layout_document_photo_4_old_with_error);

        public final View layoutPreviewPhoto = findViewById(R.id.layout_preview_photo);
        public final View layoutViewAllPhoto = findViewById(R.id.layout_view_all_photo);
        public final View layoutSelectPhoto = findViewById(R.id.layout_select_photo);
        public final ShapeableImageView imgPhoto = findViewById(R.id.img_photo);
        public final ImageView imgRemovePhoto = findViewById(R.id.img_remove_photo);
        public final TextView tvViewAllPhoto = findViewById(R.id.tv_view_all_photo);

        /**
         * The watchers attached at the last bind, kept so the next bind can detach them before it
         * refills the field.
         */
        private NumberTextWatcher numberTextWatcher;
        private TextWatcher textWatcher;
        /**
         * The width and height saved when hiddenBy collapsed the row. Null means the row is not
         * collapsed.
         */
        private int[] collapsedLayoutSize;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
