/*
 * Maps ChatFiled objects to rows of the CHAT_FILED table for greenDAO, with the same parts as
 * ChatDao: schema creation and removal, two bindValues overloads filling parameters 1 to 6, and
 * cursor readers for columns offset+0 to offset+5. The key is a Long in "_id" INTEGER PRIMARY KEY,
 * which SQLite treats as the rowid, so inserting with a null id lets the database choose it.
 * updateKeyAfterInsert then writes that rowid back into the entity, so the object carries its key
 * after insert. ChatSession builds the instance from a config that DaoMaster registers.
 */
package com.renvozo.feedback.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.feedback.bean.ChatFiled;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_FILED".
 */
public class ChatFiledDao extends AbstractDao<ChatFiled, Long> {

    public static final String TABLENAME = "CHAT_FILED";

    /**
     * Properties of entity ChatFiled, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 maps to the "_id" column, the only column here whose name is not the
         * upper-cased field name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property ImagePath = new Property(3, String.class, "imagePath", false, "IMAGE_PATH");
        public final static Property UploadState = new Property(4, Integer.class, "uploadState", false, "UPLOAD_STATE");
        public final static Property IsMeiYin = new Property(5, boolean.class, "isMeiYin", false, "IS_MEI_YIN");
    }


    public ChatFiledDao(DaoConfig config, ChatSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, an existing CHAT_FILED table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_FILED\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"TOKEN\" TEXT," + // 2: token
                "\"IMAGE_PATH\" TEXT," + // 3: imagePath
                "\"UPLOAD_STATE\" INTEGER," + // 4: uploadState
                "\"IS_MEI_YIN\" INTEGER NOT NULL );"); // 5: isMeiYin
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_FILED\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values to the statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatFiled entity) {
        // Clearing first stops a statement reused from a previous entity from keeping its old
        // values in parameters that are skipped below.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, which makes SQLite assign the next rowid.
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
 
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(4, imagePath);
        }
 
        Integer uploadState = entity.getUploadState();
        if (uploadState != null) {
            stmt.bindLong(5, uploadState);
        }
        // isMeiYin is primitive, so parameter 6 is always bound as 1 or 0 for the NOT NULL column.
        stmt.bindLong(6, entity.getIsMeiYin() ? 1L: 0L);
    }

    /** Binds the entity's values to the statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatFiled entity) {
        // Must match the DatabaseStatement overload index for index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
 
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(4, imagePath);
        }
 
        Integer uploadState = entity.getUploadState();
        if (uploadState != null) {
            stmt.bindLong(5, uploadState);
        }
        stmt.bindLong(6, entity.getIsMeiYin() ? 1L: 0L);
    }

    /** Reads the key from the cursor row. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL "_id" comes back as null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Reads a new entity from the cursor row. */
    @Override
    public ChatFiled readEntity(Cursor cursor, int offset) {
        // Arguments follow column order; IS_MEI_YIN at offset+5 is read without a null check
        // because the column is NOT NULL, and any nonzero value gives true.
        com.renvozo.feedback.bean.ChatFiled entity = new com.renvozo.feedback.bean.ChatFiled(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imagePath
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // uploadState
            cursor.getShort(offset + 5) != 0 // isMeiYin
        );
        return entity;
    }
     
    /** Fills an existing entity from the cursor row. */
    @Override
    public void readEntity(Cursor cursor, ChatFiled entity, int offset) {
        // Every field is overwritten, including with null when its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImagePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUploadState(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIsMeiYin(cursor.getShort(offset + 5) != 0);
     }
    
    /** Stores the row id of the insert as the entity's key. */
    @Override
    protected final Long updateKeyAfterInsert(ChatFiled entity, long rowId) {
        // For example, inserting with a null id into an empty table gives rowId 1, which is stored
        // in the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long getKey(ChatFiled entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatFiled entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
