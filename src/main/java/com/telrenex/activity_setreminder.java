/*
 * Lets the user pick rows from a bundled SQLite table for the year flagged as current, chosen by
 * name, month or category, plus a lead time and a clock time, then writes one device calendar
 * event with an alarm reminder for each matching row. onCreate opens the database, reads the
 * current year id into strviewyear and wires four pickers. Each picker fills parallel label and id
 * lists and opens a ShowDataChooser dialog, whose chosen index comes back through onPositiveClick;
 * btnclick tells it which list the index belongs to, and seloption records which filter is active.
 * The set-reminder button re-runs that filter's query, shifts each row's date back by the chosen
 * number of days, and passes it to addEvent, which inserts the calendar event and then calls
 * setReminder to log it in tn_events_reminder and attach an alarm.
 */
package com.telrenex;

import android.Manifest;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import me.drakeet.materialdialog.MaterialDialog;

public class activity_setreminder extends AppCompatActivity implements ShowDataChooser.AlertPositiveListener {
    /**
     * Start values for the time picker built in onCreateDialog, taken from the clock when onCreate
     * runs. Picking a time does not change them, because showTime's parameters shadow these
     * fields.
     */
    private int Hour;
    private int Minute;
    EditText TimeView;
    /**
     * Scratch date parts shared by the button handler, addEvent and updateEvent. Each call
     * overwrites them, and inside a month or category loop the next row reads back the hour and
     * minute that addEvent left.
     */
    Integer _day;
    /**
     * Id of the calendar event inserted most recently, parsed from the provider's returned URI.
     */
    Long _eventId;
    Integer _hour;
    Integer _minute;
    Integer _month;
    Integer _year;
    /**
     * Opened by LoadDatabase and used by every query here and by the insert in setReminder, so it
     * must be set before any picker or button runs.
     */
    SQLiteDatabase db;

    MaterialDialog mDialog;
    DataBaseHelper myDbHelper;
    /**
     * Selections copied in by onPositiveClick. strReminderDays stays null until a lead time is
     * picked; the button checks the reminder text first, so it reaches the parse only after a lead
     * time has been picked.
     */
    String strCategory;
    String strMonthId;
    String strNameId;
    String strReminderDays;
    /**
     * Request code passed to every requestPermissions call and matched in
     * onRequestPermissionsResult.
     */
    final int PERMISSIONS_REQUEST_WRITE_CALENDAR = 100;
    /**
     * btnclick records which picker opened last (1 name, 2 month, 3 category, 4 lead time).
     * seloption records which filter the button applies (1, 2 or 3), or 0 before any filter is
     * picked.
     */
    int btnclick = 0;
    int seloption = 0;
    int position = 0;
    /**
     * Index preselected when a picker reopens. Picking in one filter resets the other two to 0,
     * and the button resets all three.
     */
    int lastnamepos = 0;
    int lastmonthpos = 0;
    int lastcategorypos = 0;
    /**
     * yearid of the tn_year row whose viewyear is 'Y', set by setActivityTitle; every data query
     * also matches year_rowid against it.
     */
    String strviewyear = "";
    String stryearname = "";
    String strtitle = "";

