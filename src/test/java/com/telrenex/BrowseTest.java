/*
 * Covers browsing: choosing the view year, opening the tn and ss1 to ss3 lists from the drawer and
 * buttons, and filtering lists by category, month and star. It also covers the per-row details
 * buttons, the details screen, the image gallery, sharing and the exit prompt. Expected values
 * come from querying the *_natchathiramdata tables for the view year and comparing them with what
 * the screens show. Some tests first change the database through db so that a needed case, such as
 * an OWN row or a year without rows, exists.
 */
package com.telrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class BrowseTest extends AppTest {

    /**
     * Builds the expected names query: prefix picks the table set (tn, ss1, ss2, ss3), filter is
     * raw SQL that starts with " and", and order is the column to sort by. For example, ("ss2",
     * "", "date_e") selects ss2 names of the view year by date.
     */
    private String listQuery(String prefix, String filter, String order) {
        return "select name_t from " + prefix + "_natchathiramdata where year_rowid = '" + viewYear() + "'"
                + filter + " order by " + order;
    }

    @Test
    public void viewYearChosenInTheDrawerSetsCaptionAndLists() {
        activity_main main = startMain();
        drawer(main, R.id.nav_year);
        AlertDialog dialog = chooser(main);
        List<String> years = column("select yearid from tn_year order by rowid");
        assertEquals(years, items(dialog));
        // The chooser opens with the current view year checked.
        assertEquals(years.indexOf(viewYear()), dialog.getListView().getCheckedItemPosition());

        // Picks the other of the first two years: view year at index 0 gives index 1, and at index
        // 1 gives index 0.
        String other = years.get(1 - years.indexOf(viewYear()));
        choose(main, other);
        // The choice is written back to tn_year, so viewYear() now returns it.
        assertEquals(other, viewYear());
        String yearName = column("select yearname_t from tn_year where yearid = ?", other).get(0);
        assertTrue(((TextView) main.findViewById(R.id.imgCaption)).getText().toString().contains(yearName));

        // The fab opens the tn list, which should now show the chosen year's dates in date order.
        click(main, R.id.fab);
        activity_thirunatchathiram list = next(main, activity_thirunatchathiram.class);
        List<String> dates = new ArrayList<>();
        for (RowItem row : rows(list)) {
            dates.add(row.getTnDate());
        }
        assertEquals(column("select date_e from tn_natchathiramdata where year_rowid = ? order by date_e", other), dates);
    }

    @Test
    public void thirumaligaiOpenFromDrawerAndButtons() {
        activity_main main = startMain();
        drawer(main, R.id.nav_home);
        // The three entries of this chooser map to ss1, ss2 and ss3 in order, so item 1 opens the
        // ss2 list and, below, item 2 opens ss3.
        assertEquals(3, items(chooser(main)).size());
        choose(main, items(chooser(main)).get(1));
        assertEquals(column(listQuery("ss2", "", "date_e")), names(next(main, activity_thirunatchathiram.class)));

        drawer(main, R.id.nav_filter);
        choose(main, items(chooser(main)).get(2));
        assertEquals("ss3", next(main, activity_filter.class).tblPrefix);

        // The three buttons open the filter screen for ss1, ss2 and ss3 respectively, each listing
        // its year rows by date.
        int[] buttons = {R.id.btn_tmaligai1, R.id.btn_tmaligai2, R.id.btn_tmaligai3};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            activity_filter filter = next(main, activity_filter.class);
            assertEquals("ss" + (i + 1), filter.tblPrefix);
            assertEquals(column(listQuery("ss" + (i + 1), "", "date_e")), names(filter));
        }
        // The fab and btnhome1 open the tn list screen, while btnhome2 opens the tn filter screen.
        click(main, R.id.fab);
        assertEquals("tn", next(main, activity_thirunatchathiram.class).tblPrefix);
        click(main, R.id.btnhome1);
        assertEquals("tn", next(main, activity_thirunatchathiram.class).tblPrefix);
        click(main, R.id.btnhome2);
        assertEquals("tn", next(main, activity_filter.class).tblPrefix);
    }

    @Test
    public void listScreenShowsRowsByDateAndCombinesCategoryAndMonth() {
        // Rows late in the year, so that the list can scroll its upcoming row to the top.
        String last = column("select max(date_e) from ss1_natchathiramdata where year_rowid = ?", viewYear()).get(0);
        // Adds ten ss1 entries; each details row uses max(rowid), the entry just inserted, with
        // the view year and the year's last date.
        for (int i = 0; i < 10; i++) {
            db.execSQL("insert into ss1_natchathiram (name_t, month_rowid, star_rowid, category) values (?, 12, 27, 'TEST')",
                    new Object[]{"test " + i});
            db.execSQL("insert into ss1_natchathiram_details select max(rowid), ?, ? from ss1_natchathiram",
                    new Object[]{viewYear(), last});
        }
        activity_main main = startMain();
        drawer(main, R.id.nav_home);
        choose(main, items(chooser(main)).get(0));
        activity_thirunatchathiram list = next(main, activity_thirunatchathiram.class);

        List<String> dates = column("select date_e from ss1_natchathiramdata where year_rowid = ? order by date_e", viewYear());
        // Names in date order for the whole view year, before any filter.
        assertEquals(column(listQuery("ss1", "", "date_e")), names(list));
        // The row caption is month, " - ", then star.
        String first = column("select month_t || ' - ' || star_t from ss1_natchathiramdata where year_rowid = ? order by date_e", viewYear()).get(0);
        View row = rowView(list, 0);
        assertEquals(first, ((TextView) row.findViewById(R.id.txtmonthstar)).getText().toString());
        String date = dates.get(0);
        // Reshapes yyyy-MM-dd into dd/MM/yyyy; for example, 2026-11-03 becomes 03/11/2026.
        assertEquals(date.substring(8) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4),
                ((TextView) row.findViewById(R.id.txtdate)).getText().toString());

        // The first row dated today or later is scrolled to the top.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Walking backwards leaves upcoming at the smallest index dated today or later, or -1 if
        // none is. ISO dates compare correctly as strings.
        int upcoming = -1;
        for (int i = dates.size() - 1; i >= 0; i--) {
            upcoming = dates.get(i).compareTo(today) >= 0 ? i : upcoming;
        }
        // When no row is upcoming, the list is expected to stay at the top.
        assertEquals(Math.max(upcoming, 0), ((ListView) list.findViewById(R.id.lstDataView)).getFirstVisiblePosition());

        // Taking the first row's category guarantees the filter keeps at least one row.
        String category = column("select category from ss1_natchathiramdata where year_rowid = ? order by date_e", viewYear()).get(0);
        click(list, R.id.btnClass);
        choose(list, category);
        assertEquals(column(listQuery("ss1", " and category = '" + category + "'", "date_e")), names(list));
        String month = date.substring(5, 7);
        click(list, R.id.btnMonth);
        // Parsing "03" gives 3, so the item at the month's number is that month; index 0 is not a
        // month.
        choose(list, items(chooser(list)).get(Integer.parseInt(month)));
        // substr(date_e, 6, 2) is the MM part of the date, since SQLite counts from 1.
        assertEquals(column(listQuery("ss1", " and category = '" + category + "' and substr(date_e, 6, 2) = '" + month + "'", "date_e")), names(list));
        // The category label shows the chosen category.
        assertEquals(category, ((TextView) list.findViewById(R.id.lbltype)).getText().toString());

        // A month with no row of that category empties the list; ALL lifts the month filter.
        List<String> months = column("select distinct substr(date_e, 6, 2) from ss1_natchathiramdata where category = ?", category);
        // Counts up from 1 to the first two-digit month with no row of that category in any year.
        // For example, if 01 and 02 have rows and 03 has none, empty ends at 3.
        int empty = 1;
        while (months.contains(String.format("%02d", empty))) {
            empty++;
        }
        click(list, R.id.btnMonth);
        choose(list, items(chooser(list)).get(empty));
        // A month with no rows of the chosen category leaves the list empty.
        assertEquals(0, names(list).size());
        click(list, R.id.btnMonth);
        choose(list, "ALL");
        assertEquals(column(listQuery("ss1", " and category = '" + category + "'", "date_e")), names(list));

        backReturnsToMain(list);
    }

    @Test
    public void listOfAYearWithoutRowsOffersOnlyAllCategory() {
        // A year with no rows in any list, not marked as the view year.
        db.execSQL("insert into tn_year values ('2027', 'பிலவங்க', 'N')");
        activity_main main = startMain();
        drawer(main, R.id.nav_year);
        choose(main, "2027");
        click(main, R.id.fab);
        activity_thirunatchathiram list = next(main, activity_thirunatchathiram.class);
        // The year has no rows, yet the month chooser still works and the category chooser offers
        // only ALL.
        assertEquals(0, names(list).size());
        click(list, R.id.btnMonth);
        choose(list, "12 - DEC");
        click(list, R.id.btnClass);
        assertEquals(Arrays.asList("ALL"), items(chooser(list)));
        confirm(list);
        assertEquals("ALL", ((TextView) list.findViewById(R.id.lbltype)).getText().toString());
        assertEquals("12 - DEC", ((TextView) list.findViewById(R.id.lblmonth)).getText().toString());
    }

    @Test
    public void listRowButtonsFollowTextAndCategory() {
        // Makes ss2 entry 1 an OWN entry, so the D case of the button appears.
        db.execSQL("update ss2_natchathiram set category = 'OWN' where rowid = 1");
        activity_main main = startMain();
        drawer(main, R.id.nav_home);
        choose(main, items(chooser(main)).get(1));
        activity_thirunatchathiram list = next(main, activity_thirunatchathiram.class);
        List<RowItem> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            String rowid = rows.get(i).getRowId();
            // OWN gives D, and non-empty dhaniyan_t plus vtnamam_t gives Y. If either column is
            // NULL, the concatenation is NULL, the comparison is not true and the case falls to N.
            String expected = column("select case when category = 'OWN' then 'D' when dhaniyan_t || vtnamam_t <> '' then 'Y' else 'N' end"
                    + " from ss2_natchathiram where rowid = ?", rowid).get(0);
            View button = rowView(list, i).findViewById(R.id.btndetails);
            // The drawable resource the background was created from, or 0 when the button has
            // none.
            int background = button.getBackground() == null ? 0 : shadowOf(button.getBackground()).getCreatedFromResId();
            assertEquals(expected.equals("Y") ? R.drawable.a1right : expected.equals("D") ? R.drawable.remove : 0, background);
        }
        // Guards that the N case, a button with no background, was actually covered.
        assertTrue(rows.stream().anyMatch(row -> row.getHasdata().equals("N")));
    }

    @Test
    public void filterScreenCombinesStarAndTamilMonthAndIndexesByRowid() {
        // btn_tmaligai2 opens the ss2 filter screen.
        activity_main main = startMain();
        click(main, R.id.btn_tmaligai2);
        activity_filter filter = next(main, activity_filter.class);
        assertEquals(column(listQuery("ss2", "", "date_e")), names(filter));

        String month = column("select month_t from ss2_natchathiramdata where year_rowid = ? order by date_e", viewYear()).get(0);
        click(filter, R.id.btnMonth);
        // Items 1 to 12 of the month chooser are the tn_month names in rowid order.
        assertEquals(column("select month_t from tn_month order by rowid"), items(chooser(filter)).subList(1, 13));
        choose(filter, month);
        assertEquals(column(listQuery("ss2", " and month_t = '" + month + "'", "date_e")), names(filter));
        // The star of that month's latest-dated row, so both filters refer to existing data.
        String star = column("select star_t from ss2_natchathiramdata where month_t = ? order by date_e desc", month).get(0);
        click(filter, R.id.btnClass);
        // The star chooser offers a fixed count of 28 entries.
        assertEquals(28, items(chooser(filter)).size());
        choose(filter, star);
        assertEquals(column(listQuery("ss2", " and month_t = '" + month + "' and star_t = '" + star + "'", "date_e")), names(filter));
        assertEquals(star, ((TextView) filter.findViewById(R.id.lbltype)).getText().toString());
        assertEquals(month, ((TextView) filter.findViewById(R.id.lblmonth)).getText().toString());
        // Each chooser opens on its own filter's choice, not on the other's.
        click(filter, R.id.btnClass);
        // Changing the star, then opening the month chooser and confirming unchanged, must keep
        // the month, so each chooser preselects its own value.
        choose(filter, items(chooser(filter)).get(20));
        click(filter, R.id.btnMonth);
        confirm(filter);
        assertEquals(month, ((TextView) filter.findViewById(R.id.lblmonth)).getText().toString());

        // btnIndex reorders the unfiltered list by rowid instead of by date.
        click(filter, R.id.btnIndex);
        assertEquals(column(listQuery("ss2", "", "rowid")), names(filter));

        backReturnsToMain(filter);
    }

    @Test
    public void detailsShowTheRowsTextsAndButtonFourTheEnglishDhaniyan() {
        activity_main main = startMain();
        click(main, R.id.btn_tmaligai3);
        activity_filter filter = next(main, activity_filter.class);
        RowItem row = rows(filter).get(0);
        rowView(filter, 0).findViewById(R.id.btndetails).performClick();
        idle();
        activity_details details = next(filter, activity_details.class);
        String date = row.getTnDate();
        // Caption: name, month and star, and the date as dd/MM/yyyy, joined by " - ".
        assertEquals(row.getTnName() + " - " + row.getTnMonthStar() + " - " + date.substring(8) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4),
                ((TextView) details.findViewById(R.id.lblCaption)).getText().toString());
        assertEquals(row.getCategory(), ((TextView) details.findViewById(R.id.lblCategory)).getText().toString());
        String text = column("select dhaniyan_t || '<br/>' || vtnamam_t from ss3_natchathiram where rowid = ?", row.getRowId()).get(0);
        // The WebView gets the Tamil dhaniyan and vtnamam joined by a line break.
        assertEquals(text, shadowOf((WebView) details.findViewById(R.id.wvvazhi)).getLastLoadData().data);
        // Delete is hidden for an entry that is not OWN.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.btndelete).getVisibility());

        // Makes ss1 entry 1 OWN before opening it, so the delete button should show.
        db.execSQL("update ss1_natchathiram set category = 'OWN' where rowid = 1");
        click(main, R.id.btn_tmaligai4);
        details = next(main, activity_details.class);
        // This screen uses the English dhaniyan_e in place of dhaniyan_t.
        text = column("select dhaniyan_e || '<br/>' || vtnamam_t from ss1_natchathiram where rowid = 1").get(0);
        assertEquals(text, shadowOf((WebView) details.findViewById(R.id.wvvazhi)).getLastLoadData().data);
        assertEquals(View.VISIBLE, details.findViewById(R.id.btndelete).getVisibility());
    }

    @Test
    public void galleryWrapsAroundBothWays() {
        activity_main main = startMain();
        click(main, R.id.imageHeader);
        next(main, imageview.class);
        click(main, R.id.btnclickhere);
        imageview gallery = next(main, imageview.class);
        ImageView image = gallery.findViewById(R.id.imgview_img);
        TextView caption = gallery.findViewById(R.id.imgview_Title);
        assertEquals(R.drawable.img1, shadowOf(image.getDrawable()).getCreatedFromResId());
        click(gallery, R.id.btn_prev);
        assertEquals(R.drawable.img4, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(caption.getText().toString().startsWith("4. "));
        click(gallery, R.id.btn_next);
        assertEquals(R.drawable.img1, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(caption.getText().toString().startsWith("1. "));
    }

    @Test
    public void shareSendsTheShareLink() {
        activity_main main = startMain();
        click(main, R.id.btnShareFloatingAction);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.sharelink), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backOnMainAsksBeforeExitAndNoStays() {
        activity_main main = startMain();
        main.onBackPressed();
        idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }
}
