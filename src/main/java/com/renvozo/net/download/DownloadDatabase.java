/*
 * Keeps a table of download URLs with a state integer in an SQLite database opened in
 * multi-process mode. Each public method opens through openDatabase, runs its statement and closes
 * in finally, so no connection stays open between calls; all share the one database field, which
 * each open replaces. Exceptions are printed and swallowed, and URLs pass through emptyIfNull
 * first.
 */
package com.renvozo.net.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class DownloadDatabase {

    public SQLiteDatabase database = null;

    /**
     * Callers do not check the result; if opening fails, their next statement throws and their own
     * catch prints it.
     */
    private boolean openDatabase(Context context) {

        try {
            database = context.openOrCreateDatabase("downloadDb",
                    Context.MODE_MULTI_PROCESS, null);

            // The table has no key, so one row per URL is kept only by saveState deleting before
            // it inserts.
            database.execSQL("CREATE TABLE IF NOT EXISTS download (url VARCHAR, state  int);");

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void clearDownloads(Context context) {

        try {
            openDatabase(context);
            database.execSQL(" Delete From download");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null && database.isOpen()) {
                try {
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void saveState(Context context, String url, int state) {
        try {
            openDatabase(context);
            // Delete then insert replaces an earlier row, e.g. saving state 2 then 3 for one URL
            // leaves a single row with 3; the two statements share no transaction, so a failed
            // insert leaves that URL with no row.
            database.execSQL(" Delete From download Where url= ?", new Object[]{emptyIfNull(url)});
            database.execSQL(" Insert Into download (url, state)  Values(?, ?)",
                    new Object[]{emptyIfNull(url), state});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null && database.isOpen()) {
                try {
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void removeDownload(Context context, String url) {

        try {
            openDatabase(context);
            database.execSQL(" Delete From download Where url= ?", new Object[]{emptyIfNull(url)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null && database.isOpen()) {
                try {
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public boolean hasRecord(Context context, String url) {

        // A null context returns false before anything is opened; any exception also reads as
        // false.
        if (context == null) {
            return false;
        }

        Cursor cursor = null;
        try {
            openDatabase(context);
            cursor = database.rawQuery(" Select * From download Where url = ?", new String[]{emptyIfNull(url)});
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() > 0) {
                return true;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (database != null && database.isOpen()) {
                try {
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Maps both null and empty to empty, so a null URL matches rows saved with an empty one.
     */
    static String emptyIfNull(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        return string;
    }

}
