/*
 * Bottom sheet that builds a four-part address: province, district and ward are chosen from server
 * lists through SelectComponentDialog pickers, and the street is typed. Each picker's list is
 * fetched only when first needed, through MobileGatewayService, and cached in a field. Each pick
 * clears every level below it, so a district request always uses the current province text and a
 * ward request the current district text. The is-same flags decide whether the cached district or
 * ward list can be reused on the next tap. Tapping OK checks that all four fields are filled,
 * builds an AddressInformation from the field texts and the chosen items' type names, hands it to
 * the listener and dismisses.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.AddressInformation;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.OnboardUtils;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.InputView;

/**
 * Handle show select address information dialog.
 */

public class SelectAddressInformationDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * The context comes from the factory methods.
     */
    private Context context;
    /**
     * Fills the four fields when set and is the target that the auto-fetch chain matches by text;
     * on OK it is replaced by the newly built address.
     */
    private AddressInformation selectedAddress;
    /**
     * Cached province list; null means not yet loaded, in which case the first province tap
     * fetches it before showing the picker.
     */
    private List<SelectItem> provinces;

    /**
     * Province picked in the picker, or resolved from the given province text when a province list
     * was passed in; null when neither happened, which makes its type name empty on OK.
     */
    private SelectItem selectedProvince;

    /**
     * Built in setupData and passed to every province picker; each pick updates the province and
     * clears district, ward and street.
     */
    private SelectComponentDialog.SelectComponentDialogListener selectedProvinceListener;

    private InputView ivProvince;
    private InputView ivDistrict;
    private InputView ivWard;
    private InputView ivStreet;
    private ButtonView bvOk;

    /**
     * Last district list fetched; it is kept after a new province pick, so the is-same flag, not a
     * null check, guards its reuse.
     */
    private List<SelectItem> districts;

    private SelectItem selectedDistrict;

    /**
     * Passed to district pickers; each pick clears ward and street but keeps the province.
     */
    private SelectComponentDialog.SelectComponentDialogListener selectedDistrictListener;

    /**
     * Last ward list fetched, reused on a ward tap only while isSameSelectedDistrict is true.
     */
    private List<SelectItem> wards;

    private SelectItem selectedWard;

    private SelectComponentDialog.SelectComponentDialogListener selectedWardListener;

    /**
     * JSON key that carries the province field's text in both master-data searches.
     */
    public static final String PROVINCE_NAME = "provinceName";
    /**
     * JSON key that carries the district field's text in the ward search.
     */
    public static final String CITY_NAME = "cityName";
    /**
     * True only when the latest province pick matched the one before it by value and text,
     * ignoring case; it starts false, so the first district tap always fetches.
     */
    private boolean isSameSelectedProvince = false;
    private boolean isSameSelectedDistrict = false;

    /**
     * Receives the built address on OK; when null, OK still validates and dismisses but reports
     * nothing.
     */
    private SelectAddressDialogListener listener;

    private BottomSheetDialog bottomSheetDialog;

    /**
     * This method used to get instance of SelectAddressInformationDialog class.
     *
     * @param context  Context.
     * @param title    String.
     * @param listener SelectAddressDialogListener.
     * @return SelectAddressInformationDialog.
     */
    public static SelectAddressInformationDialog newInstance(Context context, String title,
                                                             SelectAddressDialogListener listener) {
        // Fields not passed here stay null, so the sheet opens with empty inputs and fetches
        // provinces on the first province tap.
        SelectAddressInformationDialog selectAddressDialog = new SelectAddressInformationDialog();
        selectAddressDialog.context = context;
        selectAddressDialog.listener = listener;
        return selectAddressDialog;
    }

    /**
     * This method used to get instance of SelectAddressInformationDialog class.
     *
     * @param context         Context.
     * @param selectedAddress AddressInformation.
     * @param listener        SelectAddressDialogListener.
     * @return SelectAddressInformationDialog.
     */
    public static SelectAddressInformationDialog newInstance(Context context, AddressInformation selectedAddress,
                                                             SelectAddressDialogListener listener) {
        // Fills the fields, but with no province list selectedProvince stays null until the user
        // picks one, so picking the same province again is not treated as a repeat.
        SelectAddressInformationDialog selectAddressDialog = new SelectAddressInformationDialog();
        selectAddressDialog.context = context;
        selectAddressDialog.selectedAddress = selectedAddress;
        selectAddressDialog.listener = listener;
        return selectAddressDialog;
    }

    /**
     * This method used to get instance of SelectAddressInformationDialog class.
     *
     * @param context         Context.
     * @param selectedAddress AddressInformation.
     * @param provinces       List<SelectItem>.
     * @param listener        SelectAddressDialogListener.
     * @return SelectAddressInformationDialog.
     */
    public static SelectAddressInformationDialog newInstance(Context context, AddressInformation selectedAddress,
                                                             List<SelectItem> provinces, SelectAddressDialogListener listener) {
        // With both an address and provinces, setupData can resolve selectedProvince from the
        // address's province text, so picking that same province again counts as a repeat and
        // reuses the cached districts once they exist.
        SelectAddressInformationDialog selectAddressDialog = new SelectAddressInformationDialog();
        selectAddressDialog.context = context;
        selectAddressDialog.selectedAddress = selectedAddress;
        selectAddressDialog.provinces = provinces;
        selectAddressDialog.listener = listener;
        return selectAddressDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold the iv_province, iv_district, iv_ward, iv_street and bv_ok views
        // looked up in setupData.
        return inflater.inflate(R.layout.dialog_address, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views exist only after inflation, so wiring them happens here rather than in
        // onCreate.
        setupData(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before onCreateDialog, which builds the dialog with this theme.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // BottomSheetDialogFragment's default onCreateDialog returns a BottomSheetDialog, which
        // makes the cast hold; the height helper runs each time the dialog is shown.
        dialog.setOnShowListener(di -> {
            BottomSheetDialog d = (BottomSheetDialog) di;
            AppUtils.setupFixedHeight(getContext(), d);
        });
        return dialog;
    }

    /**
     * This method is used to handle setup data.
     *
     * @param view View.
     */
    private void setupData(View view) {
        ivProvince = view.findViewById(R.id.iv_province);
        ivDistrict = view.findViewById(R.id.iv_district);
        ivWard = view.findViewById(R.id.iv_ward);
        ivStreet = view.findViewById(R.id.iv_street);
        bvOk = view.findViewById(R.id.bv_ok);

        // The address texts are copied into the fields directly; only the province is also matched
        // to a list item, and only when a province list was given.
        if (selectedAddress != null) {
            ivProvince.setText(selectedAddress.getProvince());
            ivDistrict.setText(selectedAddress.getDistrict());
            ivWard.setText(selectedAddress.getWard());
            ivStreet.setText(selectedAddress.getStreet());

            if (provinces != null) {
                SelectItem selectItem = OnboardUtils.getSelectItemByText(provinces,
                        selectedAddress.getProvince());
                // No match leaves selectedProvince null, so OK then sends an empty province type
                // name.
                if (selectItem != null) {
                    selectedProvince = selectItem;
                }
            }
        }

        // The lambda parameter shadows the field, so this.selectedProvince is the previous choice
        // and selectedProvince the new one. Example: previous value "01" with text "North" and new
        // value "01" with text "NORTH" set the flag true; any different value sets it false.
        selectedProvinceListener = selectedProvince -> {
            if (this.selectedProvince != null
                    && this.selectedProvince.getValue().equalsIgnoreCase(selectedProvince.getValue())
                    && this.selectedProvince.getText().equalsIgnoreCase(selectedProvince.getText())) {
                isSameSelectedProvince = true;
            } else {
                isSameSelectedProvince = false;
            }

            this.selectedProvince = selectedProvince;
            ivProvince.setText(selectedProvince.getText());

            // Lower levels are cleared even on a repeat pick; only the cached district list
            // survives, and the street is emptied too, so a province change always needs a fresh
            // street entry.
            ivDistrict.setText("");
            selectedDistrict = null;

            ivWard.setText("");
            selectedWard = null;

            ivStreet.setText("");
        };

        // Same comparison as for provinces, one level down; the province and its flag are left as
        // they are.
        selectedDistrictListener = selectedDistrict -> {
            if (this.selectedDistrict != null
                    && this.selectedDistrict.getValue().equalsIgnoreCase(selectedDistrict.getValue())
                    && this.selectedDistrict.getText().equalsIgnoreCase(selectedDistrict.getText())) {
                isSameSelectedDistrict = true;
            } else {
                isSameSelectedDistrict = false;
            }

            this.selectedDistrict = selectedDistrict;
            ivDistrict.setText(selectedDistrict.getText());

            ivWard.setText("");
            selectedWard = null;

            ivStreet.setText("");
        };

        // No is-same flag is kept for wards because nothing below the ward is fetched; only the
        // street is cleared.
        selectedWardListener = selectedWard -> {
            this.selectedWard = selectedWard;
            ivWard.setText(selectedWard.getText());

            ivStreet.setText("");
        };

        // All taps go through onClick, which compares the clicked view by identity.
        ivProvince.setSelectOnClickListener(() -> onClick(ivProvince));
        ivDistrict.setSelectOnClickListener(() -> onClick(ivDistrict));
        ivWard.setSelectOnClickListener(() -> onClick(ivWard));
        bvOk.setOnClickListener(() -> onClick(bvOk));
        // NEXT or GO on the street field only hides the keyboard and consumes the action; OK still
        // has to be tapped. Other actions return false so the default handling runs.
        ivStreet.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(ivStreet.getWindowToken(), 0);
                return true;
            }
            return false;
        });
    }

    /**
     * This method is used to get data of province select item from the server.
     *
     * @param isShowDialog true: show dialog, false: otherwise.
     * @param isAutoFetch  true: auto select the item matching the selected address, false: otherwise.
     */
    private void getProvinces(boolean isShowDialog, boolean isAutoFetch) {
        // The loading dialog belongs to the application object; every success path hides it, while
        // a failure hides it only when it was shown.
        if (isShowDialog) {
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        }

        MobileGatewayService.getInstance().getProvinces(new Callback<List<SelectItem>>() {
            @Override
            public void onSuccess(List<SelectItem> result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // Overwrites the cache even when the picker is not shown, so later province taps
                // open it without a request.
                provinces = result;
                // A user tap (true, false) opens the picker; the auto path (true, true) skips it
                // and instead selects by the address text.
                if (isShowDialog && !isAutoFetch) {
                    BaseActivity context = MOVIMemberApp.getInstance().getCurrentActivity();
                    // The picker gets its own list copy, so adding or removing entries in the copy
                    // does not touch the cache.
                    List<SelectItem> selectItems = new ArrayList<>(provinces);
                    SelectComponentDialog.newInstance(context, getString(R.string.select_province),
                            selectedProvince, selectItems, selectedProvinceListener)
                            .show(context.getSupportFragmentManager(), "dialog");
                }

                // Auto path: when the address's province text matches an item, the field is set
                // and the district search continues the chain with the same flags; no match stops
                // the chain with the lower fields as they were. It reads selectedAddress, so it
                // needs a non-null address.
                if (isAutoFetch) {
                    SelectItem selectItem = OnboardUtils.getSelectItemByText(provinces,
                            selectedAddress.getProvince());
                    if (selectItem != null) {
                        selectedProvince = selectItem;
                        ivProvince.setText(selectedProvince.getText());
                        searchDistrict(true, true);
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // With isShowDialog false the failure is silent and the cache keeps its previous
                // value.
                if (isShowDialog) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    AppUtils.showErrorMessage(throwable.getMessage());
                }
            }
        });
    }

    /**
     * This method is used to get data of district select item from the server.
     *
     * @param isShowDialog true: show dialog, false: otherwise.
     * @param isAutoFetch  true: auto select the item matching the selected address, false: otherwise.
     */
    private void searchDistrict(boolean isShowDialog, boolean isAutoFetch) {
        // The request is keyed by the province field's text, not the item's value, so the list
        // depends on what the field shows at call time.
        JsonObject data = new JsonObject();
        data.addProperty(PROVINCE_NAME, ivProvince.getText());

        if (isShowDialog) {
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        }

        MobileGatewayService.getInstance().searchMasterData(data, new Callback<List<SelectItem>>() {
            @Override
            public void onSuccess(List<SelectItem> result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                districts = result;
                if (isShowDialog && !isAutoFetch) {
                    BaseActivity context = MOVIMemberApp.getInstance().getCurrentActivity();
                    List<SelectItem> selectItems = new ArrayList<>(districts);
                    SelectComponentDialog.newInstance(context, getString(R.string.select_district),
                            selectedDistrict, selectItems, selectedDistrictListener)
                            .show(context.getSupportFragmentManager(), "dialog");
                }

                // Matches the address's district in the fresh result and, on a match, continues to
                // the ward search; the street is left untouched here.
                if (isAutoFetch) {
                    SelectItem selectItem = OnboardUtils.getSelectItemByText(result,
                            selectedAddress.getDistrict());
                    if (selectItem != null) {
                        selectedDistrict = selectItem;
                        ivDistrict.setText(selectedDistrict.getText());
                        searchWard(true, true);
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                if (isShowDialog) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    AppUtils.showErrorMessage(throwable.getMessage());
                }
            }
        });
    }

    /**
     * This method is used to get data of ward select item from the server.
     *
     * @param isShowDialog true: show dialog, false: otherwise.
     * @param isAutoFetch  true: auto select the item matching the selected address, false: otherwise.
     */
    private void searchWard(boolean isShowDialog, boolean isAutoFetch) {
        // Sends both the province and district field texts; the district goes under the cityName
        // key.
        JsonObject data = new JsonObject();
        data.addProperty(PROVINCE_NAME, ivProvince.getText());
        data.addProperty(CITY_NAME, ivDistrict.getText());

        if (isShowDialog) {
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        }

        MobileGatewayService.getInstance().searchMasterData(data, new Callback<List<SelectItem>>() {
            @Override
            public void onSuccess(List<SelectItem> result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                wards = result;
                if (isShowDialog && !isAutoFetch) {
                    BaseActivity context = MOVIMemberApp.getInstance().getCurrentActivity();
                    List<SelectItem> selectItems = new ArrayList<>(wards);
                    SelectComponentDialog.newInstance(context, getString(R.string.select_ward),
                            selectedWard, selectItems, selectedWardListener)
                            .show(context.getSupportFragmentManager(), "dialog");
                }

                // End of the auto chain: a matching ward is selected and the street is restored
                // from the address as the last step.
                if (isAutoFetch) {
                    SelectItem selectItem = OnboardUtils.getSelectItemByText(result,
                            selectedAddress.getWard());
                    if (selectItem != null) {
                        selectedWard = selectItem;
                        ivWard.setText(selectedWard.getText());
                        ivStreet.setText(selectedAddress.getStreet());
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                if (isShowDialog) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    AppUtils.showErrorMessage(throwable.getMessage());
                }
            }
        });
    }

    /**
     * This method is used to check data is valid.
     *
     * @return boolean.
     */
    private boolean isValidated() {
        // Checks run top-down and stop at the first empty field, which gets the error and focus;
        // fields above it have their errors cleared, fields below keep whatever they showed.
        // Example: a filled province and empty district clear the province error, mark the
        // district and return false without touching ward or street.
        if (ivProvince.getText() == null || ivProvince.getText().isEmpty()) {
            ivProvince.setError(getString(R.string.error_empty_select_variable, getString(R.string.province)));
            ivProvince.requestFocus();
            return false;
        } else {
            ivProvince.clearError();
        }

        if (ivDistrict.getText() == null || ivDistrict.getText().isEmpty()) {
            ivDistrict.setError(getString(R.string.error_empty_select_variable, getString(R.string.district)));
            ivDistrict.requestFocus();
            return false;
        } else {
            ivDistrict.clearError();
        }

        if (ivWard.getText() == null || ivWard.getText().isEmpty()) {
            ivWard.setError(getString(R.string.error_empty_select_variable, getString(R.string.ward_new)));
            ivWard.requestFocus();
            return false;
        } else {
            ivWard.clearError();
        }

        if (ivStreet.getText() == null || ivStreet.getText().isEmpty()) {
            ivStreet.setError(getString(R.string.error_empty_type_variable, getString(R.string.street)));
            ivStreet.requestFocus();
            return false;
        } else {
            ivStreet.clearError();
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        // Identity checks against the wired views; a view that matches none of them does nothing.
        if (view == ivProvince) {
            // The first tap fetches and opens the picker from the callback; later taps open it
            // straight from the cache.
            if (provinces == null) {
                getProvinces(true, false);
            } else {
                BaseActivity context = MOVIMemberApp.getInstance().getCurrentActivity();
                List<SelectItem> selectItems = new ArrayList<>(provinces);
                SelectComponentDialog.newInstance(context, getString(R.string.select_province),
                        selectedProvince, selectItems, selectedProvinceListener)
                        .show(context.getSupportFragmentManager(), "dialog");
            }
        } else if (view == ivDistrict) {
            // Districts are searched by province text, so an empty province blocks the tap and is
            // marked instead.
            if (ivProvince.getText() == null || ivProvince.getText().isEmpty()) {
                ivProvince.setError(getString(R.string.error_empty_select_variable, getString(R.string.province)));
                ivProvince.requestFocus();
                return;
            } else {
                ivProvince.clearError();
            }

            // Fetches again unless the last province pick repeated the one before it and a
            // district list is cached; once districts were fetched, picking the same province
            // again and tapping district reuses them, while picking a different province fetches.
            if (!isSameSelectedProvince || districts == null) {
                searchDistrict(true, false);
            } else {
                BaseActivity context = MOVIMemberApp.getInstance().getCurrentActivity();
                List<SelectItem> selectItems = new ArrayList<>(districts);
                SelectComponentDialog.newInstance(context, getString(R.string.select_district),
                        selectedDistrict, selectItems, selectedDistrictListener)
                        .show(context.getSupportFragmentManager(), "dialog");
            }
        } else if (view == ivWard) {
            // The ward search needs both province and district text; the province is checked first
            // so its error shows before the district's.
            if (ivProvince.getText() == null || ivProvince.getText().isEmpty()) {
                ivProvince.setError(getString(R.string.error_empty_select_variable, getString(R.string.province)));
                ivProvince.requestFocus();
                return;
            } else {
                ivProvince.clearError();
            }

            if (ivDistrict.getText() == null || ivDistrict.getText().isEmpty()) {
                ivDistrict.setError(getString(R.string.error_empty_select_variable, getString(R.string.district)));
                ivDistrict.requestFocus();
                return;
            } else {
                ivDistrict.clearError();
            }

            // Same reuse rule as for districts, driven by the last district pick.
            if (!isSameSelectedDistrict || wards == null) {
                searchWard(true, false);
            } else {
                BaseActivity context = MOVIMemberApp.getInstance().getCurrentActivity();
                List<SelectItem> selectItems = new ArrayList<>(wards);
                SelectComponentDialog.newInstance(context, getString(R.string.select_ward),
                        selectedWard, selectItems, selectedWardListener)
                        .show(context.getSupportFragmentManager(), "dialog");
            }
        } else if (view == bvOk) {
            // A valid OK dismisses even when listener is null; an invalid form keeps the sheet
            // open.
            if (isValidated()) {
                if (listener != null) {
                    // Names come from the field texts and the three type names from the chosen
                    // items, or empty strings where no item was chosen, as happens for given
                    // levels never resolved to items.
                    selectedAddress = new AddressInformation(ivProvince.getText(), ivDistrict.getText(),
                            ivWard.getText(), ivStreet.getText(), selectedProvince != null ? selectedProvince.getTypeName() : "",
                            selectedDistrict != null ? selectedDistrict.getTypeName() : "", selectedWard != null ? selectedWard.getTypeName() : "");
                    listener.onItemClick(selectedAddress);
                }
                dismiss();
            }
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Lets the hosting activity react to the sheet closing when it implements
        // OnDismissListener; other hosts are not told.
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    /**
     * Called once on a valid OK with the newly built address.
     */
    public interface SelectAddressDialogListener {
        void onItemClick(AddressInformation addressInformation);
    }
}
