/*
 * Maps Chat objects to rows of the CHAT table for greenDAO. createTable and dropTable manage the
 * schema, both bindValues overloads copy fields into statement parameters 1 to 10, and readKey and
 * the two readEntity methods copy cursor columns offset+0 to offset+9 back. The Properties
 * ordinals, the CREATE TABLE column order, the bind indices and the cursor offsets must all agree.
 * The key is a Float held in a REAL column, so the database never assigns it and the id the caller
 * sets is the key. ChatSession builds the instance from a config that DaoMaster registers.
 */
package com.renvozo.feedback.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.feedback.bean.Chat;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT".
 */
public class ChatDao extends AbstractDao<Chat, Float> {

    public static final String TABLENAME = "CHAT";

    /**
     * Properties of entity Chat, for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, which is the cursor column relative to offset, then
         * Java type, field name, primary-key flag and column name; ordinal N is bound at statement
         * index N+1.
         */
        public final static Property Id = new Property(0, Float.class, "id", true, "ID");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Role = new Property(3, Integer.class, "role", false, "ROLE");
        public final static Property Time = new Property(4, String.class, "time", false, "TIME");
        public final static Property ChatFail = new Property(5, Boolean.class, "chatFail", false, "CHAT_FAIL");
        public final static Property Image = new Property(6, String.class, "image", false, "IMAGE");
        public final static Property Hasimg = new Property(7, Integer.class, "hasimg", false, "HASIMG");
        public final static Property UploadState = new Property(8, Integer.class, "uploadState", false, "UPLOAD_STATE");
        /**
         * This Property is typed with primitive boolean, so IS_MEI_YIN is declared NOT NULL, and
         * it is bound and read without a null check.
         */
        public final static Property IsMeiYin = new Property(9, boolean.class, "isMeiYin", false, "IS_MEI_YIN");
    }


    public ChatDao(DaoConfig config, ChatSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing if CHAT already exists; with false, an
        // existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT\" (" +
                "\"ID\" REAL PRIMARY KEY ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"CONTENT\" TEXT," + // 2: content
                "\"ROLE\" INTEGER," + // 3: role
                "\"TIME\" TEXT," + // 4: time
                "\"CHAT_FAIL\" INTEGER," + // 5: chatFail
                "\"IMAGE\" TEXT," + // 6: image
                "\"HASIMG\" INTEGER," + // 7: hasimg
                "\"UPLOAD_STATE\" INTEGER," + // 8: uploadState
                "\"IS_MEI_YIN\" INTEGER NOT NULL );"); // 9: isMeiYin
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values to the statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Chat entity) {
        // Statements are reused across entities, so clearing first keeps a null field from
        // inheriting the previous entity's value; any parameter skipped below stays NULL.
        stmt.clearBindings();
 
        Float id = entity.getId();
        if (id != null) {
            // The Float widens exactly to double, so an id of 1.5f is bound as 1.5 and reads back
            // as 1.5f through getFloat.
            stmt.bindDouble(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        Integer role = entity.getRole();
        if (role != null) {
            stmt.bindLong(4, role);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }
 
        Boolean chatFail = entity.getChatFail();
        if (chatFail != null) {
            // The Boolean is stored as 1 or 0 in an INTEGER column; null leaves the column NULL,
            // which readEntity turns back into null.
            stmt.bindLong(6, chatFail ? 1L: 0L);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(7, image);
        }
 
        Integer hasimg = entity.getHasimg();
        if (hasimg != null) {
            stmt.bindLong(8, hasimg);
        }
 
        Integer uploadState = entity.getUploadState();
        if (uploadState != null) {
            stmt.bindLong(9, uploadState);
        }
        // Primitive boolean has no null case, so parameter 10 is always bound, which satisfies the
        // NOT NULL constraint.
        stmt.bindLong(10, entity.getIsMeiYin() ? 1L: 0L);
    }

    /** Binds the entity's values to the statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Chat entity) {
        // Same bindings as the DatabaseStatement overload; a column added to one must be added to
        // the other at the same index.
        stmt.clearBindings();
 
        Float id = entity.getId();
        if (id != null) {
            stmt.bindDouble(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        Integer role = entity.getRole();
        if (role != null) {
            stmt.bindLong(4, role);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }
 
        Boolean chatFail = entity.getChatFail();
        if (chatFail != null) {
            stmt.bindLong(6, chatFail ? 1L: 0L);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(7, image);
        }
 
        Integer hasimg = entity.getHasimg();
        if (hasimg != null) {
            stmt.bindLong(8, hasimg);
        }
 
        Integer uploadState = entity.getUploadState();
        if (uploadState != null) {
            stmt.bindLong(9, uploadState);
        }
        stmt.bindLong(10, entity.getIsMeiYin() ? 1L: 0L);
    }

    /** Reads the key from the cursor row. */
    @Override
    public Float readKey(Cursor cursor, int offset) {
        // Column offset+0 is ID, so a NULL key comes back as null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getFloat(offset + 0);
    }    

    /** Reads a new entity from the cursor row. */
    @Override
    public Chat readEntity(Cursor cursor, int offset) {
        // Arguments follow constructor order, which is column order; for example ROLE at offset+3
        // holding NULL yields a null role, and CHAT_FAIL holding 2 yields true because any nonzero
        // value counts as true.
        com.renvozo.feedback.bean.Chat entity = new com.renvozo.feedback.bean.Chat(
            cursor.isNull(offset + 0) ? null : cursor.getFloat(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // role
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // chatFail
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // image
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // hasimg
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // uploadState
            cursor.getShort(offset + 9) != 0 // isMeiYin
        );
        return entity;
    }
     
    /** Fills an existing entity from the cursor row. */
    @Override
    public void readEntity(Cursor cursor, Chat entity, int offset) {
        // Every field is overwritten, so a NULL column clears the existing value rather than
        // keeping it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getFloat(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRole(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChatFail(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setImage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHasimg(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUploadState(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIsMeiYin(cursor.getShort(offset + 9) != 0);
     }
    
    /** Returns the key after an insert; the REAL key is not taken from the row id. */
    @Override
    protected final Float updateKeyAfterInsert(Chat entity, long rowId) {
        // The rowId is ignored and the returned key is whatever id the entity carried, null
        // included.
        return entity.getId();
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Float getKey(Chat entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Chat entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true declares Chat objects mutable, which matches the setter-based readEntity
        // overload.
        return true;
    }
    
}
