/*
 * Walks the user through a product's options one at a time in a non-cancelable dialog. Each step
 * offers only the values that still occur in the product's option matrix rows matching the earlier
 * choices. While autoSelect is on, a step with one candidate is chosen without being shown, and
 * when the last step is reached this way, OK is triggered automatically. OK copies the selection
 * and a matching price onto the product and hands it to the listener. show skips the dialog
 * entirely when the product has no option matrix.
 */
package vn.velvatec.member.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import vn.velvatec.core.Utils;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.ProductOptionsAdapter;
import vn.velvatec.member.models.Option;
import vn.velvatec.member.models.OptionMatrix;
import vn.velvatec.member.models.Product;

public class OptionsDialogFragment extends DialogFragment implements View.OnClickListener {

    private Product product;
    private ProductOptionsAdapter adapter;
    private View btnPrevious, btnOk;
    /**
     * Index into product.getOptions() of the option currently on screen; every navigation goes
     * through setCurrentOption, which updates it.
     */
    private int currentPosition = 0;
    private OnItemsSelectedListener listener;
    /**
     * Starting selection from the caller, handed to the adapter; automatic picks are also put
     * here. The adapter's map is the one read when OK is pressed.
     */
    private HashMap<Option, Option.Value> itemSelected;
    /**
     * True when no starting selection was given; setCurrentOption turns it off at the first step
     * offering more than one value, after which OK must be pressed by hand.
     */
    private boolean autoSelect;

    public static OptionsDialogFragment newInstance(Product product) {
        OptionsDialogFragment fragment = new OptionsDialogFragment();
        fragment.product = product;
        fragment.autoSelect = true;
        return fragment;
    }

    public static OptionsDialogFragment newInstance(Product product, HashMap<Option, Option.Value> itemSelected) {
        OptionsDialogFragment fragment = new OptionsDialogFragment();
        fragment.product = product;
        fragment.itemSelected = itemSelected;
        fragment.autoSelect = itemSelected == null;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system without newInstance: there is no product to offer options for
        // and no listener to tell.
        if (product == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_product_options, null, false);
        findViews(view);
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return alertDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // With no option matrix there is nothing to choose, so the listener gets the unchanged
        // product and no dialog appears; the listener must therefore be set before show is called.
        if (Utils.isEmpty(product.getOptionMatrix())) {
            if (listener != null) {
                listener.onItemsSelected(product);
            }
            return;
        }
        try {
            // An exception from show, such as one raised after the host has saved its state, is
            // caught and the dialog simply does not appear.
            super.show(manager, tag);
        } catch (Exception e) {
        }
    }

