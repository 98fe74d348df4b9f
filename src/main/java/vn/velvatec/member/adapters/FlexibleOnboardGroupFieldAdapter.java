/*
 * Renders a list of server-described onboarding form fields, picking a layout and a bind routine
 * from each field's fieldType string. Each bind routine fills its view from the field's own value,
 * then the booking data already in the shared FlexibleOnboardBody, then the saved draft JSON, with
 * later sources overwriting earlier ones, and writes chosen values back into that body. Pickers
 * for long lists, addresses, contacts, instructions and QR scanning open through the application
 * object with request codes, while short lists, dates and photo previews open as dialogs. The
 * listener supplies cross-field logic such as visibility checks, copying, capture, biometrics and
 * button actions. The eKYC bind restores its draft only when an OCR response is already in the
 * body, such as the one the ID-document bind loads from the draft.
 */
package vn.velvatec.member.adapters;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.ContactPerson;
import vn.velvatec.core.models.b2b.DocumentDescription;
import vn.velvatec.core.models.b2b.FaceExtraction;
import vn.velvatec.core.models.b2b.http.FlexibleOnboardBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.dialogs.PhotoViewerDialog;
import vn.velvatec.member.dialogs.SelectFieldDialog;
import vn.velvatec.member.models.Actions;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.models.onboard.B2BOnboardGroupField;
import vn.velvatec.member.models.onboard.B2BOnboardGroupFieldAction;
import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.ui.BarcodeScanLivePreviewActivity;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.BiometricsInstructionActivity;
import vn.velvatec.member.ui.ChooseAddressActivity;
import vn.velvatec.member.ui.CreateContactActivity;
import vn.velvatec.member.ui.SelectFieldActivity;
import vn.velvatec.member.ui.SocialDocOCRInstructionActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;

public class FlexibleOnboardGroupFieldAdapter extends ArrayRecyclerAdapter<B2BOnboardGroupField, FlexibleOnboardGroupFieldAdapter.ViewHolder> {
    /**
     * Receives the cross-field callbacks; stays null when the context-only constructor is used.
     */
    private FlexibleOnboardGroupFieldListener listener;
    /**
     * Request body shared with the caller and mutated in place by every bind routine and click
     * handler: properties, addresses, contacts, the two-slot ID photo list, biometrics, portrait
     * and OCR data.
     */
    private FlexibleOnboardBody flexibleOnboardBody;
    /**
     * Saved draft keyed by field key; a field reads it only when the booking data in the body has
     * no entry for that key.
     */
    private JsonObject draftData;
    private Actions actions;
    private String activeTransactionCode = null;
    private final List<String> nationalPhotos = new ArrayList<>(Arrays.asList("", ""));

    private boolean isAllowedContinue = false;

    /**
     * Leaves the body, draft and listener unset; only the list and inflater come from the
     * superclass.
     */
    public FlexibleOnboardGroupFieldAdapter(Context context) {
        super(context);
    }

    /**
     * The body and draft are kept by reference, so changes made while binding are visible to
     * whoever passed them in.
     */
    public FlexibleOnboardGroupFieldAdapter(Context context, List<B2BOnboardGroupField> itemList, FlexibleOnboardBody flexibleOnboardBody, JsonObject draftData, FlexibleOnboardGroupFieldListener listener) {
        super(context, itemList);
        this.flexibleOnboardBody = flexibleOnboardBody;
        this.draftData = draftData;
        this.listener = listener;
    }

    /**
     * Maps the field's fieldType string to a view type from 1 to 19, returning 0 for any unknown
     * string; onCreateItemViewHolder groups these numbers by layout. A null fieldType throws
     * NullPointerException, as any switch on a null String does.
     */
    @Override
    public int getItemViewType(int position) {
        B2BOnboardGroupField groupField = getItem(position);
        String fieldType = groupField.getFieldType();

        switch (fieldType) {
            case "INPUT_TEXT":
                return 1;

            case "INPUT_NUMBER":
                return 2;

            case "SELECT":
                return 3;

            case "MULTI_SELECT":
                return 4;

            case "CALENDAR":
                return 5;

            case "RADIO_BUTTON":
                return 6;

            case "CHECK_BOX":
                return 7;

            case "UPLOAD_IMAGE":
                return 8;

            case "UPLOAD_IMAGE_ONE_OF":
                return 9;

            case "RANGE_NUMBER":
                return 10;

            case "ADDRESS":
                return 11;

            case "CONTACT_INFO":
                return 12;

            case "BANK_INFO":
                return 13;

            case "SOCIAL_DOC_OCR":
                return 14;

            case "EKYC":
                return 15;

            case "CONTACT_TIME":
                return 16;

            case "PASSWORD":
                return 17;

            case "BUTTON":
                return 18;

            case "WEBVIEW":
                return 19;

            default:
                return 0;
        }
    }

    /**
     * Chooses one of six layouts by view type; e.g. INPUT_TEXT gives 1 and CALENDAR gives 5, which
     * inflate item_edit_text and item_drop_down_list respectively.
     */
    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view;

        // View types not listed, including 0 for unknown field types, fall to the default branch
        // and get the plain text-entry layout.
        switch (viewType) {
            case 1:
            case 2:
            case 10:
            case 13:
            case 16:
            case 17:
                // Free-text style types (text, number, range, bank, contact time, password) share
                // the single edit-text layout.
                view = getInflater().inflate(R.layout.item_edit_text, parent, false);
                break;

            case 3:
            case 4:
            case 5:
            case 11:
            case 12:
                // Types edited by tapping and picking (select, multi-select, calendar, address,
                // contact) share the drop-down row layout.
                view = getInflater().inflate(R.layout.item_drop_down_list, parent, false);
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                // Option and image-list types share a layout that hosts a nested list.
                view = getInflater().inflate(R.layout.item_recycler_view, parent, false);
                break;

            case 14:
                view = getInflater().inflate(R.layout.item_social_id_photo, parent, false);
                break;

            case 15:
                view = getInflater().inflate(R.layout.item_biometrics_field, parent, false);
                break;

            case 18:
                view = getInflater().inflate(R.layout.item_action_button, parent, false);
                break;

            case 19:
                view = getInflater().inflate(R.layout.item_web_view, parent, false);
                break;

            default:
                view = getInflater().inflate(R.layout.item_edit_text, parent, false);
                break;
        }

