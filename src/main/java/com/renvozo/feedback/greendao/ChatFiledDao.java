package com.renvozo.feedback.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.feedback.bean.ChatFiled;

import org.greenrobot.greendao.a.c;
import org.greenrobot.greendao.f;

/**
 * DAO for table "CHAT_FILED".
 */
public class ChatFiledDao extends org.greenrobot.greendao.a_2<ChatFiled, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "CHAT_FILED";

    /**
     * Properties of entity ChatFiled, for referencing column names.
     */
    public static class Properties {
        /**
         * Unlike the other upper-case columns, this one is named "_id". As an INTEGER PRIMARY KEY
         * it is the same value as SQLite's rowid.
         */
        public final static f id = new f(0, Long.class, "id", true, "_id");
        public final static f uid = new f(1, String.class, "uid", false, "UID");
        public final static f token = new f(2, String.class, "token", false, "TOKEN");
        public final static f imagePath = new f(3, String.class, "imagePath", false, "IMAGE_PATH");
        public final static f uploadState = new f(4, Integer.class, "uploadState", false, "UPLOAD_STATE");
        /**
         * This is a primitive boolean, so its column is NOT NULL and always bound.
         */
        public final static f isMeiYin = new f(5, boolean.class, "isMeiYin", false, "IS_MEI_YIN");
    }


    public ChatFiledDao(org.greenrobot.greendao.b.a_2 config, ChatSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.a.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without IF NOT EXISTS this throws when CHAT_FILED already exists.
        db.a("CREATE TABLE " + constraint + "\"CHAT_FILED\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"TOKEN\" TEXT," + // 2: token
                "\"IMAGE_PATH\" TEXT," + // 3: imagePath
                "\"UPLOAD_STATE\" INTEGER," + // 4: uploadState
                "\"IS_MEI_YIN\" INTEGER NOT NULL );"); // 5: isMeiYin
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.a.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_FILED\"";
        db.a(sql);
    }

    /** Binds the entity's values to the statement. */
    @Override
    protected final void a(c stmt, ChatFiled entity) {
        stmt.d();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.a(2, uid);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.a(3, token);
        }
 
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.a(4, imagePath);
        }
 
        Integer uploadState = entity.getUploadState();
        if (uploadState != null) {
            stmt.a(5, uploadState);
        }
        stmt.a(6, entity.getIsMeiYin() ? 1L: 0L);
    }

    /** Binds the entity's values to the statement. */
    @Override
    protected final void a(SQLiteStatement stmt, ChatFiled entity) {
        // Null fields are skipped, so old bindings are cleared first. Otherwise a reused statement
        // would carry the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves this parameter unbound, so SQLite picks the next rowid itself.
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
        // Always bound, because the column is NOT NULL.
        stmt.bindLong(6, entity.getIsMeiYin() ? 1L: 0L);
    }

    /** Reads the key from the cursor row. */
    @Override
    public Long c(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Reads a new entity from the cursor row. */
    @Override
    public ChatFiled d(Cursor cursor, int offset) {
        // Arguments follow the constructor's order, which matches the column order at offset plus
        // position.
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
    public void a(Cursor cursor, ChatFiled entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImagePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUploadState(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        // Any nonzero stored value reads as true.
        entity.setIsMeiYin(cursor.getShort(offset + 5) != 0);
     }
    
    /** Stores the row id of the insert as the entity's key. */
    @Override
    protected final Long a(ChatFiled entity, long rowId) {
        // Because _id is the rowid, the insert's row id is the key. It is written back into the
        // entity, so the entity holds the key the database assigned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long a(ChatFiled entity) {
        // A null entity yields null rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected final boolean a() {
        return true;
    }
    
}
