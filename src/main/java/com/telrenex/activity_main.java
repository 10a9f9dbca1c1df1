/*
 * Main home screen of the app, backed by a local SQLite database that LoadDatabase opens before
 * anything else reads it. Buttons, drawer items and a chooser dialog open other activities,
 * passing a "tblPrefix" extra ("tn" or "ss1" to "ss3") that names the table set to show. The year
 * shown in the caption is the tn_year row flagged viewyear='Y', and picking a year in the chooser
 * moves that flag. At startup funFirstRun compares a stored version number with VersionCode and
 * calls funUpdates. funUpdates starts checkNewUpdates, which fetches SQL statements from
 * UPDATE_URL and runs them in one transaction. The fields success, message, jsonData, appversion
 * and showupdatemessage carry state between the UI thread and that background task.
 */
package com.telrenex;

import android.Manifest;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the drawer's item listener and as the chooser's positive-click listener, so
 * onPositiveClick gets the index picked in any ShowDataChooser shown by showPopupHelper.
 */
public class activity_main extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ShowDataChooser.AlertPositiveListener {

    /**
     * Holds yearid values from tn_year in rowid order, so a chooser index maps straight back to a
     * yearid in onPositiveClick.
     */
    ArrayList<String> dataListYear = new ArrayList<String>();
    /**
     * Last chooser index: either the row flagged as the viewed year or the one the user just
     * picked.
     */
    int position = 0;
    SQLiteDatabase db;
    DataBaseHelper myDbHelper;
    /**
     * Filled by setActivityTitle from the flagged tn_year row; stryearname goes into the caption.
     */
    String strviewyear="";
    String stryearname="";
    String strtitle = "";
    /**
     * Static, but assigned from a string resource in onCreate before funFirstRun can start a
     * background check that reads it.
     */
    private static String UPDATE_URL ="";
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";

    /**
     * Written in doInBackground and read in onPostExecute; the AsyncTask hands them from the
     * worker thread to the UI thread.
     */
    private String success = "";
    private String message = "";
    /**
     * newversionid of the current ss_version row, read by funUpdates, sent to the server and used
     * to retire that row after a successful update.
     */
    private String appversion="";
    /**
     * When true, offline and failed-check messages are shown as a toast; each of those branches
     * resets it to false after showing one message.
     */
    boolean showupdatemessage = false;
    /**
     * Parsed from the server reply: updatesql and versionsql arrays of SQL statements, run in that
     * order.
     */
    JSONArray updateSQL;
    JSONArray versionSQL;
    JSONObject jsonData;
    /**
     * Build number compared with appVersion.appVersion in funFirstRun; a mismatch triggers a
     * visible update check and then overwrites the stored value.
     */
    int VersionCode;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    int PERMISSIONS_REQUEST_WRITE_CALENDAR = 100;
    /**
     * Reused for the shrine list shown by the nav_home and nav_filter drawer items.
     */
    ArrayList<String> dataList = new ArrayList<String>();
    /**
     * Tells onPositiveClick which chooser answered: 0 sets the year, 1 opens the thirunatchathiram
     * screen, 2 opens the filter screen.
     */
    int intmenu = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        myDbHelper = new DataBaseHelper(this.getBaseContext());
        // Must come before setActivityTitle, funFirstRun and setVersion, which all query db.
        LoadDatabase();
        // Set before funFirstRun, which compares it with the stored version.
        VersionCode = 1;
        UPDATE_URL = getString(R.string.updateurl);

