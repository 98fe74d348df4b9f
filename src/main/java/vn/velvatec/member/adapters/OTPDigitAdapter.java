/*
 * Shows one editable cell per OTP digit, backed by the adapter's string list, and writes each
 * cell's text back into that list as the user types. Each bind replaces the holder's previous text
 * watcher before adding a new one. A non-empty cell stores its trimmed text and asks the listener
 * to move focus forward. Clearing a cell stores an empty string, greys the text and asks the
 * listener to move focus back. The first cell requests focus when it is bound.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;

public class OTPDigitAdapter extends ArrayRecyclerAdapter<String, OTPDigitAdapter.ViewHolder> {
    private boolean isAutoFill;
    /**
     * Set to the bound item's string when its row is tapped, or through setSelected; typing in a
     * cell never changes it.
     */
    private String selected;
    private OTPDigitListener listener;

    public OTPDigitAdapter(Context context, List<String> data, boolean isAutoFill, OTPDigitListener listener) {
        super(context, data);
        this.isAutoFill = isAutoFill;
        this.listener = listener;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getSelected() {
        return selected;
    }

    public class ViewHolder extends CoreViewHolder {

        public View layoutOTPDigit;
        public EditText editDigit;
        public TextWatcher digitWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutOTPDigit = findViewById(R.id.layout_otp_digit);
            editDigit = findViewById(R.id.edit_digit);
        }
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_otp_digit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, final int position) {
        final String item = getItem(position);
        // Holders are reused, so the old watcher must be removed first; otherwise one field would
        // fire several watchers, each writing to the position it was bound for.
        if (holder.digitWatcher != null) {
            holder.editDigit.removeTextChangedListener(holder.digitWatcher);
        }
        holder.digitWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the field itself rather than the Editable, and writes to the position
                // captured at this bind. Example: typing 5 into cell 2 sets data[2] to "5" and
                // calls focusNext(2).
                if (holder.editDigit.getText().length() > 0) {
                    getData().set(position, holder.editDigit.getText().toString().trim());
                    listener.focusNext(position);
                } else {
                    getData().set(position, "");
                    holder.editDigit.setTextColor(getContext().getResources().getColor(R.color.gray));
                    listener.focusPrevious(position);
                }
            }
        };
        holder.editDigit.addTextChangedListener(holder.digitWatcher);

        holder.editDigit.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                holder.layoutOTPDigit.setBackground(getContext().getResources().getDrawable(R.drawable.bg_input_line_light_grey_focus));
            } else {
                // When a cell loses focus while empty, every cell but the first returns to the
                // plain background; the first cell keeps the focused one.
                if (holder.editDigit.getText().toString().trim().isEmpty() && position != 0)
                    holder.layoutOTPDigit.setBackground(getContext().getResources().getDrawable(R.drawable.bg_input_line_light_grey));
            }
        });

        holder.itemView.setOnClickListener(view -> {
            selected = item;
        });

        if (position == 0) {
            holder.editDigit.requestFocus();
        }
    }

    /**
     * Moves focus between digit cells; each call passes the position of the cell whose text just
     * changed.
     */
    public interface OTPDigitListener {
        void focusPrevious(int currentPos);

        void focusNext(int currentPos);
    }
}
