/*
 * Persists FeedBean objects in the FEED_BEAN table via greenDAO's AbstractDao, using a
 * caller-supplied string key as the primary key instead of the SQLite row id. Twenty columns are
 * written in fixed positions by the two bindValues overloads and read back at the same offsets by
 * readEntity and readKey. The ordinals in Properties, the CREATE TABLE column list, the bind
 * indices and the cursor offsets must therefore change together. The DaoSession given to the
 * constructor is kept and handed to each entity passed through attachEntity.
 */
package com.renvozo.mtcommunity.common.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.mtcommunity.common.bean.FeedBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FeedBeanDao extends AbstractDao<FeedBean, String> {
    public static final String TABLENAME = "FEED_BEAN";
    /**
     * Kept so attachEntity can pass it to entities; the superclass receives the same session in
     * the constructor.
     */
    private DaoSession daoSession;

    /**
     * Ordinal n maps to bind index n + 1 and cursor offset i + n; for example, url has ordinal 17,
     * so it is bound at 18 and read at i + 17.
     */
    public static class Properties {
        public static final Property code = new Property(19, Integer.TYPE, "code", false, "CODE");
        public static final Property commentCount = new Property(13, Long.TYPE, "comment_count", false, "COMMENT_COUNT");
        public static final Property createTime = new Property(15, Long.TYPE, "create_time", false, "CREATE_TIME");
        public static final Property dbCacheKey = new Property(18, Long.TYPE, "dbCacheKey", false, "DB_CACHE_KEY");
        public static final Property feedId = new Property(6, String.class, "feed_id", false, "FEED_ID");
        public static final Property isLiked = new Property(11, Integer.TYPE, "is_liked", false, "IS_LIKED");
        public static final Property itemType = new Property(1, Integer.TYPE, "item_type", false, "ITEM_TYPE");
        public static final Property key = new Property(0, String.class, "key", true, "KEY");
        public static final Property lat = new Property(9, String.class, "lat", false, "LAT");
        public static final Property likeCount = new Property(12, Long.TYPE, "like_count", false, "LIKE_COUNT");
        public static final Property lng = new Property(10, String.class, "lng", false, "LNG");
        public static final Property location = new Property(14, String.class, "location", false, "LOCATION");
        public static final Property magazineId = new Property(7, Long.TYPE, "magazineId", false, "MAGAZINE_ID");
        public static final Property mediaId = new Property(5, Long.TYPE, "media_id", false, "MEDIA_ID");
        public static final Property position = new Property(2, Integer.TYPE, "position", false, "POSITION");
        public static final Property text = new Property(8, String.class, "text", false, "TEXT");
        public static final Property type = new Property(3, Integer.TYPE, "type", false, "TYPE");
        public static final Property uid = new Property(4, Long.TYPE, "uid", false, "UID");
        public static final Property url = new Property(17, String.class, "url", false, "URL");
        public static final Property viewCount = new Property(16, Long.TYPE, "view_count", false, "VIEW_COUNT");
    }

    public FeedBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // The six TEXT data columns accept NULL, while every numeric column is NOT NULL, matching
        // the primitive getters bound below; KEY is a TEXT primary key that cannot be NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"FEED_BEAN\" (\"KEY\" TEXT PRIMARY KEY NOT NULL ,\"ITEM_TYPE\" INTEGER NOT NULL ,\"POSITION\" INTEGER NOT NULL ,\"TYPE\" INTEGER NOT NULL ,\"UID\" INTEGER NOT NULL ,\"MEDIA_ID\" INTEGER NOT NULL ,\"FEED_ID\" TEXT,\"MAGAZINE_ID\" INTEGER NOT NULL ,\"TEXT\" TEXT,\"LAT\" TEXT,\"LNG\" TEXT,\"IS_LIKED\" INTEGER NOT NULL ,\"LIKE_COUNT\" INTEGER NOT NULL ,\"COMMENT_COUNT\" INTEGER NOT NULL ,\"LOCATION\" TEXT,\"CREATE_TIME\" INTEGER NOT NULL ,\"VIEW_COUNT\" INTEGER NOT NULL ,\"URL\" TEXT,\"DB_CACHE_KEY\" INTEGER NOT NULL ,\"CODE\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DROP TABLE ");
        stringBuilder.append(ifExists ? "IF EXISTS " : "");
        stringBuilder.append("\"FEED_BEAN\"");
        db.execSQL(stringBuilder.toString());
    }

    protected final void bindValues(DatabaseStatement stmt, FeedBean feedBean) {
        // Clearing matters because null strings are skipped rather than bound; without it, a
        // reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();
        String key = feedBean.getKey();
        // A null key leaves slot 1 as NULL, which the NOT NULL primary key column rejects, so a
        // bean needs its key set before it is stored.
        if (key != null) {
            stmt.bindString(1, key);
        }
        // Numeric fields come from primitive getters and are always bound, with int values widened
        // to long.
        stmt.bindLong(2, feedBean.getItem_type());
        stmt.bindLong(3, feedBean.getPosition());
        stmt.bindLong(4, feedBean.getType());
        stmt.bindLong(5, feedBean.getUid());
        stmt.bindLong(6, feedBean.getMedia_id());
        // The key variable is reused as a scratch holder for each nullable string; here it carries
        // feed_id into slot 7.
        key = feedBean.getFeed_id();
        if (key != null) {
            stmt.bindString(7, key);
        }
        stmt.bindLong(8, feedBean.getMagazineId());
        key = feedBean.getText();
        if (key != null) {
            stmt.bindString(9, key);
        }
        key = feedBean.getLat();
        if (key != null) {
            stmt.bindString(10, key);
        }
        key = feedBean.getLng();
        if (key != null) {
            stmt.bindString(11, key);
        }
        stmt.bindLong(12, feedBean.getIs_liked());
        stmt.bindLong(13, feedBean.getLike_count());
        stmt.bindLong(14, feedBean.getComment_count());
        key = feedBean.getLocation();
        if (key != null) {
            stmt.bindString(15, key);
        }
        stmt.bindLong(16, feedBean.getCreate_time());
        stmt.bindLong(17, feedBean.getView_count());
        key = feedBean.getUrl();
        if (key != null) {
            stmt.bindString(18, key);
        }
        // Slots 19 and 20 close the row with dbCacheKey and code, which have ordinals 18 and 19.
        stmt.bindLong(19, feedBean.getDbCacheKey());
        stmt.bindLong(20, feedBean.getCode());
    }

    /**
     * Mirror of the DatabaseStatement version for Android's SQLiteStatement; any added column must
     * be bound in both overloads at the same index.
     */
    protected final void bindValues(SQLiteStatement statement, FeedBean feedBean) {
        statement.clearBindings();
        String key = feedBean.getKey();
        if (key != null) {
            statement.bindString(1, key);
        }
        statement.bindLong(2, feedBean.getItem_type());
        statement.bindLong(3, feedBean.getPosition());
        statement.bindLong(4, feedBean.getType());
        statement.bindLong(5, feedBean.getUid());
        statement.bindLong(6, feedBean.getMedia_id());
        key = feedBean.getFeed_id();
        if (key != null) {
            statement.bindString(7, key);
        }
        statement.bindLong(8, feedBean.getMagazineId());
        key = feedBean.getText();
        if (key != null) {
            statement.bindString(9, key);
        }
        key = feedBean.getLat();
        if (key != null) {
            statement.bindString(10, key);
        }
        key = feedBean.getLng();
        if (key != null) {
            statement.bindString(11, key);
        }
        statement.bindLong(12, feedBean.getIs_liked());
        statement.bindLong(13, feedBean.getLike_count());
        statement.bindLong(14, feedBean.getComment_count());
        key = feedBean.getLocation();
        if (key != null) {
            statement.bindString(15, key);
        }
        statement.bindLong(16, feedBean.getCreate_time());
        statement.bindLong(17, feedBean.getView_count());
        key = feedBean.getUrl();
        if (key != null) {
            statement.bindString(18, key);
        }
        statement.bindLong(19, feedBean.getDbCacheKey());
        statement.bindLong(20, feedBean.getCode());
    }

    /**
     * The superclass attach step runs first, then the entity receives the stored session so it can
     * use it later.
     */
    protected final void attachEntity(FeedBean feedBean) {
        super.attachEntity(feedBean);
        feedBean.__setDaoSession(this.daoSession);
    }

    /**
     * Returns null for a NULL key column instead of calling getString on it.
     */
    public String readKey(Cursor cursor, int i) {
        String str = null;
        if (!cursor.isNull(i + 0)) {
            str = cursor.getString(i + 0);
        }
        return str;
    }

    /**
     * Builds a new bean by passing all twenty columns to the constructor in ordinal order, so the
     * constructor's parameter order must match; strings become null when their column is NULL.
     */
    public FeedBean readEntity(Cursor cursor, int i) {
        return new FeedBean(cursor.isNull(i + 0) ? null : cursor.getString(i + 0), cursor.getInt(i + 1), cursor.getInt(i + 2), cursor.getInt(i + 3), cursor.getLong(i + 4), cursor.getLong(i + 5), cursor.isNull(i + 6) ? null : cursor.getString(i + 6), cursor.getLong(i + 7), cursor.isNull(i + 8) ? null : cursor.getString(i + 8), cursor.isNull(i + 9) ? null : cursor.getString(i + 9), cursor.isNull(i + 10) ? null : cursor.getString(i + 10), cursor.getInt(i + 11), cursor.getLong(i + 12), cursor.getLong(i + 13), cursor.isNull(i + 14) ? null : cursor.getString(i + 14), cursor.getLong(i + 15), cursor.getLong(i + 16), cursor.isNull(i + 17) ? null : cursor.getString(i + 17), cursor.getLong(i + 18), cursor.getInt(i + 19));
    }

    /**
     * Refreshes an existing bean in place, using the same offsets as the constructor form.
     */
    public void readEntity(Cursor cursor, FeedBean feedBean, int i) {
        // str starts as null and is filled only from the url column at i + 17, so a NULL url
        // leaves the field null.
        String str = null;
        feedBean.setKey(cursor.isNull(i + 0) ? null : cursor.getString(i + 0));
        feedBean.setItem_type(cursor.getInt(i + 1));
        feedBean.setPosition(cursor.getInt(i + 2));
        feedBean.setType(cursor.getInt(i + 3));
        feedBean.setUid(cursor.getLong(i + 4));
        feedBean.setMedia_id(cursor.getLong(i + 5));
        feedBean.setFeed_id(cursor.isNull(i + 6) ? null : cursor.getString(i + 6));
        feedBean.setMagazineId(cursor.getLong(i + 7));
        feedBean.setText(cursor.isNull(i + 8) ? null : cursor.getString(i + 8));
        feedBean.setLat(cursor.isNull(i + 9) ? null : cursor.getString(i + 9));
        feedBean.setLng(cursor.isNull(i + 10) ? null : cursor.getString(i + 10));
        feedBean.setIs_liked(cursor.getInt(i + 11));
        feedBean.setLike_count(cursor.getLong(i + 12));
        feedBean.setComment_count(cursor.getLong(i + 13));
        feedBean.setLocation(cursor.isNull(i + 14) ? null : cursor.getString(i + 14));
        feedBean.setCreate_time(cursor.getLong(i + 15));
        feedBean.setView_count(cursor.getLong(i + 16));
        if (!cursor.isNull(i + 17)) {
            str = cursor.getString(i + 17);
        }
        feedBean.setUrl(str);
        feedBean.setDbCacheKey(cursor.getLong(i + 18));
        feedBean.setCode(cursor.getInt(i + 19));
    }

    /**
     * The key is the caller's string, so the SQLite row id is ignored and the existing key is
     * returned unchanged.
     */
    protected final String updateKeyAfterInsert(FeedBean feedBean, long rowId) {
        return feedBean.getKey();
    }

    /**
     * A null entity gives null; otherwise it returns the bean's own key, which may itself be null.
     */
    public String getKey(FeedBean feedBean) {
        return feedBean != null ? feedBean.getKey() : null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final boolean hasKey(FeedBean feedBean) {
        // A bean counts as keyed only when its string key is non-null; an empty string still
        // counts as a key.
        return feedBean.getKey() != null;
    }
}