        // On API 21 and up (above KITKAT_WATCH) WRITE_CALENDAR is a runtime permission.
        // requestPermissions returns at once and the answer comes later in
        // onRequestPermissionsResult, so funFirstRun runs on every branch without waiting for it.
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion > Build.VERSION_CODES.KITKAT_WATCH) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]
                        {Manifest.permission.WRITE_CALENDAR}, PERMISSIONS_REQUEST_WRITE_CALENDAR);

                Log.d("CALENDAR", "Permission has been just granted");
                funFirstRun();

            } else {
                Log.d("CALENDAR", "Permission has been denied or request cancelled");
                funFirstRun();

            }
        } else {
            funFirstRun();

        }

        // Needs the content view set by setContentView, because it writes to the imgCaption label.
        setActivityTitle();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same target and "tn" prefix as btnhome1.
                Intent myIntent = new Intent(getApplicationContext(), activity_thirunatchathiram.class);
                myIntent.putExtra("tblPrefix", "tn");
                activity_main.this.startActivity(myIntent);
            }
        });

        // btntmaligai1 to btntmaligai3 open the filter screen for prefixes ss1 to ss3, the same
        // prefixes the drawer chooser builds from indexes 0 to 2.
        final Button btnhome1 = findViewById(R.id.btnhome1);
        final Button btnhome2 = findViewById(R.id.btnhome2);
        final Button btntmaligai1 = findViewById(R.id.btn_tmaligai1);
        final Button btntmaligai2 = findViewById(R.id.btn_tmaligai2);
        final Button btntmaligai3 = findViewById(R.id.btn_tmaligai3);
        final Button btntmaligai4 = findViewById(R.id.btn_tmaligai4);
        final Button btnclickhere = findViewById(R.id.btnclickhere);
        final ImageView imgheader = findViewById(R.id.imageHeader);

        btnhome1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getApplicationContext(), activity_thirunatchathiram.class);
                myIntent.putExtra("tblPrefix", "tn");
                activity_main.this.startActivity(myIntent);
            }
        });

        btnhome2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getApplicationContext(), activity_filter.class);
                myIntent.putExtra("tblPrefix", "tn");
                activity_main.this.startActivity(myIntent);
            }
        });

        btntmaligai1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getApplicationContext(), activity_filter.class);
                myIntent.putExtra("tblPrefix", "ss1");
                activity_main.this.startActivity(myIntent);
            }
        });

        btntmaligai2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getApplicationContext(), activity_filter.class);
                myIntent.putExtra("tblPrefix", "ss2");
                activity_main.this.startActivity(myIntent);
            }
        });

        btntmaligai3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getApplicationContext(), activity_filter.class);
                myIntent.putExtra("tblPrefix", "ss3");
                activity_main.this.startActivity(myIntent);
            }
        });

        btntmaligai4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a single fixed detail entry, row "1" of the ss1 tables, with a "btn4" flag
                // for the details screen.
                Intent myIntent = new Intent(getApplicationContext(), activity_details.class);
                myIntent.putExtra("rowId", "1");
                myIntent.putExtra("itemCaption", "குருபரம்பரை தனியன்கள் - வாழிதிருநாமங்கள்");
                myIntent.putExtra("tblPrefix", "ss1");
                myIntent.putExtra("btn4", "Y");
                activity_main.this.startActivity(myIntent);
            }
        });

        btnclickhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getApplicationContext(), imageview.class);
                activity_main.this.startActivity(myIntent);
            }
        });
        // The header image and the click-here button both open the same image viewer.
        imgheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getApplicationContext(), imageview.class);
                activity_main.this.startActivity(myIntent);
            }
        });

        // The toggle ties the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Shows the current ss_version number; onPostExecute calls it again after an update.
        setVersion();

        FloatingActionButton share = findViewById(R.id.btnShareFloatingAction);

        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The share link comes from a string resource and is sent as plain text through
                // the system chooser.
                String  text = getString(R.string.sharelink);

                Intent share = new Intent(Intent.ACTION_SEND);

                share.setType("text/plain");

                share.putExtra(Intent.EXTRA_SUBJECT, "APP NAME (Open it in Google Play Store to Download the Application)");

                share.putExtra(Intent.EXTRA_TEXT, text);

                startActivity(Intent.createChooser(share, "Share via"));

            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Only the settings item is handled here; every item still goes to the superclass so default
     * handling is kept.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent myIntent = new Intent(getApplicationContext(), activity_settings.class);
            startActivity(myIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // nav_home and nav_filter show the same three-item chooser; only intmenu differs, and it
        // decides which screen onPositiveClick opens.
        if (id == R.id.nav_home) {
            intmenu = 1;
            dataList.clear();
            dataList.add("ஸ்ரீபெரும்பூதூர் திருமாளிகை");
            dataList.add("சிறுபுலியூர் திருமாளிகை");
            dataList.add("ஸ்ரீவில்லிப்புத்தூர் திருமாளிகை");
            showPopupHelper(dataList, 0, "திருமாளிகை");
        } else if (id == R.id.nav_filter) {
            intmenu = 2;
            dataList.clear();
            dataList.add("ஸ்ரீபெரும்பூதூர் திருமாளிகை");
            dataList.add("சிறுபுலியூர் திருமாளிகை");
            dataList.add("ஸ்ரீவில்லிப்புத்தூர் திருமாளிகை");
            showPopupHelper(dataList, 0, "திருமாளிகை");
        } else if (id == R.id.nav_add) {
            Intent myIntent = new Intent(getApplicationContext(), activity_add.class);
            startActivity(myIntent);
        } else if (id == R.id.nav_reminder) {
            Intent myIntent = new Intent(getApplicationContext(), activity_setreminder.class);
            startActivity(myIntent);
        } else if (id == R.id.nav_year) {
            // Rebuilds the year list in rowid order and preselects the flagged row. The do-while
            // reads after moveToFirst without a check, so tn_year must hold at least one row.
            dataListYear.clear();
            Cursor c = db.rawQuery("select rowid,yearid,viewyear from tn_year order by rowid", null);
            c.moveToFirst();
            do {
                dataListYear.add(c.getString(c.getColumnIndex("yearid")));
                if (c.getString(c.getColumnIndex("viewyear")).equals("Y")) {
                    position = c.getPosition();
                }
            } while (c.moveToNext());
            c.close();
            // Year mode for onPositiveClick.
            intmenu = 0;
            showPopupHelper(dataListYear, position, "Set Year");
        }
        else if (id == R.id.nav_updates) {
            // A manual check from the drawer, so offline or failure messages are shown.
            showupdatemessage=true;
            funUpdates();
        }

        // Closes the drawer after any item, including ones with no action.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Packs the list, the index to preselect and the title into the dialog's arguments bundle,
     * then shows it under the tag "alert_dialog_radio".
     */
    private void showPopupHelper(ArrayList<String> DataList, int position, String str) {
        FragmentManager fm = getFragmentManager();
        ShowDataChooser alert = new ShowDataChooser();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putStringArrayList("dataList", DataList);
        bundle.putString("setTitle", str);
        alert.setArguments(bundle);
        alert.show(fm, "alert_dialog_radio");
    }

    /**
     * Handles the chosen index according to intmenu, then refreshes the title and caption.
     */
    @Override
    public void onPositiveClick(int position) {
        this.position = position;
        String tblPrefix="";
        if(intmenu == 0){
            // The old flag is cleared before the new one is set. In the other order the chosen row
            // would be cleared as well and no year would be flagged.
            String strqry = "update tn_year set viewyear='Y' where yearid='" + dataListYear.get(position) + "'";
            db.execSQL("update tn_year set viewyear='N' where viewyear='Y'");
            db.execSQL(strqry);
        }

        if(intmenu == 1){
            // Index is zero-based while prefixes start at 1: index 0 gives "ss1" and index 2 gives
            // "ss3".
            tblPrefix = "ss"+(position+1);
            Intent myIntent = new Intent(getApplicationContext(), activity_thirunatchathiram.class);
            myIntent.putExtra("tblPrefix", tblPrefix);
            startActivity(myIntent);
        }else{
            if(intmenu == 2){
                tblPrefix = "ss"+(position+1);
                Intent myIntent = new Intent(getApplicationContext(), activity_filter.class);
                myIntent.putExtra("tblPrefix", tblPrefix);
                startActivity(myIntent);
            }
        }

        // Re-reads the flagged year, so after a year change the caption shows the new year name.
        setActivityTitle();
    }

    /**
     * Replaces the helper built in onCreate with one on the activity context. A failed copy or
     * create ends with an Error, and a failed open rethrows the SQLException, so the activity
     * never runs without db.
     */
    public void LoadDatabase(){
        //Create object for DataBaseHelper
        myDbHelper = new DataBaseHelper(this);
        try {
            myDbHelper.createDataBase();
        } catch (IOException ioe) { throw new Error("Unable to create database"); }
        try {
            db = myDbHelper.openDataBase();
        }catch(SQLException sqle){ throw sqle; }//Above is the method to connect the database
    }

    /**
     * Reads the first row flagged viewyear='Y'; at least one such row must exist, or the getString
     * calls fail on an empty cursor.
     */
    private void setActivityTitle(){
        Cursor c = db.rawQuery("select * from tn_year where viewyear = 'Y'", null);
        c.moveToFirst();
        strtitle = getString(R.string.app_name_tamil);
        strviewyear = c.getString(c.getColumnIndex("yearid"));
        stryearname = c.getString(c.getColumnIndex("yearname_t"));
        c.close();

        setTitle(strtitle);
        TextView lbl;
        lbl = findViewById(R.id.imgCaption);
        lbl.setText("திருநக்ஷ்த்ரம் \n தனியன்கள் மற்றும் வாழிதிருநாமங்கள் \n" +
                 stryearname + " - வருஷம்");
    }

    /**
     * Asks before leaving. On Yes it finishes this activity and those below it in the task (the
     * compat call below API 16), then ends the process.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirm")
                .setMessage("Are you sure to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT < 16) {
                            ActivityCompat.finishAffinity(activity_main.this);
                        } else {
                            finishAffinity();
                        }
                        System.exit(0);
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }



    /**
     * Only logs the outcome; the startup flow in onCreate has already gone ahead without it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_WRITE_CALENDAR) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("CALENDAR", "Permission has been just granted");
            } else {
                Log.d("CALENDAR", "Permission has been denied or request cancelled");
            }

        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Writes "Version " plus newversionid for each current row, so when several rows are flagged
     * the last one read is shown. At least one row must exist.
     */
    private void setVersion(){
        TextView lbl;
        Cursor c = db.rawQuery("select * from ss_version where currentversion = 'Y'", null);
        c.moveToFirst();
        do {
            lbl = findViewById(R.id.txtversion);
            lbl.setText("Version "+c.getString(c.getColumnIndex("newversionid")));
        }while(c.moveToNext());
        c.close();
    }
    /**
     * Checks the active network first. Offline, it shows a toast only if showupdatemessage is set;
     * online, it loads appversion and starts the background check.
     */
    private void funUpdates(){
        boolean isInternetPresent = false;
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        isInternetPresent = activeNetwork != null && activeNetwork.isConnected();

        if (isInternetPresent) {
            // The do-while keeps the last flagged row's newversionid if more than one row has
            // currentversion 'Y'.
            Cursor c = db.rawQuery("select * from ss_version where currentversion = 'Y'", null);
            c.moveToFirst();
            do {
                appversion = c.getString(c.getColumnIndex("newversionid"));
            }while(c.moveToNext());
            c.close();

            new checkNewUpdates().execute();
        }else{
            if(showupdatemessage) {
                Toast.makeText(this, "No internet connection. \nPlease connect for checking updates!!", Toast.LENGTH_LONG).show();
                showupdatemessage = false;
            }
        }
    }

    /**
     * Builds today's date as year-MM-DD, for example month 3 and day 5 become "03" and "05". It
     * creates and seeds the appVersion table with version 0 if sqlite_master has no such table.
     * Then it runs an update check that is visible when the stored version differs from
     * VersionCode and silent otherwise.
     */
    public void funFirstRun(){
        int savedVersion=0;
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        String fmonth = String.format("%02d", month);
        String fdate = String.format("%02d", day);
        String currdate = year+"-"+fmonth+"-"+fdate;

        // Looks the table up in sqlite_master so the CREATE runs only once per database.
        Cursor c1 = db.rawQuery("SELECT * FROM sqlite_master WHERE tbl_name='appVersion'", null);
        c1.moveToFirst();
        if(c1.getCount() <= 0) {
            String strSQL = "" +
                    "CREATE TABLE `appVersion` (\n" +
                    "\t`rowid`\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "\t`appVersion`\tINTEGER,\n" +
                    "\t`curVersion`\tTEXT,\n" +
                    "\t`appDate`\tTEXT\n" +
                    ")";
            db.execSQL(strSQL);
            // Seeding with 0 while VersionCode is 1 makes the first launch count as a version
            // change.
            strSQL = "INSERT INTO appVersion (appVersion, curVersion, appDate) values (0,'Y','" + currdate + "')";
            db.execSQL(strSQL);
        }
        c1.close();

        Cursor c2 = db.rawQuery("SELECT * FROM appVersion", null);
        c2.moveToFirst();
        if(c2.getCount() > 0) {
            savedVersion = c2.getInt(c2.getColumnIndex("appVersion"));
            // Example: the stored 0 differs from 1, so the check shows its messages and the row
            // becomes 1. On the next launch 1 equals 1, so the check runs with messages off.
            if (savedVersion != VersionCode) {
                showupdatemessage = true;
                funUpdates();

                // No WHERE clause, so every appVersion row gets the new version and date.
                String strSQL = "Update appVersion set appVersion=" + VersionCode;
                strSQL = strSQL + ", appDate='" + currdate + "'";
                db.execSQL(strSQL);
            }
            else {
                funUpdates();
            }
        }
        c2.close();
    }

    /**
     * Runs the update request off the UI thread. onPreExecute and onPostExecute run on the UI
     * thread, and doInBackground passes its result through the activity's success, message and
     * jsonData fields.
     */
    class checkNewUpdates extends AsyncTask<String, String, String> {
        boolean failure = false;
        /**
         * Prepares the progress dialog; it stays hidden until updates arrive
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is built and hidden here; onPostExecute shows it only when the server
            // reports updates.
            pDialog = new ProgressDialog(activity_main.this);
            pDialog.setMessage("Checking updates please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.hide();
        }

        /**
         * Asks the server for updates to the current version
         */
        protected String doInBackground(String... args) {

            try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Sends the current version so the server can reply with only the statements newer
                // than it.
                params.add(new BasicNameValuePair("appversion", appversion));

                //getting JSON string from URL
                jsonData = JSONParser.makeHttpRequest(UPDATE_URL,"GET", params);

                // A null reply and a JSON parse error both end as "Failed" with the same
                // server-down message.
                if(jsonData != null ) {
                    // success tag for json
                    success = jsonData.getString(TAG_SUCCESS);
                    message = jsonData.getString(TAG_MESSAGE);
                }else{
                    success = "Failed";
                    message = "Server down. Please try later.";
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                success = "Failed";
                message = "Server down. Please try later.";
            }

            // The result is not used; the shared fields carry the outcome.
            return null;
        }

        /**
         * After completing background task
         **/
        protected void onPostExecute(String file_url) {

            // Only the exact string "success" applies updates; any other value goes to the message
            // branch.
            if (success.equals("success")) {
                pDialog.show();
                showupdatemessage=true;
                Toast.makeText(activity_main.this, message, Toast.LENGTH_LONG).show();
                try {
                    // A missing array throws JSONException, which skips the whole transaction.
                    updateSQL=jsonData.getJSONArray("updatesql");
                    versionSQL=jsonData.getJSONArray("versionsql");

                    // All statements from both arrays, plus the version retirement, run in one
                    // transaction. endTransaction commits only if setTransactionSuccessful was
                    // reached; if any statement throws, everything is rolled back.
                    db.beginTransaction();
                    try {
                        for (int i = 0; i < updateSQL.length(); i++) {
                            db.execSQL(updateSQL.getString(i));
                        }
                        for (int i = 0; i < versionSQL.length(); i++) {
                            db.execSQL(versionSQL.getString(i));
                        }
                        // Retires the version row sent to the server by clearing its current flag.
                        String strqry="update ss_version set currentversion = 'N' where newversionid='"+appversion+"'";
                        strqry = strqry + " and currentversion = 'Y'";

                        db.execSQL(strqry);
                        db.setTransactionSuccessful();
                    } catch (Exception e)    {
                        Toast.makeText(activity_main.this, "Update unsuccessfull. Try after some time", Toast.LENGTH_LONG).show();

                    }
                    finally {
                        // setVersion re-reads ss_version after the transaction ends, so the label
                        // shows whichever row is now current.
                        if (db != null) {
                            db.endTransaction();
                            Toast.makeText(activity_main.this, "Update successfully completed", Toast.LENGTH_LONG).show();
                            setVersion();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // The server's message is shown only for checks that showupdatemessage marks as
                // visible, then the flag is reset.
                if(showupdatemessage) {
                    Toast.makeText(activity_main.this, message, Toast.LENGTH_LONG).show();
                    showupdatemessage=false;
                }
            }
            // Dismissed on every path, whether or not the dialog was shown.
            pDialog.dismiss();
            if (file_url != null) {
                Toast.makeText(activity_main.this, file_url, Toast.LENGTH_LONG).show();
            }
        }
    }
}
