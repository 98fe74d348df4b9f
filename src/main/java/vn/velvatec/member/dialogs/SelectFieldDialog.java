package vn.velvatec.member.dialogs;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.ui.BaseActivity;

/**
 * Picker for a select field of the flexible onboarding form: the SelectComponentDialog list, with
 * the current choice given as the text the field shows.
 */
public class SelectFieldDialog {

    /**
     * The item whose text equals selectedValue (ignoring case) is marked as chosen; with no such
     * item nothing is marked. The listener gets the tapped item, then the dialog closes.
     */
    public static DialogFragment newInstance(BaseActivity activity, String title, List<SelectItem> selectItems,
                                             String selectedValue, SelectComponentDialog.SelectComponentDialogListener listener) {
        SelectItem selected = null;
        if (selectItems != null && selectedValue != null && !selectedValue.isEmpty()) {
            for (SelectItem item : selectItems) {
                if (item.getText() != null && item.getText().equalsIgnoreCase(selectedValue)) {
                    selected = item;
                    break;
                }
            }
        }
        return SelectComponentDialog.newInstance(activity, title, selected, selectItems, listener);
    }
}
