/*
 * Keeps a local SQLite record of downloaded wallpapers, one path per fon_id, and serves it by
 * page, in full or by fon id. open() has to run first, since every query goes through the database
 * handle it sets. IdsByPage builds on byPage to return just the fon ids of a page, newest first.
 */
package com.velralio.velralio.Repositories;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.velralio.velralio.DB.DownloadsSQLiteHelper;
import com.velralio.velralio.DomainModel.Download;

import java.util.ArrayList;
import java.util.List;

public class DownloadsRepository implements IRepository<Download> {

    private SQLiteDatabase database;
    private DownloadsSQLiteHelper dbHelper;
    private String[] allColumns = {"_id", "fon_id", "path"};

    public DownloadsRepository(Context context) {
        dbHelper = new DownloadsSQLiteHelper(context);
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
     * Inserts without checking for an existing row, so calling it twice for one fon id stores two
     * rows. Returns the new row id.
     */
    public long create(long fonId, String path) {
        ContentValues values = new ContentValues();
        values.put("fon_id", fonId);
        values.put("path", path);

        return database.insert("downloads", null, values);
    }

    /**
     * Matches on fon_id rather than _id and changes only the path. The result is the number of
     * rows updated, which is zero when the fon id is unknown.
     */
    public long update(Download download) {
        ContentValues values = new ContentValues();
        values.put("path", download.getPath());

        return database.update("downloads", values, "fon_id=?", new String[]{String.valueOf(download.getFonId())});
    }

    /**
     * Removes every row for the fon id and returns how many rows were deleted.
     */
    public long delete(long fonId){
        ContentValues values = new ContentValues();
        values.put("fon_id", fonId);

        return database.delete("downloads",
                "fon_id=?",
                new String[]{String.valueOf(fonId)});
    }

    public List<Integer> IdsByPage(long offset) {

        List<Integer> res = new ArrayList<Integer>();

        for (Download download : byPage(offset)) {
            res.add(download.getFonId());
        }

        return res;
    }

    /**
     * offset is a 1-based page number with 20 rows per page: page 1 gives LIMIT "0,20", and page 3
     * gives "40,20", skipping the 40 newest rows. Ordering by _id descending puts the most
     * recently inserted rows first.
     */
    public List<Download> byPage(long offset) {

        List<Download> res = new ArrayList<Download>();

        Cursor cursor = database.query("downloads", allColumns, null, null, null, null, "_id desc", ((offset - 1) * 20) + ",20");

        if (cursor.moveToFirst()) {
            do {
                res.add(new Download(cursor.getInt(0), cursor.getInt(1), cursor.getString(2)));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return res;
    }

    /**
     * No ordering is requested, so rows come back in whatever order SQLite returns them.
     */
    public List<Download> getAll(){

        List<Download> res = new ArrayList<Download>();

        Cursor cursor = null;
        try {

            cursor = database.query("downloads",
                    allColumns, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    res.add(new Download(cursor.getInt(0), cursor.getInt(1), cursor.getString(2)));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return res;
    }

    /**
     * Looks up by fon_id, not by _id. If several rows share the fon id, only the first one
     * returned is used.
     */
    public Download getById(long fonId) {

        Cursor cursor = null;
        try {
            cursor = database.query("downloads",
                    allColumns, "fon_id=?", new String[]{String.valueOf(fonId)}, null, null, null);

            if(cursor.getCount() <= 0)
                return null;

            cursor.moveToFirst();
            return new Download(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2)
            );

        } finally {
            cursor.close();
        }
    }
}
