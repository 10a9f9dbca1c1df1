package com.telrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void startShowsViewYearAndVersionFromTheShippedSchema() {
        activity_main main = startMain();

        Cursor year = db.rawQuery("select yearname_t from tn_year where viewyear = 'Y'", null);
        year.moveToFirst();
        Cursor version = db.rawQuery("select newversionid from ss_version where currentversion = 'Y'", null);
        version.moveToFirst();
        assertEquals(main.getString(R.string.app_name_tamil), main.getTitle().toString());
        assertTrue(((TextView) main.findViewById(R.id.imgCaption)).getText().toString()
                .endsWith(year.getString(0) + " - வருஷம்"));
        assertEquals("Version " + version.getString(0), ((TextView) main.findViewById(R.id.txtversion)).getText().toString());
        // The first run recorded the code's version, after checking for updates with messages shown.
        Cursor app = db.rawQuery("select appVersion from appVersion", null);
        app.moveToFirst();
        assertEquals(1, app.getInt(0));
        assertEquals("Server down. Please try later.", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }
}