    /**
     * Lists that share an index hold one entry: dataListMonth entry 2, "MARCH", pairs with
     * dataListMonthId entry 2, "03", and "1 Week" pairs with "7".
     */
    ArrayList<String> dataListMonth = new ArrayList<>();
    ArrayList<String> dataListMonthId = new ArrayList<>();
    ArrayList<String> dataListName = new ArrayList<>();
    ArrayList<String> dataListNameId = new ArrayList<>();
    ArrayList<String> dataListCategory = new ArrayList<>();
    ArrayList<String> dataListReminder = new ArrayList<>();
    ArrayList<String> dataListReminderDays = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setreminder);
        // The check and request run only above API 20. The request returns at once and the answer
        // arrives later in onRequestPermissionsResult, so onCreate goes on either way.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        PERMISSIONS_REQUEST_WRITE_CALENDAR);
                Log.d("CALENDAR", "Permission has been just granted");
            } else {
                Log.d("CALENDAR", "Permission has been denied or request cancelled");
            }
        }
        // This helper is replaced right away by the one LoadDatabase builds from the activity
        // itself.
        myDbHelper = new DataBaseHelper(getBaseContext());
        // Order matters: LoadDatabase opens db, then setActivityTitle queries it to set
        // strviewyear, which every picker and the button read.
        LoadDatabase();
        setActivityTitle();
        findViewById(R.id.txtName).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dataListName.clear();
                dataListNameId.clear();
                // Rows come in rowid order, so index i of dataListName and dataListNameId describe
                // the same row, and strNameId later holds that rowid.
                String sql = "select rowid,name_t from tn_natchathiramdata where year_rowid='" + strviewyear + "' order by rowid";
                Cursor search = db.rawQuery(sql, null);
                // When the year has no rows no dialog opens, yet btnclick is still set to 1 below.
                if (search.getCount() > 0) {
                    for (search.moveToFirst(); !search.isAfterLast(); search.moveToNext()) {
                        dataListName.add(search.getString(search.getColumnIndex("name_t")));
                        dataListNameId.add(search.getString(search.getColumnIndex("rowid")));
                    }
                    showPopupHelper(dataListName, lastnamepos, "Choose name");
                }
                search.close();
                // Set after the dialog is asked to show; the user's choice comes back later
                // through onPositiveClick, which reads this value.
                btnclick = 1;
            }
        });
        findViewById(R.id.txtMonth).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Month ids are two-digit strings because they are compared with characters 6 and
                // 7 of date_e, so March must be "03", not "3".
                dataListMonth.clear();
                dataListMonthId.clear();
                dataListMonth.add("JANUARY");
                dataListMonth.add("FEBRUARY");
                dataListMonth.add("MARCH");
                dataListMonth.add("APRIL");
                dataListMonth.add("MAY");
                dataListMonth.add("JUNE");
                dataListMonth.add("JULY");
                dataListMonth.add("AUGUST");
                dataListMonth.add("SEPTEMBER");
                dataListMonth.add("OCTOBER");
                dataListMonth.add("NOVEMBER");
                dataListMonth.add("DECEMBER");

                dataListMonthId.add("01");
                dataListMonthId.add("02");
                dataListMonthId.add("03");
                dataListMonthId.add("04");
                dataListMonthId.add("05");
                dataListMonthId.add("06");
                dataListMonthId.add("07");
                dataListMonthId.add("08");
                dataListMonthId.add("09");
                dataListMonthId.add("10");
                dataListMonthId.add("11");
                dataListMonthId.add("12");
                showPopupHelper(dataListMonth, lastmonthpos, "Choose month");
                btnclick = 2;
            }
        });
        findViewById(R.id.txtCategory).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dataListCategory.clear();
                // distinct gives each category once, and the category text itself serves as the
                // key, so no id list is kept.
                String sql = "select distinct(category) as category from tn_natchathiramdata where year_rowid='" + strviewyear + "' order by rowid";
                Cursor search = db.rawQuery(sql, null);
                if (search.getCount() > 0) {
                    for (search.moveToFirst(); !search.isAfterLast(); search.moveToNext()) {
                        dataListCategory.add(search.getString(search.getColumnIndex("category")));
                    }
                    showPopupHelper(dataListCategory, lastcategorypos, "Choose category");
                }
                search.close();
                btnclick = 3;
            }
        });
        findViewById(R.id.txtReminder).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dataListReminder.clear();
                // Each label pairs with a day count at the same index; months count as fixed days,
                // so "1 Month" is 30 and "3 Months" is 90.
                dataListReminder.add("1 Day");
                dataListReminder.add("1 Week");
                dataListReminder.add("1 Month");
                dataListReminder.add("2 Months");
                dataListReminder.add("3 Months");

                dataListReminderDays.clear();
                dataListReminderDays.add("1");
                dataListReminderDays.add("7");
                dataListReminderDays.add("30");
                dataListReminderDays.add("60");
                dataListReminderDays.add("90");
                // The lead-time picker opens at index 0 each time; no last position is kept for
                // it.
                showPopupHelper(dataListReminder, 0, "Choose remind me before");
                btnclick = 4;
            }
        });
        findViewById(R.id.btnsetreminder).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The text is "HH:mm" as written by showTime, so "07:45" gives hour 7 and minute
                // 45. Text in any other shape throws here before anything is written.
                String strTime = ((EditText) findViewById(R.id.txtTime)).getText().toString();

                _hour = Integer.parseInt(strTime.substring(0, 2));
                _minute = Integer.parseInt(strTime.substring(3, 5));


                EditText txtName = findViewById(R.id.txtName);
                EditText txtMonth = findViewById(R.id.txtMonth);
                EditText txtCategory = findViewById(R.id.txtCategory);
                EditText txtReminder = findViewById(R.id.txtReminder);
                // The three texts are joined, so the result is empty only when name, month and
                // category are all blank.
                String strmsg = txtName.getText().toString() + txtMonth.getText().toString() + txtCategory.getText().toString();
                // Starts true and is ANDed with each addEvent result, so one failed row reports
                // failure, while zero matching rows leaves it true and reports success.
                boolean eventsSet = true;
                if (strmsg.equals("")) {
                    showMessage(v, "Message", "Please select any one \n Name \n OR Month \n OR Category");
                    return;
                } else if (txtReminder.getText().toString().equals("")) {
                    showMessage(v, "Message", "Please select Remind me before");
                    txtReminder.requestFocus();
                    return;

                } else if (seloption == 1) {
                    // Looks up the single row picked by rowid, limited to the current year.
                    String sql = "select * from tn_natchathiramdata  where rowid =" + strNameId;
                    sql = sql + " and year_rowid='" + strviewyear + "'";
                    Cursor search = db.rawQuery(sql, null);
                    search.moveToFirst();
                    if (search.getCount() > 0) {
                        // date_e is read as yyyy-mm-dd: characters 0-3 are the year, 5-6 the month
                        // and 8-9 the day. A month of 05 becomes index 4, because
                        // GregorianCalendar counts months from 0.
                        String strDate = search.getString(search.getColumnIndex("date_e"));
                        _year = Integer.parseInt(strDate.substring(0, 4));
                        _month = Integer.parseInt(strDate.substring(5, 7)) - 1;
                        _day = Integer.parseInt(strDate.substring(8, 10));
                        GregorianCalendar startTime = new GregorianCalendar(_year, _month, _day, _hour, _minute);
                        // Adding a negative day count moves the start back by the lead time. With
                        // "7" and a row dated the 3rd, the event falls seven days earlier, in the
                        // previous month, as Calendar rolls over on its own.
                        startTime.add(Calendar.DATE, Integer.parseInt(strReminderDays) * -1);
                        // The description joins name_t, a fixed Tamil label, month_t, star_t and
                        // the row date in dd/mm/yyyy form.
                        String description = search.getString(search.getColumnIndex("name_t")) + " திருநக்ஷத்ரம் - ";
                        description = description + search.getString(search.getColumnIndex("month_t")) + " - ";
                        description = description + search.getString(search.getColumnIndex("star_t")) + " on ";
                        description = description + convertDate(search.getString(search.getColumnIndex("date_e")));
                        // The row's rowid is stored next to the new event in tn_events_reminder.
                        int introwid = Integer.parseInt(search.getString(search.getColumnIndex("rowid")));
                        eventsSet &= addEvent(getApplicationContext(), "Thirunakshathram Reminder ", description, startTime, introwid, search.getString(search.getColumnIndex("name_t")));
                    }
                    search.close();
                } else if (seloption == 2) {

                    // SQLite's substr counts from 1, so substr(date_e,6,2) is the two month digits
                    // of a yyyy-mm-dd value.
                    String sql = "select * from tn_natchathiramdata  where substr(date_e,6,2) ='" + strMonthId + "'";
                    sql = sql + " and year_rowid='" + strviewyear + "'";
                    Cursor search = db.rawQuery(sql, null);
                    search.moveToFirst();
                    if (search.getCount() > 0) {
                        // One event is created per matching row; the cursor moves only at the end
                        // of the body, after addEvent.
                        while (!search.isAfterLast()) {
                            String strDate = search.getString(search.getColumnIndex("date_e"));
                            _year = Integer.parseInt(strDate.substring(0, 4));
                            _month = Integer.parseInt(strDate.substring(5, 7)) - 1;
                            _day = Integer.parseInt(strDate.substring(8, 10));
                            GregorianCalendar startTime = new GregorianCalendar(_year, _month, _day, _hour, _minute);
                            startTime.add(Calendar.DATE, Integer.parseInt(strReminderDays) * -1);
                            String description = search.getString(search.getColumnIndex("name_t")) + " திருநக்ஷத்ரம் - ";
                            description = description + search.getString(search.getColumnIndex("month_t")) + " - ";
                            description = description + search.getString(search.getColumnIndex("star_t")) + " on ";
                            description = description + convertDate(search.getString(search.getColumnIndex("date_e")));
                            int introwid = Integer.parseInt(search.getString(search.getColumnIndex("rowid")));
                            eventsSet &= addEvent(getApplicationContext(), "Thirunakshathram Reminder ", description, startTime, introwid, search.getString(search.getColumnIndex("name_t")));
                            search.moveToNext();
                        }
                    }
                    search.close();
                } else if (seloption == 3) {

                    // The category is bound as a query argument, while the year id is joined into
                    // the text.
                    String sql = "select * from tn_natchathiramdata  where category = ?";
                    sql = sql + " and year_rowid='" + strviewyear + "'";
                    Cursor search = db.rawQuery(sql, new String[]{strCategory});
                    search.moveToFirst();
                    if (search.getCount() > 0) {
                        while (!search.isAfterLast()) {
                            String strDate = search.getString(search.getColumnIndex("date_e"));
                            _year = Integer.parseInt(strDate.substring(0, 4));
                            _month = Integer.parseInt(strDate.substring(5, 7)) - 1;
                            _day = Integer.parseInt(strDate.substring(8, 10));

                            GregorianCalendar startTime = new GregorianCalendar(_year, _month, _day, _hour, _minute);
                            startTime.add(Calendar.DATE, Integer.parseInt(strReminderDays) * -1);
                            String description = search.getString(search.getColumnIndex("name_t")) + " திருநக்ஷத்ரம் - ";
                            description = description + search.getString(search.getColumnIndex("month_t")) + " - ";
                            description = description + search.getString(search.getColumnIndex("star_t")) + " on ";
                            description = description + convertDate(search.getString(search.getColumnIndex("date_e")));
                            int introwid = Integer.parseInt(search.getString(search.getColumnIndex("rowid")));
                            eventsSet &= addEvent(getApplicationContext(), "Thirunakshathram Reminder", description, startTime, introwid, search.getString(search.getColumnIndex("name_t")));
                            search.moveToNext();
                        }

                    }
                    search.close();

                }

                ((TextView) findViewById(R.id.txtstatus)).setText(eventsSet ? "Reminder set successfully" : "Unable to set reminder");
                // After the result the three filter fields, the lead time text and the remembered
                // positions are cleared. seloption and strReminderDays keep their values.
                ResetStatus();
                ((EditText) findViewById(R.id.txtName)).setText("");
                ((EditText) findViewById(R.id.txtMonth)).setText("");
                ((EditText) findViewById(R.id.txtCategory)).setText("");
                ((EditText) findViewById(R.id.txtReminder)).setText("");
                lastnamepos = 0;
                lastcategorypos = 0;
                lastmonthpos = 0;
                position = 0;


            }
        });

        // Filled with the current time as "HH:mm", the format the button parses.
        this.TimeView = findViewById(R.id.txtTime);

        Calendar calendar =  GregorianCalendar.getInstance();
        Hour =  calendar.get(Calendar.HOUR_OF_DAY);
        Minute =  calendar.get(Calendar.MINUTE);

        showTime(Hour, Minute);


    }

    /**
     * Builds the dialog from the clicked view's context; OK dismisses whatever dialog mDialog
     * holds, which is the one shown last.
     */
    private void showMessage(View v, String title, String message) {
        mDialog = new MaterialDialog(v.getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new View.OnClickListener() {

                    public void onClick(View v) {
                        mDialog.dismiss();

                    }
                });
        mDialog.show();
    }

    /**
     * The timer runs 5000 ms, ticking each 1000 ms with no tick work. At the end it clears the
     * status view, including any count that onPositiveClick wrote in the meantime.
     */
    private void ResetStatus() {
        new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                ((TextView) findViewById(R.id.txtstatus)).setText("");

            }
        }.start();

    }

    /**
     * Reorders yyyy-mm-dd into dd/mm/yyyy by position: characters 8-9, then 5-6, then 0-3. Input
     * shorter than 10 characters throws.
     */
    private String convertDate(String date) {
        return date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);

    }

    /**
     * Passes the list, the preselected index and the dialog title to ShowDataChooser under the
     * keys "position", "dataList" and "setTitle", then shows it on the activity's fragment
     * manager.
     */
    private void showPopupHelper(ArrayList<String> dataList, int position, String strTitle) {
        FragmentManager fm = getFragmentManager();
        ShowDataChooser alertSettings = new ShowDataChooser();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putStringArrayList("dataList", dataList);
        args.putString("setTitle", strTitle);
        alertSettings.setArguments(args);
        alertSettings.show(fm, "alert_dialog_radio");
    }

    /**
     * Copies the given calendar to the minute into a new GregorianCalendar and inserts a one-hour
     * event (3,600,000 ms) into calendar id 1, in the device time zone, with the alarm flag set.
     * It returns true once the insert yields an id and setReminder has been called; failures
     * inside setReminder are caught there and do not change the result.
     */
    public boolean addEvent(Context context, String title, String description, Calendar calendar, int id, String name) {
        _year = calendar.get(Calendar.YEAR);
        _month = calendar.get(Calendar.MONTH);
        _day = calendar.get(Calendar.DATE);
        _hour = calendar.get(Calendar.HOUR_OF_DAY);
        _minute = calendar.get(Calendar.MINUTE);
        GregorianCalendar startTime = new GregorianCalendar(_year, _month, _day, _hour, _minute);

        //Add event
        try {
            ContentResolver thisResolver = context.getContentResolver();
            ContentValues eventValues = new ContentValues();
            eventValues.put(Events.TITLE, title);
            eventValues.put(Events.DESCRIPTION, description);
            eventValues.put(Events.HAS_ALARM, 1);
            // "dtstart" and "dtend" are the provider column names behind Events.DTSTART and
            // Events.DTEND.
            eventValues.put("dtstart", startTime.getTimeInMillis());
            eventValues.put("dtend", startTime.getTimeInMillis() + 60 * 60 * 1000);
            eventValues.put(Events.CALENDAR_ID, 1);
            eventValues.put(Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());

            Uri eventUri;
            // Above API 20 the permission request is asynchronous, so the insert runs whatever the
            // answer. Without the permission the provider throws SecurityException, and the catch
            // below returns false. On older versions a missing permission returns false without
            // writing anything.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_CALENDAR},
                            PERMISSIONS_REQUEST_WRITE_CALENDAR);
                }
                eventUri = thisResolver.insert(Events.CONTENT_URI, eventValues);
            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                eventUri = thisResolver.insert(Events.CONTENT_URI, eventValues);
            }

            // The new event id is the last path segment of the returned URI. A null URI throws
            // here, the catch returns false, and no reminder or tn_events_reminder row is written.
            _eventId = Long.parseLong(eventUri.getLastPathSegment());
            // Attaches a 10-minute alarm to the new event and passes the lead-shifted calendar, so
            // the logged reminder date is the shifted date, not the row date.
            setReminder(thisResolver, _eventId, 10, id, name, calendar);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the local tn_events_reminder row first and then the provider reminder, so the local
     * row stays even when the provider step returns early or throws. Exceptions are printed and
     * swallowed.
     */
    public void setReminder(ContentResolver cr, long eventID, int timeBefore, int id, String name, Calendar calendar) {
        try {
            // The month goes in plus 1 because returnDate expects months counted from 1: index 4
            // and day 20 give "-05-20" after the year.
            String strRemindermsg = returnDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));

            String sql = "INSERT INTO tn_events_reminder (eventid, rowid, name_t, reminderdate, yearid) values (" + eventID + ",";
            sql = sql + id + ",";
            sql = sql + "?,";
            sql = sql + "'" + strRemindermsg + "',";
            sql = sql + "'" + strviewyear + "')";
            // Only the name is bound as an argument; the event id, rowid, date and year id are
            // joined into the SQL text.
            db.execSQL(sql, new Object[]{name});

            ContentValues values = new ContentValues();
            // Reminders.MINUTES is the number of minutes before the event start, and METHOD_ALARM
            // asks for an alarm rather than an email.
            values.put(Reminders.MINUTES, timeBefore);
            values.put(Reminders.EVENT_ID, eventID);


            values.put(Reminders.METHOD, Reminders.METHOD_ALARM);


            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_CALENDAR},
                            PERMISSIONS_REQUEST_WRITE_CALENDAR);
                }
                cr.insert(Reminders.CONTENT_URI, values);
            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                cr.insert(Reminders.CONTENT_URI, values);
            }


            Cursor c = CalendarContract.Reminders.query(cr, eventID,
                    new String[]{Reminders.MINUTES});
            c.moveToFirst();
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the event whose id is appended to the Events content URI.
     */
    public void removeEvent(Context context, Long l1) {
        context.getContentResolver().delete(ContentUris.withAppendedId(Events.CONTENT_URI, l1), null, null);
    }

    /**
     * Sets a new title and moves the event to start now and last one hour. Returns the number of
     * rows the provider updated, 0 when no event has that id, and overwrites the shared _year to
     * _minute fields.
     */
    public int updateEvent(Context context, String title, Long id) {
        Calendar calendar = Calendar.getInstance();
        _year = calendar.get(Calendar.YEAR);
        _month = calendar.get(Calendar.MONTH);
        _day = calendar.get(Calendar.DATE);
        _hour = calendar.get(Calendar.HOUR_OF_DAY);
        _minute = calendar.get(Calendar.MINUTE);
        GregorianCalendar startTime = new GregorianCalendar(_year, _month, _day, _hour, _minute);
        ContentValues values = new ContentValues();
        values.put(Events.TITLE, title);
        values.put(Events.HAS_ALARM, 1);
        values.put("dtstart", startTime.getTimeInMillis());
        values.put("dtend", startTime.getTimeInMillis() + 60 * 60 * 1000);
        return context.getContentResolver().update(ContentUris.withAppendedId(Events.CONTENT_URI, id), values, null, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The outcome is only logged, and no pending work is retried.
            case PERMISSIONS_REQUEST_WRITE_CALENDAR: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission has been granted.
                    Log.d("CALENDAR", "Permission has been just granted");
                } else {
                    Log.d("CALENDAR", "Permission has been denied or request cancelled");
                    // Permission has been denied.
                }
                return;
            }
        }
    }


    /**
     * Runs when the chooser dialog returns an index. Picking a name, month or category clears the
     * other two fields and positions, so only one filter stays active, then counts the rows that
     * filter matches and shows "N event(s) will be created".
     */
    public void onPositiveClick(int position) {
        this.position = position;

        if (btnclick == 1) {
            ((EditText) findViewById(R.id.txtName)).setText(dataListName.get(position));
            strNameId = dataListNameId.get(position);
            lastnamepos = position;
            lastmonthpos = 0;
            lastcategorypos = 0;
            ((EditText) findViewById(R.id.txtMonth)).setText("");
            ((EditText) findViewById(R.id.txtCategory)).setText("");
            seloption = 1;
            // The same query as the button's name branch, so the count shown matches the number of
            // events the button will try to create.
            String sql = "select * from tn_natchathiramdata  where rowid =" + strNameId;
            sql = sql + " and year_rowid='" + strviewyear + "'";
            Cursor search = db.rawQuery(sql, null);
            search.moveToFirst();
            ((TextView) findViewById(R.id.txtstatus)).setText(search.getCount() + " event(s) will be created");
            search.close();


        } else if (btnclick == 2) {
            ((EditText) findViewById(R.id.txtMonth)).setText(dataListMonth.get(position));
            strMonthId = dataListMonthId.get(position);
            lastnamepos = 0;
            lastmonthpos = position;
            lastcategorypos = 0;
            ((EditText) findViewById(R.id.txtName)).setText("");
            ((EditText) findViewById(R.id.txtCategory)).setText("");
            seloption = 2;
            // Uses the same month filter as the button, so the count matches.
            String sql = "select * from tn_natchathiramdata  where substr(date_e,6,2) ='" + strMonthId + "'";
            sql = sql + " and year_rowid='" + strviewyear + "'";
            Cursor search = db.rawQuery(sql, null);
            search.moveToFirst();
            ((TextView) findViewById(R.id.txtstatus)).setText(search.getCount() + " event(s) will be created");
            search.close();

        } else if (btnclick == 3) {
            EditText txtCategory = findViewById(R.id.txtCategory);
            strCategory = dataListCategory.get(position);
            txtCategory.setText(strCategory);
            lastnamepos = 0;
            lastmonthpos = 0;
            lastcategorypos = position;
            ((EditText) findViewById(R.id.txtName)).setText("");
            ((EditText) findViewById(R.id.txtMonth)).setText("");
            seloption = 3;
            // Uses the same category filter and bound argument as the button, so the count
            // matches.
            String sql = "select * from tn_natchathiramdata  where category = ?";
            sql = sql + " and year_rowid='" + strviewyear + "'";
            Cursor search = db.rawQuery(sql, new String[]{strCategory});
            search.moveToFirst();
            ((TextView) findViewById(R.id.txtstatus)).setText(search.getCount() + " event(s) will be created");
            search.close();

        } else if (btnclick == 4) {
            ((EditText) findViewById(R.id.txtReminder)).setText(dataListReminder.get(position));
            // Picking a lead time leaves seloption and the filter fields untouched.
            strReminderDays = dataListReminderDays.get(position);
        }
    }

    /**
     * showDialog(999) makes the activity call onCreateDialog on first use and reuse that same
     * managed dialog on later calls.
     */
    public void setTime(View view) {
        showDialog(999);
        Toast.makeText(getApplicationContext(), "show time", Toast.LENGTH_SHORT).show();

    }

    /**
     * Only rewrites the time field; the button later reads the time from that text.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
            showTime(selectedHour, selectedMinute);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:
                // The last argument turns on 24-hour mode, so hours 0-23 fit the two-digit HH the
                // button parses.
                return new TimePickerDialog(this, TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, timePickerListener, Hour, Minute, true);
        }
        return null;
    }

    /**
     * %02d pads each part to two digits, so 7 and 5 become "07:05".
     */
    private void showTime(int Hour, int Minute) {
        TimeView.setText(new StringBuilder().append(String.format("%02d", Hour)).append(":")
                .append(String.format("%02d", Minute)));
    }

    /**
     * A failure to create the database becomes an Error, which ends activity start-up; a failure
     * to open it rethrows the SQLException unchanged.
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

    /**
     * Expects a month counted from 1 and pads month and day to two digits, giving the yyyy-mm-dd
     * form that date_e uses.
     */
    private String returnDate(int iYear, int iMonth, int iDate) {

        return String.valueOf(iYear) + "-" + String.format("%02d", iMonth) + "-" + String.format("%02d", iDate);

    }

    private void setActivityTitle() {
        // Uses the first row whose viewyear is 'Y'. If no row matches, the getString calls below
        // throw, because the cursor is not on a row.
        Cursor srcyearView = db.rawQuery("select * from tn_year where viewyear = 'Y'", null);
        srcyearView.moveToFirst();

        strtitle = getTitle().toString();

        strviewyear = srcyearView.getString(srcyearView.getColumnIndex("yearid"));
        stryearname = srcyearView.getString(srcyearView.getColumnIndex("yearname_t"));
        srcyearView.close();

        setTitle(strtitle);
    }
}
