/*
 * Defines favorites.db: one favorites table with an autoincrement _id, a required fon_id covered
 * by the fonid index, and a cr time set by default. SQLiteOpenHelper runs onCreate when the file
 * is first opened and onUpgrade once DATABASE_VERSION exceeds the stored version, which rebuilds
 * the table.
 */
package com.velralio.velralio.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoriteSQLiteHelper extends SQLiteOpenHelper {
    public static final String TABLE_FAVORITE = "favorites";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FON_ID = "fon_id";
    /**
     * Holds CURRENT_TIMESTAMP, as UTC text, unless an insert supplies its own value.
     */
    public static final String COLUMN_CREATE = "cr";

    private static final String DATABASE_NAME = "favorites.db";
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_FAVORITE + " ("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_FON_ID + " integer not null, "
            + COLUMN_CREATE + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP"
            + ");create index fonid on favorites(fon_id);";

    public FavoriteSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Called only when favorites.db is first created.
        // execSQL runs one statement, so the table and its index are created one by one.
        for (String statement : DATABASE_CREATE.split(";")) database.execSQL(statement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All saved favorites are lost here before onCreate recreates the empty table and its
        // index.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
        onCreate(db);
    }
}
