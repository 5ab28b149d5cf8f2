/*
 * Keeps the set of favorite wallpaper ids in a local SQLite table and reads it back by page, in
 * full, by fon id or as one random pick. Every method uses the handle that open() sets, so open()
 * must come before any other call, and close() releases it through the helper. IdsByPage reduces a
 * byPage result to plain fon ids.
 */
package com.velralio.velralio.Repositories;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.velralio.velralio.DB.FavoriteSQLiteHelper;
import com.velralio.velralio.DomainModel.Favorite;

import java.util.ArrayList;
import java.util.List;

public class FavoriteRepository implements IRepository<Favorite>  {

    private SQLiteDatabase database;
    private FavoriteSQLiteHelper dbHelper;
    private String[] allColumns = {"_id", "fon_id"};

    public FavoriteRepository(Context context) {
        dbHelper = new FavoriteSQLiteHelper(context);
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
     * No duplicate check is made here, so a second call with the same fon id adds another row.
     * Returns the new row id.
     */
    public long create(long fonId) {
        ContentValues values = new ContentValues();
        values.put("fon_id", fonId);

        return database.insert("favorites", null, values);
    }

    /**
     * Deletes all rows for the fon id and returns the count removed, which is zero if it was not a
     * favorite.
     */
    public long delete(long fonId){
        ContentValues values = new ContentValues();
        values.put("fon_id", fonId);

        return database.delete("favorites",
                "fon_id=?",
                new String[]{String.valueOf(fonId)});
    }

    public List<Integer> IdsByPage(long offset) {

        List<Integer> res = new ArrayList<Integer>();

        for (Favorite favorite : byPage(offset)) {
            res.add(favorite.getFonId());
        }

        return res;
    }

    /**
     * offset is a 1-based page number with 20 rows per page, newest first by _id. For example,
     * page 2 builds LIMIT "20,20" and returns rows 21 to 40.
     */
    public List<Favorite> byPage(long offset) {

        List<Favorite> res = new ArrayList<Favorite>();

        Cursor cursor = database.query("favorites", allColumns, null, null, null, null, "_id desc", ((offset - 1) * 20) + ",20");

        if (cursor.moveToFirst()) {
            do {
                res.add(new Favorite(cursor.getInt(0), cursor.getInt(1)));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return res;
    }

    /**
     * Loads every row with no ordering, so the list size equals the table's row count.
     */
    public List<Favorite> getAll(){

        List<Favorite> res = new ArrayList<Favorite>();

        Cursor cursor = null;
        try {

            cursor = database.query("favorites",
                    allColumns, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    res.add(new Favorite(cursor.getInt(0), cursor.getInt(1)));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return res;
    }

    /**
     * Keyed by fon_id and returns null when the fon id is not stored, so a non-null result means
     * the fon id is a favorite.
     */
    public Favorite getById(long fonId) {

        Cursor cursor = null;
        try {
            cursor = database.query("favorites",
                    allColumns, "fon_id=?", new String[]{String.valueOf(fonId)}, null, null, null);

            if(cursor.getCount() <= 0)
                return null;

            cursor.moveToFirst();
            return new Favorite(
                    cursor.getInt(0),
                    cursor.getInt(1)
            );

        } finally {
            cursor.close();
        }
    }

    /**
     * ORDER BY RANDOM() with a limit of 1 makes SQLite pick one row at random. Returns null when
     * the table has no favorites.
     */
    public Favorite getRandom() {

        Cursor cursor = null;
        try {
            cursor = database.query("favorites",
                    allColumns, null, null, null, null, "RANDOM()", "1");

            if(cursor.getCount() <= 0)
                return null;

            cursor.moveToFirst();
            return new Favorite(
                    cursor.getInt(0),
                    cursor.getInt(1)
            );

        } finally {
            cursor.close();
        }
    }
}
