/*
 * Drives the app through its screens under Robolectric, acting as a user would, and gives the
 * tests shared helpers for that. Before each test it registers the calendar content provider,
 * builds the app's database from its schema and keeps it open in db. Tests use db to seed rows and
 * to compute the values they expect. Each action helper (drawer item, click, chooser choice,
 * dialog press) ends by draining the main looper so posted work has run before anything is
 * asserted. next() then builds the activity that was started, from its captured intent. The
 * reading helpers turn the list, the chooser and dialogs into RowItems and strings for comparison.
 */
package com.telrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import calendar.CalendarProvider;

/** What the tests share: the app started from activity_main, and a user's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Open on the same file that createDataBase built; tests insert or update through it before
     * starting screens and query it for expected values.
     */
    SQLiteDatabase db;

    @Before
    public void startApp() throws Exception {
        // The update check's background part runs when it is started, its result on idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Routes content resolver calls on calendar URIs to CalendarProvider, so events and
        // reminders the app writes can be queried back in ReminderTest.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // Returns at once if the database file already exists; otherwise it runs each statement of
        // schema.sql.
        helper.createDataBase();
        // Opened read-write because tests insert and update rows.
        db = helper.openDataBase();
    }

    /** The first column of each row of a query on the app's database. */
    List<String> column(String sql, String... args) {
        List<String> values = new ArrayList<>();
        // Each ? in sql binds to the next of args, in order.
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // Reads every value as a string, so numeric columns come back as text such as "10".
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    String viewYear() {
        // Takes the first row marked 'Y'; it throws IndexOutOfBoundsException if no year is
        // marked.
        return column("select yearid from tn_year where viewyear = 'Y'").get(0);
    }

    static activity_main startMain() {
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // what those steps posted.
        activity_main main = Robolectric.buildActivity(activity_main.class).setup().get();
        idle();
        return main;
    }

    static void idle() {
        // Runs every main-looper task that is due now, without moving the clock; wait() instead
        // advances the clock and runs delayed tasks, such as screens that change after a few
        // seconds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void drawer(activity_main main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The activity that from started last, created as the system would create it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // The start may be recorded on the activity or on the application, depending on which
        // context started it, so the activity is checked first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Fails with the name of the activity that was actually started, rather than building the
        // wrong type.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        // Building from the captured intent gives the new activity the extras its caller set.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The chooser (ShowDataChooser) that the activity shows now. */
    static AlertDialog chooser(Activity activity) {
        // Commits any pending show of the DialogFragment, so the lookup by its tag finds it.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("alert_dialog_radio");
        return (AlertDialog) fragment.getDialog();
    }

    static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        ListView list = dialog.getListView();
        // Collects the chooser's entries as strings, in display order.
        for (int i = 0; i < list.getCount(); i++) {
            items.add((String) list.getItemAtPosition(i));
        }
        return items;
    }

    static void choose(Activity activity, String item) {
        AlertDialog dialog = chooser(activity);
        // Matches by exact string; if nothing matches, the error lists what the chooser offered.
        int index = items(dialog).indexOf(item);
        if (index < 0) {
            throw new AssertionError(item + " not in " + items(dialog));
        }
        // Clicking the row checks it in the single-choice list, and confirm() then presses OK with
        // that row checked.
        dialog.getListView().performItemClick(null, index, index);
        confirm(activity);
    }

    /** OK on the chooser, with the item that it preselected. */
    static void confirm(Activity activity) {
        chooser(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static List<RowItem> rows(Activity activity) {
        List<RowItem> rows = new ArrayList<>();
        ListView list = activity.findViewById(R.id.lstDataView);
        // A screen whose list has no adapter yet yields an empty list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add((RowItem) list.getAdapter().getItem(i));
        }
        return rows;
    }

    static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (RowItem row : rows(activity)) {
            names.add(row.getTnName());
        }
        return names;
    }

    /** The row view of the list, bound by the app's adapter. */
    static View rowView(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lstDataView);
        // With a null convertView the adapter inflates a fresh row and binds it to position, just
        // as scrolling would.
        return list.getAdapter().getView(position, null, list);
    }

    /** Back finishes the screen and starts activity_main. */
    static void backReturnsToMain(Activity activity) {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(activity_main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The MaterialDialog shown last: its texts, and a press of its button with that text. */
    static String dialogMessage() {
        List<String> texts = new ArrayList<>();
        // Gathers every TextView in the latest dialog, titles, message and button labels alike;
        // the list's toString, such as "[Title, message, Yes, No]", is then checked with contains.
        for (TextView view : textViews(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView())) {
            texts.add(view.getText().toString());
        }
        return texts.toString();
    }

    static void pressDialog(String text) {
        for (TextView view : textViews(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView())) {
            // Case-insensitive, so "Yes" also matches a label drawn as "YES".
            if (view.getText().toString().equalsIgnoreCase(text)) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + dialogMessage());
    }

    /**
     * Depth-first walk in child order; a TextView has no children to descend into, and buttons are
     * TextViews, so their labels are collected too.
     */
    private static List<TextView> textViews(View view) {
        List<TextView> views = new ArrayList<>();
        if (view instanceof TextView) {
            views.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(textViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }
}
