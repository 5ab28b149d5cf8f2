package com.velralio.velralio.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for collection_marks.db. Each row stores one mark for a collection, keyed by
 * collection_id.
 */
public class CollectionMarkSQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_MARK = "collection_marks";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_COLLECTION_ID = "collection_id";
    public static final String COLUMN_MARK = "mark";

    private static final String DATABASE_NAME = "collection_marks.db";
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_MARK + "( "
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_COLLECTION_ID + " integer not null,"
            + COLUMN_MARK + " TINYINT not null"
            + ");create index collectionid on collection_marks(collection_id);";

    public CollectionMarkSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // Runs only when the database file is first created. Later schema changes go through
        // onUpgrade.
        // execSQL runs one statement, so the table and its index are created one by one.
        for (String statement : DATABASE_CREATE.split(";")) database.execSQL(statement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops every stored mark before the table is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MARK);
        onCreate(db);
    }
}
