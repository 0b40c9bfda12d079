/*
 * Maps ConversationBean objects to rows of the CONVERSATION_BEAN SQLite table through greenDAO's
 * AbstractDao, keyed by a Long stored in the "_id" column. createTable and dropTable issue the
 * schema SQL. The two bindValues methods write an entity's six fields into statement parameters 1
 * to 6, and readKey and the two readEntity methods read them back from cursor columns offset+0 to
 * offset+5. The Properties ordinals, the CREATE TABLE column order, the bind indexes and the
 * cursor offsets must therefore stay in step. After an insert, updateKeyAfterInsert copies the
 * SQLite row id into the entity, and attachEntity hands the shared DaoSession to each managed
 * entity.
 */
package com.renvozo.mtcommunity.common.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.mtcommunity.common.bean.ConversationBean;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "CONVERSATION_BEAN".
*/
public class ConversationBeanDao extends org.greenrobot.greendao.AbstractDao<ConversationBean, Long> {

    /**
     * Must match the table name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "CONVERSATION_BEAN";

    /**
     * Properties of entity ConversationBean.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is flagged as the primary key and mapped to "_id"; each ordinal equals the
         * cursor offset used in readEntity and is one less than the bind index, so this key binds
         * at index 1.
         */
        public final static Property conversationId = new Property(0, Long.class, "conversation_id", true, "_id");
        public final static Property unreadCount = new Property(1, Integer.class, "unread_count", false, "UNREAD_COUNT");
        /**
         * A primitive boolean kept as INTEGER NOT NULL holding 1 or 0.
         */
        public final static Property isUnfollowConversation = new Property(2, boolean.class, "isUnfollowConversation", false, "IS_UNFOLLOW_CONVERSATION");
        /**
         * The column is declared UNIQUE, so inserting a second row with the same non-null value
         * fails with a constraint error, while SQLite lets several rows hold NULL here.
         */
        public final static Property uidChatWith = new Property(3, Long.class, "uidChatWith", false, "UID_CHAT_WITH");
        public final static Property messageId = new Property(4, Long.class, "message_id", false, "MESSAGE_ID");
        public final static Property lastMessageTime = new Property(5, Long.class, "last_message_time", false, "LAST_MESSAGE_TIME");
    }

    /**
     * Kept so attachEntity can give the same session to every entity this DAO manages.
     */
    private DaoSession daoSession;

    public ConversationBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column is SQLite's alias for rowid, so a row inserted with this
        // column NULL is given a fresh id.
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: conversation_id
                "\"UNREAD_COUNT\" INTEGER," + // 1: unread_count
                "\"IS_UNFOLLOW_CONVERSATION\" INTEGER NOT NULL ," + // 2: isUnfollowConversation
                "\"UID_CHAT_WITH\" INTEGER UNIQUE ," + // 3: uidChatWith
                "\"MESSAGE_ID\" INTEGER NOT NULL ," + // 4: message_id
                "\"LAST_MESSAGE_TIME\" INTEGER);"); // 5: last_message_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION_BEAN\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values to a database statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ConversationBean entity) {
        // Statements are reused, so without clearing, a null field that is skipped below would
        // keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        Long conversation_id = entity.getConversation_id();
        // A null id leaves parameter 1 NULL, letting SQLite choose the rowid.
        if (conversation_id != null) {
            stmt.bindLong(1, conversation_id);
        }
 
        Integer unread_count = entity.getUnread_count();
        if (unread_count != null) {
            stmt.bindLong(2, unread_count);
        }
        // true is written as 1 and false as 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(3, entity.getIsUnfollowConversation() ? 1L: 0L);
 
        Long uidChatWith = entity.getUidChatWith();
        if (uidChatWith != null) {
            stmt.bindLong(4, uidChatWith);
        }
        stmt.bindLong(5, entity.getMessage_id());
 
        Long last_message_time = entity.getLast_message_time();
        if (last_message_time != null) {
            stmt.bindLong(6, last_message_time);
        }
    }

    /** Binds the entity's values to an SQLite statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ConversationBean entity) {
        // Same binding as the DatabaseStatement overload for Android's SQLiteStatement; the two
        // must change together.
        stmt.clearBindings();
 
        Long conversation_id = entity.getConversation_id();
        if (conversation_id != null) {
            stmt.bindLong(1, conversation_id);
        }
 
        Integer unread_count = entity.getUnread_count();
        if (unread_count != null) {
            stmt.bindLong(2, unread_count);
        }
        stmt.bindLong(3, entity.getIsUnfollowConversation() ? 1L: 0L);
 
        Long uidChatWith = entity.getUidChatWith();
        if (uidChatWith != null) {
            stmt.bindLong(4, uidChatWith);
        }
        stmt.bindLong(5, entity.getMessage_id());
 
        Long last_message_time = entity.getLast_message_time();
        if (last_message_time != null) {
            stmt.bindLong(6, last_message_time);
        }
    }

    /** Reads the primary key of the row at the given offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so with offset 3 the key is
        // read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
    /** Creates an entity from the row at the given offset. */
    @Override
    public ConversationBean readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, because getInt or getLong on a NULL
        // value does not yield null; the NOT NULL columns are read directly.
        ConversationBean entity = new ConversationBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // conversation_id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // unread_count
            cursor.getShort(offset + 2) != 0, // isUnfollowConversation
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // uidChatWith
            cursor.getLong(offset + 4), // message_id
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // last_message_time
        );
        return entity;
    }
     
    /** Reads the row at the given offset into the entity. */
    @Override
    public void readEntity(Cursor cursor, ConversationBean entity, int offset) {
        entity.setConversation_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUnread_count(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        // For example a stored 1 gives true and 0 gives false.
        entity.setIsUnfollowConversation(cursor.getShort(offset + 2) != 0);
        entity.setUidChatWith(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMessage_id(cursor.getLong(offset + 4));
        entity.setLast_message_time(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** Stores the row id of an insert as the entity's key. */
    @Override
    protected final Long updateKeyAfterInsert(ConversationBean entity, long rowId) {
        // For example, if SQLite assigns rowId 42, the entity's conversation id becomes 42, so
        // later updates and deletes of this object address that row.
        entity.setConversation_id(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long getKey(ConversationBean entity) {
        // A null entity gives null instead of throwing.
        return entity != null ? entity.getConversation_id() : null;
    }

    /** Entities of this table can be updated. */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Attaches the session to the entity. */
    @Override
    protected final void attachEntity(ConversationBean entity) {
        super.attachEntity(entity);
        // The superclass attach runs first, then the entity receives this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected final boolean hasKey(ConversationBean entity) {
        // An entity without an id has no key yet, so it can only be inserted, and SQLite then
        // assigns the id.
        return entity.getConversation_id() != null;
    }

}
