/*
 * Defines downloads.db: one downloads table with an autoincrement _id, a required fon_id covered
 * by the downloadsfonid index, a path and a cr time. SQLiteOpenHelper calls onCreate the first
 * time the file is opened and onUpgrade when its stored version is below DATABASE_VERSION. The
 * public column names let other code build queries against this table.
 */
package com.velralio.velralio.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadsSQLiteHelper extends SQLiteOpenHelper {
    public static final String TABLE_DOWNLOAD = "downloads";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FON_ID = "fon_id";
    public static final String COLUMN_PATH = "path";
    /**
     * When an insert leaves cr out, SQLite fills it with the current UTC time as text such as
     * YYYY-MM-DD HH:MM:SS.
     */
    public static final String COLUMN_CREATE = "cr";

    private static final String DATABASE_NAME = "downloads.db";
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_DOWNLOAD + " ("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_FON_ID + " integer not null, "
            + COLUMN_PATH + " path text, "
            + COLUMN_CREATE + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP"
            + ");create index downloadsfonid on downloads(fon_id);";

    public DownloadsSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Called once, when downloads.db does not exist yet.
        // execSQL runs one statement, so the table and its index are created one by one.
        for (String statement : DATABASE_CREATE.split(";")) database.execSQL(statement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards every saved row, so raising the version starts from an empty
        // table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
        onCreate(db);
    }
}
