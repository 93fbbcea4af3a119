package com.cocos.analytics.logupload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.log.Logger;

/**
 * The stored records waiting to be sent, in the app's SQLite database. Records are read and
 * removed in the order of their ids.
 */
final class EventDatabase {
    private static final String TABLE = "records";
    private static SQLiteDatabase db = null;

    /**
     * Opens the database through CAAgent's context. It stays closed while there is no context or
     * the database can't be opened.
     */
    static synchronized void init() {
        Context context = CAAgent.sharedInstance().getContext();
        if (context == null) {
            return;
        }
        try {
            db = context.openOrCreateDatabase("cocos_analytics.db", Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, data BLOB)");
        } catch (SQLiteException e) {
            Logger.logException(e);
            db = null;
        }
    }

    static synchronized boolean isOpen() {
        return db != null && db.isOpen();
    }

    static synchronized void insertRecord(String eventType, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("type", eventType);
        values.put("data", data);
        db.insert(TABLE, null, values);
    }

    static synchronized int recordCount() {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE);
    }

    /**
     * Columns: _id, type, data. The caller closes the cursor.
     */
    static synchronized Cursor queryRecords() {
        return db.query(TABLE, new String[]{"_id", "type", "data"}, null, null, null, null, "_id");
    }

    /**
     * Removes the records up to lastId, which are those that a send read before.
     */
    static synchronized void deleteRecords(long lastId) {
        db.delete(TABLE, "_id <= ?", new String[]{String.valueOf(lastId)});
    }
}
