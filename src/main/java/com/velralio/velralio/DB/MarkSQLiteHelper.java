/*
 * Defines marks.db: one marks table pairing a required fon_id, indexed by fonid, with a required
 * mark, keyed by an autoincrement _id. SQLiteOpenHelper runs onCreate on first open and onUpgrade
 * when DATABASE_VERSION rises above the stored version, which drops and recreates the table.
 */
package com.velralio.velralio.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MarkSQLiteHelper extends SQLiteOpenHelper {

        public static final String TABLE_MARK = "marks";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_FON_ID = "fon_id";
        /**
         * Declared TINYINT, which SQLite treats with INTEGER affinity, so any integer fits; not
         * null is the only check.
         */
        public static final String COLUMN_MARK = "mark";

        /**
         * favorites.db also has an index named fonid, but each helper owns its own file, so the
         * names do not clash.
         */
        private static final String DATABASE_NAME = "marks.db";
        private static final int DATABASE_VERSION = 1;

        // Database creation sql statement
        private static final String DATABASE_CREATE = "create table "
                + TABLE_MARK + "( "
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_FON_ID + " integer not null,"
                + COLUMN_MARK + " TINYINT not null"
                + ");create index fonid on marks(fon_id);";

        public MarkSQLiteHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database)
        {
            // Only runs when marks.db does not exist yet.
            // execSQL runs one statement, so the table and its index are created one by one.
            for (String statement : DATABASE_CREATE.split(";")) database.execSQL(statement);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MARK);
            onCreate(db);
        }
}
