/*
 * Registers the two DAO classes, creates or drops both tables, and opens ChatSession objects over
 * one database. OpenHelper creates the tables on a new database; DevOpenHelper handles an upgrade
 * by dropping both tables and rebuilding them. The constructor fills daoConfigMap, which every
 * newSession call passes on to ChatSession.
 */
package com.renvozo.feedback.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 6): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helper compares this number with the version stored in the database, and a mismatch
     * starts onUpgrade.
     */
    public static final int SCHEMA_VERSION = 6;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ChatDao.createTable(db, ifNotExists);
        ChatFiledDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ChatDao.dropTable(db, ifExists);
        ChatFiledDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a database that has no tables
            // yet.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in CHAT and CHAT_FILED is lost; onCreate then rebuilds empty tables at the
            // new version.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Both registrations must come before newSession, because ChatSession reads each config
        // from daoConfigMap.
        registerDaoClass(ChatDao.class);
        registerDaoClass(ChatFiledDao.class);
    }
    
    public ChatSession newSession() {
        // Uses IdentityScopeType.Session, so each new session has its own identity scope.
        return new ChatSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public ChatSession newSession(IdentityScopeType type) {
        return new ChatSession(db, type, daoConfigMap);
    }
    
}