        // One ViewHolder class serves every layout, so only the views that exist in the inflated
        // layout are usable in the bind routines.
        return new ViewHolder(view);
    }

    /**
     * Dispatches on fieldType again rather than on the view type; types whose case has no call
     * leave the view as inflated or as last bound.
     */
    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        B2BOnboardGroupField groupField = getItem(position);
        String fieldType = groupField.getFieldType();

        switch (fieldType) {
            case "INPUT_TEXT":
                setupInputText(holder, groupField);
                break;

            case "INPUT_NUMBER":
                setupInputNumber(holder, groupField);
                break;

            case "SELECT":
                setupSelect(holder, groupField);
                break;

            case "MULTI_SELECT":
                break;

            case "CALENDAR":
                setupCalendar(holder, groupField);
                break;

            case "RADIO_BUTTON":
                break;

            case "CHECK_BOX":
                break;

            case "UPLOAD_IMAGE":
                break;

            case "UPLOAD_IMAGE_ONE_OF":
                break;

            case "RANGE_NUMBER":
                break;

            case "ADDRESS":
                setupAddress(holder, groupField);
                break;

            case "CONTACT_INFO":
                setupContactInfo(holder, groupField);
                break;

            case "BANK_INFO":
                break;

            case "SOCIAL_DOC_OCR":
                setupSocialDocORC(holder, groupField);
                break;

            case "EKYC":
                setupEKYC(holder, groupField);
                break;

            case "CONTACT_TIME":
                break;

            case "PASSWORD":
                break;

            case "BUTTON":
                setupButton(holder, groupField);
                break;

            case "WEBVIEW":
                setupWebView(holder, groupField);
                break;

        }
    }

    /**
     * Binds a plain text field, including placeholder, editability, a QR-derived value that locks
     * the field, and the deferred hiddenBy check.
     */
    private void setupInputText(ViewHolder holder, B2BOnboardGroupField groupField) {

        holder.tvTitle.setText(groupField.getDisplayName());
        holder.editContent.setInputType(InputType.TYPE_CLASS_TEXT);

        // Visibility and size are restored first because a previous bind of this recycled view may
        // have hidden it by zeroing width and height; without this a reused row could stay
        // invisible.
        holder.itemView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams itemParams = holder.itemView.getLayoutParams();
        if (itemParams != null && itemParams.width == 0 && itemParams.height == 0) {
            itemParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(itemParams);
        }

        JsonObject attribute = groupField.getAttribute();
        String valueQR = null;

        if (attribute != null) {

            JsonElement placeHolder = attribute.get("placeHolder");

            if (placeHolder != null) {
                String placeHolderString = placeHolder.getAsString();
                holder.editContent.setHint(placeHolderString);
            }
            // allowChange false disables editing; when the key is absent the enabled state is left
            // as the view already had it.
            JsonElement allowChange = attribute.get("allowChange");
            if (allowChange != null) {
                boolean changeble = allowChange.getAsBoolean();
                holder.editContent.setEnabled(changeble);
            }
            // The QR extraction object's extractionData string is turned into an ID number by
            // AppUtils.getSocialIdFromQRCode; that value is applied last, so it overrides the
            // stored, booking and draft values.
            JsonElement assetSocialIDQRExtractionArr = attribute.get("assetSocialIDQRExtractionArr");
            if (assetSocialIDQRExtractionArr != null) {
                JsonObject extractionDataObject = assetSocialIDQRExtractionArr.getAsJsonObject();
                JsonElement extractionData = extractionDataObject.get("extractionData");
                if (extractionData != null) {
                    String valueQRTmp = extractionData.getAsString();
                    if (valueQRTmp != null) {
                        valueQR = AppUtils.getSocialIdFromQRCode(valueQRTmp);
                    }
                }
            }

            // The hiddenBy rule is checked 100 ms after binding on the current thread's Handler,
            // not at bind time; the listener judges it with an empty type, the rule's fieldKey and
            // the whole hiddenBy object.
            new Handler().postDelayed(() -> {

                JsonElement hiddenByElement = attribute.get("hiddenBy");
                if (hiddenByElement != null) {
                    JsonObject hiddenByObject = hiddenByElement.getAsJsonObject();
                    JsonElement fieldKeyElement = hiddenByObject.get("fieldKey");
                    if (listener != null && fieldKeyElement != null && listener.validateDataFromField("", fieldKeyElement.getAsString(), hiddenByObject)) {
                        // A true result hides the row and shrinks it to 0 by 0 so it takes no
                        // space in the list; the next bind of this view undoes that.
                        holder.itemView.setVisibility(View.GONE);
                        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                        params.width = 0;
                        params.height = 0;
                        holder.itemView.setLayoutParams(params);
                    }
                }
            }, 100);

        }

        // The stored value must be a String; any other type throws ClassCastException at this
        // cast.
        if (groupField.getValue() != null) {
            String value = (String) groupField.getValue();
            holder.editContent.setText(value);
        }

        // Booking data in the body wins over the draft; booking values are only displayed, while
        // draft values are also written into the body so they are submitted.
        if (flexibleOnboardBody != null) {
            boolean isBookingData = false;
            if (flexibleOnboardBody.getData() != null) {
                JsonElement jsonElement = flexibleOnboardBody.getData().get(groupField.getFieldKey());
                if (jsonElement != null) {
                    isBookingData = true;
                    String value = jsonElement.getAsString();
                    holder.editContent.setText(value);
                }
            }

            if (draftData != null && !isBookingData) {
                JsonElement jsonElement = draftData.get(groupField.getFieldKey());
                if (jsonElement != null) {
                    String value = jsonElement.getAsString();
                    flexibleOnboardBody.addProperty(groupField.getFieldKey(), value);
                    holder.editContent.setText(value);
                }
            }
        }

        // Applied after every other source so a value read from the ID QR code always ends up
        // shown and cannot be edited.
        if (valueQR != null) {
            holder.editContent.setText(valueQR);
            holder.editContent.setEnabled(false);
        }
    }

    /**
     * Binds a numeric field the same way as a text field, but without the visibility reset,
     * hiddenBy check or QR override.
     */
    private void setupInputNumber(ViewHolder holder, B2BOnboardGroupField groupField) {
        holder.tvTitle.setText(groupField.getDisplayName());
        holder.editContent.setInputType(InputType.TYPE_CLASS_NUMBER);

        JsonObject attribute = groupField.getAttribute();
        if (attribute != null) {
            JsonElement placeHolder = attribute.get("placeHolder");
            if (placeHolder != null) {
                String placeHolderString = placeHolder.getAsString();
                holder.editContent.setHint(placeHolderString);
            }
            JsonElement allowChange = attribute.get("allowChange");
            if (allowChange != null) {
                boolean changeble = allowChange.getAsBoolean();
                holder.editContent.setEnabled(changeble);
            }
        }

        if (groupField.getValue() != null) {
            String value = (String) groupField.getValue();
            holder.editContent.setText(value);
        }

        if (flexibleOnboardBody != null) {
            boolean isBookingData = false;
            if (flexibleOnboardBody.getData() != null) {
                JsonElement jsonElement = flexibleOnboardBody.getData().get(groupField.getFieldKey());
                if (jsonElement != null) {
                    isBookingData = true;
                    String value = jsonElement.getAsString();
                    holder.editContent.setText(value);
                }
            }
            if (draftData != null && !isBookingData) {
                JsonElement jsonElement = draftData.get(groupField.getFieldKey());
                if (jsonElement != null) {
                    String value = jsonElement.getAsString();
                    flexibleOnboardBody.addProperty(groupField.getFieldKey(), value);
                    holder.editContent.setText(value);
                }
            }
        }

    }

    /**
     * Returns the typed text with leading and trailing whitespace removed; the field argument is
     * not consulted.
     */
    public String getDataFromInputText(ViewHolder holder, B2BOnboardGroupField groupField) {
        return holder.editContent.getText().toString().trim();
    }

    /**
     * Same as the text getter; number input type limits what can be typed, but the result is still
     * a string.
     */
    public String getDataFromInputNumber(ViewHolder holder, B2BOnboardGroupField groupField) {
        return holder.editContent.getText().toString().trim();
    }

    /**
     * Binds a single-choice field whose options come from the listData attribute, matching stored,
     * booking and draft values against option values.
     */
    private void setupSelect(ViewHolder holder, B2BOnboardGroupField groupField) {
        String title = groupField.getDisplayName();
        holder.tvTitle.setText(title);

        // Drop the trailing required mark from the title
        String origin = title.contains("*") ? title.substring(0, title.length() - 1) : title;

        JsonObject attribute = groupField.getAttribute();
        JsonElement listDataElement = null;
        if (attribute != null) {
            JsonElement placeHolder = attribute.get("placeHolder");
            if (placeHolder != null) {
                String placeHolderString = placeHolder.getAsString();

                holder.tvSelectContent.setHint(placeHolderString);
            }
            JsonElement allowChange = attribute.get("allowChange");

            if (allowChange != null) {
                boolean changeble = allowChange.getAsBoolean();
                holder.tvSelectContent.setEnabled(changeble);
            }
            // listData is parsed later into SelectItem objects; without it the row never opens a
            // picker.
            listDataElement = attribute.get("listData");
        }

        // An absent stored value becomes empty, which skips the matching loop below entirely.
        String selected;
        if (groupField.getValue() != null) {
            selected = (String) groupField.getValue();
        } else {
            selected = "";
        }

        List<SelectItem> selectItemList = null;
        if (listDataElement != null) {
            try {
                // A Gson parse failure shows an error dialog with the exception message and leaves
                // the list null, so taps on the row then do nothing.
                selectItemList = Constants.GSON.fromJson(listDataElement, new TypeToken<List<SelectItem>>() {
                }.getType());
                if (selectItemList != null) {
                    for (SelectItem select : selectItemList) {
                        // Matching is loose: after Utils.removeAccent and lower-casing both sides,
                        // either string containing the other counts, and the first option in list
                        // order that matches wins.
                        if (!selected.isEmpty() && (Utils.removeAccent(selected).toLowerCase().contains(Utils.removeAccent(select.getValue()).toLowerCase()) ||
                                Utils.removeAccent(select.getValue()).toLowerCase().contains(Utils.removeAccent(selected).toLowerCase()))) {
                            holder.tvSelectContent.setText(select.getText());
                            // The body receives the matched option's value, not the raw stored
                            // string, so a partial stored value is normalized to a full option
                            // value.
                            flexibleOnboardBody.addProperty(groupField.getFieldKey(), select.getValue());
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                InformationDialog.newInstance(activity, getContext().getString(R.string.error), e.getLocalizedMessage(),
                        0).show(activity.getSupportFragmentManager(), "dialog");
            }
        }

        List<SelectItem> finalSelectItemList = selectItemList;
        // The click handler captures the parsed list; five or fewer options open
        // SelectFieldDialog, six or more open SelectFieldActivity, e.g. a list of 5 uses the
        // dialog and a list of 6 the activity.
        holder.layoutSelectContent.setOnClickListener(view -> {
            String selectItem = holder.tvSelectContent.getText().toString().trim();
            if (finalSelectItemList != null) {
                if (finalSelectItemList.size() <= 5) {
                    BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                    // The dialog callback writes the chosen option's value into the body and shows
                    // its text, keeping body and display in step.
                    SelectFieldDialog.newInstance(activity, origin, finalSelectItemList, selectItem, selectedOption -> {
                        if (flexibleOnboardBody != null) {
                            flexibleOnboardBody.addProperty(groupField.getFieldKey(), selectedOption.getValue());
                        }
                        holder.tvSelectContent.setText(selectedOption.getText());
                    }).show(activity.getSupportFragmentManager(), "dialog");
                } else {
                    // The activity receives the title without its required mark, the full option
                    // list, the value of the option whose text equals the shown text, ignoring
                    // case, and the field key; unlike the dialog branch, nothing is written into
                    // the body here.
                    Bundle bundle = new Bundle();
                    bundle.putString("Title", origin);
                    bundle.putSerializable("SelectField", (Serializable) finalSelectItemList);
                    for (SelectItem item : finalSelectItemList) {
                        if (selectItem.equalsIgnoreCase(item.getText())) bundle.putString("SelectItem", item.getValue());
                    }
                    bundle.putString("FieldKey", groupField.getFieldKey());
                    MOVIMemberApp.getInstance().startActivityForResult(SelectFieldActivity.class, bundle, 67);
                }
            }
        });

        if (flexibleOnboardBody != null) {
            boolean isBookingData = false;

            if (flexibleOnboardBody.getData() != null) {
                JsonElement jsonElement = flexibleOnboardBody.getData().get(groupField.getFieldKey());
                // Booking data only changes the displayed text when an option matches; the body is
                // not rewritten, and no match leaves isBookingData false so the draft is tried.
                if (jsonElement != null && selectItemList != null) {

                    for (SelectItem select : selectItemList) {
                        if (Utils.containsRemoveAccentIgnoreCaseBoth(select.getValue(), jsonElement.getAsString())) {
                            holder.tvSelectContent.setText(select.getText());
                            isBookingData = true;
                            break;
                        }
                    }
                }
            }

            if (draftData != null && !isBookingData) {

                JsonElement jsonElement = draftData.get(groupField.getFieldKey());
                // Draft values must be non-empty strings; an empty draft entry leaves whatever was
                // shown from the stored value.
                if (jsonElement != null && jsonElement.getAsString() != null && !jsonElement.getAsString().isEmpty()) {
                    if (selectItemList != null) {
                        for (SelectItem select : selectItemList) {
                            if (Utils.containsRemoveAccentIgnoreCaseBoth(select.getValue(), jsonElement.getAsString())) {
                                holder.tvSelectContent.setText(select.getText());
                                if (flexibleOnboardBody != null) {
                                    flexibleOnboardBody.addProperty(groupField.getFieldKey(), select.getValue());
                                }
                                break;

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds a date field: shows the stored text, opens a date picker bounded by the minDate and
     * maxDate attributes, and displays the chosen date in displayFormat.
     */
    private void setupCalendar(ViewHolder holder, B2BOnboardGroupField groupField) {
        holder.tvTitle.setText(groupField.getDisplayName());
        // The shared drop-down layout gets a calendar icon in place of its usual image.
        holder.imgSelectContent.setImageDrawable(getContext().getDrawable(R.drawable.ic_calendar_edit));
        String selected = groupField.getValue() != null ? (String) groupField.getValue() : "";
        holder.tvSelectContent.setText(selected);
        String minDateString = "";
        String maxDateString = "";
        String displayFormat = "";

        JsonObject attribute = groupField.getAttribute();

        // Only whether minDate and maxDate are present matters; their string contents are not used
        // to compute the bounds below.
        if (attribute != null) {
            JsonElement minDate = attribute.get("minDate");
            if (minDate != null) {
                minDateString = minDate.getAsString();
            }
            JsonElement maxDate = attribute.get("maxDate");
            if (maxDate != null) {
                maxDateString = maxDate.getAsString();
            }
            JsonElement jsonDisplayFormat = attribute.get("displayFormat");
            if (jsonDisplayFormat != null) {
                displayFormat = jsonDisplayFormat.getAsString();
            }
        }

        String finalMinDateString = minDateString;
        String finalMaxDateString = maxDateString;
        String finalDisplayFormat = displayFormat;
        // Bounds are built at tap time: minDate present gives a lower bound of now minus 65 years,
        // maxDate present gives an upper bound of now minus 18 years, and otherwise the upper
        // bound is now; e.g. with both keys the picker allows dates between 65 and 18 years ago.
        holder.layoutSelectContent.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            Calendar minCalendar = null;
            if (!finalMinDateString.isEmpty()) {
                minCalendar = Calendar.getInstance();
                minCalendar.set(Calendar.YEAR, minCalendar.get(Calendar.YEAR) - 65);
            }
            Calendar maxCalendar = calendar;
            if (!finalMaxDateString.isEmpty()) {
                maxCalendar = Calendar.getInstance();
                maxCalendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR) - 18);
            }
            String sCalendar = holder.tvSelectContent.getText().toString().trim();
            // The currently shown text is parsed with the same displayFormat, so reopening the
            // picker starts on the last chosen date; when AppUtils.getCalendar returns null the
            // picker starts on today.
            Calendar selectedCalendar = AppUtils.getCalendar(sCalendar, finalDisplayFormat);
            showDialogDatePicker(selectedCalendar != null ? selectedCalendar : calendar, minCalendar, maxCalendar, (view1, year, month, dayOfMonth) -> {
                Calendar c = Calendar.getInstance();
                // Calendar months are zero-based, matching the month the picker passes back; the
                // time of day stays at the current time. The chosen date is only displayed, not
                // written into the body here.
                c.set(year, month, dayOfMonth);
                holder.tvSelectContent.setText(Utils.formatTime(c.getTimeInMillis(), finalDisplayFormat));
            });
        });

        // Booking text is shown as is; draft text is also copied into the body, following the same
        // rule as text fields.
        if (flexibleOnboardBody != null) {
            boolean isBookingData = false;
            if (flexibleOnboardBody.getData() != null) {
                JsonElement jsonElement = flexibleOnboardBody.getData().get(groupField.getFieldKey());
                if (jsonElement != null) {
                    isBookingData = true;
                    String value = jsonElement.getAsString();
                    holder.tvSelectContent.setText(value);
                }
            }

            if (draftData != null && !isBookingData) {
                JsonElement jsonElement = draftData.get(groupField.getFieldKey());
                if (jsonElement != null) {
                    String value = jsonElement.getAsString();
                    flexibleOnboardBody.addProperty(groupField.getFieldKey(), value);
                    holder.tvSelectContent.setText(value);
                }
            }
        }
    }

    /**
     * Opens a DatePickerDialog on the given date or today when null; minDate and maxDate are
     * optional and applied in milliseconds to the inner DatePicker.
     */
    protected void showDialogDatePicker(Calendar calendar, Calendar minDate, Calendar maxDate, DatePickerDialog.OnDateSetListener listener) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog picker = new DatePickerDialog(getContext(), listener, year, month, dayOfMonth);
        DatePicker datePicker = picker.getDatePicker();
        if (minDate != null) {
            datePicker.setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.getTimeInMillis());
        }
        picker.show();
    }

    /**
     * Binds an address field: shows the stored, booking or draft address, opens
     * ChooseAddressActivity on tap, and offers an optional same-as switch that copies or
     * auto-fills an address.
     */
    private void setupAddress(ViewHolder holder, B2BOnboardGroupField groupField) {
        String title = groupField.getDisplayName();
        holder.tvTitle.setText(title);

        // Drop the trailing required mark from the title
        String origin = title.contains("*") ? title.substring(0, title.length() - 1) : title;

        // The same-as row is hidden by default and shown only when autoFillValue is present, so a
        // recycled row does not keep an old switch.
        holder.layoutTheSame.setVisibility(View.GONE);
        JsonObject attribute = groupField.getAttribute();
        JsonElement copyFromFieldKeyElement = null;
        Address autoFillAddress = null;
        if (attribute != null) {
            JsonElement placeHolder = attribute.get("placeHolder");
            if (placeHolder != null) {
                String placeHolderString = placeHolder.getAsString();
                holder.tvSelectContent.setHint(placeHolderString);
            }
            // When copyFromFieldKey is present, turning the switch on copies from that field and
            // autoFillValue's address is not used.
            copyFromFieldKeyElement = attribute.get("copyFromFieldKey");

            JsonElement autoFillValueElement = attribute.get("autoFillValue");
            if (autoFillValueElement != null) {
                holder.layoutTheSame.setVisibility(View.VISIBLE);

                // autoFillValue must be a JSON object; any other element type throws
                // ClassCastException at this cast.
                JsonObject autoFillValueObject = (JsonObject) autoFillValueElement;
                JsonElement displayNameElement = autoFillValueObject.get("displayName");
                if (displayNameElement != null) {
                    holder.tvTheSame.setText(displayNameElement.getAsString());
                }

                // valueIfTrue is round-tripped through JSON text into an Address, which the switch
                // adds to the body when turned on.
                JsonObject valueIfTrueElement = (JsonObject) autoFillValueObject.get("valueIfTrue");
                if (valueIfTrueElement != null) {
                    String valueIfTrue = Constants.GSON.toJson(valueIfTrueElement);
                    if (valueIfTrue != null && !valueIfTrue.isEmpty()) {
                        autoFillAddress = Constants.GSON.fromJson(valueIfTrue, Address.class);
                    }
                }
            }
        }

        // Gson turns a null value into the text "null", which parses back to a null Address, so a
        // field without a stored value shows nothing here.
        String value = Constants.GSON.toJson(groupField.getValue());
        if (value != null && !value.isEmpty()) {
            Address address = Constants.GSON.fromJson(value, Address.class);
            if (address != null) {
                holder.tvSelectContent.setText(address.getFullAddress());
                if (flexibleOnboardBody != null) {
                    // The field key is stamped on the address so the click handler and
                    // removeAddress can find it again by key.
                    address.setFieldKey(groupField.getFieldKey());
                    flexibleOnboardBody.addAddress(address);
                }
            }
        }

        // The tap passes the body's address for this field key, if any, so the chooser opens
        // pre-filled; with several matches the last one in the list is passed.
        holder.layoutSelectContent.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("Title", origin);
            for (Address item : flexibleOnboardBody.getAddresses()) {
                if (item.getFieldKey().equalsIgnoreCase(groupField.getFieldKey())) {
                    bundle.putSerializable("Address", item);
                }
            }

            bundle.putString("FieldKey", groupField.getFieldKey());

            MOVIMemberApp.getInstance().startActivityForResult(ChooseAddressActivity.class, bundle, 34);
        });

        boolean autoCopy = false;
        String copyFromKey = "";
        if (copyFromFieldKeyElement != null) {
            autoCopy = true;
            copyFromKey = copyFromFieldKeyElement.getAsString();
        }

        boolean finalAutoCopy = autoCopy;
        String finalCopyFromKey = copyFromKey;
        Address finalAutoFillAddress = autoFillAddress;
        // Switch on copies through the listener or applies the auto-fill address, and shows an
        // error dialog when neither is configured; switch off removes this field's address from
        // the body and clears the text.
        holder.switchSame.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                if (finalAutoCopy) {
                    listener.copyData("ADDRESS",finalCopyFromKey,"ADDRESS", groupField.getFieldKey());
                } else if (flexibleOnboardBody != null && finalAutoFillAddress != null) {
                    finalAutoFillAddress.setFieldKey(groupField.getFieldKey());
                    flexibleOnboardBody.addAddress(finalAutoFillAddress);
                    holder.tvSelectContent.setText(finalAutoFillAddress.getFullAddress());
                } else {
                    BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                    InformationDialog.newInstance(activity, getContext().getString(R.string.error), getContext().getString(R.string.error_something_went_wrong),
                            0).show(activity.getSupportFragmentManager(), "dialog");
                }

            } else {
                if (flexibleOnboardBody != null) {
                    flexibleOnboardBody.removeAddress(groupField.getFieldKey());
                }
                holder.tvSelectContent.setText("");
            }
        });

        // Booking addresses are shown only; draft addresses are stamped with the field key and
        // added to the body before display.
        if (flexibleOnboardBody != null) {
            boolean isBookingData = false;
            if (flexibleOnboardBody.getData() != null) {
                JsonElement jsonElement = flexibleOnboardBody.getData().get(groupField.getFieldKey());
                if (jsonElement != null) {
                    String addressString = Constants.GSON.toJson(jsonElement);
                    if (addressString != null && !addressString.isEmpty()) {
                        Address address = Constants.GSON.fromJson(addressString, Address.class);
                        if (address != null) {
                            holder.tvSelectContent.setText(address.getFullAddress());
                            isBookingData = true;
                        }
                    }
                }
            }

            if (draftData != null && !isBookingData) {
                JsonElement jsonElement = draftData.get(groupField.getFieldKey());
                if (jsonElement != null) {
                    String addressString = Constants.GSON.toJson(jsonElement);
                    if (addressString != null && !value.isEmpty()) {
                        Address address = Constants.GSON.fromJson(addressString, Address.class);
                        if (address != null) {
                            address.setFieldKey(groupField.getFieldKey());
                            flexibleOnboardBody.addAddress(address);
                            holder.tvSelectContent.setText(address.getFullAddress());
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds a contact-person field: shows the stored, booking or draft contact, and opens
     * CreateContactActivity with any existing contact for this field on tap.
     */
    private void setupContactInfo(ViewHolder holder, B2BOnboardGroupField groupField) {
        String title = groupField.getDisplayName();
        holder.tvTitle.setText(title);

        // Drop the trailing required mark from the title
        String origin = title.contains("*") ? title.substring(0, title.length() - 1) : title;

        JsonObject attribute = groupField.getAttribute();
        if (attribute != null) {
            JsonElement placeHolder = attribute.get("placeHolder");
            if (placeHolder != null) {
                String placeHolderString = placeHolder.getAsString();
                holder.tvSelectContent.setHint(placeHolderString);
            }
        }

        // As with addresses, a null value becomes "null" and parses to a null contact, so nothing
        // is shown or added.
        String value = Constants.GSON.toJson(groupField.getValue());
        if (value != null && !value.isEmpty()) {
            ContactPerson contact = Constants.GSON.fromJson(value, ContactPerson.class);
            if (contact != null) {
                contact.setFieldKey(groupField.getFieldKey());
                // The relationship name is looked up by id through the application object and
                // stored on the contact before it is displayed or added to the body.
                String relationShip = MOVIMemberApp.getInstance().getRelationship(contact.getRelationshipId());
                contact.setRelationshipName(relationShip);
                holder.tvSelectContent.setText(contact.getFullContact());
                if (flexibleOnboardBody != null) {
                    flexibleOnboardBody.addContact(contact);
                }
            }
        }

        // The contact with the same field key, ignoring case, is passed along so the editor opens
        // pre-filled; the last match wins.
        holder.layoutSelectContent.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("Title", origin);
            for (ContactPerson item : flexibleOnboardBody.getContacts()) {
                if (item.getFieldKey().equalsIgnoreCase(groupField.getFieldKey())) {
                    bundle.putSerializable("Contact", item);
                }
            }

            bundle.putString("FieldKey", groupField.getFieldKey());

            MOVIMemberApp.getInstance().startActivityForResult(CreateContactActivity.class, bundle, 70);
        });

        // Booking contacts are displayed only; draft contacts are added to the body, and that
        // draft branch runs only when the stored value's JSON text is non-empty.
        if (flexibleOnboardBody != null) {
            boolean isBookingData = false;
            if (flexibleOnboardBody.getData() != null) {
                JsonElement jsonElement = flexibleOnboardBody.getData().get(groupField.getFieldKey());
                if (jsonElement != null) {
                    String contactString = Constants.GSON.toJson(jsonElement);
                    if (contactString != null && !contactString.isEmpty()) {
                        ContactPerson contact = Constants.GSON.fromJson(contactString, ContactPerson.class);
                        if (contact != null) {
                            String relationShip = MOVIMemberApp.getInstance().getRelationship(contact.getRelationshipId());
                            contact.setRelationshipName(relationShip);
                            holder.tvSelectContent.setText(contact.getFullContact());
                            isBookingData = true;
                        }
                    }
                }
            }

            if (draftData != null && !isBookingData) {
                JsonElement jsonElement = draftData.get(groupField.getFieldKey());
                if (jsonElement != null) {
                    String contactString = Constants.GSON.toJson(jsonElement);
                    if (contactString != null && value != null && !value.isEmpty()) {
                        ContactPerson contact = Constants.GSON.fromJson(contactString, ContactPerson.class);
                        if (contact != null) {
                            contact.setFieldKey(groupField.getFieldKey());
                            String relationShip = MOVIMemberApp.getInstance().getRelationship(contact.getRelationshipId());
                            contact.setRelationshipName(relationShip);
                            flexibleOnboardBody.addContact(contact);
                            holder.tvSelectContent.setText(contact.getFullContact());
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the ID-document capture block: registers front and back document descriptions, shows
     * stored or draft photos, wires capture, preview and re-capture actions, and restores QR and
     * OCR data from the draft.
     */
    private void setupSocialDocORC(final ViewHolder holder, B2BOnboardGroupField groupField) {
        holder.tvSocialDocOCRTitle.setText(groupField.getDisplayName());

        // The capture mode depends only on the environment setting, not on the field.
        boolean onlyCapture = isOnlyCapture(groupField);

        // Confirming the re-capture dialog resets both photos and both upload slots; declining
        // does nothing.
        InformationDialog.InformationDialogListener recaptureListener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                setupRecaptureSocialIdPhoto(holder);
            }

            @Override
            public void onNegativeButtonClick() {
            }
        };

        // Two descriptions are registered in front-then-back order, each of type SOCIAL_ID with
        // one file, matching positions 0 and 1 used by the capture calls below.
        if (listener != null) {
            DocumentDescription frontSideDocumentDescription = new DocumentDescription();
            frontSideDocumentDescription.setDocumentType("SOCIAL_ID");
            frontSideDocumentDescription.setDocumentName(getContext().getString(R.string.capture_front_photo));
            frontSideDocumentDescription.setMaxFiles(1);

            DocumentDescription backSideDocumentDescription = new DocumentDescription();
            backSideDocumentDescription.setDocumentType("SOCIAL_ID");
            backSideDocumentDescription.setDocumentName(getContext().getString(R.string.capture_back_photo));
            backSideDocumentDescription.setMaxFiles(1);

            List<DocumentDescription> descriptionList = new ArrayList<>();
            descriptionList.add(frontSideDocumentDescription);
            descriptionList.add(backSideDocumentDescription);

            listener.setupSocialDocOCRDocumentDescription(descriptionList);
        }

        boolean hasOcrCardType = false;
        // A null stored value serializes to "null", which is not a JsonObject, so the stored-photo
        // block is skipped.
        String socialUploadBody = Constants.GSON.toJson(groupField.getValue());
        if (socialUploadBody != null && !socialUploadBody.isEmpty()) {
            JsonElement socialUploadBodyObject = Constants.GSON.fromJson(socialUploadBody, JsonElement.class);
            if (socialUploadBodyObject instanceof JsonObject) {
                JsonObject socialUploadBodyInside = (JsonObject) socialUploadBodyObject;
                // Each socialDocument entry with both position and assetUrl is shown: position 0
                // on the front image, any other position on the back image.
                JsonArray socialUploadJsonArray = (JsonArray) socialUploadBodyInside.get("socialDocument");
                if (socialUploadJsonArray != null) {
                    for (int index = 0; index < socialUploadJsonArray.size(); index++) {
                        JsonObject object = (JsonObject) socialUploadJsonArray.get(index);
                        JsonElement positionElement = object.get("position");
                        JsonElement assetUrlElement = object.get("assetUrl");
                        if (positionElement != null && assetUrlElement != null) {
                            int position = positionElement.getAsInt();
                            String assetUrl = assetUrlElement.getAsString();
                            if (position == 0) {
                                AppUtils.displayImage(getContext(), holder.imgCaptureFrontSocialIdPhoto, assetUrl);
                            } else {
                                AppUtils.displayImage(getContext(), holder.imgCaptureBackSocialIdPhoto, assetUrl);
                            }
                        }
                    }
                }
                // Once a stored value object exists, the title, capture buttons and instruction
                // icon are hidden, even if it held no socialDocument array.
                holder.tvSocialDocOCRTitle.setVisibility(View.GONE);
                holder.btnCaptureFrontSocialIdPhoto.setVisibility(View.GONE);
                holder.btnCaptureBackSocialIdPhoto.setVisibility(View.GONE);
                holder.imgSocialDocOCRInstruction.setVisibility(View.GONE);
            }
        }

        // The instruction screen is opened with the Instruction flag set to true.
        holder.imgSocialDocOCRInstruction.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Instruction", true);
            MOVIMemberApp.getInstance().startActivityForResult(SocialDocOCRInstructionActivity.class, bundle,
                    62);
        });

        // The front image previews all captured photos when slot 0 is filled, otherwise it starts
        // capture with code 1008 for position 0; this indexing relies on the upload list having
        // two slots, as clearEKYCData keeps.
        holder.imgCaptureFrontSocialIdPhoto.setOnClickListener(view -> {
            if (flexibleOnboardBody != null && flexibleOnboardBody.getSocialUploadBody().get(0) != null) {
                List<String> photos = new ArrayList<>();
                for (UploadBody uploadBody : flexibleOnboardBody.getSocialUploadBody()) {
                    if (uploadBody != null) {
                        photos.add(uploadBody.getAssetUrl());
                    }
                }

                // The preview list skips empty slots, so index 0 is the front photo whenever slot
                // 0 is filled.
                PhotoViewerDialog.newInstance(photos, 0).show(MOVIMemberApp.getInstance().getCurrentActivity()
                        .getSupportFragmentManager(), "dialog");
            } else if (listener != null) {
                listener.startCapture(onlyCapture, 1008, 0);
            }
        });

        // Same as the front image but for slot 1, capture code 1009 and position 1.
        holder.imgCaptureBackSocialIdPhoto.setOnClickListener(view -> {
            if (flexibleOnboardBody != null && flexibleOnboardBody.getSocialUploadBody().get(1) != null) {
                List<String> photos = new ArrayList<>();
                for (UploadBody uploadBody : flexibleOnboardBody.getSocialUploadBody()) {
                    if (uploadBody != null) {
                        photos.add(uploadBody.getAssetUrl());
                    }
                }
                PhotoViewerDialog.newInstance(photos, 1).show(MOVIMemberApp.getInstance().getCurrentActivity()
                        .getSupportFragmentManager(), "dialog");
            } else if (listener != null) {
                listener.startCapture(onlyCapture, 1009, 1);
            }
        });

        // Re-capturing the front first clears slot 0, restores the placeholder image and signals
        // the listener with 1, then always starts a new capture.
        holder.btnCaptureFrontSocialIdPhoto.setOnClickListener(view -> {
            if (flexibleOnboardBody != null && flexibleOnboardBody.getSocialUploadBody().get(0) != null) {
                holder.imgCaptureFrontSocialIdPhoto.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_front_social_id));
                flexibleOnboardBody.getSocialUploadBody().set(0, null);

                if (listener != null) {
                    listener.setupBiometricsFunction(1);
                }
            }

            if (listener != null) {
                listener.startCapture(onlyCapture, 1008, 0);
            }
        });

        // Same as the front button, for slot 1 and the back placeholder.
        holder.btnCaptureBackSocialIdPhoto.setOnClickListener(view -> {
            if (flexibleOnboardBody != null && flexibleOnboardBody.getSocialUploadBody().get(1) != null) {
                holder.imgCaptureBackSocialIdPhoto.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_back_social_id));
                flexibleOnboardBody.getSocialUploadBody().set(1, null);

                if (listener != null) {
                    listener.setupBiometricsFunction(1);
                }
            }

            if (listener != null) {
                listener.startCapture(onlyCapture, 1009, 1);
            }
        });

        // The re-capture hint is HTML from resources; LinkMovementMethod lets links inside it
        // respond to taps.
        holder.tvReCaptureSocialIdPhoto.setText(Html.fromHtml(getContext().getResources().getString(R.string.re_capture_instruction)));
        holder.tvReCaptureSocialIdPhoto.setMovementMethod(LinkMovementMethod.getInstance());

        holder.tvReCaptureSocialIdPhoto.setOnClickListener(view -> {
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog.newInstance(getContext(), getContext().getString(R.string.notifications),
                    getContext().getString(R.string.re_capture_notification),
                    getContext().getString(R.string.agree_and_move_to_next_step),
                    getContext().getString(R.string.skip), recaptureListener, 2).show(activity.getSupportFragmentManager(), "dialog");
        });

        boolean afterScanQRCode;
        if (draftData != null) {
            // The draft entry for this field must be a JSON object; its socialDocument list
            // replaces the body's upload list, and its QR and OCR data are copied into the body.
            JsonObject socialDocORCData = (JsonObject) draftData.get(groupField.getFieldKey());
            if (socialDocORCData != null) {
                JsonElement socialDocumentElement = socialDocORCData.get("socialDocument");
                if (socialDocumentElement != null) {
                    String uploadBodyString = Constants.GSON.toJson(socialDocumentElement);
                    if (uploadBodyString != null && !uploadBodyString.isEmpty()) {
                        List<UploadBody> uploadBodyList = Constants.GSON.fromJson(uploadBodyString, new TypeToken<List<UploadBody>>() {
                        }.getType());
                        if (uploadBodyList != null) {
                            // The body's list is replaced by the draft's list, so later capture
                            // handlers index into whatever the draft held.
                            flexibleOnboardBody.setSocialUploadBody(uploadBodyList);
                        }
                    }
                }

                JsonElement qrCodeElement = socialDocORCData.get("assetSocialIDQRExtractionArr");
                if (qrCodeElement != null) {
                    JsonObject qrCodeObject = qrCodeElement.getAsJsonObject();
                    flexibleOnboardBody.setSocialIdQRCodeData(qrCodeObject);
                }

                JsonElement ocrElement = socialDocORCData.get("ocrResponse");
                if (ocrElement != null) {
                    String ocrString = Constants.GSON.toJson(ocrElement);
                    if (ocrString != null && !ocrString.isEmpty()) {
                        try {
                            // The OCR JSON is parsed and stored back as text; any parse or type
                            // error is swallowed, leaving hasOcrCardType false.
                            JsonObject ocrResponse = Constants.GSON.fromJson(ocrString, new TypeToken<JsonObject>() {
                            }.getType());
                            if (ocrResponse != null) {
                                flexibleOnboardBody.setOcrResponse(Constants.GSON.toJson(ocrResponse));

                                JsonElement dataElement = ocrResponse.get("data");
                                if (dataElement != null) {
                                    JsonObject dataJsonObject = dataElement.getAsJsonObject();
                                    if (dataJsonObject != null) {
                                        // The loaiCmtMatTruoc entry under data sets
                                        // hasOcrCardType; the value "cccd_chip_mt" without QR data
                                        // in the body triggers the scanner.
                                        JsonElement fieldElement = dataJsonObject.get("loaiCmtMatTruoc");
                                        if (fieldElement != null) {
                                            String value = fieldElement.getAsString();
                                            if (value != null) {
                                                hasOcrCardType = true;
                                                afterScanQRCode = value.equals("cccd_chip_mt");
                                                // Chip ID cards need the QR code scanned before continuing
                                                if (afterScanQRCode && flexibleOnboardBody.getSocialIdQRCodeData() == null) {
                                                    // The scanner opens after a one-second delay with
                                                    // ScanType SOCIAL_ID_QR.
                                                    new Handler().postDelayed(() -> {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("ScanType", "SOCIAL_ID_QR");
                                                        MOVIMemberApp.getInstance().startActivityForResult(
                                                                BarcodeScanLivePreviewActivity.class, bundle,
                                                                71);
                                                    }, 1000);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) {

                        }
                    }
                }
            }

            // Draft values named in the mapColumn attribute are copied into body properties
            // whenever a draft exists.
            setupMapColumnData(groupField);
        }

        // Show the stored photos, or clear the eKYC data when the draft has no OCR card type
        if (flexibleOnboardBody != null && flexibleOnboardBody.getSocialUploadBody() != null) {
            // Cases: no draft shows photos after 200 ms; a draft with an OCR card type also shows
            // them; a draft without one clears all eKYC data instead.
            if (!(draftData != null && !hasOcrCardType)) {
                new Handler().postDelayed(()
                        -> setupCurrentSocialDocOCR(holder, flexibleOnboardBody.getSocialUploadBody()), 200);

            } else {
                clearEKYCData();
            }
        }
    }

    /**
     * Returns true only when the stored environment is PRODUCTION; the field argument is not
     * consulted.
     */
    private boolean isOnlyCapture(B2BOnboardGroupField groupField) {
        return PreferenceService.getInstance(getContext()).getEnvironment() == BuildVersion.PRODUCTION;
    }

    /**
     * Shows a newly uploaded photo on the front image for position 0 or the back image otherwise,
     * relabels its button, and signals the listener with 0 once both upload slots are filled.
     */
    public void setSocialDocOCRPhotoToImageView(ViewHolder holder, int position, String url) {
        if (position == 0) {
            setUpImageView(holder.imgCaptureFrontSocialIdPhoto, url);
            holder.btnCaptureFrontSocialIdPhoto.setText(getContext().getText(R.string.re_capture));
        } else {
            setUpImageView(holder.imgCaptureBackSocialIdPhoto, url);
            holder.btnCaptureBackSocialIdPhoto.setText(getContext().getText(R.string.re_capture));
        }
        if (listener != null && flexibleOnboardBody != null && flexibleOnboardBody.getSocialUploadBody() != null
                && flexibleOnboardBody.getSocialUploadBody().get(0) != null
                && flexibleOnboardBody.getSocialUploadBody().get(1) != null)

            listener.setupBiometricsFunction(0);
    }

    /**
     * Shows the given image in the back-side image view of the holder.
     */
    public void setUpPersonalPhotoToImageView(ViewHolder holder, String url) {
        setUpImageView(holder.imgCaptureBackSocialIdPhoto, url);
    }

    public void setUpImageView(ImageView imageView, String url) {
        AppUtils.displayImage(imageView, url);
    }

    /**
     * Resets both sides to placeholders, buttons and instruction text, hides the verified marks
     * and re-capture hint, empties both upload slots in place, and signals the listener with 1.
     */
    public void setupRecaptureSocialIdPhoto(ViewHolder holder) {
        holder.imgCaptureFrontSocialIdPhoto.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_front_social_id));
        holder.imgCaptureBackSocialIdPhoto.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_back_social_id));
        holder.btnCaptureFrontSocialIdPhoto.setVisibility(View.VISIBLE);
        holder.btnCaptureBackSocialIdPhoto.setVisibility(View.VISIBLE);
        holder.btnCaptureFrontSocialIdPhoto.setText(getContext().getResources().getString(R.string.capture_front_photo));
        holder.btnCaptureBackSocialIdPhoto.setText(getContext().getResources().getString(R.string.capture_back_photo));
        holder.imgFrontSocialIdPhotoVerified.setVisibility(View.GONE);
        holder.imgBackSocialIdPhotoVerified.setVisibility(View.GONE);
        holder.tvReCaptureSocialIdPhoto.setVisibility(View.GONE);

        holder.tvSocialDocOCRInstruction.setTextColor(getContext().getResources().getColor(R.color.color_black));
        holder.tvSocialDocOCRInstruction.setText(getContext().getResources().getString(R.string.social_doc_ocr_instruction));

        // The two slots are set to null rather than removed so the list keeps positions 0 and 1
        // for the capture handlers.
        flexibleOnboardBody.getSocialUploadBody().set(0, null);
        flexibleOnboardBody.getSocialUploadBody().set(1, null);

        if (listener != null) {
            listener.setupBiometricsFunction(1);
        }
    }

    /**
     * Shows each non-null upload on the front image for position 0, else the back, and switches to
     * the verified state only when no entry is null; e.g. front filled and back null counts 1 of 2
     * and stays unverified.
     */
    private void setupCurrentSocialDocOCR(ViewHolder holder, List<UploadBody> uploadBodies) {
        if (holder != null && uploadBodies != null) {
            int validPhotoCount = 0;
            for (UploadBody uploadBody : uploadBodies) {
                if (uploadBody != null) {
                    validPhotoCount++;
                    int position = uploadBody.getPosition();
                    String assetUrl = uploadBody.getAssetUrl();
                    if (position == 0) {
                        AppUtils.displayImage(getContext(), holder.imgCaptureFrontSocialIdPhoto, assetUrl);
                    } else {
                        AppUtils.displayImage(getContext(), holder.imgCaptureBackSocialIdPhoto, assetUrl);
                    }
                }
            }

            if (validPhotoCount == uploadBodies.size()) {
                holder.tvSocialDocOCRInstruction.setTextColor(getContext().getResources().getColor(R.color.colorLimeGreen));
                holder.tvSocialDocOCRInstruction.setText(getContext().getResources().getString(R.string.verify_success));
                holder.imgFrontSocialIdPhotoVerified.setVisibility(View.VISIBLE);
                holder.imgBackSocialIdPhotoVerified.setVisibility(View.VISIBLE);
                holder.btnCaptureFrontSocialIdPhoto.setVisibility(View.GONE);
                holder.btnCaptureBackSocialIdPhoto.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the upload and biometrics lists in place rather than replacing them, so every holder
     * of those lists sees them cleared. The upload list keeps its two slots, both empty, since the
     * capture buttons and the upload results index them. Requires flexibleOnboardBody to be set.
     */
    public void clearEKYCData() {
        Log.d("OnboardAdapter", "Trigger clearEKYCData");
        if (flexibleOnboardBody.getSocialUploadBody() != null) {
            flexibleOnboardBody.getSocialUploadBody().clear();
            flexibleOnboardBody.getSocialUploadBody().addAll(Arrays.asList(new UploadBody[]{null, null}));
        }
        if (flexibleOnboardBody.getBiometricsBody() != null) {
            flexibleOnboardBody.getBiometricsBody().clear();
        }

        flexibleOnboardBody.setPersonalPortraitBody(null);

        flexibleOnboardBody.setSocialIdQRCodeData(null);
        flexibleOnboardBody.setOcrResponse(null);
        flexibleOnboardBody.setSocialIdQRCodeData(null);
    }

    /**
     * Binds the biometrics block: sets up the photo strip, registers the BIOMETRIC_IMAGES
     * description, restores portrait, biometrics and face data from the draft when OCR is present,
     * and hands the saved photos to the listener.
     */
    private void setupEKYC(ViewHolder holder, B2BOnboardGroupField groupField) {
        holder.tvBiometricsTitle.setText(groupField.getDisplayName());
        holder.rvBiometricsPhotos.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The manager left installed hides the progress bar each time a layout pass of the photo
        // strip completes.
        holder.rvBiometricsPhotos.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false) {
            @Override
            public void onLayoutCompleted(final RecyclerView.State state) {
                super.onLayoutCompleted(state);
                holder.progressBarPhotos.setVisibility(View.GONE);
            }
        });

        // The description allows up to four biometric files; the holder is then passed so the
        // listener can load the action list into it.
        if (listener != null) {
            DocumentDescription biometricsImages = new DocumentDescription();
            biometricsImages.setDocumentType("BIOMETRIC_IMAGES");
            biometricsImages.setDocumentName(groupField.getDisplayName());
            biometricsImages.setMaxFiles(4);
            listener.setupBiometricsDocumentDescription(biometricsImages);

            listener.startGetActionsList(holder);
        }

        holder.imgBiometricsInstruction.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Instruction", true);
            MOVIMemberApp.getInstance().startActivityForResult(BiometricsInstructionActivity.class, bundle,
                    63);
        });

        holder.btnBiometrics.setOnClickListener(view -> {
            if (listener != null) {
                listener.startBiometrics();
            }
        });

        // isOCR becomes true only when the body's OCR response parses and has a loaiCmtMatTruoc
        // entry under data; parse errors are swallowed and leave it false.
        boolean isOCR = false;
        String ocrResponse = flexibleOnboardBody.getOcrResponse();
        if (ocrResponse != null && !ocrResponse.isEmpty()) {
            try {
                JsonObject ocrResponseObject = Constants.GSON.fromJson(ocrResponse, new TypeToken<JsonObject>() {
                }.getType());
                if (ocrResponseObject != null) {
                    // The parsed response is stored back as re-serialized text, replacing the
                    // original string.
                    flexibleOnboardBody.setOcrResponse(Constants.GSON.toJson(ocrResponseObject));

                    JsonElement dataElement = ocrResponseObject.get("data");
                    if (dataElement != null) {
                        JsonObject dataJsonObject = dataElement.getAsJsonObject();
                        if (dataJsonObject != null) {
                            JsonElement fieldElement = dataJsonObject.get("loaiCmtMatTruoc");
                            if (fieldElement != null) {
                                String value = fieldElement.getAsString();
                                if (value != null) {
                                    isOCR = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }

        // Restore the liveness data from the draft only once the OCR response is present
        if (draftData != null && isOCR) {
            // The draft entry must be a JSON object; portraitDocument, biometricDocument and
            // faceExtraction each restore their part of the body independently when present.
            JsonObject livenessData = (JsonObject) draftData.get(groupField.getFieldKey());
            List<UploadBody> uploadBodies = new ArrayList<>();

            if (livenessData != null) {
                JsonElement portraitDocumentElement = livenessData.get("portraitDocument");
                if (portraitDocumentElement != null) {
                    String uploadBodyString = Constants.GSON.toJson(portraitDocumentElement);
                    if (uploadBodyString != null && !uploadBodyString.isEmpty()) {
                        UploadBody portraitBody = Constants.GSON.fromJson(uploadBodyString, new TypeToken<UploadBody>() {
                        }.getType());
                        if (portraitBody != null) {
                            flexibleOnboardBody.setPersonalPortraitBody(portraitBody);
                        }
                    }
                }

                JsonElement biometricsJSONArray = livenessData.get("biometricDocument");
                if (biometricsJSONArray != null) {
                    String biometricsJSONArrayString = Constants.GSON.toJson(biometricsJSONArray);
                    if (biometricsJSONArrayString != null && !biometricsJSONArrayString.isEmpty()) {
                        List<UploadBody> biometricsBodies = Constants.GSON.fromJson(biometricsJSONArrayString, new TypeToken<List<UploadBody>>() {
                        }.getType());
                        if (biometricsBodies != null) {
                            flexibleOnboardBody.setBiometricsBody(biometricsBodies);
                        }
                    }
                }
                JsonElement faceExtractionElement = livenessData.get("faceExtraction");
                if (faceExtractionElement != null) {
                    String faceExtractionString = Constants.GSON.toJson(faceExtractionElement);
                    if (faceExtractionString != null && !faceExtractionString.isEmpty()) {
                        FaceExtraction faceExtraction = Constants.GSON.fromJson(faceExtractionString, new TypeToken<FaceExtraction>() {
                        }.getType());
                        if (faceExtraction != null) {
                            flexibleOnboardBody.setFaceExtraction(faceExtraction);
                        }
                    }
                }
            }
        }

        // The photos passed on are the portrait first, then the biometric images in list order;
        // e.g. a portrait and three biometric images give a list of four with the portrait at
        // index 0.
        if (flexibleOnboardBody != null && flexibleOnboardBody.getPersonalPortraitBody() != null && flexibleOnboardBody.getBiometricsBody() != null) {
            List<UploadBody> uploadBodies = new ArrayList<>();
            uploadBodies.add(flexibleOnboardBody.getPersonalPortraitBody());
            uploadBodies.addAll(flexibleOnboardBody.getBiometricsBody());

            // The listener receives the list 200 ms after binding.
            new Handler().postDelayed(() -> listener.setCurrentBiometricsPhoto(uploadBodies), 200);

        }
    }

    /**
     * Copies draft values into body properties following the mapColumn attribute, whose keys are
     * body property names and whose values name draft entries.
     */
    private void setupMapColumnData(B2BOnboardGroupField groupField) {
        if (draftData == null) {
            return;
        }
        JsonObject attribute = groupField.getAttribute();
        JsonObject mapColumnElement = null;

        if (attribute != null) {
            JsonElement mapColumn = attribute.get("mapColumn");
            if (mapColumn != null) {
                mapColumnElement = mapColumn.getAsJsonObject();
            }
        }

        if (mapColumnElement != null) {
            String[] keys = mapColumnElement.keySet().toArray(new String[0]);
            String[] draftDataKeys = draftData.keySet().toArray(new String[0]);
            for (String key : keys) {
                JsonElement element = mapColumnElement.get(key);
                String mapKey = element.getAsString();
                // A plain name is matched to a top-level draft key ignoring case, and the first
                // match is copied as a string; e.g. mapping fullName to name picks up a draft key
                // Name. Unmatched names add nothing, and a non-primitive draft value throws in
                // getAsString.
                if (!mapKey.contains(".")) {
                    for (String draftKey : draftDataKeys) {
                        if (draftKey.equalsIgnoreCase(mapKey)) {
                            JsonElement draftElement = draftData.get(draftKey);
                            String valueString = draftElement.getAsString();

                            flexibleOnboardBody.addProperty(key, valueString);
                            break;
                        }

                    }
                } else {
                    // A dotted path is split on dots and resolved through the draft by
                    // AppUtils.parseOCR starting at part 0; e.g. a.b.c gives the parts a, b and c.
                    String[] split = mapKey.split("\\.");
                    String valueString = AppUtils.parseOCR(draftData, draftDataKeys, split, 0);
                    flexibleOnboardBody.addProperty(key, valueString);
                }
            }
        }
    }

    /**
     * Loads the field's stored HTML with JavaScript enabled and no base URL, and sends every link
     * tap to an external app instead of navigating inside the view.
     */
    private void setupWebView(ViewHolder holder, B2BOnboardGroupField groupField) {
        String value = (String) groupField.getValue();

        holder.webView.getSettings().setJavaScriptEnabled(true);
        holder.webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http://") && !url.startsWith("https://")
                        && !url.startsWith("tel:") && !url.startsWith("mailto:")) {
                    url = "http://" + url;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(intent);
                // Returning true keeps the WebView on the loaded HTML after the external app is
                // launched.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });


        holder.webView.loadDataWithBaseURL(null, value, "text/html", "UTF-8", null);
    }

    /**
     * Labels the button with the field's display name and forwards the field's action list to the
     * listener on tap.
     */
    private void setupButton(ViewHolder holder, B2BOnboardGroupField groupField) {
        holder.btnContinue.setText(groupField.getDisplayName());
        holder.btnContinue.setOnClickListener(view -> {
            if (listener != null) {
                listener.startButtonActions(groupField.getActions());
            }
        });
    }

    /**
     * Returns the same draft object the adapter was built with, not a copy.
     */
    public JsonObject getDraftData() {
        return draftData;
    }

    /**
     * Holds references for every layout this adapter inflates; views missing from the inflated
     * layout are not meant to be used.
     */
    public static class ViewHolder extends CoreViewHolder {
        public final View layoutItem;
        public final TextView tvTitle;
        public final EditText editContent;
        public final View layoutSelectContent;
        public final TextView tvSelectContent;
        public final ImageView imgSelectContent;

        /**
         * Same-as row used by address fields, shown only when auto-fill is configured.
         */
        public final View layoutTheSame;
        public final SwitchCompat switchSame;
        public final TextView tvTheSame;

        // item_social_id_photo
        public final TextView tvSocialDocOCRTitle;
        public final ImageView imgSocialDocOCRInstruction;
        public final TextView tvSocialDocOCRInstruction;
        public final ImageView imgCaptureFrontSocialIdPhoto;
        public final ImageView imgCaptureBackSocialIdPhoto;
        public final Button btnCaptureFrontSocialIdPhoto;
        public final Button btnCaptureBackSocialIdPhoto;
        public final ImageView imgFrontSocialIdPhotoVerified;
        public final ImageView imgBackSocialIdPhotoVerified;
        public final TextView tvReCaptureSocialIdPhoto;

        // item_biometrics_field
        public final TextView tvBiometricsTitle;
        public final ImageView imgBiometricsInstruction;
        public final TextView tvBiometricsInstruction;
        public final View layoutVerifyBiometrics;
        public final ImageView imgBiometrics;
        public final Button btnBiometrics;
        public final ProgressBar progressBarPhotos;
        public final RecyclerView rvBiometricsPhotos;
        public final View viewBlur;

        // item_action_button
        public final Button btnContinue;

        // item_web_view
        private final WebView webView;

        /**
         * Looks up every view id from all layouts at once, so one holder class serves any view
         * type.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            layoutItem = findViewById(R.id.layout_item);
            tvTitle = findViewById(R.id.tv_title);
            editContent = findViewById(R.id.edit_content);
            layoutSelectContent = findViewById(R.id.layout_select_content);
            tvSelectContent = findViewById(R.id.tv_select_content);
            imgSelectContent = findViewById(R.id.img_select_content);

            layoutTheSame = findViewById(R.id.layout_the_same);
            switchSame = findViewById(R.id.switch_same);
            tvTheSame = findViewById(R.id.tv_the_same);

            // item_social_id_photo
            tvSocialDocOCRTitle = findViewById(R.id.tv_social_doc_ocr_title);
            imgSocialDocOCRInstruction = findViewById(R.id.img_social_doc_ocr_instruction);
            tvSocialDocOCRInstruction = findViewById(R.id.tv_social_doc_ocr_instruction);
            imgCaptureFrontSocialIdPhoto = findViewById(R.id.img_capture_front_social_id_photo);
            imgCaptureBackSocialIdPhoto = findViewById(R.id.img_capture_back_social_id_photo);
            btnCaptureFrontSocialIdPhoto = findViewById(R.id.btn_capture_front_social_id_photo);
            btnCaptureBackSocialIdPhoto = findViewById(R.id.btn_capture_back_social_id_photo);
            imgFrontSocialIdPhotoVerified = findViewById(R.id.img_front_social_id_photo_verified);
            imgBackSocialIdPhotoVerified = findViewById(R.id.img_back_social_id_photo_verified);
            tvReCaptureSocialIdPhoto = findViewById(R.id.tv_re_capture_social_id_photo);

            // item_biometrics_field
            tvBiometricsTitle = findViewById(R.id.tv_biometrics_title);
            imgBiometricsInstruction = findViewById(R.id.img_biometrics_instruction);
            tvBiometricsInstruction = findViewById(R.id.tv_biometrics_instruction);
            layoutVerifyBiometrics = findViewById(R.id.layout_verify_biometrics);
            imgBiometrics = findViewById(R.id.img_biometrics);
            btnBiometrics = findViewById(R.id.btn_biometrics);
            progressBarPhotos = findViewById(R.id.progress_photos);
            rvBiometricsPhotos = findViewById(R.id.rv_biometrics_photos);
            viewBlur = findViewById(R.id.view_blur);

            btnContinue = findViewById(R.id.btn_continue);
            webView = findViewById(R.id.web_view);
        }
    }

    /**
     * Callbacks the adapter needs from its host for logic that reaches beyond a single row.
     */
    public interface FlexibleOnboardGroupFieldListener {

        /**
         * Called with ADDRESS for both types, the source field key and this field's key when the
         * same-as switch turns on.
         */
        void copyData(String copyType, String copyData, String pasteType, String pasteData);

        String getDataFromField(String fieldType, String fieldKey);

        /**
         * Called with an empty type, the hiddenBy fieldKey and the hiddenBy object; true hides the
         * text field.
         */
        boolean validateDataFromField(String type, String fieldKey, JsonObject hiddenByObject);

        /**
         * Called with code 1008 and position 0 for the front side, and code 1009 and position 1
         * for the back.
         */
        void startCapture(Boolean onlyCapture, int requestCode, int position);

        /**
         * Receives one BIOMETRIC_IMAGES description allowing four files.
         */
        void setupBiometricsDocumentDescription(DocumentDescription documentDescription);

        /**
         * Receives the front description then the back description.
         */
        void setupSocialDocOCRDocumentDescription(List<DocumentDescription> descriptionList);

        /**
         * Receives the portrait first, followed by the biometric images.
         */
        void setCurrentBiometricsPhoto(List<UploadBody> uploadBodyList);

        /**
         * Called when the biometrics button is tapped.
         */
        void startBiometrics();

        /**
         * Receives the eKYC row's holder during its bind.
         */
        void startGetActionsList(ViewHolder holder);

        /**
         * Receives the tapped button field's action list.
         */
        void startButtonActions(List<B2BOnboardGroupFieldAction> actions);

        /**
         * Called with 0 once both ID sides are uploaded and with 1 whenever a side is cleared for
         * re-capture.
         */
        void setupBiometricsFunction(int resultCode);

    }
}
