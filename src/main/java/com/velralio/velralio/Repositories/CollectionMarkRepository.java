/*
 * Stores one mark per collection in a local SQLite table, keyed by collection_id. open() must be
 * called before any query, because the database handle is set only there. createOrUpdate reads the
 * existing row through getById and then either inserts or updates it, so repeated calls for one
 * collection keep a single row.
 */
package com.velralio.velralio.Repositories;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.velralio.velralio.DB.CollectionMarkSQLiteHelper;
import com.velralio.velralio.DomainModel.CollectionMark;

public class CollectionMarkRepository {

    private SQLiteDatabase database;
    private CollectionMarkSQLiteHelper dbHelper;
    private String[] allColumns = {"_id", "collection_id", "mark"};

    public CollectionMarkRepository(Context context) {
        dbHelper = new CollectionMarkSQLiteHelper(context);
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
     * Returns the new row id on insert, which Android's insert reports as -1 on failure, or the
     * existing row's _id after an update. The update's own row count is not returned.
     */
    public long createOrUpdate(long collectionId, short mark) {

        CollectionMark collectionMark = getById(collectionId);

        ContentValues values = new ContentValues();
        values.put("collection_id", collectionId);
        values.put("mark", mark);

        if(collectionMark == null)
            return database.insert("collection_marks", null, values);

        database.update("collection_marks", values, "_id=?", new String[]{Long.toString(collectionMark.getId())});

        return collectionMark.getId();
    }

    public CollectionMark getById(long collectionId){

        Cursor cursor = null;
        try {
            // Values are read as strings and parsed, so _id and collection_id become long and mark
            // becomes short. Only the first matching row is used.
            cursor = database.query("collection_marks", allColumns, "collection_id=?", new String[]{String.valueOf(collectionId)}, null, null, null);
            if(cursor.getCount() <= 0)
                return null;

            cursor.moveToFirst();
            return new CollectionMark(
                    Long.parseLong(cursor.getString(0)),
                    Long.parseLong(cursor.getString(1)),
                    Short.parseShort(cursor.getString(2))
            );
        } finally {
            cursor.close();
        }
    }
}
