/*
 * Exposes the material SQLite database through ContentProvider calls, routing each URI through a
 * static matcher to either a table operation or raw SQL. Every public data method is synchronized
 * and first gets the single cached connection from getDatabase. That method opens the connection
 * lazily through MaterialDatabaseHelper and reopens it when the file at its path has disappeared.
 * A path of the form name/<table> takes the table name from its last segment, while the sql path
 * treats the selection argument as a complete SQL statement. When the database cannot be opened,
 * each operation returns a neutral result instead of touching the database.
 */
package com.renvozo.util.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 默认数据库边界层.
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * Connection shared by every operation; it is replaced only in getDatabase, which, like each
     * data method, is synchronized on this provider.
     */
    SQLiteDatabase database;
    private String defaultTable = "material";

    // Create the constants used to differentiate between the different URI
	// requests.
    private static final int MATERIALS = 1;
    private static final int RAWQUERY = 2;
    private static UriMatcher uriMatcher = null;

    private static HashMap<String, String> projectionMap;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.renvozo.mtxx.lite.provider.database", "name/*", MATERIALS);
        uriMatcher.addURI("com.renvozo.mtxx.lite.provider.database", "sql", RAWQUERY);

        // Table columns
        projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "_id");

    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase getDatabase() {
        // Also reopens when the file at the cached path no longer exists, for example after
        // deletion, so later calls do not keep using a handle to a vanished file.
        if (database == null || (database.getPath() != null && !new File(database.getPath()).exists())) {// 如果数据库重命名了，也要从新生成了。
            try {

                if (database != null && database.isOpen()) {
                    try {
                        database.close();
                    } catch (Exception e) {
                        Debug.logThrowable(e);
                    }
                }
                database = null;
                // If opening throws, the exception is only logged and database stays null, so
                // callers see null and take their fallback branch.
                database = new MaterialDatabaseHelper(getContext()).getWritableDatabase();

            } catch (Exception e) {
                Debug.logException(e);
            }
        }
        return database;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (uri != null && !TextUtils.isEmpty(uri.toString())) {

            switch (uriMatcher.match(uri)) {
            case MATERIALS:
                // For a URI ending in name/material the last segment is material, which becomes
                // the table name passed to SQLite.
                String table = uri.getLastPathSegment();
                SQLiteDatabase db = getDatabase();
                if (db != null) {
                    return db.query(table, projection, selection, selectionArgs, null, null,
                            sortOrder);
                }
                break;

            case RAWQUERY:

                // The selection string is run as the whole SQL query; projection, selectionArgs
                // and sortOrder are not used on this path.
                db = getDatabase();
                if (db != null)
                    return db.rawQuery(selection, null);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }

        }
        // Reached for a null or empty URI, or when no database could be opened.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {

        switch (uriMatcher.match(uri)) {
        case MATERIALS:
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                String table = uri.getLastPathSegment();

                long rowID = db.insert(table, null, values);
                // The row id, or -1 when SQLite reports a failed insert, is returned as a bare URI
                // such as 42.
                return Uri.parse("" + rowID);
            } else {
                return Uri.parse("-1");
            }

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {

        // The database is opened before the URI is matched, so an unknown URI throws only when
        // opening succeeded; otherwise 0 is returned.
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            switch (uriMatcher.match(uri)) {
            case MATERIALS:
                return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
        return 0;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            switch (uriMatcher.match(uri)) {
            case MATERIALS:
                String table = uri.getLastPathSegment();
                try {
                    return db.update(table, values, selection, selectionArgs);
                } catch (Throwable e) {
                    Debug.printThrowable(e);
                    throw e;
                }
            case RAWQUERY:
                // Executes the selection as a statement without results, then breaks out to return
                // 0.
                db.execSQL(selection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
        return 0;
    }

    @Override
    public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                // The base implementation applies each operation through this provider's own
                // insert, update and delete, so they all run inside the transaction opened above;
                // their synchronized locks re-enter because this thread already holds the lock.
                ContentProviderResult[] result = super.applyBatch(operations);
                db.setTransactionSuccessful();

                return result;
            } catch (Throwable e) {
                // The failure is only logged; the transaction then ends without being marked
                // successful, so every operation is rolled back and the caller receives null.
                Debug.logThrowable(e);
            } finally {
                db.endTransaction();
            }
        }
        return null;
    }
}
