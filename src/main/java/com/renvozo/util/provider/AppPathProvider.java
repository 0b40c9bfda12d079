/*
 * Read-only content provider that answers two query URIs under a fixed authority with one-row,
 * one-column cursors. onCreate builds the shared static UriMatcher once, and query maps the
 * matched code to a cursor builder. Insert, update, delete and getType all throw
 * UnsupportedOperationException. Each cursor's column is named after the URI's first path segment,
 * so a client reads the value under the same name it asked for.
 */
package com.renvozo.util.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.renvozo.app.MTXXApplication;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.config.StorageDirs;

import java.io.File;

/**
 * App路径
 *
 */
public class AppPathProvider extends ContentProvider {

    /**
     * Static, so it is shared by all instances in the process and is built only by the first
     * onCreate; codes 1 and 2 here must match the cases in query.
     */
    private static UriMatcher uriMatcher;

    /**
     * Stays null until onCreate has run once in this process, and holds only the authority root
     * without a path segment.
     */
    public static Uri CONTENT_URI;

    private static void initUriMatcher(Context context) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.renvozo.mtxx.lite.AppPath", "SavePath", 1);
        uriMatcher.addURI("com.renvozo.mtxx.lite.AppPath", "TempDirectory", 2);
        CONTENT_URI = Uri.parse("content://com.renvozo.mtxx.lite.AppPath");
    }

    @Override
    public boolean onCreate() {
        if (null == uriMatcher) {
            initUriMatcher(getContext());
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Unknown paths, including the bare authority root, fall to the default and throw rather
        // than return an empty cursor.
        switch (uriMatcher.match(uri)) {
            case 1:
                return getSavePathCursor(uri);
            case 2:
                return getTempDirectoryCursor(uri);
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    // 保存路径
    private MatrixCursor getSavePathCursor(Uri uri) {
        // For a matched URI this is the literal segment SavePath or TempDirectory, which becomes
        // the single column name.
        String column = uri.getPathSegments().get(0);
        MatrixCursor cursor = new MatrixCursor(new String[]{
                column
        });
        // The row holds the value of getStoredChannel for the application context, read again on
        // each query.
        cursor.newRow().add(
                AppConfig.getInstance().getStoredChannel(MTXXApplication.getAppContext()));
        return cursor;
    }

    // TempDirectory路径
    private MatrixCursor getTempDirectoryCursor(Uri uri) {
        String column = uri.getPathSegments().get(0);
        MatrixCursor cursor = new MatrixCursor(new String[]{
                column
        });
        // A separator is appended so callers can join a file name directly onto the returned
        // directory path.
        cursor.newRow().add(StorageDirs.getTemplateDirectory() + File.separator);
        return cursor;
    }
}
