/*
 * Shows air ticket bookings as rows of HTML-formatted labelled fields (booking code, status,
 * price, booking date, customer name, phone and email). A tapped booking is passed to the listener
 * supplied at construction, and compareFilter supplies the search match on name, booking code and
 * phone.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.b2b.AirTicket;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class AirTicketAdapter extends ArrayRecyclerAdapter<AirTicket, AirTicketAdapter.ViewHolder> {

    public interface AirTicketAdapterListener {

        void onItemClick(AirTicket item);

    }

    /**
     * Stays null with the context-only constructor, and then taps are ignored.
     */
    private AirTicketAdapterListener listener;

    public AirTicketAdapter(Context context) {
        super(context);
    }

    public AirTicketAdapter(Context context, List<AirTicket> data, AirTicketAdapterListener listener) {
        super(context, data);

        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_booking_code, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        AirTicket item = getItem(position);

        // Each field is put into a string resource and rendered with Html.fromHtml. A null value
        // is replaced by an empty string, so the label still shows without the literal text
        // "null".
        String bookingCodeString = getContext().getString(R.string.booking_code_format_color, item.getBookingCode() != null ? item.getBookingCode() : "");
        holder.tvBookingCode.setText(Html.fromHtml(bookingCodeString));

        String bookingCodeStatusString = getContext().getString(R.string.air_ticket_status_format_color, item.getStatus() != null ? item.getStatus() : "");
        holder.tvBookingCodeStatus.setText(Html.fromHtml(bookingCodeStatusString));

        // The amount arrives as a string. A null, empty or non-numeric value makes the parse
        // throw, the exception is caught, and the price shows as a formatted 0 instead of breaking
        // the bind. For example, "1500000" becomes 1500000.0 before currency formatting.
        double amount = 0;
        try {
            amount = Double.parseDouble(item.getAmount());
        } catch (Exception e) {
            // ignore
        }
        String price = AppUtils.formatCurrency(amount, getContext());
        String priceString = getContext().getString(R.string.air_ticket_price_format_color, price);
        holder.tvAirTicketPrice.setText(Html.fromHtml(priceString));

        String bookingDateString = getContext().getString(R.string.place_order_date_format_bold, item.getCreatedAt() != null ? item.getCreatedAt() : "");
        holder.tvBookingDate.setText(Html.fromHtml(bookingDateString));

        String customerString = getContext().getString(R.string.customer_name_format_bold, item.getFullName() != null ? item.getFullName() : "");
        holder.tvCustomerName.setText(Html.fromHtml(customerString));

        String phoneNumberString = getContext().getString(R.string.phone_number_format_bold, item.getPhone() != null ? item.getPhone() : "");
        holder.tvPhoneNumber.setText(Html.fromHtml(phoneNumberString));

        String emailString = getContext().getString(R.string.email_format_bold, item.getEmail() != null ? item.getEmail() : "");
        holder.tvEmail.setText(Html.fromHtml(emailString));

        // The listener is checked at tap time, and the lambda keeps the item bound at this
        // position.
        holder.itemView.setOnClickListener(v -> {

            if (listener != null) {
                listener.onItemClick(item);
            }

        });

    }

    /**
     * Full name is matched ignoring accents and case, booking code ignoring case only, and phone
     * as stored. A null full name or booking code is treated as empty.
     */
    @Override
    protected boolean compareFilter(AirTicket item, String keyword) {
        String fullName = item.getFullName() != null ? Utils.removeAccent(item.getFullName().toLowerCase()) : "";
        String bookingCode = item.getBookingCode() != null ? item.getBookingCode().toLowerCase() : "";
        String phone = item.getPhone();
        String key = Utils.removeAccent(keyword.toLowerCase());

        // The phone is tested against the lower-cased, accent-stripped key, so a digit keyword
        // such as "0912" matches any phone containing those digits.
        return fullName.contains(key) || bookingCode.contains(key) || (phone != null && phone.contains(key));
    }

    /**
     * Holds the seven field views, found once for each inflated row and reused on rebinds.
     */
    public static class ViewHolder extends CoreViewHolder {
        private final TextView tvBookingCode;
        private final TextView tvBookingCodeStatus;
        private final TextView tvAirTicketPrice;
        private final TextView tvBookingDate;
        private final TextView tvCustomerName;
        private final TextView tvPhoneNumber;
        private final TextView tvEmail;

        public ViewHolder(View itemView) {
            super(itemView);

            tvBookingCode = findViewById(R.id.tv_booking_code);
            tvBookingCodeStatus = findViewById(R.id.tv_booking_code_status);
            tvAirTicketPrice = findViewById(R.id.tv_air_ticket_price);
            tvBookingDate = findViewById(R.id.tv_booking_date);
            tvCustomerName = findViewById(R.id.tv_customer_name);
            tvPhoneNumber = findViewById(R.id.tv_phone_number);
            tvEmail = findViewById(R.id.tv_email);
        }
    }
}
