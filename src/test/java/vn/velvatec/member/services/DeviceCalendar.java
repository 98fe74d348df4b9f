/*
 * Serves calendar ContentResolver calls in tests from three tables in an in-memory SQLite database
 * created in onCreate. Every call maps the Uri's first path segment to a table and an optional
 * second segment to a row id, then forwards to the matching SQLiteDatabase call. delete on
 * calendars first removes the events whose calendar_id matches each selected calendar.
 */
package vn.velvatec.member.services;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

/**
 * The device's calendar provider (authority "com.android.calendar"), which Robolectric does not
 * have: calendars, events and reminders in an in-memory SQLite database. Deleting a calendar
 * deletes its events, as the platform's provider does.
 */
public class DeviceCalendar extends ContentProvider {
    /**
     * Set in onCreate; every other method assumes onCreate has run.
     */
    private SQLiteDatabase db;

    /** Registers the provider for the running test. */
    public static void install() {
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // create(null) opens a database held only in memory, so its rows last only as long as this
        // provider instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, name TEXT,"
                + " calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER, ownerAccount TEXT,"
                + " calendar_timezone TEXT, visible INTEGER, sync_events INTEGER)");
        // The deleted column defaults to 0, so events inserted without it still get a value.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, dtstart INTEGER,"
                + " dtend INTEGER, eventTimezone TEXT, hasAlarm INTEGER, sync_data1 TEXT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0).toLowerCase();
    }

    /** The selection, narrowed to the row when the Uri names one. */
    private static String where(Uri uri, String selection) {
        // Only a second segment narrows to a row, e.g. events/7 with selection "title = ?" gives
        // "(title = ?) AND _id = 7", and with a null selection just "_id = 7".
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String id = "_id = " + ContentUris.parseId(uri);
        return selection == null ? id : "(" + selection + ") AND " + id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        // db.insert returns -1 on failure, which maps to null. On success the new id is appended
        // to the Uri after any query is removed, e.g. .../calendars?x=y with id 5 gives
        // .../calendars/5.
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        String where = where(uri, selection);
        if (table.equals("calendars")) {
            // The selected calendar ids are read while those rows still exist, and each one's
            // events are deleted before the calendars themselves.
            try (Cursor cursor = db.query(table, new String[]{"_id"}, where, selectionArgs, null, null, null)) {
                while (cursor.moveToNext()) {
                    db.delete("events", "calendar_id = ?", new String[]{cursor.getString(0)});
                }
            }
        }
        // The returned count covers only rows of the named table; events removed along with a
        // calendar are not counted.
        return db.delete(table, where, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
