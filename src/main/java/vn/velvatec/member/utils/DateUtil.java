package vn.velvatec.member.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Notification history is asked for from this many days back.
     */
    private static final int NOTIFICATION_HISTORY_DAYS = 30;

    /**
     * The start of the notification history window: now minus 30 days, in the gateway's
     * "yyyy-MM-dd HH:mm:ss" form.
     */
    public static String getTimeForNotification() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -NOTIFICATION_HISTORY_DAYS);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
    }

    /**
     * Formats epoch milliseconds with pattern; a null time gives "".
     */
    public static String convertMillisecondToDateFormat(Long millisecond, String pattern) {
        if (millisecond == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millisecond));
    }
}
