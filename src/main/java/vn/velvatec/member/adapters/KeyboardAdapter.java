/*
 * Binds the fixed twelve-entry KEYS table to key cells built in code. onCreateViewHolder makes a
 * centred TextView 64dp high, and onBindViewHolder fills it by position and wires its click to the
 * listener. The listener field is read at click time, so it can be set or replaced after the keys
 * are bound.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Passcode keypad for a 3-column grid: 1 to 9, then a blank key, 0 and backspace. A digit key
 * reports its number; backspace reports a negative number; the blank key does nothing. The keys
 * are built in code.
 */
public class KeyboardAdapter extends RecyclerView.Adapter<KeyboardAdapter.ViewHolder> {
    /**
     * Public so a listener can tell backspace apart from the digits 0 to 9; the blank value stays
     * private because that key never reports.
     */
    public static final int KEY_BACKSPACE = -1;
    private static final int KEY_BLANK = -2;
    /**
     * Read left to right on a 3-column grid, so the fourth row is blank, 0, backspace;
     * getItemCount is this length.
     */
    private static final int[] KEYS = {1, 2, 3, 4, 5, 6, 7, 8, 9, KEY_BLANK, 0, KEY_BACKSPACE};

    public interface OnNumberClickListener {
        void onNumberClick(int number);
    }

    private final Context context;
    private OnNumberClickListener onNumberClickListener;

    public KeyboardAdapter(Context context) {
        this.context = context;
    }

    public void setOnNumberClickListener(OnNumberClickListener onNumberClickListener) {
        this.onNumberClickListener = onNumberClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        // 64dp converted to pixels for the current display, for example 128px at density 2.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final int key = KEYS[position];
        if (key == KEY_BLANK) {
            // Holders are recycled, so the blank key must clear the text, description and click
            // handler a digit key may have left on it.
            holder.tvKey.setText("");
            holder.tvKey.setContentDescription(null);
            holder.tvKey.setOnClickListener(null);
            holder.tvKey.setClickable(false);
            return;
        }
        if (key == KEY_BACKSPACE) {
            holder.tvKey.setText("\u232B");
            holder.tvKey.setContentDescription("Backspace");
        } else {
            holder.tvKey.setText(String.valueOf(key));
            holder.tvKey.setContentDescription(String.valueOf(key));
        }
        // key is captured on each bind, so a recycled holder reports the key of its latest
        // position.
        holder.tvKey.setOnClickListener(v -> {
            if (onNumberClickListener != null) {
                onNumberClickListener.onNumberClick(key);
            }
        });
    }

    @Override
    public int getItemCount() {
        return KEYS.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvKey;

        public ViewHolder(View itemView) {
            super(itemView);
            tvKey = (TextView) itemView;
        }
    }
}
