/*
 * Lists the rows of a natchathiramdata table for the viewed year, with optional category and month
 * filters. The table name is built from the tblPrefix intent extra. onCreate opens the database,
 * reads the viewed year and loads the unfiltered list. Each filter button fills the shared
 * dataList, opens ShowDataChooser and records in btnclick which list is showing. ShowDataChooser
 * then calls onPositiveClick with an index into dataList, which combines that choice with the
 * other stored filter and rebuilds the query. ReloadListView turns each result row into a RowItem
 * and drops reminder rows whose calendar event is gone. It then scrolls to the first row dated
 * today or later.
 */
package com.telrenex;

import android.Manifest;
import android.app.FragmentManager;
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
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class activity_thirunatchathiram extends AppCompatActivity implements ShowDataChooser.AlertPositiveListener {
    DataBaseHelper myDbHelper;
    SQLiteDatabase db;
    /**
     * rowItems is replaced on every reload; position keeps the last index that the chooser
     * returned.
     */
    List<RowItem> rowItems;int position=0;
    /**
     * 1 means dataList holds categories and 2 means it holds months; onPositiveClick uses this
     * value to read the chosen index correctly.
     */
    int btnclick=0;
    String tblPrefix;
    /**
     * "ALL" means no filter. selMonth holds a label such as "03 - MAR", whose first two characters
     * are the month number.
     */
    String selType="ALL", selMonth="ALL";
    /**
     * Shared by both choosers and the callback, so its contents must still be the list of the last
     * chooser opened when onPositiveClick reads from it.
     */
    ArrayList<String> dataList = new ArrayList<String>();
    List<RowItem> tmpList;
    String strviewyear="",stryearname="",strtitle = "";
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_thirunatchathiram);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; tblPrefix is only set when the "tblPrefix" extra
        // is present.
        if(extras.getString("tblPrefix")!=null)
        tblPrefix = extras.getString("tblPrefix");

        myDbHelper = new DataBaseHelper(getBaseContext());

        LoadDatabase();
        setActivityTitle();
        ((TextView)findViewById(R.id.lbltype)).setText("ALL");
        ((TextView)findViewById(R.id.lblmonth)).setText("ALL");

        findViewById(R.id.btnClass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "ALL" sits at index 0, ahead of the distinct categories found for the viewed
                // year.
                dataList.clear();dataList.add("ALL");
                String qry = "select distinct(category) as category from "+ tblPrefix +"_natchathiramdata";
                qry += " where year_rowid='"+strviewyear+"'";
                Cursor cur = db.rawQuery(qry, null);
                if (cur.moveToFirst()) {
                    do {
                        dataList.add(cur.getString(cur.getColumnIndex("category")));
                    } while(cur.moveToNext());
                }
                cur.close();

                FragmentManager fm = getFragmentManager();
                ShowDataChooser alertDialog = new ShowDataChooser();
                Bundle args = new Bundle();
                // indexOf gives -1 when the stored category is not among this year's categories.
                args.putInt("position", dataList.indexOf(selType));
                args.putStringArrayList("dataList", dataList);
                args.putString("setTitle", "Choose category");

                alertDialog.setArguments(args);
                alertDialog.show(fm, "alert_dialog_radio");
                btnclick =1;
            }
        });

        findViewById(R.id.btnMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataList.clear();
                // Each label begins with a two-digit month, so substring(0, 2) yields "01" to
                // "12". That matches substr(date_e, 6, 2), the month characters of a yyyy-mm-dd
                // date.
                dataList.add("ALL");dataList.add("01 - JAN");dataList.add("02 - FEB");dataList.add("03 - MAR");
                dataList.add("04 - APR");dataList.add("05 - MAY");dataList.add("06 - JUN");dataList.add("07 - JUL");
                dataList.add("08 - AUG");dataList.add("09 - SEP");dataList.add("10 - OCT");dataList.add("11 - NOV");
                dataList.add("12 - DEC");
                FragmentManager fm = getFragmentManager();
                ShowDataChooser alertDialog = new ShowDataChooser();
                Bundle args = new Bundle();
                args.putInt("position", dataList.indexOf(selMonth));
                args.putStringArrayList("dataList", dataList);
                args.putString("setTitle", "Choose month");

                alertDialog.setArguments(args);
                alertDialog.show(fm, "alert_dialog_radio");
                btnclick =2;
            }
        });

        // reminderflag is Y when a tn_events_reminder row shares the rowid. hasdata is Y only when
        // dhaniyan_t concatenated with vtnamam_t is non-empty; a NULL in either makes the
        // comparison NULL, which gives N. reminderdate joins every reminder date for the row with
        // '~'. DISTINCT collapses the duplicate rows the left join creates when a row has several
        // reminders.
        String qry ="select distinct case when ter.rowid is null then 'N' else 'Y' end as reminderflag,";
        qry +="tnn.rowid as rowid,tnn.name_t as name_t,tnn.date_e as date_e,";
        qry +=" tnn.month_t as month_t,tnn.star_t as star_t, case when (tnn.dhaniyan_t || tnn.vtnamam_t) <> '' then 'Y' else 'N' end as hasdata,tnn.category as category, ";
        qry +=" (select GROUP_CONCAT(reminderdate,'~') FROM tn_events_reminder WHERE rowid = tnn.rowid) as reminderdate from ";
        qry += tblPrefix +"_natchathiramdata tnn";
        qry += " left join tn_events_reminder ter on ter.rowid = tnn.rowid";
        qry += " where tnn.year_rowid='"+strviewyear+"'";
        qry += " order by tnn.date_e";
        ReloadListView(qry);
    }

    @Override
    public void onPositiveClick(int position) {
        // Each chooser preselects its own filter's choice (selType or selMonth), not this index.
        this.position = position;
        // The category chooser closed: the new category is applied, and any stored month is still
        // added, so both filters combine.
        if(btnclick==1) {
            selType = dataList.get(position);
            String qry ="select distinct case when ter.rowid is null then 'N' else 'Y' end as reminderflag,";
            qry +="tnn.rowid as rowid,tnn.name_t as name_t,tnn.date_e as date_e,";
            qry +=" tnn.month_t as month_t,tnn.star_t as star_t, case when (tnn.dhaniyan_t || tnn.vtnamam_t) <> '' then 'Y' else 'N' end as hasdata,tnn.category as category, ";
            qry +=" (select GROUP_CONCAT(reminderdate,'~') FROM tn_events_reminder WHERE rowid = tnn.rowid) as reminderdate from ";
            qry += tblPrefix +"_natchathiramdata tnn";
            qry += " left join tn_events_reminder ter on ter.rowid = tnn.rowid";
            qry += " where tnn.year_rowid='"+strviewyear+"'";
            if (dataList.get(position) != "ALL") {
                qry += " and tnn.category='" + dataList.get(position) + "'";
            }
            if (selMonth != "ALL") {
                if (dataList.get(position) != "ALL") {
                    qry += " and substr(tnn.date_e,6,2) ='" + selMonth.substring(0, 2) + "'";
                } else {
                    qry += " and substr(tnn.date_e,6,2) ='" + selMonth.substring(0, 2) + "'";
                }
            }
            qry += " order by tnn.date_e";
            ReloadListView(qry);

            ((TextView)findViewById(R.id.lbltype)).setText(selType);
        }else if(btnclick==2){
            // The month chooser closed: mirrors the category branch, with the new month applied
            // and the stored category kept.
            selMonth = dataList.get(position);
            String qry ="select distinct case when ter.rowid is null then 'N' else 'Y' end as reminderflag,";
            qry +="tnn.rowid as rowid,tnn.name_t as name_t,tnn.date_e as date_e,";
            qry +=" tnn.month_t as month_t,tnn.star_t as star_t, case when (tnn.dhaniyan_t || tnn.vtnamam_t) <> '' then 'Y' else 'N' end as hasdata,tnn.category as category, ";
            qry +=" (select GROUP_CONCAT(reminderdate,'~') FROM tn_events_reminder WHERE rowid = tnn.rowid) as reminderdate from ";
            qry += tblPrefix +"_natchathiramdata tnn";
            qry += " left join tn_events_reminder ter on ter.rowid = tnn.rowid";
            qry += " where tnn.year_rowid='"+strviewyear+"'";
            if (dataList.get(position) != "ALL") {
                // For "07 - JUL" the clause compares the date's month characters with "07".
                qry += " and substr(tnn.date_e,6,2) = '" + dataList.get(position).substring(0, 2) + "'";
            }
            if (selType != "ALL") {
                if (dataList.get(position) != "ALL") {
                    qry += " and tnn.category ='" + selType + "'";
                } else {
                    qry += " and tnn.category ='" + selType + "'";
                }
            }
            qry += " order by tnn.date_e";
            ReloadListView(qry);

            ((TextView)findViewById(R.id.lblmonth)).setText(selMonth);
        }
    }

    public void ReloadListView(String qry)
    {
        String subDate="";
        Integer selectitm=-1;
        Cursor cur = db.rawQuery(qry, null);

        rowItems = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        Integer year = calendar.get(Calendar.YEAR);
        Integer month = calendar.get(Calendar.MONTH);
        Integer day = calendar.get(Calendar.DATE);

        // Calendar.MONTH counts from zero, hence the +1. Day 5 of month index 2 becomes "0305"
        // after the year, the same yyyymmdd shape built from date_e below.
        String toDate = returnDate(year, month + 1, day);

        if(cur.getCount()>0) {
            cur.moveToFirst();
            int reminderOn = 0;
            do{
                String dname=cur.getString(cur.getColumnIndex("name_t"));
                String dplanetandstar=cur.getString(cur.getColumnIndex("month_t"))+" - "+cur.getString(cur.getColumnIndex("star_t"));
                String ddate=cur.getString(cur.getColumnIndex("date_e"));
                String drowid=cur.getString(cur.getColumnIndex("rowid"));
                String dreminderflag=cur.getString(cur.getColumnIndex("reminderflag"));
                String dreminderdate=cur.getString(cur.getColumnIndex("reminderdate"));
                // When both month_t and star_t are NULL, string concatenation produces "null -
                // null", which is shown as "n/a".
                dplanetandstar = (dplanetandstar.trim().equals("null - null"))?"n/a":dplanetandstar;

                String streventqry = "";
                if(dreminderflag.compareTo("Y")==0) {
                    // Drop reminder rows whose calendar event no longer exists
                    streventqry = "SELECT * FROM tn_events_reminder WHERE rowid=" + drowid;
                    Cursor chkEvent = db.rawQuery(streventqry, null);
                    if(chkEvent.getCount()>0){
                        chkEvent.moveToFirst();
                        // Only the first reminder row for this rowid is checked against the
                        // calendar provider.
                        long eventId = chkEvent.getLong(chkEvent.getColumnIndex("eventid"));
                        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
                        Cursor chkuri = getContentResolver().query(eventUri, null, null, null, null);
                        if (chkuri.getCount() > 0) {
                            reminderOn = 1;
                        } else {
                            reminderOn = 0;
                            // Deletes just this rowid and event pair, so the local row no longer
                            // points at a missing calendar event.
                            streventqry = "DELETE FROM tn_events_reminder WHERE rowid = " + drowid;
                            streventqry += " AND eventid = " + eventId;
                            db.execSQL(streventqry);
                        }
                        chkuri.close();
                    }
                    chkEvent.close();
                } else {
                    reminderOn = 0;
                }

                String dcategory=cur.getString(cur.getColumnIndex("category"));
                // Rows in category OWN always get "D"; all others use the query's hasdata flag.
                String dpoojadata=dcategory.compareTo("OWN")==0?"D":cur.getString(cur.getColumnIndex("hasdata"));

                RowItem item = new RowItem(reminderOn,dname,dplanetandstar,ddate,drowid,dreminderdate,dpoojadata,dcategory, tblPrefix);
                rowItems.add(item);

                if(ddate!=null) {
                    // Takes the characters at 0-4, 5-7 and 8-10, so "yyyy-03-05" becomes
                    // "yyyy0305". This relies on date_e being in yyyy-mm-dd form.
                    subDate = ddate.substring(0,4)+ddate.substring(5,7)+ddate.substring(8,10);
                    if(selectitm<0) {
                        // Rows are ordered by date_e, so the first row not before today becomes
                        // the selection; later rows never change it.
                        selectitm = (subDate.compareTo(toDate) >= 0) ? rowItems.size() - 1 : -1;
                    }
                }
            }while(cur.moveToNext());

            ListView lstView = findViewById(R.id.lstDataView);
            lstView.setAdapter(new ListViewAdapter(this, rowItems));
            lstView.setSelection(selectitm);

            lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                }
            });
        }else{
            ListView lstView = findViewById(R.id.lstDataView);
            // An empty result clears the list instead of leaving the previous filter's rows on
            // screen.
            lstView.setAdapter(null);
        }
        cur.close();
    }

    /**
     * Same sequence as in the settings screen: create the database, then open it; an IOException
     * ends in an Error.
     */
    public void LoadDatabase()
    {
        myDbHelper = new DataBaseHelper(this);
        try
        {
            myDbHelper.createDataBase();
        }
        catch (IOException ioe)
        {
            throw new Error("Unable to create database");
        }
        try
        {
            db = myDbHelper.openDataBase();
        }
        catch(SQLException sqle)
        {
            throw sqle;
        }
    }

    /**
     * Needs a tn_year row with viewyear 'Y'; its yearid limits every query on this screen to that
     * year.
     */
    private void setActivityTitle() {
        Cursor yr = db.rawQuery("select * from tn_year " +
                "where viewyear = 'Y'", null);
        yr.moveToFirst();
        strtitle = getTitle().toString();
        strviewyear = yr.getString(yr.getColumnIndex("yearid"));
        stryearname = yr.getString(yr.getColumnIndex("yearname_t"));
        yr.close();
        setTitle(strtitle);
    }

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this, activity_main.class));
    }

    /**
     * Zero-pads month and day to two digits, so (y, 3, 5) gives y followed by "0305".
     */
    private String returnDate(int year, int month, int day){
        return String.valueOf(year) + String.format("%02d", month) + String.format("%02d", day);
    }
}
