package com.renvozo.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.library.util.Debug.Debug;

import java.io.File;

/**
 * 模拟 Android 的 SQLiteOpenHelper ,用它，你可以在自己的地盘上新建立起一个 sqlite 数据库
 * 
 */
public abstract class BaseDatabaseHelper {

    public static String databasePath = "/sdcard/MTXX/.database/";
    private static final String TAG = SQLiteOpenHelper.class.getSimpleName();

    private final String name;
    private final int version;
    private final SQLiteDatabase.CursorFactory factory;
    private SQLiteDatabase database = null;
    private boolean initializing = false;

    /**
     * Create a helper object to create, open, and/or manage a database. The database is not actually created or opened
     * until {@link #getWritableDatabase} is called.
     * 
     * @param context to use to open or create the database
     * @param name of the database file, or null for an in-memory database
     * @param factory to use for creating cursor objects, or null for the default
     * @param version number of the database (starting at 1); if the database is older, {@link #onUpgrade} will be used
     *            to upgrade the database
     */
    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (version < 1)
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        String database = StorageUtils.getExternalFilesDirPath(context);
        if (database != null) {
            databasePath = database + "/database/";
        }
        this.name = name;
        this.factory = factory;
        this.version = version;
    }

    /**
     * Create and/or open a database that will be used for reading and writing. Once opened successfully, the database
     * is cached, so you can call this method every time you need to write to the database.
     * <p>
     * Database upgrade may take a long time, you should not call this method from the application main thread,
     * including from {@link android.content.ContentProvider#onCreate ContentProvider.onCreate()}.
     * 
     * @return a read/write database object
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        if (database != null && database.isOpen() && !database.isReadOnly()) {
            return database; // The database is already open for business
        }

        if (initializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        boolean success = false;
        try {
            initializing = true;
            if (name == null) {
                db = SQLiteDatabase.create(null);
            } else {
                db = SQLiteDatabase.openOrCreateDatabase(getDatabaseFile(name), factory);
            }
            int version = db.getVersion();
            Debug.log(TAG, "### DBUPGRADE, old db version: " + version + " new version: " + this.version);
            if (version != this.version) {
                db.beginTransaction();
                try {
                    if (version == 0) {
                        Debug.log(TAG, "### DBUPGRADE, call on create");
                        onCreate(db);
                    } else {
                        if (version > this.version) {
                            Log.wtf(TAG, "Can't downgrade read-only database from version " + version + " to "
                                    + this.version + ": " + db.getPath());
                        }
                        Debug.log(TAG, "### DBUPGRADE, call on on upgrade");
                        onUpgrade(db, version, this.version);
                    }
                    db.setVersion(this.version);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Debug.logException(e);
                    throw new RuntimeException(e);
                } finally {
                    db.endTransaction();
                }
            }
            onOpen(db);
            success = true;
            return db;
        } finally {
            initializing = false;
            if (success) {
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e) {
                    }
                }
                database = db;
            } else {
                if (db != null)
                    db.close();
            }
        }
    }

    private File getDatabaseFile(String name) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(databasePath);
            if (!path.exists()) {
                path.mkdirs();
            }
        }
        return new File(databasePath + name);
    }

    /**
     * Called when the database needs to be upgraded. The implementation should use this method to drop tables, add
     * tables, or do anything else it needs to upgrade to the new schema version.
     * 
     * @param db The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Called when the database is created for the first time. This is where the creation of tables and the initial
     * population of the tables should happen.
     * 
     * @param db The database.
     */
    public abstract void onCreate(SQLiteDatabase db);

    /**
     * Called when the database has been opened. The implementation should check {@link SQLiteDatabase#isReadOnly} before
     * updating the database.
     * 
     * @param db The database.
     */
    public void onOpen(SQLiteDatabase db) {
    }
}
