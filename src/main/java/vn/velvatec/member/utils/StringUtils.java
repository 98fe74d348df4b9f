/*
 * Masks the middle of a phone number and formats it into the otp_sent_to_phone string resource.
 */
package vn.velvatec.member.utils;

import android.content.Context;

import vn.velvatec.member.R;

public class StringUtils {

    /**
     * Keeps three characters at each end and always inserts four x, so "0912345678" becomes
     * "091xxxx678"; the input needs at least three characters.
     */
    public static String getMarkedCenterPhoneNumber(Context context, String phoneNumber) {
        char[] charPhone = phoneNumber.toCharArray();
        String subPhone = String.valueOf(charPhone[0]) +
                charPhone[1] +
                charPhone[2] +
                "xxxx" +
                charPhone[charPhone.length - 3] +
                charPhone[charPhone.length - 2] +
                charPhone[charPhone.length - 1];
        return context.getString(R.string.otp_sent_to_phone, subPhone);
    }
}
