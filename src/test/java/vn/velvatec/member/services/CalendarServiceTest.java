/*
 * Checks that logging out removes the repayment calendar that CalendarService created. With the
 * in-memory DeviceCalendar provider installed and calendar permissions granted, adding an event
 * stores a calendar id in PreferenceService. After logout that id reads 0, the event is no longer
 * found and no calendar row with the old id remains.
 */
package vn.velvatec.member.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.velvatec.member.MOVIMemberApp;

@RunWith(RobolectricTestRunner.class)
public class CalendarServiceTest {

    @Test
    public void signingOutRemovesTheRepaymentCalendar() {
        // Robolectric has no calendar provider, so one must be registered before CalendarService
        // reaches the ContentResolver.
        DeviceCalendar.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CalendarService calendar = CalendarService.getInstance();
        // The event falls one day ahead: 86400000 ms = 24 × 3600 × 1000.
        calendar.addEventCalendar("Repayment of Phone A1", "100000091", System.currentTimeMillis() + 86400000L);
        // The id is read before logout, which resets it to 0, because the final query needs the
        // old value.
        long calendarId = PreferenceService.getInstance(MOVIMemberApp.getInstance()).getRepaymentCalendarId();
        assertTrue(calendar.isCalendarEventCreated("100000091"));

        MOVIMemberApp.getInstance().logout();

        assertEquals(0, PreferenceService.getInstance(MOVIMemberApp.getInstance()).getRepaymentCalendarId());
        assertFalse(calendar.isCalendarEventCreated("100000091"));
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                null, CalendarContract.Calendars._ID + " = ?", new String[]{String.valueOf(calendarId)}, null)) {
            // A null cursor counts as no rows.
            assertEquals(0, cursor == null ? 0 : cursor.getCount());
        }
    }
}
