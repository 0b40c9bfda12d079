/*
 * Maps FollowBean objects to rows of the FOLLOW_BEAN SQLite table through greenDAO's AbstractDao,
 * keyed by the text KEY column. createTable and dropTable manage the schema; the two bindValues
 * overloads write an entity's eight fields into a statement, and readKey and the two readEntity
 * methods turn a cursor row back into fields. The statement parameters (1 to 8), the cursor
 * offsets (offset+0 to offset+7), the column order in createTable and the ordinals in Properties
 * all describe one column order, so adding or moving a column means changing every one of them
 * together. The key is a string held on the entity, so inserts keep it and do not take SQLite's
 * row id.
 */
package com.renvozo.mtcommunity.common.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.mtcommunity.common.bean.FollowBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FollowBeanDao extends AbstractDao<FollowBean, String> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "FOLLOW_BEAN";

    public FollowBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "FOLLOW_BEAN"
        // (...), so running it on a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL(
                "CREATE TABLE " + constraint + "\"FOLLOW_BEAN\" (" +
                        "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                        "\"OWNER_UID\" INTEGER NOT NULL ," + // 1: ownerUid
                        "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                        "\"UID\" INTEGER NOT NULL ," + // 3: uid
                        "\"SCREEN_NAME\" TEXT," + // 4: screen_name
                        "\"AVATAR_URL\" TEXT," + // 5: avatar_url
                        "\"DESC\" TEXT," + // 6: desc
                        "\"FRIENDSHIP_STATUS\" INTEGER NOT NULL );"); // 7: friendship_status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLLOW_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FollowBean entity) {
        // A statement can be reused across entities, and a null string field is simply left
        // unbound below, so without this clear it would keep the previous entity's value instead
        // of becoming SQL NULL.
        stmt.clearBindings();

        String key = entity.getKey();
        // Statement parameters count from 1, so KEY, cursor offset+0, is parameter 1; a null key
        // stays unbound, which the NOT NULL primary key rejects.
        if (key != null) {
            stmt.bindString(1, key);
        }
        // ownerUid, type and uid are primitives and are always bound, at parameters 2 to 4 for
        // cursor offsets 1 to 3.
        stmt.bindLong(2, entity.getOwnerUid());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getUid());

        String screen_name = entity.getScreen_name();
        if (screen_name != null) {
            stmt.bindString(5, screen_name);
        }

        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(6, avatar_url);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(7, desc);
        }
        // friendship_status is ordinal 7, so it binds as parameter 8, the last column.
        stmt.bindLong(8, entity.getFriendship_status());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FollowBean entity) {
        // Same bindings as the DatabaseStatement overload, for a plain Android SQLiteStatement;
        // the two overloads have to be changed in step.
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
        stmt.bindLong(2, entity.getOwnerUid());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getUid());

        String screen_name = entity.getScreen_name();
        if (screen_name != null) {
            stmt.bindString(5, screen_name);
        }

        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(6, avatar_url);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(7, desc);
        }
        stmt.bindLong(8, entity.getFriendship_status());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the row segment that starts at offset, so with offset 3
        // it reads cursor column 3 and the entity's last column sits at column 10.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public FollowBean readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 7 and must match the FollowBean constructor's
        // parameter order; only the four TEXT columns are checked with isNull and turned into Java
        // null, while the NOT NULL number columns are read directly.
        FollowBean entity =
                new FollowBean(
                        cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
                        cursor.getLong(offset + 1), // ownerUid
                        cursor.getInt(offset + 2), // type
                        cursor.getLong(offset + 3), // uid
                        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // screen_name
                        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar_url
                        cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // desc
                        cursor.getInt(offset + 7) // friendship_status
                );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FollowBean entity, int offset) {
        // Refills an existing entity in place with the same offsets as the constructor form, so
        // the two readEntity methods change together.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setOwnerUid(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setUid(cursor.getLong(offset + 3));
        entity.setScreen_name(
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar_url(
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDesc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFriendship_status(cursor.getInt(offset + 7));
    }

    @Override
    protected final String updateKeyAfterInsert(FollowBean entity, long rowId) {
        // The row id is ignored: the key is the string already on the entity, so that value is
        // returned unchanged.
        return entity.getKey();
    }

    /** @inheritdoc */
    @Override
    public String getKey(FollowBean entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Properties of entity FollowBean.<br/> Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {

        /**
         * The first Property argument is the ordinal, equal to the cursor offset; true marks key
         * as the primary key, and the last argument is the column name used in SQL.
         */
        public static final Property key = new Property(0, String.class, "key", true, "KEY");

        public static final Property ownerUid = new Property(1, long.class, "ownerUid", false, "OWNER_UID");

        public static final Property type = new Property(2, int.class, "type", false, "TYPE");

        public static final Property uid = new Property(3, long.class, "uid", false, "UID");

        public static final Property screen_name =
                new Property(4, String.class, "screen_name", false, "SCREEN_NAME");

        public static final Property avatar_url = new Property(5, String.class, "avatar_url", false, "AVATAR_URL");

        public static final Property desc = new Property(6, String.class, "desc", false, "DESC");

        public static final Property friendship_status =
                new Property(7, int.class, "friendship_status", false, "FRIENDSHIP_STATUS");
    }

    @Override
    protected final boolean hasKey(FollowBean entity) {
        // An entity counts as keyed whenever its string key is non-null, so an empty string still
        // counts as a key.
        return entity.getKey() != null;
    }

}
