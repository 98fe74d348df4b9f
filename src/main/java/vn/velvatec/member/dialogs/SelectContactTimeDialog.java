/*
 * Shows a bottom sheet with two three-column grids, one of contact time slots from the caller's
 * list and one of weekdays from a string array. Both grids are pre-marked from an optional earlier
 * ContactTimeItem. When the agree button is pressed, the current statuses are read back from both
 * adapters, checked, and packed into a new ContactTimeItem for the listener. Setup works only on
 * values injected through newInstance, so it must run before the fragment is shown.
 */
package vn.velvatec.member.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.R;
import vn.velvatec.member.adapters.SelectContactTimeAdapter;
import vn.velvatec.member.models.onboard.ContactTimeItem;
import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;

public class SelectContactTimeDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Used to build the layout managers and read the weekday array; it is set only by newInstance.
     */
    private Context context;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Earlier choice used to pre-mark both grids; it may be null, and after a successful agree
     * with a listener it is replaced by the new result.
     */
    private ContactTimeItem contactTimeItem;
    /**
     * The caller's own list: setupData rewrites the status of each of these objects in place, so
     * the caller sees the changes.
     */
    private List<SelectItem> selectItems;

    /**
     * Applies to the time grid only; the weekday grid is always built with multi-select on.
     */
    private boolean isAllowMultiSelect = false;

    private RecyclerView rvSelectTimeContact, rvSelectDayContact;
    private ButtonView bvAgree;

    private SelectContactTimeAdapter.SelectContactTimeListener selectContactTimeListener;
    private SelectContactTimeAdapter selectContactTimeAdapter;
    private SelectContactTimeAdapter.SelectContactTimeListener selectContactDayListener;
    private SelectContactTimeAdapter selectContactDayAdapter;

    private SelectContactTimeDialogListener listener;

    public SelectContactTimeDialog() {
        // Required empty public constructor
    }

    public interface SelectContactTimeDialogListener {
        void onButtonClick(ContactTimeItem contactTimeItem);
    }

    /**
     * Values go into fields instead of an arguments Bundle, so a fragment the system recreates has
     * none of them.
     */
    public static SelectContactTimeDialog newInstance(Context context, ContactTimeItem contactTimeItem,
                                                      List<SelectItem> selectItems,
                                                      boolean isAllowMultiSelect,
                                                      SelectContactTimeDialogListener listener) {
        SelectContactTimeDialog fragment = new SelectContactTimeDialog();
        fragment.context = context;
        fragment.contactTimeItem = contactTimeItem;
        fragment.selectItems = selectItems;
        fragment.isAllowMultiSelect = isAllowMultiSelect;
        fragment.listener = listener;
        return fragment;
    }

    public static SelectContactTimeDialog newInstance(Context context, List<SelectItem> selectItems,
                                                      boolean isAllowMultiSelect,
                                                      SelectContactTimeDialogListener listener) {
        SelectContactTimeDialog fragment = new SelectContactTimeDialog();
        fragment.context = context;
        fragment.selectItems = selectItems;
        fragment.isAllowMultiSelect = isAllowMultiSelect;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_select_contact_time, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system without newInstance: there is no list to show.
        if (selectItems == null) {
            dismiss();
            return;
        }
        setupData(view);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    private void setupData(View view) {

        rvSelectTimeContact = view.findViewById(R.id.rv_select_time);
        rvSelectDayContact = view.findViewById(R.id.rv_select_day);
        bvAgree = view.findViewById(R.id.bv_agree);

        // Both item listeners do nothing; validate and createContactTimeItem read the selection
        // from the adapters' data at click time.
        selectContactTimeListener = (position, data) -> {
        };

        selectContactDayListener = (position, data) -> {
        };

        rvSelectTimeContact.setLayoutManager(new GridLayoutManager(context, 3,
                GridLayoutManager.VERTICAL, false));
        rvSelectDayContact.setLayoutManager(new GridLayoutManager(context, 3,
                GridLayoutManager.VERTICAL, false));
        // Each slot becomes ACTIVE when its value matches, ignoring case, any stored time value,
        // and INACTIVE otherwise. This resets stale statuses left from an earlier showing.
        // Example: a stored value "Morning" activates an item with value "morning".
        for (SelectItem item : selectItems) {
            boolean isActive = false;
            if (contactTimeItem != null && contactTimeItem.getContactTimeRepeat() != null && !contactTimeItem.getContactTimeRepeat().isEmpty()) {
                for (SelectItem contactTimeRepeat : contactTimeItem.getContactTimeRepeat()) {
                    if (contactTimeRepeat.getValue().equalsIgnoreCase(item.getValue())) {
                        isActive = true;
                        break;
                    }
                }
            }
            if (isActive) {
                item.setStatus(SelectItem.Type.ACTIVE);
            } else {
                item.setStatus(SelectItem.Type.INACTIVE);
            }
        }
        selectContactTimeAdapter = new SelectContactTimeAdapter(getContext(), selectItems,
                isAllowMultiSelect, selectContactTimeListener);
        rvSelectTimeContact.setAdapter(selectContactTimeAdapter);

        // Each weekday item uses its array index as a string for its value. For example, a stored
        // day value "2" marks the third label in the array as ACTIVE.
        String[] dateOfWeek = context.getResources().getStringArray(R.array.date_of_week_text);
        List<SelectItem> dateOfWeekList = new ArrayList<>();
        for (int i = 0; i < dateOfWeek.length; i++) {
            boolean isActive = false;
            if (contactTimeItem != null && contactTimeItem.getContactDayRepeat() != null && !contactTimeItem.getContactDayRepeat().isEmpty()) {
                for (SelectItem contactDayRepeat : contactTimeItem.getContactDayRepeat()) {
                    if (contactDayRepeat.getValue().equalsIgnoreCase(String.valueOf(i))) {
                        isActive = true;
                        break;
                    }
                }
            }
            if (isActive) {
                dateOfWeekList.add(new SelectItem(String.valueOf(i), dateOfWeek[i], SelectItem.Type.ACTIVE));
            } else {
                dateOfWeekList.add(new SelectItem(String.valueOf(i), dateOfWeek[i], SelectItem.Type.INACTIVE));
            }
        }

        selectContactDayAdapter = new SelectContactTimeAdapter(getContext(),
                dateOfWeekList, true, selectContactDayListener);
        rvSelectDayContact.setAdapter(selectContactDayAdapter);

        // ButtonView's listener takes no arguments, so it forwards to onClick with the button
        // itself to pass the identity check there.
        bvAgree.setOnClickListener(() -> {
            onClick(bvAgree);
        });
    }

    /**
     * Times are checked before days. The day check runs only when a time is chosen, so at most one
     * error message is shown per press.
     */
    private boolean validate() {
        boolean isValid = true;

        boolean hasSelectTime = false;
        if (selectContactTimeAdapter != null && selectContactTimeAdapter.getData() != null) {
            for (SelectItem item : selectContactTimeAdapter.getData()) {
                if (item.getStatus() == SelectItem.Type.ACTIVE) {
                    hasSelectTime = true;
                    break;
                }
            }
        }
        if (!hasSelectTime) {
            AppUtils.showErrorMessage(getString(R.string.error_empty_select_variable, getString(R.string.priority_time)));
            isValid = false;
        } else {
            boolean hasSelectDay = false;
            if (selectContactDayAdapter != null && selectContactDayAdapter.getData() != null) {
                for (SelectItem item : selectContactDayAdapter.getData()) {
                    if (item.getStatus() == SelectItem.Type.ACTIVE) {
                        hasSelectDay = true;
                        break;
                    }
                }
            }
            if (!hasSelectDay) {
                AppUtils.showErrorMessage(getString(R.string.error_empty_select_variable, getString(R.string.day_in_week)));
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Adds the same ACTIVE SelectItem objects in adapter order; no copies are made.
     */
    private ContactTimeItem createContactTimeItem() {
        ContactTimeItem item = new ContactTimeItem();

        if (selectContactTimeAdapter != null && selectContactTimeAdapter.getData() != null) {
            for (SelectItem selectItem : selectContactTimeAdapter.getData()) {
                if (selectItem.getStatus() == SelectItem.Type.ACTIVE) {
                    item.getContactTimeRepeat().add(selectItem);
                }
            }
        }

        if (selectContactDayAdapter != null && selectContactDayAdapter.getData() != null) {
            for (SelectItem dateOfWeekItem : selectContactDayAdapter.getData()) {
                if (dateOfWeekItem.getStatus() == SelectItem.Type.ACTIVE) {
                    item.getContactDayRepeat().add(dateOfWeekItem);
                }
            }
        }

        return item;
    }

    /**
     * The result is built and stored only when a listener exists, but the sheet is dismissed after
     * any valid press.
     */
    @Override
    public void onClick(View v) {
        if (v == bvAgree) {
            if (validate()) {
                if (listener != null) {
                    this.contactTimeItem = createContactTimeItem();
                    listener.onButtonClick(contactTimeItem);
                }
                dismiss();
            }

        }
    }

    /**
     * Passes the dismissal on to the hosting activity when it implements OnDismissListener.
     */
    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialogInterface);
        }
    }
}
