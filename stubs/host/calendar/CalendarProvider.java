/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * lacks. Tests and the README's start register it with
 * Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY); the app's
 * manifest does not declare it. It keeps events and reminders in an in-memory database, and like
 * the device's provider it refuses an insert when the app lacks WRITE_CALENDAR.
 */
package calendar;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarProvider extends ContentProvider {
    private static final int EVENTS = 1, EVENT_ID = 2, REMINDERS = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID);
        MATCHER.addURI(CalendarContract.AUTHORITY, "reminders", REMINDERS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, hasAlarm INTEGER)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " minutes INTEGER, method INTEGER)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Inserting into the calendar requires " + Manifest.permission.WRITE_CALENDAR);
        }
        long id = db.insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MATCHER.match(uri) == EVENT_ID) {
            return db.query("events", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) == EVENT_ID) {
            db.delete("reminders", "event_id = ?", new String[]{uri.getLastPathSegment()});
            return db.delete("events", "_id = ?", new String[]{uri.getLastPathSegment()});
        }
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not kept by this stand-in");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case EVENTS:
                return "events";
            case REMINDERS:
                return "reminders";
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }
}
