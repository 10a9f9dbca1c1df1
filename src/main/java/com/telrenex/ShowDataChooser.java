/*
 * Single-choice list dialog whose items, preselected index and title come from its arguments
 * "dataList", "position" and "setTitle". The host activity must implement AlertPositiveListener;
 * onAttach checks this before the dialog is built. Pressing OK passes the list's checked index to
 * that listener, while Cancel closes the dialog with no callback.
 */
package com.telrenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

public class ShowDataChooser extends DialogFragment {

    ArrayList<String> dataList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a message naming the activity if the host does not
            // implement the callback, rather than failing later on the first OK.
            alertPositiveListener = (AlertPositiveListener) activity;
        } catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The arguments must have been set before show, since the bundle is used without a null
        // check.
        int position = bundle.getInt("position");
        dataList = bundle.getStringArrayList("dataList");
        String strTitle = bundle.getString("setTitle");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        TextView myMsg = new TextView(getActivity());
        myMsg.setText(strTitle);
        myMsg.setBackgroundColor(getResources().getColor(R.color.colorGreenLight));
        myMsg.setPadding(10, 20, 10, 35);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextColor(Color.WHITE);
        myMsg.setTextSize(20);
        builder.setCustomTitle(myMsg);

        // Copied into an array because the builder's single-choice list takes an array, not a
        // List.
        final String[] items = new String[dataList.size()];
        for(int i=0;i<dataList.size();i++) {
            items[i]= dataList.get(i);
        }

// set the single choice list
        builder.setSingleChoiceItems(items, position, null);

// set the positive or negative button click listener
        builder.setPositiveButton("OK", positiveListener);

        // A null listener just closes the dialog, so the host is never told about a cancel.
        builder.setNegativeButton("Cancel", null);

        return builder.create();

    }

    interface AlertPositiveListener {
        void onPositiveClick(int position);
    }

    /**
     * For a button, the click's which argument is the button id, not a list index. The listener
     * therefore reads the index the user left checked from the dialog's ListView.
     */
    DialogInterface.OnClickListener positiveListener = new
            DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
// pass to the activity the position
                    int btnposition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    alertPositiveListener.onPositiveClick(btnposition);
                }
            };
    AlertPositiveListener alertPositiveListener;
}
