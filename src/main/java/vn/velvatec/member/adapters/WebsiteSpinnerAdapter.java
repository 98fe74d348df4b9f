/*
 * Binds websites into the platform's spinner layouts. getView and getDropDownView both go through
 * bindView and differ only in the layout they inflate. bindView writes into the platform's text1
 * view and chooses between the country form and the plain name form from showCountry and whether
 * the website has a country. Item count and getItem come from ArrayAdapter.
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

import vn.velvatec.core.models.magento.Country;
import vn.velvatec.core.models.magento.Website;

/**
 * Spinner of websites. With showCountry each row shows the country's flag and phone code before
 * the name (Website.toString); otherwise only the name, as for the language pickers.
 * getSelectedItem on the spinner returns the Website.
 */
public class WebsiteSpinnerAdapter extends ArrayAdapter<Website> {
    private final boolean showCountry;
    private final LayoutInflater inflater;

    public WebsiteSpinnerAdapter(Context context, List<Website> data, boolean showCountry) {
        // The layout passed to super is not used for binding, because getView is overridden; it
        // still names the same layout that getView inflates.
        super(context, android.R.layout.simple_spinner_item, data);
        this.showCountry = showCountry;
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
        // convertView may still hold another website's text and flag, which is why each branch
        // below sets both the text and the drawable.
        View view = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
        TextView textView = view.findViewById(android.R.id.text1);
        Website website = getItem(position);
        // A null item shows empty text. This path leaves any drawable on a recycled view
        // unchanged.
        if (website == null) {
            textView.setText("");
            return view;
        }
        Country country = website.getCountry();
        // Falls back to the plain name when showCountry is false or the website has no country.
        if (showCountry && country != null) {
            textView.setText(website.toString());
            // An icon of 0 means no drawable resource; passing 0 for all four sides removes any
            // flag left from a recycled row.
            if (country.getIcon() != 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(country.getIcon(), 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            textView.setText(website.getName());
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return view;
    }
}
