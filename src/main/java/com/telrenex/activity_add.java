/*
 * Screen for adding one entry with a name, a month and a star picked from the tn_month and tn_star
 * tables, and a date that starts as today. onCreate opens the database and reads the current view
 * year before the listeners are set, because Save needs both. The month and star fields open
 * ShowDataChooser and set btnclick, so that onPositiveClick knows which field and id list the
 * chosen index belongs to. Save checks the inputs, inserts the main row, reads its new id, and
 * inserts a detail row for the view year. Five seconds later it closes this screen and opens
 * activity_thirunatchathiram with prefix "tn".
 */
package com.telrenex;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import me.drakeet.materialdialog.MaterialDialog;

public class activity_add extends AppCompatActivity implements ShowDataChooser.AlertPositiveListener {
    private EditText dateView;
    private Calendar calendar;
    /**
     * Today's date at creation, with month zero-based as Calendar gives it. These are the initial
     * values of the date picker.
     */
    private int year, month, day;
    /**
     * The last chosen index. Each chooser preselects its own field's choice instead, or the first
     * entry while that field is empty.
     */
    int position = 0;
    /**
     * 1 after the month chooser was opened and 2 after the star chooser; onPositiveClick ignores
     * any other value.
     */
    int btnclick = 0;
    DataBaseHelper myDbHelper;
    SQLiteDatabase db;
    /**
     * Row ids of the chosen month and star, empty until chosen. They are written unquoted into the
     * insert on Save.
     */
    String strMonthId = "";
    String strStarId = "";
    ArrayList<String> dataListMonth = new ArrayList<String>();
    ArrayList<String> dataListMonthId = new ArrayList<String>();
    ArrayList<String> dataListStar = new ArrayList<String>();
    ArrayList<String> dataListStarId = new ArrayList<String>();
    /**
     * Set by setActivityTitle from the year row flagged viewyear = 'Y'; Save stores it as
     * year_rowid.
     */
    String strviewyear = "";
    String stryearname = "";
    String strtitle = "";
    Handler handler;

    MaterialDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add);

        myDbHelper = new DataBaseHelper(getBaseContext());
        // Must run before setActivityTitle and before any chooser or Save, since they all query
        // db.
        LoadDatabase();

        setActivityTitle();


        final EditText etMonth = findViewById(R.id.txtmonth);

        etMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists are cleared and refilled together, so names and ids stay aligned
                // index by index and repeated taps add no duplicates.
                dataListMonth.clear();
                dataListMonthId.clear();
                Cursor c = db.rawQuery("select rowid,month_t from tn_month order by rowid", null);
                c.moveToFirst();

                // do-while reads the first row without checking for it, so tn_month must hold at
                // least one row.
                do {
                    dataListMonth.add(c.getString(c.getColumnIndex("month_t")));
                    dataListMonthId.add(c.getString(c.getColumnIndex("rowid")));
                } while (c.moveToNext());
                c.close();

                FragmentManager fm = getFragmentManager();
                ShowDataChooser alertDialog = new ShowDataChooser();

                Bundle args = new Bundle();
                // Preselects the saved choice. If strMonthId is "3" and sits at index 2, the
                // dialog opens on index 2; while it is empty, indexOf gives -1 and Math.max turns
                // that into 0.
                args.putInt("position", Math.max(dataListMonthId.indexOf(strMonthId), 0));
                args.putStringArrayList("dataList", dataListMonth);
                args.putString("setTitle", "Choose month");

                alertDialog.setArguments(args);
                alertDialog.show(fm, "alert_dialog_radio");
                // Set after show. This still comes before any OK click can arrive, because both
                // run on the main thread.
                btnclick = 1;
            }
        });


        final EditText etStar = findViewById(R.id.txtstar);

        etStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataListStar.clear();
                dataListStarId.clear();

                // Same steps as the month chooser, against tn_star, which also needs at least one
                // row.
                Cursor c = db.rawQuery("select rowid,star_t from tn_star order by rowid", null);
                c.moveToFirst();

                do {
                    dataListStar.add(c.getString(c.getColumnIndex("star_t")));
                    dataListStarId.add(c.getString(c.getColumnIndex("rowid")));
                } while (c.moveToNext());
                c.close();

                FragmentManager fm = getFragmentManager();
                ShowDataChooser alertDialog = new ShowDataChooser();

                Bundle args = new Bundle();
                args.putInt("position", Math.max(dataListStarId.indexOf(strStarId), 0));
                args.putStringArrayList("dataList", dataListStar);
                args.putString("setTitle", "Choose star");

                alertDialog.setArguments(args);
                alertDialog.show(fm, "alert_dialog_radio");
                btnclick = 2;
            }
        });


        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText txtName = findViewById(R.id.txtname);
                String strName = txtName.getText().toString();

                EditText txtMonth = findViewById(R.id.txtmonth);
                String strMonth = txtMonth.getText().toString();

                EditText txtStar = findViewById(R.id.txtstar);
                String strStar = txtStar.getText().toString();
                String strDefaultFlag = "N";
                String strLocalflag = "OWN";

                EditText txtDate = findViewById(R.id.txtdate);
                String strDate = txtDate.getText().toString();

                // Checks run in order: empty name, duplicate name, month, star, date. Each failure
                // shows a message, focuses the field and stops the save.
                if (strName.length() == 0) {
                    mDialog = new MaterialDialog(v.getContext())
                            .setTitle("Message")
                            .setMessage("Please enter name")
                            .setPositiveButton("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                }
                            });

                    mDialog.show();

                    txtName.requestFocus();
                    return;
                } else {
                    // A duplicate is any row in tn_natchathiramdata whose name_t equals the typed
                    // name exactly; the name is passed as a bound argument.
                    String checkName = "select * from tn_natchathiramdata where name_t = ?";
                    Cursor cdesc = db.rawQuery(checkName, new String[]{strName});
                    int namecount = cdesc.getCount();
                    cdesc.close();
                    if (namecount > 0) {
                        mDialog = new MaterialDialog(v.getContext())
                                .setTitle("Message")
                                .setMessage("Name already exists")
                                .setPositiveButton("OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }
                                });

                        mDialog.show();

                        txtName.requestFocus();
                        return;
                    }
                }

                if (strMonth.length() == 0) {
                    mDialog = new MaterialDialog(v.getContext())
                            .setTitle("Message")
                            .setMessage("Please select month")
                            .setPositiveButton("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                }
                            });

                    mDialog.show();

                    txtMonth.requestFocus();
                    return;
                }

                if (strStar.length() == 0) {
                    mDialog = new MaterialDialog(v.getContext())
                            .setTitle("Message")
                            .setMessage("Please select star")
                            .setPositiveButton("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                }
                            });

                    mDialog.show();

                    txtStar.requestFocus();
                    return;
                }

                if (strDate.length() == 0) {
                    mDialog = new MaterialDialog(v.getContext())
                            .setTitle("Message")
                            .setMessage("Please select date")
                            .setPositiveButton("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                }
                            });

                    mDialog.show();

                    txtDate.requestFocus();
                    return;
                }

                String resultDate;
                // Needs the DD/MM/YYYY text written by showDate: the year at 6-9, the month at 3-4
                // and the day at 0-1, giving YYYY-MM-DD. This is the layout ListViewAdapter splits
                // back apart.
                resultDate = strDate.substring(6, 10)  + "-" + strDate.substring(3, 5) + "-" + strDate.substring(0, 2) ;

                // Only the name is a bound argument; the month and star ids go in as bare numbers,
                // with defaultflag 'N' and category 'OWN'.
                String insertQuery = "insert into tn_natchathiram (name_t, month_rowid, star_rowid, defaultflag, category) values ( ?,";
                insertQuery = insertQuery + strMonthId + ",";
                insertQuery = insertQuery + strStarId + ",";
                insertQuery = insertQuery + "'" + strDefaultFlag + "',";
                insertQuery = insertQuery + "'" + strLocalflag + "')";
                db.execSQL(insertQuery, new Object[]{strName});

                // In SQLite, sqlite_sequence keeps the last AUTOINCREMENT value per table, so
                // right after the insert its seq is the new row's id.
                Cursor cur = db.rawQuery("select seq from sqlite_sequence where name='tn_natchathiram'", null);
                cur.moveToFirst();
                String lastId = String.valueOf(cur.getInt(cur.getColumnIndex("seq")));
                cur.close();

                // The detail row links to the new row through fk_rowid and stores the view year
                // and the converted date.
                insertQuery = "insert into tn_natchathiram_details (fk_rowid,year_rowid,date_e) values (" + lastId + ",";
                insertQuery = insertQuery + "'" + strviewyear + "',";
                insertQuery = insertQuery + "'" + resultDate + "')";
                db.execSQL(insertQuery);

                Toast toast = Toast.makeText(getApplicationContext(), "Added successfully", Toast.LENGTH_LONG);
                toast.show();

                // Waits 5000 ms after the toast; the 1000 ms ticks do nothing. onFinish closes
                // this screen and starts the list screen.
                new CountDownTimer(5000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        finish();

                        Intent intent = new Intent(getApplicationContext(), activity_thirunatchathiram.class);
                        intent.putExtra("tblPrefix", "tn");
                        startActivity(intent);
                    }
                }.start();

            }

        });


        dateView = findViewById(R.id.txtdate);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar months are zero-based, while showDate expects 1-12.
        showDate(year, month + 1, day);

    }

    @Override
    public void onPositiveClick(int position) {
        // position is an index into the lists filled by the most recently opened chooser, and
        // btnclick picks which field and id it updates.
        this.position = position;
        if (btnclick == 1) {
            EditText txtMonth = findViewById(R.id.txtmonth);
            txtMonth.setText(dataListMonth.get(position));
            strMonthId = dataListMonthId.get(position);
        } else {
            if (btnclick == 2) {
                EditText txtStar = findViewById(R.id.txtstar);
                txtStar.setText(dataListStar.get(position));
                strStarId = dataListStarId.get(position);
            }
        }
    }

    /**
     * createDataBase must succeed before openDataBase. An IOException becomes an Error, and an
     * SQLException from opening is rethrown.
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
     * Uses the Activity's managed dialogs: the dialog for id 999 is built by onCreateDialog on
     * first use and shown again on later calls.
     */
    public void setDate(View view) {
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Calendar", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 999 gives a dialog, a date picker that starts on the fields set in onCreate; any
        // other id yields null.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker,
                              int selectedYear, int selectedMonth, int selectedDay) {
            // the picker's month is zero-based
            showDate(selectedYear, selectedMonth + 1, selectedDay);
        }
    };

    /**
     * Day and month are padded to two digits, so day 5 and month 9 give "05/09/" followed by the
     * year. Save's substring positions depend on this layout.
     */
    private void showDate(int year, int month, int day) {
        dateView.setText(new StringBuilder().append(String.format("%02d",day)).append("/").append(String.format("%02d",month)).append("/").append(year));
    }

    /**
     * Reads strviewyear and stryearname from the year row flagged viewyear = 'Y'. The cursor is
     * read without a size check, so that row must exist.
     */
    private void setActivityTitle(){
        Cursor c = db.rawQuery("select * from tn_year where viewyear = 'Y'", null);
        c.moveToFirst();
        strtitle = getTitle().toString();
        strviewyear  = c.getString(c.getColumnIndex("yearid"));
        stryearname  = c.getString(c.getColumnIndex("yearname_t"));
        c.close();
        setTitle(strtitle);
    }


}
