/*
 * Writes, finds and deletes repayment reminders through the Android calendar provider.
 * addEventCalendar is the only path that creates the calendar: it looks up the stored id, checks
 * that the calendar still exists, and creates and stores a new one if not, before inserting the
 * event and its reminder. The lookup and removal methods use only the stored id and treat 0 as no
 * calendar. Writes go through sync-adapter URIs, and provider calls sit in catches for
 * RuntimeException that log and return.
 */
package vn.velvatec.member.services;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.TimeZone;

import vn.velvatec.member.MOVIMemberApp;

/**
 * Repayment reminders in the device calendar. The app keeps its own local calendar, whose id is
 * stored in preferences; each reminder event carries the order's increment id, so the events of
 * one order can be found and removed together. Without the calendar permissions nothing is
 * written and no event counts as created.
 */
public class CalendarService {
    private final static String TAG = CalendarService.class.getSimpleName();
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, one hour.
     */
    private static final long EVENT_DURATION_MILLIS = 60 * 60 * 1000;
    /**
     * 24 × 60 = 1440 minutes. The provider counts reminder minutes before the event's start, so a
     * payment due at 09:00 alerts at 09:00 the day before.
     */
    private static final int REMINDER_MINUTES_BEFORE = 24 * 60;
    private static CalendarService instance;

    public static CalendarService getInstance() {
        if (instance == null) {
            instance = new CalendarService();
        }
        return instance;
    }

    private CalendarService() {

    }

