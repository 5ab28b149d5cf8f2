/*
 * Defines marks_comment.db: one marks_comment table pairing a required comment_id, indexed for
 * lookup, with a required mark, keyed by an autoincrement _id. SQLiteOpenHelper calls onCreate on
 * first open and onUpgrade when DATABASE_VERSION rises above the stored version.
 */
package com.velralio.velralio.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MarkCommentSQLiteHelper extends SQLiteOpenHelper {
    public static final String TABLE_MARK = "marks_comment";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_COMMENT_ID = "comment_id";
    /**
     * TINYINT gets INTEGER affinity in SQLite, so the column does not limit marks to a byte range;
     * only not null is enforced.
     */
    public static final String COLUMN_MARK = "mark";

    private static final String DATABASE_NAME = "marks_comment.db";
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_MARK + "( "
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_COMMENT_ID + " integer not null,"
            + COLUMN_MARK + " TINYINT not null"
            + ");create index comment_id on marks_comment(comment_id);";

    public MarkCommentSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // Runs once, when marks_comment.db is first created.
        // execSQL runs one statement, so the table and its index are created one by one.
        for (String statement : DATABASE_CREATE.split(";")) database.execSQL(statement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored comment mark is dropped, then onCreate rebuilds the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MARK);
        onCreate(db);
    }
}
