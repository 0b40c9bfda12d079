/*
 * Maps HotBean objects to the HOT_BEAN table through greenDAO's AbstractDao, using a 24-column
 * layout keyed by the integer _id column. createTable and dropTable manage the schema, the two
 * bindValues overloads write all 24 fields into a statement, and readKey plus the two readEntity
 * methods rebuild fields from a cursor row. The DaoSession given to the constructor is stored and
 * handed to each entity in attachEntity, so entities attached by this DAO carry the session.
 * Because _id is declared INTEGER PRIMARY KEY, SQLite uses it as the row id, and
 * updateKeyAfterInsert copies the row id of a newly inserted row back onto the entity.
 */
package com.renvozo.mtcommunity.common.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.mtcommunity.common.bean.HotBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class HotBeanDao extends AbstractDao<HotBean, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "HOT_BEAN";

    /**
     * Properties of entity HotBean.<br/> Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        /**
         * Ordinal 0 with column _id, and true marks it as the primary key; every ordinal below
         * equals the cursor offset read in readEntity and is one less than the statement parameter
         * in bindValues, so uid has ordinal 23, is read at offset+23 and binds as parameter 24.
         */
        public static final Property id = new Property(0, long.class, "id", true, "_id");

        public static final Property position = new Property(1, int.class, "position", false, "POSITION");

        public static final Property item_type = new Property(2, int.class, "item_type", false, "ITEM_TYPE");

        public static final Property magazine_id = new Property(3, long.class, "magazine_id", false, "MAGAZINE_ID");

        public static final Property feed_id = new Property(4, long.class, "feed_id", false, "FEED_ID");

        public static final Property h5_id = new Property(5, long.class, "h5_id", false, "H5_ID");

        public static final Property icon_url = new Property(6, String.class, "icon_url", false, "ICON_URL");

        public static final Property cover_url = new Property(7, String.class, "cover_url", false, "COVER_URL");

        public static final Property feed_count = new Property(8, int.class, "feed_count", false, "FEED_COUNT");

        public static final Property url = new Property(9, String.class, "url", false, "URL");

        public static final Property cover_name_url = new Property(10, String.class, "cover_name_url", false, "COVER_NAME_URL");

        public static final Property name_icon_url = new Property(11, String.class, "name_icon_url", false, "NAME_ICON_URL");

        public static final Property name = new Property(12, String.class, "name", false, "NAME");

        public static final Property is_liked = new Property(13, int.class, "is_liked", false, "IS_LIKED");

        public static final Property like_count = new Property(14, int.class, "like_count", false, "LIKE_COUNT");

        public static final Property text = new Property(15, String.class, "text", false, "TEXT");

        /**
         * lat and lng are held as strings in TEXT columns, so this DAO stores and returns them as
         * text without any numeric conversion.
         */
        public static final Property lat = new Property(16, String.class, "lat", false, "LAT");

        public static final Property lng = new Property(17, String.class, "lng", false, "LNG");

        public static final Property comment_count = new Property(18, int.class, "comment_count", false, "COMMENT_COUNT");

        public static final Property location = new Property(19, String.class, "location", false, "LOCATION");

        /**
         * create_time is a long in an INTEGER column; this DAO stores and returns the number
         * without interpreting it.
         */
        public static final Property create_time = new Property(20, long.class, "create_time", false, "CREATE_TIME");

        public static final Property code = new Property(21, int.class, "code", false, "CODE");

        public static final Property media_id = new Property(22, long.class, "media_id", false, "MEDIA_ID");

        public static final Property uid = new Property(23, long.class, "uid", false, "UID");
    }

    /**
     * Held so attachEntity can pass the session to each entity; the superclass constructor
     * receives the same session as well.
     */
    private DaoSession daoSession;


    public HotBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Stored after the superclass constructor so attachEntity has a session to hand out.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "HOT_BEAN" (...),
        // so running it when the table exists does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // In SQLite an INTEGER PRIMARY KEY column is an alias of the row id, so _id and the rowId
        // returned by an insert are the same number.
        db.execSQL(
                "CREATE TABLE " + constraint + "\"HOT_BEAN\" (" +
                        "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                        "\"POSITION\" INTEGER NOT NULL ," + // 1: position
                        "\"ITEM_TYPE\" INTEGER NOT NULL ," + // 2: item_type
                        "\"MAGAZINE_ID\" INTEGER NOT NULL ," + // 3: magazine_id
                        "\"FEED_ID\" INTEGER NOT NULL ," + // 4: feed_id
                        "\"H5_ID\" INTEGER NOT NULL ," + // 5: h5_id
                        "\"ICON_URL\" TEXT," + // 6: icon_url
                        "\"COVER_URL\" TEXT," + // 7: cover_url
                        "\"FEED_COUNT\" INTEGER NOT NULL ," + // 8: feed_count
                        "\"URL\" TEXT," + // 9: url
                        "\"COVER_NAME_URL\" TEXT," + // 10: cover_name_url
                        "\"NAME_ICON_URL\" TEXT," + // 11: name_icon_url
                        "\"NAME\" TEXT," + // 12: name
                        "\"IS_LIKED\" INTEGER NOT NULL ," + // 13: is_liked
                        "\"LIKE_COUNT\" INTEGER NOT NULL ," + // 14: like_count
                        "\"TEXT\" TEXT," + // 15: text
                        "\"LAT\" TEXT," + // 16: lat
                        "\"LNG\" TEXT," + // 17: lng
                        "\"COMMENT_COUNT\" INTEGER NOT NULL ," + // 18: comment_count
                        "\"LOCATION\" TEXT," + // 19: location
                        "\"CREATE_TIME\" INTEGER NOT NULL ," + // 20: create_time
                        "\"CODE\" INTEGER NOT NULL ," + // 21: code
                        "\"MEDIA_ID\" INTEGER NOT NULL ," + // 22: media_id
                        "\"UID\" INTEGER NOT NULL );"); // 23: uid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is skipped instead of making the DROP fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOT_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HotBean entity) {
        // A statement can be reused across entities, and null string fields are left unbound
        // below, so this clear is what turns them into SQL NULL instead of the previous entity's
        // value.
        stmt.clearBindings();
        // id is a primitive long, so it is always bound, as are the other number fields, which
        // match the NOT NULL INTEGER columns.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getPosition());
        stmt.bindLong(3, entity.getItem_type());
        stmt.bindLong(4, entity.getMagazine_id());
        stmt.bindLong(5, entity.getFeed_id());
        stmt.bindLong(6, entity.getH5_id());

        String icon_url = entity.getIcon_url();
        // Each nullable text field is bound only when non-null; skipping it leaves the parameter
        // NULL after the clear above, which the plain TEXT columns accept.
        if (icon_url != null) {
            stmt.bindString(7, icon_url);
        }

        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(8, cover_url);
        }
        stmt.bindLong(9, entity.getFeed_count());

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }

        String cover_name_url = entity.getCover_name_url();
        if (cover_name_url != null) {
            stmt.bindString(11, cover_name_url);
        }

        String name_icon_url = entity.getName_icon_url();
        if (name_icon_url != null) {
            stmt.bindString(12, name_icon_url);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(13, name);
        }
        stmt.bindLong(14, entity.getIs_liked());
        stmt.bindLong(15, entity.getLike_count());

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(16, text);
        }

        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(17, lat);
        }

        String lng = entity.getLng();
        if (lng != null) {
            stmt.bindString(18, lng);
        }
        stmt.bindLong(19, entity.getComment_count());

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(20, location);
        }
        // Parameters run at ordinal + 1: create_time has ordinal 20 and binds at 21, then code,
        // media_id and uid take 22 to 24, the last of the 24 columns in createTable.
        stmt.bindLong(21, entity.getCreate_time());
        stmt.bindLong(22, entity.getCode());
        stmt.bindLong(23, entity.getMedia_id());
        stmt.bindLong(24, entity.getUid());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HotBean entity) {
        // Same bindings as the DatabaseStatement overload, for a plain Android SQLiteStatement;
        // the two overloads have to be changed in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getPosition());
        stmt.bindLong(3, entity.getItem_type());
        stmt.bindLong(4, entity.getMagazine_id());
        stmt.bindLong(5, entity.getFeed_id());
        stmt.bindLong(6, entity.getH5_id());

        String icon_url = entity.getIcon_url();
        if (icon_url != null) {
            stmt.bindString(7, icon_url);
        }

        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(8, cover_url);
        }
        stmt.bindLong(9, entity.getFeed_count());

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }

        String cover_name_url = entity.getCover_name_url();
        if (cover_name_url != null) {
            stmt.bindString(11, cover_name_url);
        }

        String name_icon_url = entity.getName_icon_url();
        if (name_icon_url != null) {
            stmt.bindString(12, name_icon_url);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(13, name);
        }
        stmt.bindLong(14, entity.getIs_liked());
        stmt.bindLong(15, entity.getLike_count());

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(16, text);
        }

        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(17, lat);
        }

        String lng = entity.getLng();
        if (lng != null) {
            stmt.bindString(18, lng);
        }
        stmt.bindLong(19, entity.getComment_count());

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(20, location);
        }
        stmt.bindLong(21, entity.getCreate_time());
        stmt.bindLong(22, entity.getCode());
        stmt.bindLong(23, entity.getMedia_id());
        stmt.bindLong(24, entity.getUid());
    }

    @Override
    protected final void attachEntity(HotBean entity) {
        // Runs the superclass attach step first, then gives the entity the session stored in
        // daoSession so it holds a reference to it.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns the _id at offset+0 boxed as a Long; it is read without an isNull check because
        // _id is NOT NULL.
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public HotBean readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 23 and must match the HotBean constructor's parameter
        // order; the number columns are read directly as they are declared NOT NULL, while the ten
        // TEXT columns map SQL NULL to Java null through isNull.
        HotBean entity =
                new HotBean(
                        cursor.getLong(offset + 0), // id
                        cursor.getInt(offset + 1), // position
                        cursor.getInt(offset + 2), // item_type
                        cursor.getLong(offset + 3), // magazine_id
                        cursor.getLong(offset + 4), // feed_id
                        cursor.getLong(offset + 5), // h5_id
                        cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // icon_url
                        cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cover_url
                        cursor.getInt(offset + 8), // feed_count
                        cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // url
                        cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // cover_name_url
                        cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // name_icon_url
                        cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // name
                        cursor.getInt(offset + 13), // is_liked
                        cursor.getInt(offset + 14), // like_count
                        cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // text
                        cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // lat
                        cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // lng
                        cursor.getInt(offset + 18), // comment_count
                        cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // location
                        cursor.getLong(offset + 20), // create_time
                        cursor.getInt(offset + 21), // code
                        cursor.getLong(offset + 22), // media_id
                        cursor.getLong(offset + 23) // uid
                );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HotBean entity, int offset) {
        // Refills an existing entity in place, id included, with the same offsets as the
        // constructor form, so the two readEntity methods change together.
        entity.setId(cursor.getLong(offset + 0));
        entity.setPosition(cursor.getInt(offset + 1));
        entity.setItem_type(cursor.getInt(offset + 2));
        entity.setMagazine_id(cursor.getLong(offset + 3));
        entity.setFeed_id(cursor.getLong(offset + 4));
        entity.setH5_id(cursor.getLong(offset + 5));
        entity.setIcon_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCover_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFeed_count(cursor.getInt(offset + 8));
        entity.setUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCover_name_url(
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setName_icon_url(
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIs_liked(cursor.getInt(offset + 13));
        entity.setLike_count(cursor.getInt(offset + 14));
        entity.setText(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLat(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setLng(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setComment_count(cursor.getInt(offset + 18));
        entity.setLocation(
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCreate_time(cursor.getLong(offset + 20));
        entity.setCode(cursor.getInt(offset + 21));
        entity.setMedia_id(cursor.getLong(offset + 22));
        entity.setUid(cursor.getLong(offset + 23));
    }

    @Override
    protected final Long updateKeyAfterInsert(HotBean entity, long rowId) {
        // If the insert returns row id 57, the entity's id becomes 57 and 57 is returned as the
        // key, the same value _id holds since it aliases the row id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(HotBean entity) {
        // Returns null for a null entity; otherwise the primitive id is boxed into a Long.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final boolean hasKey(HotBean entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

}