    /**
     * Adds a one-hour event at the due time, with an alert one day before.
     */
    public void addEventCalendar(String title, String incrementId, long dueMillis) {
        Context context = MOVIMemberApp.getInstance();
        // Checked before any provider access, because the provider rejects calls from an app that
        // lacks these permissions.
        if (!hasCalendarPermission(context)) {
            Log.d(TAG, "addEventCalendar: no calendar permission");
            return;
        }
        try {
            long calendarId = getOrCreateCalendarId(context);
            // 0 means no calendar could be made. The event is then dropped, and only the creation
            // failure is logged.
            if (calendarId <= 0) {
                return;
            }
            ContentResolver resolver = context.getContentResolver();
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DTSTART, dueMillis);
            event.put(CalendarContract.Events.DTEND, dueMillis + EVENT_DURATION_MILLIS);
            // The provider requires a time zone on every inserted event; the device's current zone
            // is used.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            // This is the key that isCalendarEventCreated and removeCalendarEvent match on, so
            // they must be given the same increment id string.
            event.put(CalendarContract.Events.SYNC_DATA1, incrementId);
            Uri eventUri = resolver.insert(asSyncAdapter(context, CalendarContract.Events.CONTENT_URI), event);
            // Without an event there is nothing for a reminder to point at, and
            // isCalendarEventCreated keeps reporting false for this order.
            if (eventUri == null) {
                Log.d(TAG, "addEventCalendar: event not inserted for " + incrementId);
                return;
            }
            ContentValues reminder = new ContentValues();
            // The new event's id is the last segment of its URI; for example, ".../events/57"
            // gives 57.
            reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
            reminder.put(CalendarContract.Reminders.MINUTES, REMINDER_MINUTES_BEFORE);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(asSyncAdapter(context, CalendarContract.Reminders.CONTENT_URI), reminder);
            Log.d(TAG, "addEventCalendar: " + incrementId + " at " + dueMillis);
        } catch (RuntimeException e) {
            Log.d(TAG, "addEventCalendar failed: " + e.getMessage());
        }
    }

    /**
     * Only reads and never creates the calendar, so before the first addEventCalendar the stored
     * id is 0 and the answer is false.
     */
    public boolean isCalendarEventCreated(String incrementId) {
        Context context = MOVIMemberApp.getInstance();
        long calendarId = PreferenceService.getInstance(context).getRepaymentCalendarId();
        if (calendarId <= 0 || !hasCalendarPermission(context)) {
            return false;
        }
        // Rows that are marked deleted but not yet purged are not counted, so an event the user
        // removed in a calendar app no longer counts as created.
        String selection = CalendarContract.Events.CALENDAR_ID + " = ? AND " + CalendarContract.Events.SYNC_DATA1 + " = ? AND "
                + CalendarContract.Events.DELETED + " = 0";
        String[] args = new String[]{String.valueOf(calendarId), String.valueOf(incrementId)};
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID}, selection, args, null)) {
            return cursor != null && cursor.getCount() > 0;
        } catch (RuntimeException e) {
            Log.d(TAG, "isCalendarEventCreated failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Removes every reminder of the order.
     */
    public void removeCalendarEvent(String incrementId) {
        Context context = MOVIMemberApp.getInstance();
        long calendarId = PreferenceService.getInstance(context).getRepaymentCalendarId();
        if (calendarId <= 0 || !hasCalendarPermission(context)) {
            return;
        }
        // Unlike the lookup, this has no DELETED filter; as a sync adapter the delete removes
        // matching rows outright, marked ones included.
        String selection = CalendarContract.Events.CALENDAR_ID + " = ? AND " + CalendarContract.Events.SYNC_DATA1 + " = ?";
        String[] args = new String[]{String.valueOf(calendarId), String.valueOf(incrementId)};
        try {
            int count = context.getContentResolver().delete(asSyncAdapter(context, CalendarContract.Events.CONTENT_URI), selection, args);
            Log.d(TAG, "removeCalendarEvent: " + incrementId + ", " + count + " removed");
        } catch (RuntimeException e) {
            Log.d(TAG, "removeCalendarEvent failed: " + e.getMessage());
        }
    }

    /**
     * Deletes the app's calendar with all its reminders, as on sign-out. The stored id is kept
     * when the calendar cannot be reached, so a later call can still remove it.
     */
    public void removeRepaymentCalendar() {
        Context context = MOVIMemberApp.getInstance();
        PreferenceService preferenceService = PreferenceService.getInstance(context);
        long calendarId = preferenceService.getRepaymentCalendarId();
        // A stored id of 0 means no calendar was made or it was already removed.
        if (calendarId <= 0) {
            return;
        }
        if (!hasCalendarPermission(context)) {
            Log.d(TAG, "removeRepaymentCalendar: no calendar permission");
            return;
        }
        try {
            Uri calendarUri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId);
            context.getContentResolver().delete(asSyncAdapter(context, calendarUri), null, null);
            // With the id back at 0, the next addEventCalendar creates a fresh calendar.
            preferenceService.setRepaymentCalendarId(0);
            Log.d(TAG, "removeRepaymentCalendar: " + calendarId);
        } catch (RuntimeException e) {
            Log.d(TAG, "removeRepaymentCalendar failed: " + e.getMessage());
        }
    }

    /**
     * The stored calendar when it still exists, else a new local calendar whose id is stored.
     * Returns 0 when no calendar could be made.
     */
    private long getOrCreateCalendarId(Context context) {
        PreferenceService preferenceService = PreferenceService.getInstance(context);
        long calendarId = preferenceService.getRepaymentCalendarId();
        // A stored calendar may have been removed outside the app. In that case a new one is made,
        // and its id replaces the stored one.
        if (calendarId > 0 && isCalendarExisting(context, calendarId)) {
            return calendarId;
        }
        String name = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, context.getPackageName());
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendar.put(CalendarContract.Calendars.NAME, name);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.rgb(0, 150, 136));
        // Owner access lets the app add and delete events in this calendar.
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, context.getPackageName());
        calendar.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        calendar.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        // The provider accepts new calendars only from sync adapters, which is why the insert goes
        // through asSyncAdapter.
        Uri uri = context.getContentResolver().insert(asSyncAdapter(context, CalendarContract.Calendars.CONTENT_URI), calendar);
        if (uri == null) {
            Log.d(TAG, "Repayment calendar not created");
            // Nothing is stored here, so the next addEventCalendar tries to create the calendar
            // again.
            return 0;
        }
        calendarId = ContentUris.parseId(uri);
        preferenceService.setRepaymentCalendarId(calendarId);
        Log.d(TAG, "Repayment calendar created: " + calendarId);
        return calendarId;
    }

    private boolean isCalendarExisting(Context context, long calendarId) {
        // Has no catch of its own; an exception here lands in addEventCalendar's catch.
        try (Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId),
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }

    /**
     * The app writes to its own local calendar as its sync adapter, which also lets it set the
     * sync column that holds the increment id.
     */
    private Uri asSyncAdapter(Context context, Uri uri) {
        // The account name and type must equal those given to the calendar when it was created;
        // otherwise the provider does not treat the caller as that calendar's adapter.
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, context.getPackageName())
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
    }

    private boolean hasCalendarPermission(Context context) {
        // Both permissions are needed: reads look up existing events and calendars, and writes add
        // and delete them.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }
}
