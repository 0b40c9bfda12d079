/*
 * Maps MagazineBean objects to a 17-column table keyed by a caller-supplied String KEY.
 * Properties, the CREATE TABLE text, both bindValues overloads and both readEntity methods share
 * one column order: column ordinal n is bind index n+1 and cursor position offset+n. A column that
 * is added or moved must change in all of them together. createTable and dropTable run raw SQL on
 * the given Database, and attachEntity passes the DAO's own session to each entity it attaches.
 */
package com.renvozo.mtcommunity.common.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.mtcommunity.common.bean.MagazineBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MAGAZINE_BEAN".
 */
public class MagazineBeanDao extends AbstractDao<MagazineBean, String> {

    public static final String TABLENAME = "MAGAZINE_BEAN";

    public static class Properties {
        /**
         * Ordinal 0 with pk true marks KEY as the primary key. Every ordinal in this class must
         * stay equal to that column's position in createTable.
         */
        public final static Property key = new Property(0, String.class, "key", true, "KEY");
        public final static Property position = new Property(1, int.class, "position", false, "POSITION");
        public final static Property dataType = new Property(2, long.class, "dataType", false, "DATA_TYPE");
        public final static Property magazineId = new Property(3, long.class, "magazine_id", false, "MAGAZINE_ID");
        public final static Property name = new Property(4, String.class, "name", false, "NAME");
        public final static Property coverNameUrl = new Property(5, String.class, "cover_name_url", false, "COVER_NAME_URL");
        public final static Property desc = new Property(6, String.class, "desc", false, "DESC");
        public final static Property coverUrl = new Property(7, String.class, "cover_url", false, "COVER_URL");
        public final static Property followerCount = new Property(8, int.class, "follower_count", false, "FOLLOWER_COUNT");
        public final static Property followerName = new Property(9, String.class, "follower_name", false, "FOLLOWER_NAME");
        public final static Property feedCount = new Property(10, int.class, "feed_count", false, "FEED_COUNT");
        public final static Property isFollowed = new Property(11, int.class, "is_followed", false, "IS_FOLLOWED");
        public final static Property canFollow = new Property(12, int.class, "can_follow", false, "CAN_FOLLOW");
        public final static Property canContribute = new Property(13, int.class, "can_contribute", false, "CAN_CONTRIBUTE");
        public final static Property editorId = new Property(14, long.class, "editorId", false, "EDITOR_ID");
        public final static Property backgroundUrl = new Property(15, String.class, "background_url", false, "BACKGROUND_URL");
        public final static Property type = new Property(16, int.class, "type", false, "TYPE");
    }

    /**
     * Kept so attachEntity can hand the same session to every entity; the superclass also receives
     * it in the constructor.
     */
    private DaoSession daoSession;

