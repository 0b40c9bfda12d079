package com.renvozo.feedback.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.a.d;
import org.greenrobot.greendao.b_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 6): knows all DAOs.
 */
public class DaoMaster extends b_2 {
    /**
     * Raising this sends an existing database through the upgrade path. With DevOpenHelper, that
     * drops both tables and every stored row.
     */
    public static final int SCHEMA_VERSION = 6;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.a.a_2 db, boolean ifNotExists) {
        ChatDao.createTable(db, ifNotExists);
        ChatFiledDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.greendao.a.a_2 db, boolean ifExists) {
        ChatDao.dropTable(db, ifExists);
        ChatFiledDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends org.greenrobot.greendao.a.b {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void a(org.greenrobot.greendao.a.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // The tables must be absent here, since CREATE TABLE without IF NOT EXISTS throws for
            // an existing table.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void a(org.greenrobot.greendao.a.a_2 db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // All rows in both tables are lost. IF EXISTS lets this pass when a table is missing.
            dropAllTables(db, true);
            a(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new d(db));
    }

    public DaoMaster(org.greenrobot.greendao.a.a_2 db) {
        super(db, SCHEMA_VERSION);
        a(ChatDao.class);
        a(ChatFiledDao.class);
    }
    
    public ChatSession newSession() {
        // Each call returns a new session with its own Session identity scope.
        return new ChatSession(a, IdentityScopeType.Session, c);
    }
    
}
