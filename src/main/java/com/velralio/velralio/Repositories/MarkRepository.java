/*
 * Holds the user's mark for each wallpaper in a local SQLite table keyed by fon_id. open() sets
 * the database handle that every query relies on. createOrUpdate finds the current row with
 * getById and either inserts a new one or overwrites it, so each fon id keeps one mark.
 */
package com.velralio.velralio.Repositories;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.velralio.velralio.DB.MarkSQLiteHelper;
import com.velralio.velralio.DomainModel.Mark;

public class MarkRepository {

    private SQLiteDatabase database;
    private MarkSQLiteHelper dbHelper;
    private String[] allColumns = {"_id", "fon_id", "mark"};

    public MarkRepository(Context context) {
        dbHelper = new MarkSQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the inserted row id, -1 when the insert fails, or the existing row's id when that
     * row was updated.
     */
    public long createOrUpdate(long fonId, short mark) {

        Mark fMark = getById(fonId);

        ContentValues values = new ContentValues();
        values.put("fon_id", fonId);
        values.put("mark", mark);

        if(fMark == null)
            return database.insert("marks", null, values);

        database.update("marks", values, "_id=?", new String[]{Long.toString(fMark.getId())});

        return fMark.getId();
    }

    public Mark getById(long fonId){

        Cursor cursor = null;
        try {
            // Text columns are parsed into a long _id, a long fon_id and a short mark, and the
            // first match is used.
            cursor = database.query("marks", allColumns, "fon_id=?", new String[]{String.valueOf(fonId)}, null, null, null);
            if(cursor.getCount() <= 0)
                return null;

            cursor.moveToFirst();
            return new Mark(
                    Long.parseLong(cursor.getString(0)),
                    Long.parseLong(cursor.getString(1)),
                    Short.parseShort(cursor.getString(2))
            );
        } finally {
            cursor.close();
        }
    }
}
