/*
 * Covers setting calendar reminders and what they show elsewhere. The reminder screen picks
 * entries by name, category or month and takes a lead time and a time; Set then writes calendar
 * events with alarm reminders and rows in tn_events_reminder. Validation messages, a denied
 * calendar permission, the list's bell icon and bubble, and the settings screen's deletion of the
 * view year's events are checked too. Expected event fields are rebuilt from the tn rows and
 * compared with what the calendar provider holds.
 */
package com.telrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class ReminderTest extends AppTest {
    /**
     * Started only after the calendar permission is granted; tests open the reminder and list
     * screens from it.
     */
    activity_main main;

    @Before
    public void grantCalendar() {
        // Granted before the main screen starts; one test denies it again later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        main = startMain();
    }

    private activity_setreminder reminderScreen() {
        drawer(main, R.id.nav_reminder);
        return next(main, activity_setreminder.class);
    }

    private static String text(activity_setreminder screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Chooses item in the chooser that field opens, a lead time, and presses Set. */
    private activity_setreminder setReminders(int field, String item, String lead) {
        activity_setreminder screen = reminderScreen();
        click(screen, field);
        choose(screen, item);
        click(screen, R.id.txtReminder);
        choose(screen, lead);
        click(screen, R.id.btnsetreminder);
        return screen;
    }

    private List<String> events(String... columns) {
        List<String> rows = new ArrayList<>();
        // Sorting by _id keeps events in the order they were created.
        Cursor cursor = main.getContentResolver().query(Events.CONTENT_URI, columns, null, null, "_id");
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                // Joins columns with "|"; a NULL column becomes "null".
                row.append(i > 0 ? "|" : "").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }

    @Test
    public void remindersByMonthMakeOneEventAndRowEach() {
        // Reading the clock before and after opening the screen allows for a minute changing in
        // between.
        String before = new SimpleDateFormat("HH:mm").format(new Date());
        activity_setreminder screen = reminderScreen();
        String after = new SimpleDateFormat("HH:mm").format(new Date());
        assertTrue(Arrays.asList(before, after).contains(text(screen, R.id.txtTime)));
        click(screen, R.id.txtName);
        // The name chooser lists the view year's tn names in rowid order.
        assertEquals(column("select name_t from tn_natchathiramdata where year_rowid = ? order by rowid", viewYear()), items(chooser(screen)));
        // Closes the chooser without choosing anything.
        chooser(screen).dismiss();
        click(screen, R.id.txtCategory);
        // Compared as sets: each view-year category appears, and order is not checked.
        assertEquals(new HashSet<>(column("select category from tn_natchathiramdata where year_rowid = ?", viewYear())),
                new HashSet<>(items(chooser(screen))));
        choose(screen, items(chooser(screen)).get(0));
        click(screen, R.id.txtMonth);
        assertEquals("JANUARY", items(chooser(screen)).get(0));
        // Choosing a month clears the category and counts the view year's rows in that month. The
        // test requires exactly two, which gives the "2 event(s)" status.
        choose(screen, "NOVEMBER");
        List<String> november = column("select rowid from tn_natchathiramdata where year_rowid = ? and substr(date_e, 6, 2) = '11'", viewYear());
        assertEquals(2, november.size());
        assertEquals("2 event(s) will be created", text(screen, R.id.txtstatus));
        assertEquals("", text(screen, R.id.txtCategory));

        click(screen, R.id.txtReminder);
        assertEquals(Arrays.asList("1 Day", "1 Week", "1 Month", "2 Months", "3 Months"), items(chooser(screen)));
        choose(screen, "1 Week");
        click(screen, R.id.txtTime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7 and 30 are shown as 07:30.
        picker.updateTime(7, 30);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("07:30", text(screen, R.id.txtTime));
        click(screen, R.id.btnsetreminder);
        assertEquals("Reminder set successfully", text(screen, R.id.txtstatus));
        // A successful Set clears the month and lead-time fields.
        assertEquals("", text(screen, R.id.txtMonth) + text(screen, R.id.txtReminder));

        List<String> expected = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        List<String> eventIds = events("_id");
        for (int i = 0; i < november.size(); i++) {
            Cursor row = db.rawQuery("select name_t, month_t, star_t, date_e from tn_natchathiramdata where rowid = ? and year_rowid = ?",
                    new String[]{november.get(i), viewYear()});
            row.moveToFirst();
            String date = row.getString(3);
            // The festival date at 07:30 local time, with the month made 0-based. "1 Week" then
            // moves it seven days back; for example, 2026-11-20 gives 2026-11-13 07:30.
            Calendar start = new GregorianCalendar(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1,
                    Integer.parseInt(date.substring(8)), 7, 30);
            start.add(Calendar.DATE, -7);
            // Description, then start, an end exactly one hour (3600000 ms) later, calendar 1, and
            // the default time zone.
            expected.add(row.getString(0) + " திருநக்ஷத்ரம் - " + row.getString(1) + " - " + row.getString(2) + " on "
                    + date.substring(8) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4)
                    + "|" + start.getTimeInMillis() + "|" + (start.getTimeInMillis() + 3600000) + "|1|" + TimeZone.getDefault().getID());
            // Pairs the i-th event with the i-th November rowid; reminderdate is the moved-back
            // start date, not the festival date.
            rows.add(eventIds.get(i) + "|" + november.get(i) + "|" + row.getString(0) + "|"
                    + new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()) + "|" + viewYear());
            Cursor reminder = Reminders.query(main.getContentResolver(), Long.parseLong(eventIds.get(i)),
                    new String[]{Reminders.MINUTES, Reminders.METHOD});
            assertTrue(reminder.moveToFirst());
            // Each event gets one alarm reminder set 10 minutes ahead.
            assertEquals(10, reminder.getInt(0));
            assertEquals(Reminders.METHOD_ALARM, reminder.getInt(1));
        }
        assertEquals(expected, events(Events.DESCRIPTION, Events.DTSTART, Events.DTEND, Events.CALENDAR_ID, Events.EVENT_TIMEZONE));
        assertEquals(rows, column("select eventid || '|' || rowid || '|' || name_t || '|' || reminderdate || '|' || yearid"
                + " from tn_events_reminder order by eventid"));

        wait(5);
        // The success status clears after five seconds.
        assertEquals("", text(screen, R.id.txtstatus));
    }

    @Test
    public void setNeedsAChoiceAndALeadTime() {
        // Set with nothing chosen, then with no lead time, gives one message each, and neither
        // creates an event.
        activity_setreminder screen = reminderScreen();
        click(screen, R.id.btnsetreminder);
        assertTrue(dialogMessage().contains("Please select any one"));
        click(screen, R.id.txtMonth);
        choose(screen, "NOVEMBER");
        click(screen, R.id.btnsetreminder);
        assertTrue(dialogMessage().contains("Please select Remind me before"));
        assertEquals(0, events("_id").size());
    }

    @Test
    public void setWithoutCalendarPermissionDoesNotReportSuccess() {
        // Overrides the grant from grantCalendar: the status reports failure, and neither events
        // nor reminder rows are written.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CALENDAR);
        activity_setreminder screen = setReminders(R.id.txtMonth, "NOVEMBER", "1 Day");
        assertEquals("Unable to set reminder", text(screen, R.id.txtstatus));
        assertEquals(0, events("_id").size());
        assertEquals(0, column("select eventid from tn_events_reminder").size());
    }

    @Test
    public void bellShowsWhileTheEventLastsAndItsBubbleListsTheDates() {
        String name = column("select name_t from tn_natchathiramdata where year_rowid = ? order by rowid", viewYear()).get(0);
        // Two reminders for the same entry, 1 Day and 1 Month ahead, give two reminder dates.
        setReminders(R.id.txtName, name, "1 Day");
        setReminders(R.id.txtName, name, "1 Month");
        List<String> dates = new ArrayList<>();
        for (String date : column("select reminderdate from tn_events_reminder")) {
            // Converted to dd/MM/yyyy, as the bubble shows them.
            dates.add(date.substring(8) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4));
        }

        click(main, R.id.btnhome1);
        activity_thirunatchathiram list = next(main, activity_thirunatchathiram.class);
        int position = names(list).indexOf(name);
        ImageView bell = rowView(list, position).findViewById(R.id.imageView);
        // The row of an entry with reminders shows the bell; tapping it opens a popup that lists
        // every reminder date.
        assertEquals(R.drawable.imgbell48, shadowOf(bell.getDrawable()).getCreatedFromResId());
        bell.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String bubble = ((TextView) popup.getContentView().findViewById(R.id.txtbubble)).getText().toString();
        assertTrue(bubble.startsWith("Reminder(s) set on"));
        for (String date : dates) {
            assertTrue(bubble + " lacks " + date, bubble.contains(date));
        }

        // With the first event gone from the calendar, the lists drop its reminder rows and the bell.
        String eventId = column("select min(eventid) from tn_events_reminder").get(0);
        // Deletes the earliest event straight through the provider, bypassing the app.
        main.getContentResolver().delete(ContentUris.withAppendedId(Events.CONTENT_URI, Long.parseLong(eventId)), null, null);
        click(main, R.id.btnhome2);
        activity_filter filter = next(main, activity_filter.class);
        // Opening the filter screen leaves the entry with no image and tn_events_reminder empty.
        assertEquals(0, rows(filter).get(names(filter).indexOf(name)).getImageId());
        assertEquals(0, column("select eventid from tn_events_reminder").size());
    }

    @Test
    public void settingsDeleteTheViewYearsEvents() {
        // Makes the two November events, then adds a reminder row for 2025 with event 99 that the
        // delete must keep.
        setReminders(R.id.txtMonth, "NOVEMBER", "1 Day");
        assertEquals(2, events("_id").size());
        db.execSQL("insert into tn_events_reminder values (99, 1, 'other year', '2025-05-01', '2025')");

        shadowOf(main).clickMenuItem(R.id.action_settings);
        activity_settings settings = next(main, activity_settings.class);
        // The settings label names the view year.
        assertEquals("Delete calendar events of " + viewYear(), ((TextView) settings.findViewById(R.id.txteventsetting)).getText().toString());
        click(settings, R.id.btneventdelete);
        pressDialog("Yes");
        assertEquals(0, events("_id").size());
        // Only the 2025 row survives, and all calendar events are gone.
        assertEquals(Arrays.asList("99"), column("select eventid from tn_events_reminder"));
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        // Five seconds after deleting, settings finishes and starts the main screen.
        wait(5);
        assertTrue(settings.isFinishing());
        next(settings, activity_main.class);

        // A fresh settings screen with no events left reports that there is nothing to delete.
        settings = Robolectric.buildActivity(activity_settings.class).setup().get();
        click(settings, R.id.btneventdelete);
        assertEquals("No events to delete", ShadowToast.getTextOfLatestToast());
        backReturnsToMain(settings);
    }
}
