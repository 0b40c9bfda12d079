/*
 * Maps ChatMsgBean objects to rows of the CHAT_MSG_BEAN table for greenDAO's AbstractDao, which
 * calls these methods during inserts, loads and refreshes. Properties fixes each field's ordinal,
 * and that ordinal drives three things that must stay aligned: the column order in createTable,
 * the 1-based statement slot in bindValues (ordinal plus one) and the cursor column read back
 * (offset plus ordinal). The key is localId, stored in the autoincrement _id column, and after an
 * insert the database's row id is written back into the entity through updateKeyAfterInsert.
 */
package com.renvozo.mtcommunity.common.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.mtcommunity.common.bean.ChatMsgBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ChatMsgBeanDao extends AbstractDao<ChatMsgBean, Long> {
    public static final String TABLENAME = "CHAT_MSG_BEAN";

    /**
     * Each entry gives ordinal, Java type, property name, primary-key flag and column name;
     * reordering an entry means changing createTable, both bindValues and both readEntity methods
     * to match.
     */
    public static class Properties {
        public final static Property messageId = new Property(0, Long.class, "message_id", false, "MESSAGE_ID");
        public final static Property receiverId = new Property(1, Long.class, "receiver_id", false, "RECEIVER_ID");
        public final static Property senderId = new Property(2, Long.class, "sender_id", false, "SENDER_ID");
        /**
         * flow_type and type are primitive ints backed by NOT NULL columns, so they are always
         * bound and read without a null check.
         */
        public final static Property flowType = new Property(3, int.class, "flow_type", false, "FLOW_TYPE");
        public final static Property type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property text = new Property(5, String.class, "text", false, "TEXT");
        public final static Property picUrl = new Property(6, String.class, "pic_url", false, "PIC_URL");
        /**
         * Width and height are kept as TEXT strings, not numbers.
         */
        public final static Property width = new Property(7, String.class, "width", false, "WIDTH");
        public final static Property height = new Property(8, String.class, "height", false, "HEIGHT");
        public final static Property scheme = new Property(9, String.class, "scheme", false, "SCHEME");
        public final static Property createTime = new Property(10, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property status = new Property(11, Integer.class, "status", false, "STATUS");
        /**
         * The only property flagged as primary key; it maps to _id, the last column.
         */
        public final static Property localId = new Property(12, Long.class, "localId", true, "_id");
    }


    public ChatMsgBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling on an existing table does nothing; with false, the CREATE
        // fails if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // MESSAGE_ID is UNIQUE but not the key: a plain insert of a second row with the same
        // message id violates the constraint, while an insert-or-replace removes the earlier row.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MSG_BEAN\" (" +
                "\"MESSAGE_ID\" INTEGER UNIQUE ," + // 0: messageId
                "\"RECEIVER_ID\" INTEGER," + // 1: receiverId
                "\"SENDER_ID\" INTEGER," + // 2: senderId
                "\"FLOW_TYPE\" INTEGER NOT NULL ," + // 3: flowType
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"TEXT\" TEXT," + // 5: text
                "\"PIC_URL\" TEXT," + // 6: picUrl
                "\"WIDTH\" TEXT," + // 7: width
                "\"HEIGHT\" TEXT," + // 8: height
                "\"SCHEME\" TEXT," + // 9: scheme
                "\"CREATE_TIME\" INTEGER," + // 10: createTime
                "\"STATUS\" INTEGER," + // 11: status
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 12: localId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MSG_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMsgBean entity) {
        // Statements are reused between entities, so bindings are cleared first; a null field then
        // leaves its slot unbound, which SQLite stores as NULL, instead of keeping the previous
        // entity's value.
        stmt.clearBindings();

        Long messageId = entity.getMessage_id();
        if (messageId != null) {
            // Slots are 1-based while ordinals start at 0, so messageId at ordinal 0 goes to slot
            // 1 and localId at ordinal 12 to slot 13.
            stmt.bindLong(1, messageId);
        }

        Long receiverId = entity.getReceiver_id();
        if (receiverId != null) {
            stmt.bindLong(2, receiverId);
        }

        Long senderId = entity.getSender_id();
        if (senderId != null) {
            stmt.bindLong(3, senderId);
        }
        // Primitive fields are bound unconditionally in slots 4 and 5.
        stmt.bindLong(4, entity.getFlow_type());
        stmt.bindLong(5, entity.getType());

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }

        String picUrl = entity.getPic_url();
        if (picUrl != null) {
            stmt.bindString(7, picUrl);
        }

        String width = entity.getWidth();
        if (width != null) {
            stmt.bindString(8, width);
        }

        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(9, height);
        }

        String scheme = entity.getScheme();
        if (scheme != null) {
            stmt.bindString(10, scheme);
        }

        Long createTime = entity.getCreate_time();
        if (createTime != null) {
            stmt.bindLong(11, createTime);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }

        Long localId = entity.getLocalId();
        if (localId != null) {
            // When localId is null the _id slot stays NULL and the AUTOINCREMENT column assigns
            // the next id during the insert.
            stmt.bindLong(13, localId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMsgBean entity) {
        stmt.clearBindings();

        Long messageId = entity.getMessage_id();
        if (messageId != null) {
            stmt.bindLong(1, messageId);
        }

        Long receiverId = entity.getReceiver_id();
        if (receiverId != null) {
            stmt.bindLong(2, receiverId);
        }

        Long senderId = entity.getSender_id();
        if (senderId != null) {
            stmt.bindLong(3, senderId);
        }
        stmt.bindLong(4, entity.getFlow_type());
        stmt.bindLong(5, entity.getType());

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }

        String picUrl = entity.getPic_url();
        if (picUrl != null) {
            stmt.bindString(7, picUrl);
        }

        String width = entity.getWidth();
        if (width != null) {
            stmt.bindString(8, width);
        }

        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(9, height);
        }

        String scheme = entity.getScheme();
        if (scheme != null) {
            stmt.bindString(10, scheme);
        }

        Long createTime = entity.getCreate_time();
        if (createTime != null) {
            stmt.bindLong(11, createTime);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }

        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(13, localId);
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because the entity has setters, so the in-place readEntity below can refresh an
        // existing object.
        return true;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the thirteenth column, at offset plus 12; with an offset of 5, as when this
        // entity's columns sit after others in a row, it is read from column 17.
        return cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12);
    }    

    /** @inheritdoc */
    @Override
    public ChatMsgBean readEntity(Cursor cursor, int offset) {
        // Arguments follow ChatMsgBean's constructor order, which matches the Properties ordinals;
        // nullable columns go through isNull so SQL NULL becomes Java null rather than 0.
        ChatMsgBean entity = new ChatMsgBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // messageId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // receiverId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // senderId
                cursor.getInt(offset + 3), // flowType
                cursor.getInt(offset + 4), // type
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // text
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // picUrl
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // width
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // height
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // scheme
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // createTime
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // status
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // localId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatMsgBean entity, int offset) {
        // Overwrites every field of an existing object from the row, in the same column order as
        // the constructor call above.
        entity.setMessage_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReceiver_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSender_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFlow_type(cursor.getInt(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPic_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWidth(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHeight(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setScheme(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreate_time(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLocalId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ChatMsgBean entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the row id returned by the insert is the key itself,
        // so it is stored as localId and returned.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChatMsgBean entity) {
        // Null-safe: a null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean hasKey(ChatMsgBean entity) {
        // Reports whether localId has been set; a fresh object built without an id gives false.
        return entity.getLocalId() != null;
    }

}
