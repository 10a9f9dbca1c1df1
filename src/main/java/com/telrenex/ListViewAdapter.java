/*
 * Binds a list of RowItem objects to rows inflated from the listdata layout, and handles taps on
 * each row's detail button and icon. getView reuses recycled row views through a ViewHolder stored
 * as the view's tag. It fills in the id, name, month-star text and a date rewritten as DD/MM/YYYY,
 * then picks the icon and the button background. Tapping the button opens activity_details when
 * hasdata is "Y", or asks to confirm a delete when it is "D". On Yes, the row is removed from two
 * tables named from its tblPrefix and from rowItems. Tapping the bell icon shows the row's
 * reminder dates in a bubble popup. The fields rowId, cDate, db, mDialog and popupWindow are
 * shared by every row.
 */
package com.telrenex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;

import java.io.IOException;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class ListViewAdapter extends BaseAdapter {
    Context context;
    List<RowItem> rowItems;
    /**
     * Holds only the most recent reminder bubble; each icon tap replaces it with a new one.
     */
    private PopupWindow popupWindow;
    DataBaseHelper myDbHelper;
    /**
     * Set by LoadDatabase each time a delete is confirmed, and closed again at the end of that
     * delete.
     */
    SQLiteDatabase db;
    String rowId;
    String cDate = "";

    MaterialDialog mDialog;

    public ListViewAdapter(Context context, List<RowItem> items) {
        this.context = context;
        this.rowItems = items;
    }

    /*private view holder class*/
    public class ViewHolder {

        ImageView imageView;
        TextView txtname;
        TextView txtmonthstar;
        TextView txtdate;
        TextView LineId;
        /**
         * Id of the item last bound to this row view. When the view is recycled, getView copies it
         * into the adapter's rowId field before rebinding.
         */
        String rowId;
        Button btnDetail;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the first index holding this same RowItem. RowItem has no equals of its own, so
        // this matches the position unless one object appears in the list twice.
        return rowItems.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the row is not attached here; the ListView
                // attaches the returned view itself.
                convertView = mInflater.inflate(R.layout.listdata, null);
                holder = new ViewHolder();
                holder.txtname = convertView.findViewById(R.id.txttName);
                holder.txtmonthstar = convertView.findViewById(R.id.txtmonthstar);
                holder.txtdate = convertView.findViewById(R.id.txtdate);
                holder.imageView = convertView.findViewById(R.id.imageView);
                holder.LineId = convertView.findViewById(R.id.txtSerial);
                holder.rowId = "";
                holder.btnDetail = convertView.findViewById(R.id.btndetails);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                rowId = holder.rowId;
            }


        RowItem row_pos = (RowItem) getItem(position);
        holder.LineId.setText(row_pos.getRowId());
        holder.txtname.setText(row_pos.getTnName());
        holder.txtmonthstar.setText(row_pos.getTnMonthStar());
        if (row_pos.getTnDate() != null) {
            // Needs a date string of at least 10 characters with the year at 0-3, the month at 5-6
            // and the day at 8-9, so YYYY-MM-DD becomes DD/MM/YYYY. A null date shows "n/a"
            // instead.
            cDate = row_pos.getTnDate().substring(8, 10) + "/" + row_pos.getTnDate().substring(5, 7) + "/" + row_pos.getTnDate().substring(0, 4);
        }
        else{
            cDate = "n/a";
        }
        holder.txtdate.setText(cDate);


        // An imageId of 1 marks a row with reminders and shows the bell drawable; any other value
        // is used directly as a drawable resource id.
        if(row_pos.getImageId() == 1) {
            holder.imageView.setImageResource(R.drawable.imgbell48);
        }
        else {
            holder.imageView.setImageResource(row_pos.getImageId());
        }

        // hasdata must not be null. "Y" shows the arrow background, "D" shows the remove
        // background, and anything else clears the background with resource 0.
        if (row_pos.getHasdata().compareTo("Y") == 0) {
            holder.btnDetail.setBackgroundResource(R.drawable.a1right);
        }
        else if (row_pos.getHasdata().compareTo("D") == 0) {
            holder.btnDetail.setBackgroundResource(R.drawable.remove);
        }
        else {
            holder.btnDetail.setBackgroundResource(0);
        }

        holder.rowId = row_pos.getRowId();

        Button btnClickRow = convertView.findViewById(R.id.btndetails);
        // The listener is attached again on every bind, so the item is looked up from this tag at
        // click time rather than from the position at bind time.
        btnClickRow.setTag(position);  // Important to reference the position

        btnClickRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();

                RowItem row_pos = (RowItem) getItem(position);

                // rowId and cDate are adapter fields shared by all rows, and getView overwrites
                // rowId when it rebinds a recycled row. The delete confirmation below therefore
                // reads the row id again from this position when Yes is pressed.
                rowId = row_pos.getRowId();

                if(row_pos.getTnDate() != null) {
                    cDate = row_pos.getTnDate().substring(8, 10) + "/" + row_pos.getTnDate().substring(5, 7) + "/" + row_pos.getTnDate().substring(0, 4);
                }
                else{
                    cDate = "n/a";
                }

                // The caption joins name, month-star and the reformatted date with " - ". It is
                // passed to activity_details together with the row id and table prefix.
                if (row_pos.getHasdata().compareTo("Y") == 0) {
                    String itemCaption = row_pos.getTnName() + " - " + row_pos.getTnMonthStar() + " - " + cDate;
                    Intent intent = new Intent(context, activity_details.class);
                    intent.putExtra("rowId", rowId);
                    intent.putExtra("itemCaption", itemCaption);
                    intent.putExtra("tblPrefix", row_pos.getTblPrefix());
                    context.startActivity(intent);
                } else if (row_pos.getHasdata().compareTo("D") == 0) {

                    mDialog = new MaterialDialog(v.getContext())
                            .setTitle("Confirm delete?")
                            .setMessage("Are you sure to delete?")
                            .setPositiveButton("Yes", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The database is opened fresh for each confirmed delete and
                                    // closed once both deletes have run.
                                    LoadDatabase();

                                    // Uses the yearid of the row flagged viewyear = 'Y'. The
                                    // cursor is read without checking its size, so that row must
                                    // exist or getString fails.
                                    Cursor c = db.rawQuery("select * from tn_year where viewyear = 'Y'", null);
                                    c.moveToFirst();
                                    String yearid  = c.getString(c.getColumnIndex("yearid"));
                                    c.close();

                                    // Reads prefix and id again from the position captured when
                                    // the button was clicked, not from the shared adapter fields,
                                    // so the delete hits the row whose dialog was shown.
                                    String tblPrefix = rowItems.get(position).getTblPrefix();
                                    String rowId = rowItems.get(position).getRowId();

                                    // Removes the main row by rowid, then only those detail rows
                                    // that belong to it and to the current view year; detail rows
                                    // for other years stay. With prefix "tn" the tables are
                                    // tn_natchathiram and tn_natchathiram_details.
                                    String delQuery = "DELETE FROM " + tblPrefix + "_natchathiram where rowid=" + rowId;
                                    db.execSQL(delQuery);
                                    delQuery = "delete from " + tblPrefix + "_natchathiram_details where fk_rowid=" + rowId ;
                                    delQuery += " and year_rowid='" + yearid +"'";
                                    db.execSQL(delQuery);

                                    // Removing the item shifts every later index down by one.
                                    // notifyDataSetChanged rebinds the rows so their position tags
                                    // match the list again.
                                    rowItems.remove(position);
                                    notifyDataSetChanged();
                                    Toast.makeText(context, "Deleted successfully", Toast.LENGTH_LONG).show();

                                    db.close();
                                    mDialog.dismiss();
                                }
                            })
                            .setNegativeButton("No", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                }
                            });

                    mDialog.show();

                }
            }
        });

        // Get a reference to ImageView
        ImageView imageView = convertView.findViewById(R.id.imageView);
        TextView txtSerial = convertView.findViewById(R.id.txtSerial);

        txtSerial.setTag(position);
        imageView.setTag(position);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                RowItem row_pos = (RowItem) getItem(position);
                // Only bell rows react to icon taps; for these rows reminderdate must be non-null.
                if (row_pos.getImageId() == 1) {
                    String strDate = row_pos.getReminderdate();

                    // reminderdate holds several dates joined by "~". Each one is reformatted like
                    // the row date and placed on its own line, so two stored dates give two
                    // DD/MM/YYYY lines.
                    String[] items = strDate.split("~");
                    String strReminderDate = "";
                    for (int i = 0; i < items.length; i++) {
                        strReminderDate += items[i].substring(8, 10) + "/" + items[i].substring(5, 7) + "/" + items[i].substring(0, 4) + "\n";
                    }
                    BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(context).inflate(R.layout.layout_sample_popup, null);

                    TextView txtbubble = bubbleLayout.findViewById(R.id.txtbubble);
                    String strMsg = "Reminder(s) set on \n " + strReminderDate;
                    txtbubble.setText(strMsg);
                    txtbubble.setGravity(Gravity.CENTER_VERTICAL);

                    popupWindow = BubblePopupHelper.create(context, bubbleLayout);
                    int location[] = new int[2];

                    // Get the View's(the one that was clicked in the Fragment)
                    // location
                    v.getLocationInWindow(location);

                    bubbleLayout.setArrowDirection(ArrowDirection.TOP);
                    // Places the bubble 10 px right of the icon's left edge and 20 px above its
                    // bottom edge. For an icon at (40, 300) that is 48 px high, this gives (50,
                    // 328), with the arrow pointing up at the icon.
                    popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                            location[0] + 10,
                            location[1] + v.getHeight() - 20);
                }
            }
        });

        return convertView;
    }

    /**
     * createDataBase must succeed before openDataBase is tried. An IOException becomes an Error
     * with a fixed message, and an SQLException from opening is rethrown unchanged.
     */
    public void LoadDatabase() {
        myDbHelper = new DataBaseHelper(context);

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
}
