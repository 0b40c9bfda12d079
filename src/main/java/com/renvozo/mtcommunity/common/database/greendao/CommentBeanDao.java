package com.renvozo.mtcommunity.common.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.mtcommunity.common.bean.CommentBean;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "COMMENT_BEAN".
*/
public class CommentBeanDao extends org.greenrobot.greendao.AbstractDao<CommentBean, String> {

    public static final String TABLENAME = "COMMENT_BEAN";

    /**
     * Properties of entity CommentBean.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals 0 to 5 set the column layout used throughout this class. The bind
         * index is ordinal + 1 and the cursor column is offset + ordinal, so "text" (ordinal 3)
         * binds at 4 and reads at offset + 3. Reordering them means changing createTable, both
         * bind methods and both readers together.
         */
        public final static Property commentId = new Property(0, String.class, "comment_id", true, "COMMENT_ID");
        public final static Property feedId = new Property(1, String.class, "feed_id", false, "FEED_ID");
        public final static Property userId = new Property(2, long.class, "userId", false, "USER_ID");
        public final static Property text = new Property(3, String.class, "text", false, "TEXT");
        public final static Property replyCount = new Property(4, int.class, "reply_count", false, "REPLY_COUNT");
        public final static Property createTime = new Property(5, Long.class, "create_time", false, "CREATE_TIME");
    }

    private DaoSession daoSession;

    public CommentBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID and REPLY_COUNT are NOT NULL because they map to primitive long and int.
        // CREATE_TIME maps to a nullable Long and may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMENT_BEAN\" (" +
                "\"COMMENT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: comment_id
                "\"FEED_ID\" TEXT," + // 1: feed_id
                "\"USER_ID\" INTEGER NOT NULL ," + // 2: userId
                "\"TEXT\" TEXT," + // 3: text
                "\"REPLY_COUNT\" INTEGER NOT NULL ," + // 4: reply_count
                "\"CREATE_TIME\" INTEGER);"); // 5: create_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENT_BEAN\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values to a database statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CommentBean entity) {
        stmt.clearBindings();
 
        // COMMENT_ID is TEXT PRIMARY KEY NOT NULL. A null comment id leaves parameter 1 unbound,
        // so it stays NULL and the insert fails on the constraint.
        String comment_id = entity.getComment_id();
        if (comment_id != null) {
            stmt.bindString(1, comment_id);
        }
 
        String feed_id = entity.getFeed_id();
        if (feed_id != null) {
            stmt.bindString(2, feed_id);
        }
        stmt.bindLong(3, entity.getUserId());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
        stmt.bindLong(5, entity.getReply_count());
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(6, create_time);
        }
    }

    /** Binds the entity's values to an SQLite statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CommentBean entity) {
        // The statement is reused, and a null field skips its bind. Without this reset, such a
        // field would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        String comment_id = entity.getComment_id();
        if (comment_id != null) {
            stmt.bindString(1, comment_id);
        }
 
        String feed_id = entity.getFeed_id();
        if (feed_id != null) {
            stmt.bindString(2, feed_id);
        }
        stmt.bindLong(3, entity.getUserId());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
        stmt.bindLong(5, entity.getReply_count());
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(6, create_time);
        }
    }

    /** Reads the primary key of the row at the given offset. */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    
 
    /** Creates an entity from the row at the given offset. */
    @Override
    public CommentBean readEntity(Cursor cursor, int offset) {
        // Only nullable columns are checked with isNull. USER_ID and REPLY_COUNT are NOT NULL, so
        // getLong and getInt read them directly.
        CommentBean entity = new CommentBean(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // comment_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // feed_id
            cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
            cursor.getInt(offset + 4), // reply_count
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // create_time
        );
        return entity;
    }
     
    /** Reads the row at the given offset into the entity. */
    @Override
    public void readEntity(Cursor cursor, CommentBean entity, int offset) {
        entity.setComment_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFeed_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReply_count(cursor.getInt(offset + 4));
        entity.setCreate_time(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** Returns the key after an insert; the key is the comment id, not the row id. */
    @Override
    protected final String updateKeyAfterInsert(CommentBean entity, long rowId) {
        // The row id is ignored and nothing is written back to the entity. An entity must
        // therefore carry its comment id before it is inserted.
        return entity.getComment_id();
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public String getKey(CommentBean entity) {
        return entity != null ? entity.getComment_id() : null;
    }

    /** Entities of this table can be updated. */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Attaches the session to the entity. */
    @Override
    protected final void attachEntity(CommentBean entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected final boolean hasKey(CommentBean entity) {
        return entity.getComment_id() != null;
    }

}
