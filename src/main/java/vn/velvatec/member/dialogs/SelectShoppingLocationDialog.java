/*
 * Shows a bottom sheet where the user picks one province from a supplied list and confirms it.
 * Tapping the province field opens a SelectComponentDialog on the current activity, and that
 * dialog's callback writes the pick back into selectedItem and the field. Pressing OK checks that
 * the field has text, hands selectedItem to the listener and closes the sheet. The list and the
 * listener are set only through newInstance, so the sheet depends on being built by that factory.
 */
package vn.velvatec.member.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.InputView;

public class SelectShoppingLocationDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private Context context;
    /**
     * Choices offered in the nested picker; they are handed to it as they are.
     */
    private List<SelectItem> selectItems;
    /**
     * Current choice: the optional preselected item, replaced by each pick from the nested picker
     * and passed to the listener on OK.
     */
    private SelectItem selectedItem;
    private InputView ivProvince;
    private ButtonView bvOk;
    private SelectShoppingLocationDialogListener listener;
    /**
     * Callback given to the nested picker. It is created in setupData because it writes to
     * ivProvince, which exists only once the view is inflated.
     */
    private SelectComponentDialog.SelectComponentDialogListener selectedProvinceListener;
    private BottomSheetDialog bottomSheetDialog;

    public interface SelectShoppingLocationDialogListener {
        void onItemClick(SelectItem selectedItem);
    }

    public static SelectShoppingLocationDialog newInstance(Context context, List<SelectItem> selectItems, SelectShoppingLocationDialogListener listener) {
        SelectShoppingLocationDialog selectShoppingLocationDialog = new SelectShoppingLocationDialog();
        selectShoppingLocationDialog.context = context;
        selectShoppingLocationDialog.selectItems = selectItems;
        selectShoppingLocationDialog.listener = listener;
        return selectShoppingLocationDialog;
    }

    /**
     * Works like the three-argument factory but also preselects an item, so the field starts
     * filled and the sheet can be confirmed without opening the picker.
     */
    public static SelectShoppingLocationDialog newInstance(Context context, List<SelectItem> selectItems, SelectItem selectedProvinceItem, SelectShoppingLocationDialogListener listener) {
        SelectShoppingLocationDialog selectShoppingLocationDialog = new SelectShoppingLocationDialog();
        selectShoppingLocationDialog.context = context;
        selectShoppingLocationDialog.selectItems = selectItems;
        selectShoppingLocationDialog.selectedItem = selectedProvinceItem;
        selectShoppingLocationDialog.listener = listener;
        return selectShoppingLocationDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_shopping_location, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system without newInstance: there is no list to pick from and no
        // listener to tell.
        if (selectItems == null) {
            dismiss();
            return;
        }
        setupData(view);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // To customize design dialog:
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    private void setupData(View view) {
        ivProvince = view.findViewById(R.id.iv_province);
        bvOk = view.findViewById(R.id.bv_ok);

        // Swaps a preselected item for the list entry with the same text, so the picker receives
        // an element of its own list. If no entry matches, the caller's item is kept. For example,
        // a preselected item whose text equals the third entry's text is replaced by that third
        // entry.
        if (selectedItem != null) {
            ivProvince.setText(selectedItem.getText());

            if (selectItems != null) {
                for (SelectItem selectItem :
                     selectItems) {
                    if (selectItem.getText().equals(selectedItem.getText())) {
                        selectedItem = selectItem;
                        break;
                    }
                }
            }
        }

        // The lambda parameter shadows the field, which is why the pick is stored through the
        // explicit outer-class reference.
        selectedProvinceListener = (selectedItem) -> {
            SelectShoppingLocationDialog.this.selectedItem = selectedItem;
            ivProvince.setText(selectedItem.getText());
        };

        ivProvince.setSelectOnClickListener(() -> {
            onClick(ivProvince);
        });

        bvOk.setOnClickListener(() -> {
            onClick(bvOk);
        });

    }

    /**
     * The field's text decides validity, not selectedItem. Null or empty text shows an error on
     * the field, focuses it and keeps the sheet open.
     */
    private boolean isValidated() {
        String province = ivProvince.getText();
        if (province == null || province.isEmpty()) {
            ivProvince.setError(getString(R.string.error_empty_type_variable, getString(R.string.province)));
            ivProvince.requestFocus();
            return false;
        } else {
            ivProvince.clearError();
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == ivProvince) {
            if (selectItems == null) {
                return;
            }
            // The picker is shown on the app's current activity rather than from this fragment,
            // and it reports back through selectedProvinceListener.
            BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            SelectComponentDialog.newInstance(baseActivity, getString(R.string.select_province), selectedItem, selectItems, selectedProvinceListener).show(baseActivity.getSupportFragmentManager(), "dialog");
        } else if (view == bvOk) {
            // With no preselection and no pick yet, the field is empty and this check fails, so
            // the listener is not called and the sheet stays open.
            if (isValidated()) {
                if (listener != null) {
                    listener.onItemClick(selectedItem);
                }
                dismiss();
            }
        }
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        // Forwards the dismissal to the host activity when it implements OnDismissListener,
        // however the sheet was closed.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

}
