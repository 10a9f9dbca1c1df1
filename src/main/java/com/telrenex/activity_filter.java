/*
 * Lists the records of the prefixed natchathiram data table for the year flagged in tn_year, and
 * lets the user narrow them by star and Tamil month. The star and month buttons fill the shared
 * dataList and open a ShowDataChooser. The chosen index comes back through onPositiveClick, which
 * uses btnclick to tell which filter was picked and rebuilds the SQL with both current selections.
 * ReloadListView runs the SQL, checks each reminder against the device calendar, builds RowItems
 * for ListViewAdapter and scrolls to the first entry dated today or later. The database opened in
 * onCreate stays open until onDestroy.
 */
package com.telrenex;

import android.Manifest;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the chooser callback so ShowDataChooser can report the selected index back to this
 * activity.
 */
public class activity_filter extends AppCompatActivity implements
        ShowDataChooser.AlertPositiveListener {

    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Rebuilt on every ReloadListView call and handed to a new adapter.
     */
    List<RowItem> rowItems;
    List<RowItem> tmpList;
    SQLiteDatabase db;
    DataBaseHelper myDbHelper;
    int position = 0;
    /**
     * Records which chooser was opened last: 1 for star, 2 for month, 3 after the index button.
     * onPositiveClick acts only on 1 and 2.
     */
    int btnclick = 0;
    /**
     * "ALL" means no filter on that column, and it sits at index 0 of both chooser lists.
     */
    String selStar = "ALL";
    String selMonth = "ALL";
    // Options are displayed in this ArrayList
    ArrayList<String> dataList = new ArrayList<>();
    /**
     * Year id from tn_year, filled by setActivityTitle and matched against year_rowid in every
     * listing query.
     */
    String strviewyear = "";
    String stryearname = "";
    String strtitle = "";
    String tblPrefix = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_filter);
        //Get intent
        Bundle bundle = getIntent().getExtras();
        // tblPrefix stays empty when the extra is absent, which leaves the table name as
        // _natchathiramdata.
        if (bundle.getString("tblPrefix") != null) {
            tblPrefix = bundle.getString("tblPrefix");
        }

        myDbHelper = new DataBaseHelper(getBaseContext());
        LoadDatabase();
        // Must precede any listing query, since strviewyear is empty until it runs.
        setActivityTitle();
        TextView lbltype = findViewById(R.id.lbltype);
        lbltype.setText("ALL");
        TextView lblmonth = findViewById(R.id.lblmonth);
        lblmonth.setText("ALL");
        final Button btnClass = findViewById(R.id.btnClass);
        // Displays the list of choices when the button is clicked
        btnClass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fill the arraylist with data
                //Clear data before adding
                dataList.clear();
                dataList.add("ALL");
                String typeSQL = "select star_t from tn_star order by starid";
                // The do-while reads the first row before testing, so tn_star is expected to hold
                // at least one row.
                Cursor Types = db.rawQuery(typeSQL, null);
                Types.moveToFirst();
                do {
                    dataList.add(Types.getString(Types.getColumnIndex("star_t")));
                } while (Types.moveToNext());
                Types.close();
                FragmentManager manager = getFragmentManager();
                ShowDataChooser alertDialog = new ShowDataChooser();
                // Pass some data to the fragment
                Bundle bundle = new Bundle();
                // The currently selected option
                bundle.putInt("position", dataList.indexOf(selStar));
                // The options to show in the dialog prompt
                bundle.putStringArrayList("dataList", dataList);
                // Title of the MSgBox
                bundle.putString("setTitle", "Choose star");
                // Hand the values to the dialog
                alertDialog.setArguments(bundle);
                // Nothing is filtered yet; the choice arrives later in onPositiveClick.
                alertDialog.show(manager, "alert_dialog_radio");
                // Tells onPositiveClick that the index it receives refers to the star list now in
                // dataList.
                btnclick = 1;
            }
        });
        Button btnMonth = findViewById(R.id.btnMonth);
        // Displays the list of choices when the button is clicked
        btnMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fill the arraylist with data
                //Clear data before adding
                dataList.clear();
                // ALL goes first so it stays at index 0, as in the star chooser.
                dataList.add("ALL");
                String typeSQL = "select month_t from tn_month order by rowid";
                Cursor Types = db.rawQuery(typeSQL, null);
                Types.moveToFirst();
                do {
                    dataList.add(Types.getString(Types.getColumnIndex("month_t")));
                } while (Types.moveToNext());
                Types.close();
                FragmentManager manager = getFragmentManager();
                ShowDataChooser alertDialog = new ShowDataChooser();
                // Pass some data to the fragment
                Bundle bundle = new Bundle();
                // The currently selected option
                bundle.putInt("position", dataList.indexOf(selMonth));
                // The options to show in the dialog prompt
                bundle.putStringArrayList("dataList", dataList);
                // Title of the MSgBox
                bundle.putString("setTitle", "Choose tamil month");
                // Hand the values to the dialog
                alertDialog.setArguments(bundle);
                alertDialog.show(manager, "alert_dialog_radio");
                // Marks the pending chooser answer as an index into the month list.
                btnclick = 2;
            }
        });
        Button btnIndex = findViewById(R.id.btnIndex);
        // Displays the list of choices when the button is clicked
        btnIndex.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting 3 leaves onPositiveClick with nothing to do until a chooser is opened
                // again.
                btnclick = 3;
                // Same columns as the default listing, but this query ignores selStar and selMonth
                // and sorts by rowid. The whole year shows in rowid order while the labels keep
                // their last values.
                String strSQL = "select distinct case when ter.rowid is null then 'N' else 'Y' " +
                                "end as reminderflag," +
                                "tnn.rowid as rowid," +
                                "tnn.name_t as name_t," +
                                "tnn.date_e as date_e," +
                                " tnn.month_t as month_t," +
                                "tnn.star_t as star_t, " +
                                "case when (tnn.dhaniyan_t || tnn.vtnamam_t) <> '' then 'Y' else 'N' " +
                                "end as hasdata," +
                                "tnn.category as category, " +
                                " (select GROUP_CONCAT(reminderdate,'~') FROM tn_events_reminder " +
                                "WHERE rowid = tnn.rowid) as reminderdate from " +
                                dataTable(tblPrefix) +
                                " tnn";
                strSQL = strSQL + " left join tn_events_reminder ter on ter.rowid = " +
                        "tnn.rowid";
                strSQL = strSQL + " where tnn.year_rowid='" + strviewyear + "'";
                strSQL = strSQL + " order by tnn.rowid";
                ReloadListView(strSQL);
            }
        });
        // The left join marks records that have a reminder as 'Y', and DISTINCT collapses the
        // duplicate rows the join makes when a record has several reminders. The subquery joins
        // all their dates with '~'. In SQLite, concatenating a NULL gives NULL, and NULL <> '' is
        // not true, so hasdata is 'N' unless both text columns are non-null and together
        // non-empty.
        String strSQL = "select distinct case when ter.rowid is null then 'N' else 'Y' " +
                        "end as reminderflag," +
                        "tnn.rowid as rowid," +
                        "tnn.name_t as name_t," +
                        "tnn.date_e as date_e," +
                        " tnn.month_t as month_t," +
                        "tnn.star_t as star_t, " +
                        "case when (tnn.dhaniyan_t || tnn.vtnamam_t) <> '' then 'Y' else 'N' " +
                        "end as hasdata," +
                        "tnn.category as category, " +
                        " (select GROUP_CONCAT(reminderdate,'~') FROM tn_events_reminder " +
                        "WHERE rowid = tnn.rowid) as reminderdate from " +
                        dataTable(tblPrefix) +
                        " tnn";
        strSQL = strSQL + " left join tn_events_reminder ter on ter.rowid = " +
                "tnn.rowid";
        strSQL = strSQL + " where tnn.year_rowid='" + strviewyear + "'";
        // Sorting by date_e makes the first row dated today or later, found in ReloadListView, the
        // nearest upcoming record.
        strSQL = strSQL + " order by tnn.date_e";
        ReloadListView(strSQL);
    }

    @Override
    public void onPositiveClick(int position) {
        // Each chooser preselects its own filter's choice (selStar or selMonth), not this index.
        this.position = position;
        String strSQL = "";
        if (btnclick == 1) {
            // dataList still holds the star list here, because the button that set btnclick to 1
            // was the last to fill it.
            selStar = dataList.get(position);
            strSQL = "select distinct case when ter.rowid is null then 'N' else 'Y' " +
                    "end as reminderflag," +
                    "tnn.rowid as rowid," +
                    "tnn.name_t as name_t," +
                    "tnn.date_e as date_e," +
                    " tnn.month_t as month_t," +
                    "tnn.star_t as star_t, " +
                    "case when (tnn.dhaniyan_t || tnn.vtnamam_t) <> '' then 'Y' else 'N' " +
                    "end as hasdata," +
                    "tnn.category as category, " +
                    " (select GROUP_CONCAT(reminderdate,'~') FROM tn_events_reminder " +
                    "WHERE rowid = tnn.rowid) as reminderdate from " +
                    dataTable(tblPrefix) +
                    " tnn";
            strSQL = strSQL + " left join tn_events_reminder ter on ter.rowid = " +
                    "tnn.rowid";
            strSQL = strSQL + " where tnn.year_rowid='" + strviewyear + "'";
            // A star filter is added unless ALL was picked. The month chosen earlier is still
            // applied, so both filters combine.
            if (dataList.get(position) != "ALL") {
                strSQL = strSQL + " and tnn.star_t='" + dataList.get(position) + "'";
            }
            if (selMonth != "ALL") {
                if (dataList.get(position) != "ALL") {
                    strSQL = strSQL + " and tnn.month_t ='" + selMonth + "'";
                } else {
                    strSQL = strSQL + " and tnn.month_t ='" + selMonth + "'";
                }
            }
            strSQL = strSQL + " order by tnn.date_e";
            ReloadListView(strSQL);
            TextView lbltype = findViewById(R.id.lbltype);
            lbltype.setText(selStar);

        } else if (btnclick == 2) {
            // Mirrors the star branch: the new month is applied and the stored selStar is kept.
            selMonth = dataList.get(position);
            strSQL = "select distinct case when ter.rowid is null then 'N' else 'Y' " +
                    "end as reminderflag," +
                    "tnn.rowid as rowid," +
                    "tnn.name_t as name_t," +
                    "tnn.date_e as date_e," +
                    " tnn.month_t as month_t," +
                    "tnn.star_t as star_t, " +
                    "case when (tnn.dhaniyan_t || tnn.vtnamam_t) <> '' then 'Y' else 'N' " +
                    "end as hasdata," +
                    "tnn.category as category, " +
                    " (select GROUP_CONCAT(reminderdate,'~') FROM tn_events_reminder " +
                    "WHERE rowid = tnn.rowid) as reminderdate from " +
                    dataTable(tblPrefix) +
                    " tnn";
            strSQL = strSQL + " left join tn_events_reminder ter on ter.rowid = " +
                    "tnn.rowid";
            strSQL = strSQL + " where tnn.year_rowid='" + strviewyear + "'";

            if (dataList.get(position) != "ALL") {
                strSQL = strSQL + " and tnn.month_t = '" + dataList.get(position) + "'";
            }
            if (selStar != "ALL") {
                if (dataList.get(position) != "ALL") {
                    strSQL = strSQL + " and tnn.star_t ='" + selStar + "'";
                } else {
                    strSQL = strSQL + " and tnn.star_t ='" + selStar + "'";
                }
            }
            strSQL = strSQL + " order by tnn.date_e";
            ReloadListView(strSQL);
            TextView lblmonth = findViewById(R.id.lblmonth);
            lblmonth.setText(selMonth);
        }
    }

    /**
     * Runs filterSQL, turns each row into a RowItem and installs a new adapter; with no rows the
     * adapter is cleared instead. Along the way it deletes reminder rows whose calendar event no
     * longer exists. It also remembers the first row dated today or later so the list can scroll
     * to it.
     */
    public void ReloadListView(String filterSQL) {
        // Index of the first row dated today or later; stays -1 until such a row is seen.
        Integer nexttomorrow = -1;
        Cursor cur = db.rawQuery(filterSQL, null);
        rowItems = new ArrayList<RowItem>();
        Calendar calendar = Calendar.getInstance();
        Integer year = calendar.get(Calendar.YEAR);
        Integer month = calendar.get(Calendar.MONTH);
        Integer day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1. For example, month index 2 and day 5 become
        // "03" and "05" in the yyyyMMdd string.
        String enday = returnDate(year, month + 1, day);
        if (cur.getCount() > 0) {
            String strname;
            String strDate_E;
            String strRowId;
            String strstar_t;
            String strdate;
            String strcaption;
            String strcategory;
            String strhasdata;
            String strHasAlarm;
            // Declared outside the loop and reset in both branches below, so one row's alarm state
            // never carries over to the next.
            int hasAlarm = 0;

            //Set methods to get data and store in variables
            cur.moveToFirst();
            do {
                strname = cur.getString(cur.getColumnIndex("name_t"));
                strstar_t = cur.getString(cur.getColumnIndex("month_t")) + " - "
                        + cur.getString(cur.getColumnIndex("star_t"));
                strDate_E = cur.getString(cur.getColumnIndex("date_e"));
                strRowId = cur.getString(cur.getColumnIndex("rowid"));
                strHasAlarm = cur.getString(cur.getColumnIndex("reminderflag"));
                strdate = cur.getString(cur.getColumnIndex("reminderdate"));
                strcaption = strstar_t;
                // String concatenation writes a null column as "null", so this catches rows with
                // neither month nor star. A single missing value still shows as, for example,
                // "null - x".
                if (strcaption.trim().equals("null - null")) {
                    strcaption = "n/a";
                }
                // Only the first reminder row for this record is checked against the calendar
                // provider.
                if (strHasAlarm.compareTo("Y") == 0) {
                    String selectQuery = "SELECT * FROM tn_events_reminder WHERE rowid="
                            + strRowId;
                    Cursor cur1 = db.rawQuery(selectQuery, null);
                    hasAlarm = 0;
                    if (cur1.getCount() > 0) {
                        cur1.moveToFirst();
                        long eventId = cur1.getLong(cur1.getColumnIndex("eventid"));
                        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                                eventId);
                        ContentResolver cr = getContentResolver();
                        Cursor cur2 = cr.query(eventUri, null, null, null, null);
                        // An event still found under its id counts as a live alarm.
                        if (cur2.getCount() > 0) {
                            hasAlarm = 1;
                        } else {
                            // The calendar event is gone, drop the stale reminder
                            selectQuery = "DELETE FROM tn_events_reminder WHERE rowid = "
                                    + strRowId;
                            // Removes all reminder rows for this record, so the next reload
                            // reports reminderflag 'N' for it.
                            db.execSQL(selectQuery);
                        }
                        cur2.close();
                    }
                    cur1.close();
                } else {
                    hasAlarm = 0;
                }
                strcategory = cur.getString(cur.getColumnIndex("category"));
                // OWN records get hasdata "D" in place of the query's Y/N value.
                if (strcategory.compareTo("OWN") == 0) {
                    strhasdata = "D";
                } else {
                    strhasdata = cur.getString(cur.getColumnIndex("hasdata"));
                }
                RowItem item = new RowItem(hasAlarm, strname, strcaption, strDate_E,
                        strRowId, strdate, strhasdata, strcategory, tblPrefix);
                //Add data to the array list
                rowItems.add(item);
                // date_e is expected as yyyy-MM-dd. Substrings 0–4, 5–7 and 8–10 drop the
                // separators to give yyyyMMdd, which then compares with enday as plain text.
                if (strDate_E != null) {
                    //Check for upcoming event
                    strDate_E = strDate_E.substring(0, 4) + strDate_E.substring(5, 7)
                            + strDate_E.substring(8, 10);
                    // Only the first match is kept; under date_e ordering that is the nearest date
                    // not before today.
                    if ((nexttomorrow < 0) && strDate_E.compareTo(enday) >= 0) {
                        nexttomorrow = rowItems.size() - 1;
                    }
                }
            } while (cur.moveToNext());

            ListView mylist = findViewById(R.id.lstDataView);
            ListViewAdapter adapter = new ListViewAdapter(this, rowItems);
            mylist.setAdapter(adapter);
            // Scrolls to that row, so the list opens at the next upcoming record.
            mylist.setSelection(nexttomorrow);

            mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                }
            });
        } else {
            ListView mylist = findViewById(R.id.lstDataView);
            // A null adapter empties the list when the query matches nothing.
            mylist.setAdapter(null);
        }
        cur.close();
    }

    /**
     * Calls createDataBase, then openDataBase, on a helper bound to this activity and stores the
     * connection in db for every later query. An IOException becomes an Error that stops the
     * activity, and an SQLException is rethrown unchanged.
     */
    public void LoadDatabase() {
        myDbHelper = new DataBaseHelper(this);
        try {
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            db = myDbHelper.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen and starts activity_main with a new intent rather than leaving
        // through the back stack.
        finish();
        Intent i = new Intent(this, activity_main.class);
        startActivity(i);
    }

    /**
     * Builds a double-quoted table identifier and doubles any quote in the prefix. For example,
     * prefix tn yields the quoted name tn_natchathiramdata.
     */
    private static String dataTable(String prefix) {
        return "\"" + (prefix + "_natchathiramdata").replace("\"", "\"\"") + "\"";
    }

    /**
     * Formats a date as yyyyMMdd with zero-padded month and day, so text order matches date order
     * for four-digit years.
     */
    private String returnDate(int intyear, int intmonth, int intday) {
        String year = Integer.toString(intyear);
        String month = String.format("%02d", intmonth);
        String day = String.format("%02d", intday);
        return year + month + day;
    }

    /**
     * Reads the first tn_year row flagged viewyear = 'Y' into strviewyear and stryearname, so at
     * least one such row is expected. The title is set back to the activity's current title.
     */
    private void setActivityTitle() {
        Cursor cur = db.rawQuery("select * from tn_year where viewyear = 'Y'", null);
        cur.moveToFirst();
        strtitle = getTitle().toString();
        strviewyear = cur.getString(cur.getColumnIndex("yearid"));
        stryearname = cur.getString(cur.getColumnIndex("yearname_t"));
        cur.close();
        setTitle(strtitle);
    }

    @Override
    protected void onDestroy() {
        // Closes the connection kept open for the chooser, reload and reminder queries.
        db.close();
        super.onDestroy();
    }
}
