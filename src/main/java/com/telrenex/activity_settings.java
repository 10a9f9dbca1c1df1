/*
 * Lets the user remove the device calendar events that the app recorded for the currently viewed
 * year. On creation it opens the bundled database, reads the year flagged for viewing into
 * strviewyear and puts that year into the screen's label. The delete button counts the
 * tn_events_reminder rows for that year. If there are any, a confirmation dialog deletes each
 * matching calendar event through the content resolver and then deletes the rows; otherwise it
 * reports that there is nothing to delete. The cursor chkEvent is opened by the button handler and
 * closed by whichever dialog button ends the flow.
 */
package com.telrenex;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.CalendarContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import me.drakeet.materialdialog.MaterialDialog;

public class activity_settings extends AppCompatActivity {
    DataBaseHelper myDbHelper;
    SQLiteDatabase db;
    /**
     * streventqry is reused for both the count query and the delete statement; strviewyear is the
     * yearid filled in by setActivityTitle.
     */
    String streventqry="", strviewyear="",stryearname="",strtitle = "";
    /**
     * Stays open while the confirmation dialog is showing, so the Yes handler can walk the same
     * rows the count came from.
     */
    Cursor chkEvent;
    MaterialDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_settings);
        myDbHelper = new DataBaseHelper(getBaseContext());

        // The database must be open before setActivityTitle queries it, and strviewyear must be
        // set before the label below reads it.
        LoadDatabase();
        setActivityTitle();
        ((TextView)findViewById(R.id.txteventsetting)).setText("Delete calendar events of "+strviewyear);

        findViewById(R.id.btneventdelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                streventqry = "SELECT * FROM tn_events_reminder WHERE yearid ='" + strviewyear +"'";
                chkEvent = db.rawQuery(streventqry, null);
                int chkEventCnt = chkEvent.getCount();

                // The dialog is only built when there are rows to delete; otherwise the cursor is
                // closed right away and the screen is left.
                if(chkEventCnt>0) {
                    mDialog = new MaterialDialog(v.getContext())
                            .setTitle("Confirm delete?")
                            .setMessage("Found "+chkEventCnt+"events. Are you sure to delete?")
                            .setPositiveButton("Yes", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(chkEvent.getCount()>0){
                                        chkEvent.moveToFirst();
                                        long eventId = 0L;
                                        Uri deleteUri = null;
                                        // A do-while is valid here because the count check above
                                        // guarantees moveToFirst landed on a row.
                                        do {
                                            eventId = chkEvent.getLong(chkEvent.getColumnIndex("eventid"));
                                            deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
                                            // Queries the event first, so delete is only called
                                            // for events still in the calendar provider; events
                                            // already removed elsewhere are skipped.
                                            Cursor chkuri = getContentResolver().query(deleteUri,null,null,null,null);
                                            if(chkuri.getCount()>0) {
                                                getContentResolver().delete(deleteUri, null, null);
                                            }
                                            chkuri.close();
                                        } while (chkEvent.moveToNext());
                                        // Local reminder rows for the year are removed after the
                                        // loop even if their calendar events were already gone, so
                                        // no stale rows remain.
                                        streventqry = "DELETE FROM tn_events_reminder WHERE yearid ='" + strviewyear +"'";
                                        db.execSQL(streventqry);

                                        Toast.makeText(getApplicationContext(), "Calendar events deleted successfully", Toast.LENGTH_LONG).show();
                                    }
                                    chkEvent.close();
                                    Toast.makeText(getApplicationContext(), "Deleted successfully", Toast.LENGTH_LONG).show();
                                    mDialog.dismiss();
                                    closeActivity();
                                }
                            })
                            .setNegativeButton("No", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Choosing No closes the shared cursor but keeps the screen
                                    // open.
                                    chkEvent.close();
                                    mDialog.dismiss();
                                }
                            });
                    mDialog.show();
                }else {
                    chkEvent.close();
                    Toast.makeText(getApplicationContext(), "No events to delete", Toast.LENGTH_LONG).show();
                    closeActivity();
                }
            }
        });
    }

    /**
     * createDataBase must succeed before openDataBase; an IOException is turned into an Error, and
     * an SQLException is rethrown unchanged.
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

    public void closeActivity() {
        // Waits 5000 ms before finishing this screen and starting activity_main, so the toast stays
        // readable. The 1000 ms ticks do nothing.
        new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                finish();
                Intent intent = new Intent(getApplicationContext(), activity_main.class);
                startActivity(intent);
            }
        }.start();
    }

    /**
     * Needs at least one tn_year row with viewyear 'Y', because moveToFirst's result is not
     * checked before reading. The title is read and set back as it was.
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

    /**
     * Back finishes this screen and starts a fresh activity_main, the same exit that closeActivity
     * takes.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this, activity_main.class));
    }
}
