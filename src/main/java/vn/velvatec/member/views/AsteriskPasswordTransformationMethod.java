/*
 * Shows a password field's text as a run of '*' of the same length. The field's real text stays
 * unchanged in the source that the masked sequence wraps.
 */
package vn.velvatec.member.views;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * Masks every character with '*' instead of the platform dot, with no delay on the last typed
 * character.
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new AsteriskCharSequence(source);
    }

    /**
     * The source text is used only to report its length.
     */
    private static class AsteriskCharSequence implements CharSequence {
        private final CharSequence source;

        AsteriskCharSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // A subrange stays masked: subSequence(2, 5) of any text is three asterisks.
            return new AsteriskCharSequence(source.subSequence(start, end));
        }

        @NonNull
        @Override
        public String toString() {
            // Builds a String of length() asterisks, so "abc" gives "***", never the real
            // characters.
            char[] chars = new char[length()];
            Arrays.fill(chars, '*');
            return new String(chars);
        }
    }
}
