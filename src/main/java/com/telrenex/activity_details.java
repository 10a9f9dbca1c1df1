/*
 * Shows one record from the prefixed natchathiram data table, picked by the rowId extra and by the
 * year flagged for viewing in tn_year. onCreate opens the database and lets setActivityTitle fill
 * strviewyear. It then queries the record, renders its Tamil or English dhaniyan text plus
 * vtnamam_t as HTML in a WebView, and shows its category. The cursor and database are closed
 * before onCreate returns, so the delete dialog works without them.
 */
package com.telrenex;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;

import me.drakeet.materialdialog.MaterialDialog;

public class activity_details extends AppCompatActivity {
    /**
     * Shared by setActivityTitle and onCreate; setActivityTitle closes its own cursor before
     * onCreate reassigns the field.
     */
    Cursor result;
    DataBaseHelper myDbHelper;
    String rowId;
    SQLiteDatabase db;
    String strCaption;
    MaterialDialog mDialog;
    TabHost tabHost;
    String strviewyear = "";
    String stryearname = "";
    String strtitle = "";
    String tblPrefix = "";
    /**
     * Becomes "Y" when the btn4 extra is present, which switches the displayed text from
     * dhaniyan_t to the dhaniyan_e column.
     */
    String strbtn4 = "N";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        //Get the bundle
        Bundle bundle = getIntent().getExtras();
        // Caption, prefix and btn4 are read only when rowId is present; otherwise tblPrefix stays
        // empty and strCaption stays null.
        if (bundle.getString("rowId") != null) {
            rowId = bundle.getString("rowId");
            strCaption = bundle.getString("itemCaption");
            tblPrefix = bundle.getString("tblPrefix");
            if (bundle.getString("btn4") != null) {
                strbtn4 = "Y";
            }
        }
        TextView lblCaption = findViewById(R.id.lblCaption);
        lblCaption.setText(strCaption);
        final TextView lblCategory = findViewById(R.id.lblCategory);
        final Button btndelete = findViewById(R.id.btndelete);
        //Init database
        myDbHelper = new DataBaseHelper(getBaseContext());
        LoadDatabase();
        // Must run before the query below, because it sets strviewyear, the second bind argument;
        // before that call it is still empty.
        setActivityTitle();
        String query = "select * from " + dataTable(tblPrefix) + " where rowid = ?";
        query = query + " and year_rowid = ?";
        result = db.rawQuery(query, new String[]{String.valueOf(rowId), String.valueOf(strviewyear)});
        if (result.getCount() > 0) {
            result.moveToFirst();
            WebView comments = findViewById(R.id.wvvazhi);
            String displayText = "";
            if (strbtn4.equals("Y")) {
                displayText = displayText + result.getString(result.getColumnIndex("dhaniyan_e"));
            } else {
                displayText = displayText + result.getString(result.getColumnIndex("dhaniyan_t"));
            }
            displayText = displayText + "<br/>";
            // vtnamam_t is appended after the line break whichever language was chosen above.
            displayText = displayText + result.getString(result.getColumnIndex("vtnamam_t"));
            comments.loadData(displayText, "text/html; charset=UTF-8", "UTF-8");
            WebSettings webSettings = comments.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDefaultFontSize(10);
            String strcategory = result.getString(result.getColumnIndex("category"));
            lblCategory.setText(strcategory);
            // Only records whose category is exactly OWN keep the delete button visible; equals is
            // called on the literal, so a null category also hides it.
            if (!"OWN".equals(strcategory)) {
                btndelete.setVisibility(View.INVISIBLE);
            }
        }
        result.close();
        // After this close, nothing later in the activity, including the click listeners, can
        // query db.
        db.close();
        btndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field so the negative-button listener can dismiss this same dialog.
                mDialog = new MaterialDialog(v.getContext())
                        .setTitle("Confirm delete?")
                        .setMessage("Are you sure to delete?")
                        .setPositiveButton("Yes", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }
                        )
                        .setNegativeButton("No", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();

                                    }
                                }
                        );
                mDialog.show();
            }
        });
    }

    /**
     * Calls createDataBase, then openDataBase, on a helper bound to this activity and keeps the
     * result in db. An IOException becomes an Error that stops the activity, and an SQLException
     * is rethrown unchanged.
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
     * Builds a double-quoted table identifier and doubles any quote in the prefix. For example,
     * prefix tn yields the quoted name tn_natchathiramdata.
     */
    private static String dataTable(String prefix) {
        return "\"" + (prefix + "_natchathiramdata").replace("\"", "\"\"") + "\"";
    }

    /**
     * Reads the first tn_year row flagged viewyear = 'Y' into strviewyear and stryearname, so at
     * least one such row is expected. The title is set back to the activity's current title.
     */
    private void setActivityTitle() {
        result = db.rawQuery("select * from tn_year where viewyear = 'Y'", null);
        result.moveToFirst();
        strtitle = getTitle().toString();
        strviewyear = result.getString(result.getColumnIndex("yearid"));
        stryearname = result.getString(result.getColumnIndex("yearname_t"));
        result.close();
        setTitle(strtitle);
    }
}