    public MagazineBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // KEY is TEXT PRIMARY KEY NOT NULL, so no row can be stored without a key. Every INTEGER
        // column is also NOT NULL, while the TEXT columns other than KEY accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MAGAZINE_BEAN\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL," + // 0: key
                "\"POSITION\" INTEGER NOT NULL," + // 1: position
                "\"DATA_TYPE\" INTEGER NOT NULL," + // 2: dataType
                "\"MAGAZINE_ID\" INTEGER NOT NULL," + // 3: magazine_id
                "\"NAME\" TEXT," + // 4: name
                "\"COVER_NAME_URL\" TEXT," + // 5: cover_name_url
                "\"DESC\" TEXT," + // 6: desc
                "\"COVER_URL\" TEXT," + // 7: cover_url
                "\"FOLLOWER_COUNT\" INTEGER NOT NULL," + // 8: follower_count
                "\"FOLLOWER_NAME\" TEXT," + // 9: follower_name
                "\"FEED_COUNT\" INTEGER NOT NULL," + // 10: feed_count
                "\"IS_FOLLOWED\" INTEGER NOT NULL," + // 11: is_followed
                "\"CAN_FOLLOW\" INTEGER NOT NULL," + // 12: can_follow
                "\"CAN_CONTRIBUTE\" INTEGER NOT NULL," + // 13: can_contribute
                "\"EDITOR_ID\" INTEGER NOT NULL," + // 14: editorId
                "\"BACKGROUND_URL\" TEXT," + // 15: background_url
                "\"TYPE\" INTEGER NOT NULL );"); // 16: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes the statement fail; with
        // true, the statement does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAGAZINE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MagazineBean entity) {
        // Clearing comes first because a reused statement would otherwise keep a previous entity's
        // value in any slot that the null checks below skip.
        stmt.clearBindings();

        // A null key leaves slot 1 unbound, that is NULL, which the NOT NULL primary key rejects.
        // Inserts therefore need the key set beforehand.
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
        // Primitive fields are bound unconditionally; int values such as position widen to long
        // without loss.
        stmt.bindLong(2, entity.getPosition());
        stmt.bindLong(3, entity.getDataType());
        stmt.bindLong(4, entity.getMagazine_id());

        // A null string is skipped, so its slot stays NULL after clearBindings, and readEntity
        // turns it back into null.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String cover_name_url = entity.getCover_name_url();
        if (cover_name_url != null) {
            stmt.bindString(6, cover_name_url);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(7, desc);
        }

        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(8, cover_url);
        }
        stmt.bindLong(9, entity.getFollower_count());

        String follower_name = entity.getFollower_name();
        if (follower_name != null) {
            stmt.bindString(10, follower_name);
        }
        stmt.bindLong(11, entity.getFeed_count());
        stmt.bindLong(12, entity.getIs_followed());
        stmt.bindLong(13, entity.getCan_follow());
        stmt.bindLong(14, entity.getCan_contribute());
        // Slot 15 holds editorId, ordinal 14. Likewise, desc at ordinal 6 is bound at slot 7 and
        // read at offset+6.
        stmt.bindLong(15, entity.getEditorId());

        String background_url = entity.getBackground_url();
        if (background_url != null) {
            stmt.bindString(16, background_url);
        }
        // The last slot, 17, must match the 17 columns created above.
        stmt.bindLong(17, entity.getType());
    }

    /**
     * Same bindings as the DatabaseStatement overload above, but for Android's SQLiteStatement; a
     * change to one needs the same change here.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MagazineBean entity) {
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
        stmt.bindLong(2, entity.getPosition());
        stmt.bindLong(3, entity.getDataType());
        stmt.bindLong(4, entity.getMagazine_id());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String cover_name_url = entity.getCover_name_url();
        if (cover_name_url != null) {
            stmt.bindString(6, cover_name_url);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(7, desc);
        }

        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(8, cover_url);
        }
        stmt.bindLong(9, entity.getFollower_count());

        String follower_name = entity.getFollower_name();
        if (follower_name != null) {
            stmt.bindString(10, follower_name);
        }
        stmt.bindLong(11, entity.getFeed_count());
        stmt.bindLong(12, entity.getIs_followed());
        stmt.bindLong(13, entity.getCan_follow());
        stmt.bindLong(14, entity.getCan_contribute());
        stmt.bindLong(15, entity.getEditorId());

        String background_url = entity.getBackground_url();
        if (background_url != null) {
            stmt.bindString(16, background_url);
        }
        stmt.bindLong(17, entity.getType());
    }

    @Override
    protected final void attachEntity(MagazineBean entity) {
        // The base step runs first; then the session given to the constructor is stored on the
        // entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row; at offset 0 the key is
        // column 0, and a NULL key reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public MagazineBean readEntity(Cursor cursor, int offset) {
        // Arguments go to the constructor in column order, one cursor position per column. NOT
        // NULL integer columns are read without an isNull check, while each TEXT column maps NULL
        // to null.
        MagazineBean entity = new MagazineBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.getInt(offset + 1), // position
            cursor.getLong(offset + 2), // dataType
            cursor.getLong(offset + 3), // magazine_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cover_name_url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // desc
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cover_url
            cursor.getInt(offset + 8), // follower_count
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // follower_name
            cursor.getInt(offset + 10), // feed_count
            cursor.getInt(offset + 11), // is_followed
            cursor.getInt(offset + 12), // can_follow
            cursor.getInt(offset + 13), // can_contribute
            cursor.getLong(offset + 14), // editorId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // background_url
            cursor.getInt(offset + 16) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MagazineBean entity, int offset) {
        // Overwrites every field of an existing instance, including the key, from the same
        // positions as the constructor call above.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPosition(cursor.getInt(offset + 1));
        entity.setDataType(cursor.getLong(offset + 2));
        entity.setMagazine_id(cursor.getLong(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCover_name_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDesc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCover_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFollower_count(cursor.getInt(offset + 8));
        entity.setFollower_name(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFeed_count(cursor.getInt(offset + 10));
        entity.setIs_followed(cursor.getInt(offset + 11));
        entity.setCan_follow(cursor.getInt(offset + 12));
        entity.setCan_contribute(cursor.getInt(offset + 13));
        entity.setEditorId(cursor.getLong(offset + 14));
        entity.setBackground_url(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setType(cursor.getInt(offset + 16));
     }

    @Override
    protected final String updateKeyAfterInsert(MagazineBean entity, long rowId) {
        // rowId is ignored because the key is the String supplied before insert, not SQLite's
        // rowid, so the entity is left unchanged.
        return entity.getKey();
    }

    @Override
    public String getKey(MagazineBean entity) {
        if (entity != null) {
            // Returns null for a null entity instead of throwing.
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean hasKey(MagazineBean entity) {
        // A MagazineBean with a null key counts as having none, the same case the NOT NULL key
        // rejects on insert.
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
