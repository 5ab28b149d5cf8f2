/*
 * Records one mark per comment in a local SQLite table keyed by comment_id. The handle used by
 * every query is set in open(), so open() must run first. createOrUpdate looks up the existing row
 * through getById and then inserts or updates, keeping a single row per comment.
 */
package com.velralio.velralio.Repositories;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.velralio.velralio.DB.MarkCommentSQLiteHelper;
import com.velralio.velralio.DomainModel.CommentMark;

public class MarkCommentRepository {

    private SQLiteDatabase database;
    private MarkCommentSQLiteHelper dbHelper;
    private String[] allColumns = {"_id", "comment_id", "mark"};

    public MarkCommentRepository(Context context) {
        dbHelper = new MarkCommentSQLiteHelper(context);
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
     * Returns the new row id from the insert, which is -1 if the insert failed, or the found row's
     * id after updating it. The updated row count is dropped.
     */
    public long createOrUpdate(long commentId, short mark) {

        CommentMark commentMark = getById(commentId);

        ContentValues values = new ContentValues();
        values.put("comment_id", commentId);
        values.put("mark", mark);

        if(commentMark == null)
            return database.insert("marks_comment", null, values);

        database.update("marks_comment", values, "_id=?", new String[]{Long.toString(commentMark.id)});

        return commentMark.id;
    }

    public CommentMark getById(long commentId){

        Cursor cursor = null;
        try {
            // Columns come back as text and are parsed into long, long and short. Only the first
            // matching row is read.
            cursor = database.query("marks_comment", allColumns, "comment_id=?", new String[]{String.valueOf(commentId)}, null, null, null);
            if(cursor.getCount() <= 0)
                return null;

            cursor.moveToFirst();
            return new CommentMark(
                    Long.parseLong(cursor.getString(0)),
                    Long.parseLong(cursor.getString(1)),
                    Short.parseShort(cursor.getString(2))
            );
        } finally {
            // Any exception thrown while closing the cursor is caught and discarded, so it never
            // replaces the value being returned.
            try {
                cursor.close();
            } catch (Exception e) {

            }
        }
    }
}