    private void findViews(View v) {
        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        btnPrevious = v.findViewById(R.id.btn_previous);
        View btnCancel = v.findViewById(R.id.btn_cancel);
        btnOk = v.findViewById(R.id.btn_ok);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        // checkItemSelected enables OK only when every option has a value.
        btnOk.setEnabled(false);
        btnPrevious.setVisibility(View.GONE);

        adapter = new ProductOptionsAdapter(getActivity(), product);
        adapter.setItemSelected(itemSelected);
        // Shows option 0 here; with autoSelect this call can chain through several automatic
        // picks, and even reach onClick(btnOk), before the adapter is attached to the list.
        setCurrentOption(currentPosition);

        adapter.setOnItemsSelectedListener(new ProductOptionsAdapter.OnItemsSelectedListener() {
            @Override
            public void onItemsSelected(HashMap<Option, Option.Value> itemSelected) {
                // The adapter reports its whole selection map after each pick.
                checkItemSelected(itemSelected);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void checkItemSelected(HashMap<Option, Option.Value> itemSelected) {
        // Drops choices for options after the current one when the map holds more entries than the
        // current step accounts for, so a changed earlier choice cannot keep later values that no
        // longer fit. Example: 3 options, back at position 0 with 3 entries, so 0 < 2 and the
        // entries for options 1 and 2 are removed.
        if (currentPosition < itemSelected.size() - 1) {
            for (int i = currentPosition + 1; i < product.getOptions().size(); i++) {
                itemSelected.remove(product.getOptions().get(i));
            }
        }
        // Example: 3 options and 2 values chosen gives size 2, not 3, so OK stays disabled.
        btnOk.setEnabled(itemSelected.size() == product.getOptions().size());
        if (currentPosition < product.getOptions().size() - 1) {
            setCurrentOption(currentPosition + 1);
        } else {
            // Reaching the last option with autoSelect still on finishes without waiting for the
            // user.
            if (autoSelect) {
                onClick(btnOk);
            }
        }
    }

    private void setCurrentOption(int position) {
        // Previous is hidden on the first step; OK shows there only when the product has a single
        // option, since it is also the last.
        if (position == 0) {
            btnPrevious.setVisibility(View.GONE);
            if (product.getOptions().size() > 1) {
                btnOk.setVisibility(View.GONE);
            } else {
                btnOk.setVisibility(View.VISIBLE);
            }
        } else {
            btnPrevious.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.VISIBLE);
        }

        // The adapter's live map, which holds the user's picks as well as automatic ones.
        HashMap<Option, Option.Value> itemSelected = adapter.getItemSelected();

        Option option = product.getOptions().get(position);
        // Only values of the last option receive matrix prices, and they are written onto the
        // shared Option.Value objects.
        boolean isLast = position == product.getOptions().size() - 1;
        List<Option.Value> items = new ArrayList<>();
        // Once something is chosen, the matrix rows matching every chosen value are kept. The
        // current option then offers only the values found in those rows. Example: rows (Red,S),
        // (Red,M), (Blue,L); after Red, Size offers S and M.
        if (!itemSelected.isEmpty() && !itemSelected.keySet().contains(option) && !Utils.isEmpty(product.getOptionMatrix())) {
            Set<OptionMatrix> selectedMatrix = new HashSet<>(product.getOptionMatrix());
            Iterator<Option> iterator = itemSelected.keySet().iterator();

            while (iterator.hasNext()) {
                Option selectedOption = iterator.next();
                Option.Value selectedValue = itemSelected.get(selectedOption);
                long optionId = selectedOption.getOptionId();
                long optionValueid = selectedValue.getOptionTypeId();

                for (OptionMatrix matrix : product.getOptionMatrix()) {
                    // Each matrix row maps an option id to a value id; a row is dropped as soon as
                    // it disagrees with any chosen value.
                    long id = matrix.getOptionValue().get(optionId);
                    if (id != optionValueid) {
                        selectedMatrix.remove(matrix);
                    }
                }
            }

            for (Option.Value value : option.getValue()) {
                for (OptionMatrix matrix : selectedMatrix) {
                    if (matrix.getOptionValue().containsKey(option.getOptionId()) &&
                            matrix.getOptionValue().get(option.getOptionId()) == value.getOptionTypeId()) {
                        if (isLast) {
                            //Only update price on the last option value
                            value.setPrice(matrix.getPrice());
                            value.setOrgPrice(matrix.getOrgPrice());
                            value.setInsuranceAmount(matrix.getInsuranceAmount());
                        }
                        // Several rows can carry the same value, so the list keeps each value
                        // once, in the option's own order.
                        if (!items.contains(value)) {
                            items.add(value);
                        }
                    }
                }
            }
        } else if (Utils.isNotEmpty(product.getOptionMatrix())) {
            // Reached when nothing is chosen yet or when the current option already has a value;
            // every value that appears in any row is offered.
            for (Option.Value value : option.getValue()) {
                for (OptionMatrix matrix : product.getOptionMatrix()) {
                    if (matrix.getOptionValue().containsKey(option.getOptionId()) &&
                            matrix.getOptionValue().get(option.getOptionId()) == value.getOptionTypeId()) {
                        if (isLast) {
                            //Only update price on the last option value
                            value.setPrice(matrix.getPrice());
                            value.setOrgPrice(matrix.getOrgPrice());
                            value.setInsuranceAmount(matrix.getInsuranceAmount());
                        }
                        if (!items.contains(value)) {
                            items.add(value);
                        }
                    }
                }
            }
        }

        // Set before the automatic path below, so checkItemSelected advances from this position.
        currentPosition = position;
        // Example: rows (Red,S) and (Red,M) make Color offer only Red, which is put into the map
        // and skipped over; Size then offers S and M, so autoSelect turns off and the list is
        // shown.
        if (items.size() == 1 && autoSelect) {
            if (this.itemSelected == null) {
                this.itemSelected = new HashMap<>();
            }
            this.itemSelected.put(option, items.get(0));
            adapter.setItemSelected(this.itemSelected);
            checkItemSelected(this.itemSelected);
        } else {
            autoSelect = false;
            // Loads this step's candidates into the list for the user to pick from.
            adapter.setData(option, items);
        }
    }

    public void setOnItemsSelectedListener(OnItemsSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismissAllowingStateLoss();
                break;
            case R.id.btn_ok:
                // OK does nothing until every option has a value.
                if (adapter.getItemSelected().size() == product.getOptions().size()) {
                    if (listener != null) {
                        // The product is changed only when a listener is set; without one, the
                        // dialog just closes.
                        product.setOptionSelected(adapter.getItemSelected());
                        for (Option option : adapter.getItemSelected().keySet()) {
                            Option.Value value = adapter.getItemSelected().get(option);
                            // The product takes the price of the first selected value with a
                            // positive price. HashMap order is unspecified, but only last-option
                            // values receive matrix prices above. If none is positive, the
                            // product's price is left as it was.
                            if (value.getPrice() > 0) {
                                product.setPrice(value.getPrice());
                                product.setOrgPrice(value.getOrgPrice());
                                product.setInsuranceAmount(value.getInsuranceAmount());
                                product.setOptionSelected(adapter.getItemSelected());
                                break;
                            }
                        }
                        listener.onItemsSelected(product);
                    }
                    dismissAllowingStateLoss();
                }
                break;
            case R.id.btn_previous:
                // Previous is hidden at position 0, so this never goes below 0; a new pick there
                // then trims the later choices in checkItemSelected.
                setCurrentOption(currentPosition - 1);
                break;
        }
    }

    public interface OnItemsSelectedListener {
        void onItemsSelected(Product product);
    }
}
