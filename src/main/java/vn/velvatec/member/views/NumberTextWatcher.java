package vn.velvatec.member.views;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Keeps an amount field readable while it is typed: only digits are kept, they are grouped by
 * thousands with dots ("1.500.000"), an optional unit follows ("1.500.000 ₫"), and the value is
 * capped at the maximum. Every change reports the whole number typed, 0 for an empty field.
 */
public class NumberTextWatcher implements TextWatcher {
    private static final String TAG = "NumberTextWatcher";

    /**
     * More digits than a double holds exactly are not accepted.
     */
    private static final int MAX_DIGITS = 15;

    private final EditText editText;
    private final String unit;
    private final OnNumberChangeListener listener;
    private Double maxValue;
    private boolean isFormatting = false;
    private boolean isNotifying = false;

    /**
     * @param maxValue the largest value accepted; null for no limit
     */
    public NumberTextWatcher(EditText editText, Double maxValue, OnNumberChangeListener listener) {
        this(editText, maxValue, null, listener);
    }

    /**
     * @param maxValue the largest value accepted; null for no limit
     * @param unit     shown after the number, e.g. "₫"; null for none
     */
    public NumberTextWatcher(EditText editText, Double maxValue, String unit, OnNumberChangeListener listener) {
        this.editText = editText;
        this.maxValue = maxValue;
        this.unit = unit;
        this.listener = listener;
    }

    /**
     * Applies from the next change of the text on.
     */
    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Formats a stored value the way the field shows it: format("1500000", "₫") gives
     * "1.500.000 ₫". A plain number ("1500000.0") is read as such; other text keeps its digits
     * only. Empty or digit-less text gives "".
     */
    public static String format(String value, String unit) {
        if (value == null || value.trim().isEmpty()) {
            return "";
        }
        double number;
        try {
            number = Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            String digits = keepDigits(value);
            if (digits.isEmpty()) {
                return "";
            }
            number = Double.parseDouble(digits);
        }
        return format(number, unit);
    }

    private static String format(double number, String unit) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        DecimalFormat decimalFormat = new DecimalFormat("#,##0", symbols);
        String text = decimalFormat.format(number);
        return unit == null || unit.isEmpty() ? text : text + " " + unit;
    }

    private static String keepDigits(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The replace below calls this watcher again.
        if (isFormatting) {
            return;
        }
        String text = s.toString();
        String digits = keepDigits(text);
        if (digits.length() > MAX_DIGITS) {
            digits = digits.substring(0, MAX_DIGITS);
        }

        double number = 0;
        String formatted = "";
        boolean capped = false;
        if (!digits.isEmpty()) {
            number = Double.parseDouble(digits);
            if (maxValue != null && number > maxValue) {
                number = Math.max(0, Math.floor(maxValue));
                capped = true;
            }
            formatted = format(number, unit);
        }

        if (!formatted.equals(text)) {
            // The cursor stays before the same digits it was before, e.g. when a digit is
            // inserted in the middle; after capping it goes to the end of the number.
            int selection = Selection.getSelectionEnd(s);
            int digitsAfterCursor = selection < 0 || capped ? 0 : keepDigits(text.substring(Math.min(selection, text.length()))).length();

            isFormatting = true;
            s.replace(0, s.length(), formatted);
            isFormatting = false;

            int numberEnd = unit == null || unit.isEmpty() || formatted.isEmpty() ? formatted.length() : formatted.length() - unit.length() - 1;
            int cursor = numberEnd;
            while (digitsAfterCursor > 0 && cursor > 0) {
                cursor--;
                char c = formatted.charAt(cursor);
                if (c >= '0' && c <= '9') {
                    digitsAfterCursor--;
                }
            }
            try {
                editText.setSelection(Math.min(cursor, editText.getText().length()));
            } catch (IndexOutOfBoundsException e) {
                Log.d(TAG, "afterTextChanged: " + e.getMessage());
            }
        }

        // A listener that writes the field itself is not told again about its own write.
        if (listener != null && !isNotifying) {
            isNotifying = true;
            try {
                listener.onNumberChanged(number);
            } finally {
                isNotifying = false;
            }
        }
    }

    public interface OnNumberChangeListener {
        void onNumberChanged(double number);
    }
}
