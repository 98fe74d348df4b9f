/*
 * Adapts a list of Store objects to the platform's simple spinner layouts. Each store's region
 * name, from AppUtils.mapStoreIdToName, is written into the layout's text1 view. The closed
 * spinner and its drop-down list share one binding method and differ only in the layout they
 * inflate.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import vn.velvatec.core.models.magento.Store;
import vn.velvatec.member.utils.AppUtils;

/**
 * Spinner of stores (regions), each shown by its region name. getSelectedItem on the spinner
 * returns the Store.
 */
public class StoreSpinnerAdapter extends ArrayAdapter<Store> {
    private final LayoutInflater inflater;

    public StoreSpinnerAdapter(Context context, List<Store> data) {
        // The layout given to super is the same one getView inflates, and the drop-down layout set
        // next is the one getDropDownView uses.
        super(context, android.R.layout.simple_spinner_item, data);
        this.inflater = LayoutInflater.from(context);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
        // A recycled view is reused as it is; only a new row is inflated, with attachToRoot false
        // because the spinner adds the row itself.
        View view = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
        TextView textView = view.findViewById(android.R.id.text1);
        Store store = getItem(position);
        // A null item shows empty text instead of being passed to the name lookup.
        textView.setText(store == null ? "" : AppUtils.mapStoreIdToName(getContext(), store));
        return view;
    }
}
