/*
 * Covers the screen for adding one's own entry. It checks the date and chooser fields, what saving
 * writes to tn_natchathiram and tn_natchathiram_details, the order of validation messages, and
 * deleting an own entry from the list after confirming. Rows are checked by querying db directly,
 * and timed screen changes are reached by advancing the clock.
 */
package com.telrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class OwnEntryTest extends AppTest {

    /**
     * Sets the name field directly, without key events.
     */
    private static void type(activity_add add, String name) {
        ((EditText) add.findViewById(R.id.txtname)).setText(name);
    }

    private static String text(activity_add add, int id) {
        return ((EditText) add.findViewById(id)).getText().toString();
    }

    /**
     * Presses Save and returns the texts of the dialog shown last, so callers can look for a
     * validation message.
     */
    private static String save(activity_add add) {
        click(add, R.id.btnSave);
        return dialogMessage();
    }

    @Test
    public void addedEntryIsSavedForTheViewYearAndListed() {
        activity_main main = startMain();
        drawer(main, R.id.nav_add);
        activity_add add = next(main, activity_add.class);
        // The date field starts at today, in dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(add, R.id.txtdate));

        click(add, R.id.txtdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are 0-based, so (2027, 0, 5) is 5 January 2027, shown as 05/01/2027.
        picker.updateDate(2027, 0, 5);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05/01/2027", text(add, R.id.txtdate));

        click(add, R.id.txtmonth);
        assertEquals(column("select month_t from tn_month order by rowid"), items(chooser(add)));
        // Picks month rowid 10 and star rowid 8 by their names, so the saved ids can be checked
        // below.
        choose(add, column("select month_t from tn_month where rowid = 10").get(0));
        click(add, R.id.txtstar);
        assertEquals(column("select star_t from tn_star order by rowid"), items(chooser(add)));
        choose(add, column("select star_t from tn_star where rowid = 8").get(0));
        // Reopening the month chooser and confirming it unchanged must keep month 10.
        click(add, R.id.txtmonth);
        confirm(add);
        type(add, "என் ஆசார்யன்");
        click(add, R.id.btnSave);
        assertEquals("Added successfully", ShadowToast.getTextOfLatestToast());

        // One row is expected, with fields joined by "|". The details year is the view year, not
        // the 2027 of the picked date, and the date is stored as yyyy-MM-dd.
        assertEquals(Arrays.asList("10|8|N|OWN|" + viewYear() + "|2027-01-05"),
                column("select n.month_rowid || '|' || n.star_rowid || '|' || n.defaultflag || '|' || n.category || '|' || d.year_rowid || '|' || d.date_e"
                        + " from tn_natchathiram n join tn_natchathiram_details d on d.fk_rowid = n.rowid where n.name_t = ?", "என் ஆசார்யன்"));

        // After five seconds the add screen starts the list, where the new entry is an own entry
        // (D).
        wait(5);
        activity_thirunatchathiram list = next(add, activity_thirunatchathiram.class);
        int position = names(list).indexOf("என் ஆசார்யன்");
        assertEquals("D", rows(list).get(position).getHasdata());
    }

    @Test
    public void saveNamesTheFirstMissingOrTakenField() {
        activity_main main = startMain();
        drawer(main, R.id.nav_add);
        activity_add add = next(main, activity_add.class);
        assertTrue(save(add).contains("Please enter name"));
        // Any existing name counts as taken.
        type(add, column("select name_t from tn_natchathiramdata").get(0));
        assertTrue(save(add).contains("Name already exists"));
        type(add, "புதிய பெயர்");
        assertTrue(save(add).contains("Please select month"));
        click(add, R.id.txtmonth);
        choose(add, items(chooser(add)).get(0));
        assertTrue(save(add).contains("Please select star"));
        click(add, R.id.txtstar);
        choose(add, items(chooser(add)).get(0));
        ((EditText) add.findViewById(R.id.txtdate)).setText("");
        assertTrue(save(add).contains("Please select date"));
        assertEquals(0, column("select name_t from tn_natchathiram where name_t = 'புதிய பெயர்'").size());
    }

    @Test
    public void ownEntryIsDeletedAfterConfirming() {
        // Seeds an own entry with details for the view year and for 2025, so the delete can be
        // shown to touch only the view year.
        db.execSQL("insert into tn_natchathiram (name_t, month_rowid, star_rowid, defaultflag, category) values (?, 1, 1, 'N', 'OWN')",
                new Object[]{"நீக்க வேண்டியது"});
        String rowid = column("select max(rowid) from tn_natchathiram").get(0);
        db.execSQL("insert into tn_natchathiram_details values (?, ?, '2027-03-01')", new Object[]{rowid, viewYear()});
        db.execSQL("insert into tn_natchathiram_details values (?, '2025', '2026-03-01')", new Object[]{rowid});
        activity_main main = startMain();
        click(main, R.id.btnhome1);
        activity_thirunatchathiram list = next(main, activity_thirunatchathiram.class);
        int position = names(list).indexOf("நீக்க வேண்டியது");
        int count = names(list).size();

        // On an own entry the row button asks to confirm deletion; No leaves the list as it was.
        rowView(list, position).findViewById(R.id.btndetails).performClick();
        idle();
        assertTrue(dialogMessage().contains("Are you sure to delete?"));
        pressDialog("No");
        assertEquals(count, names(list).size());

        rowView(list, position).findViewById(R.id.btndetails).performClick();
        idle();
        // Before Yes, the list rebinds to this row a recycled view that showed another row.
        ListView view = list.findViewById(R.id.lstDataView);
        // Passing row 1's view when position is 0, and row 0's otherwise, makes the convert view
        // one that last showed a different row.
        view.getAdapter().getView(position, rowView(list, position == 0 ? 1 : 0), view);
        pressDialog("Yes");
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(names(list).contains("நீக்க வேண்டியது"));
        assertEquals(count - 1, names(list).size());
        // The entry's main row is gone as well as its view-year details.
        assertEquals(0, column("select rowid from tn_natchathiram where rowid = ?", rowid).size());
        // Only the view year's details row goes.
        assertEquals(Arrays.asList("2025"), column("select year_rowid from tn_natchathiram_details where fk_rowid = ?", rowid));
    }
}
