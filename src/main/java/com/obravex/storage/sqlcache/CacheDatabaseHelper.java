/*
 * Owns the SQLite file behind every category cache: one table keyed by (key, category) that holds
 * a timestamp and a blob. Each public operation takes the shared connection through openDatabase
 * and releases it in a finally through closeDatabase. These two calls keep a reference count that
 * opens the database for the first user and closes it when the last one leaves. insertLimited
 * keeps each category near a row cap by dropping its oldest half before inserting.
 */
package com.obravex.storage.sqlcache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

class CacheDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The composite primary key lets one key appear once per category and makes replace overwrite
     * an existing pair.
     */
    private final String createSql =
        "CREATE TABLE CACHETABLE(key TEXT NOT NULL, category TEXT NOT NULL, date LONG, content BLOB, PRIMARY KEY (key, category))";
    private final String keyWhereClause = "key=? AND category=?";
    /**
     * Deletes the LIMIT-many rows of one category with the smallest date; the category is bound
     * twice, once for the outer filter and once for the subquery.
     */
    private final String trimSql =
        "category=? AND key IN (SELECT key FROM CACHETABLE WHERE category=? ORDER BY date ASC LIMIT ?)";
    private final String countSql = "SELECT COUNT (*) FROM CACHETABLE WHERE category=?";


    private AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database;

    public CacheDatabaseHelper(Context context) {
        super(context, "cache.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stores from before version 2 lose all cached rows, and the table is then created fresh.
        if (oldVersion < 2) {
            db.execSQL("DROP TABLE IF EXISTS CACHETABLE");
        }
        db.execSQL(createSql);
    }

    /**
     * Only rewrites an existing (key, category) row and refreshes its date; when no row matches,
     * nothing is written.
     */
    public void updateContent(String key, String category, byte[] content) {
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("date", System.currentTimeMillis());
            values.put("content", content);
            db.update("CACHETABLE", values, keyWhereClause, new String[]{key, category});
        } finally {
            closeDatabase();
        }
    }

    public void insertLimited(String key, String category, byte[] content, int maxRows) {
        SQLiteDatabase db = openDatabase();
        try {
            // Counted before inserting, so replacing an existing key still counts toward the cap.
            // With maxRows 50 and 50 rows, the 25 oldest are deleted, leaving 26 after the insert.
            // With maxRows 1 the limit is 0 and nothing is deleted.
            int rows = countCategory(category, db);
            if (rows >= maxRows) {
                // Delete the oldest half of the entries if we are at max capacity
                db.delete("CACHETABLE", trimSql, new String[]{category, category, String.valueOf(maxRows / 2)});
            }

            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("category", category);
            values.put("date", System.currentTimeMillis());
            values.put("content", content);

            // replace inserts the row, or overwrites it when the (key, category) pair already
            // exists.
            db.replace("CACHETABLE", null, values);
        } finally {
            closeDatabase();
        }
    }

    public byte[] queryContent(String key, String category) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor =
                db.query("CACHETABLE", new String[]{"content"}, keyWhereClause, new String[]{key, category}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getBlob(0);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
    }

    public void deleteEntry(String key, String category) {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("CACHETABLE", keyWhereClause, new String[]{key, category});
        } finally {
            closeDatabase();
        }
    }

    /**
     * Uses the caller's open database and leaves the open count unchanged; returns 0 when the
     * query yields no row.
     */
    private int countCategory(String category, SQLiteDatabase db) {
        int count = 0;
        Cursor c = null;
        try {
            c = db.rawQuery(countSql, new String[]{category});
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                count = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    // clear table
    public void clearTable() {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("CACHETABLE", null, null);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Synchronized together with closeDatabase so the counter and the database field change as one
     * step.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            // Opening new database
            database = getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            // Closing database
            database.close();
        }

    }

}
