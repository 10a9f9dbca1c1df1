package com.telrenex;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app's database. On first use it is built from the schema in the assets
 * (schema.sql: statements that each end with ';' at the end of a line).
 */
public class DataBaseHelper {
    private static final String DB_NAME = "thirunakshatram.db";
    private static final String DB_SCHEMA = "schema.sql";
    private final Context myContext;

    public DataBaseHelper(Context context) {
        this.myContext = context;
    }

    /**
     * Does nothing when the database exists. Otherwise creates it at its own path and runs the
     * schema's statements on it.
     */
    public void createDataBase() throws IOException {
        File dbFile = myContext.getDatabasePath(DB_NAME);
        if (dbFile.exists()) {
            return;
        }
        dbFile.getParentFile().mkdirs();

        InputStream in = myContext.getAssets().open(DB_SCHEMA);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        in.close();

        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        try {
            for (String statement : out.toString("UTF-8").split(";\\s*\\n")) {
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
        } catch (SQLException e) {
            throw new IOException("Schema failed: " + e.getMessage(), e);
        } finally {
            db.close();
        }
    }

    public SQLiteDatabase openDataBase() throws SQLException {
        return SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }
}
