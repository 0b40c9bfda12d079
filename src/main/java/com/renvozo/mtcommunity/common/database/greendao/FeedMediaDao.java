/*
 * Stores FeedMedia objects in the FEED_MEDIA table through greenDAO's AbstractDao, keyed by a
 * primitive long media id kept in the _id column. The sixteen columns hold the media type, URLs
 * and text, pixel sizes, file size, a REAL duration, two cover images with their own sizes, and an
 * exif string. bindValues writes them in ordinal order, and readEntity and readKey read them back
 * at the same offsets from a cursor position. updateKeyAfterInsert then copies the SQLite row id
 * back into the entity.
 */
package com.renvozo.mtcommunity.common.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.mtcommunity.common.bean.FeedMedia;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FeedMediaDao extends AbstractDao<FeedMedia, Long> {
    public static final String TABLENAME = "FEED_MEDIA";

    /**
     * Ordinals fix positions: duration has ordinal 8, so it is bound at index 9 with bindDouble
     * and read at i + 8 with getDouble.
     */
    public static class Properties {
        public static final Property duration = new Property(8, Double.TYPE, "duration", false, "DURATION");
        public static final Property exif = new Property(15, String.class, "exif", false, "EXIF");
        public static final Property fileSize = new Property(7, Long.TYPE, "file_size", false, "FILE_SIZE");
        public static final Property height = new Property(6, Integer.TYPE, "height", false, "HEIGHT");
        public static final Property mediaId = new Property(0, Long.TYPE, "media_id", true, "_id");
        public static final Property recommendCoverHeight = new Property(11, Integer.TYPE, "recommend_cover_height", false, "RECOMMEND_COVER_HEIGHT");
        public static final Property recommendCoverUrl = new Property(9, String.class, "recommend_cover_url", false, "RECOMMEND_COVER_URL");
        public static final Property recommendCoverWidth = new Property(10, Integer.TYPE, "recommend_cover_width", false, "RECOMMEND_COVER_WIDTH");
        public static final Property squareCoverHeight = new Property(14, Integer.TYPE, "square_cover_height", false, "SQUARE_COVER_HEIGHT");
        public static final Property squareCoverUrl = new Property(12, String.class, "square_cover_url", false, "SQUARE_COVER_URL");
        public static final Property squareCoverWidth = new Property(13, Integer.TYPE, "square_cover_width", false, "SQUARE_COVER_WIDTH");
        public static final Property text = new Property(4, String.class, "text", false, "TEXT");
        public static final Property thumb = new Property(3, String.class, "thumb", false, "THUMB");
        public static final Property type = new Property(1, Integer.TYPE, "type", false, "TYPE");
        public static final Property url = new Property(2, String.class, "url", false, "URL");
        public static final Property width = new Property(5, Integer.TYPE, "width", false, "WIDTH");
    }

    public FeedMediaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Declaring _id as INTEGER PRIMARY KEY makes it the SQLite row id; the six TEXT columns
        // accept NULL, while all numeric columns, including the REAL duration, are NOT NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"FEED_MEDIA\" (\"_id\" INTEGER PRIMARY KEY NOT NULL ,\"TYPE\" INTEGER NOT NULL ,\"URL\" TEXT,\"THUMB\" TEXT,\"TEXT\" TEXT,\"WIDTH\" INTEGER NOT NULL ,\"HEIGHT\" INTEGER NOT NULL ,\"FILE_SIZE\" INTEGER NOT NULL ,\"DURATION\" REAL NOT NULL ,\"RECOMMEND_COVER_URL\" TEXT,\"RECOMMEND_COVER_WIDTH\" INTEGER NOT NULL ,\"RECOMMEND_COVER_HEIGHT\" INTEGER NOT NULL ,\"SQUARE_COVER_URL\" TEXT,\"SQUARE_COVER_WIDTH\" INTEGER NOT NULL ,\"SQUARE_COVER_HEIGHT\" INTEGER NOT NULL ,\"EXIF\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DROP TABLE ");
        stringBuilder.append(ifExists ? "IF EXISTS " : "");
        stringBuilder.append("\"FEED_MEDIA\"");
        db.execSQL(stringBuilder.toString());
    }

    protected final void bindValues(DatabaseStatement stmt, FeedMedia feedMedia) {
        // Clearing is required because nullable strings are skipped rather than bound, so stale
        // values from a reused statement would otherwise remain.
        stmt.clearBindings();
        // The media id is always bound, so the stored row takes the entity's own id rather than a
        // generated one.
        stmt.bindLong(1, feedMedia.getMedia_id());
        stmt.bindLong(2, feedMedia.getType());
        // url is reused as a scratch variable for every nullable string; a null value leaves its
        // slot NULL after clearBindings.
        String url = feedMedia.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        url = feedMedia.getThumb();
        if (url != null) {
            stmt.bindString(4, url);
        }
        url = feedMedia.getText();
        if (url != null) {
            stmt.bindString(5, url);
        }
        stmt.bindLong(6, feedMedia.getWidth());
        stmt.bindLong(7, feedMedia.getHeight());
        stmt.bindLong(8, feedMedia.getFile_size());
        // Duration is the only floating-point field, and it goes to the REAL column through
        // bindDouble.
        stmt.bindDouble(9, feedMedia.getDuration());
        url = feedMedia.getRecommend_cover_url();
        if (url != null) {
            stmt.bindString(10, url);
        }
        stmt.bindLong(11, feedMedia.getRecommend_cover_width());
        stmt.bindLong(12, feedMedia.getRecommend_cover_height());
        url = feedMedia.getSquare_cover_url();
        if (url != null) {
            stmt.bindString(13, url);
        }
        stmt.bindLong(14, feedMedia.getSquare_cover_width());
        stmt.bindLong(15, feedMedia.getSquare_cover_height());
        url = feedMedia.getExif();
        if (url != null) {
            stmt.bindString(16, url);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's SQLiteStatement; both must keep the
     * same sixteen indices in step.
     */
    protected final void bindValues(SQLiteStatement statement, FeedMedia feedMedia) {
        statement.clearBindings();
        statement.bindLong(1, feedMedia.getMedia_id());
        statement.bindLong(2, feedMedia.getType());
        String url = feedMedia.getUrl();
        if (url != null) {
            statement.bindString(3, url);
        }
        url = feedMedia.getThumb();
        if (url != null) {
            statement.bindString(4, url);
        }
        url = feedMedia.getText();
        if (url != null) {
            statement.bindString(5, url);
        }
        statement.bindLong(6, feedMedia.getWidth());
        statement.bindLong(7, feedMedia.getHeight());
        statement.bindLong(8, feedMedia.getFile_size());
        statement.bindDouble(9, feedMedia.getDuration());
        url = feedMedia.getRecommend_cover_url();
        if (url != null) {
            statement.bindString(10, url);
        }
        statement.bindLong(11, feedMedia.getRecommend_cover_width());
        statement.bindLong(12, feedMedia.getRecommend_cover_height());
        url = feedMedia.getSquare_cover_url();
        if (url != null) {
            statement.bindString(13, url);
        }
        statement.bindLong(14, feedMedia.getSquare_cover_width());
        statement.bindLong(15, feedMedia.getSquare_cover_height());
        url = feedMedia.getExif();
        if (url != null) {
            statement.bindString(16, url);
        }
    }

    /**
     * The _id column is NOT NULL, so getLong is used without a null check.
     */
    public Long readKey(Cursor cursor, int i) {
        return cursor.getLong(i + 0);
    }

    /**
     * In the constructor form, arguments follow ordinals 0 to 15, so the FeedMedia constructor's
     * parameter order must match exactly.
     */
    public FeedMedia readEntity(Cursor cursor, int i) {
        return new FeedMedia(cursor.getLong(i + 0), cursor.getInt(i + 1), cursor.isNull(i + 2) ? null : cursor.getString(i + 2), cursor.isNull(i + 3) ? null : cursor.getString(i + 3), cursor.isNull(i + 4) ? null : cursor.getString(i + 4), cursor.getInt(i + 5), cursor.getInt(i + 6), cursor.getLong(i + 7), cursor.getDouble(i + 8), cursor.isNull(i + 9) ? null : cursor.getString(i + 9), cursor.getInt(i + 10), cursor.getInt(i + 11), cursor.isNull(i + 12) ? null : cursor.getString(i + 12), cursor.getInt(i + 13), cursor.getInt(i + 14), cursor.isNull(i + 15) ? null : cursor.getString(i + 15));
    }

    public void readEntity(Cursor cursor, FeedMedia feedMedia, int i) {
        // str stays null unless the exif column at i + 15 holds a value.
        String str = null;
        feedMedia.setMedia_id(cursor.getLong(i + 0));
        feedMedia.setType(cursor.getInt(i + 1));
        feedMedia.setUrl(cursor.isNull(i + 2) ? null : cursor.getString(i + 2));
        feedMedia.setThumb(cursor.isNull(i + 3) ? null : cursor.getString(i + 3));
        feedMedia.setText(cursor.isNull(i + 4) ? null : cursor.getString(i + 4));
        feedMedia.setWidth(cursor.getInt(i + 5));
        feedMedia.setHeight(cursor.getInt(i + 6));
        feedMedia.setFile_size(cursor.getLong(i + 7));
        feedMedia.setDuration(cursor.getDouble(i + 8));
        feedMedia.setRecommend_cover_url(cursor.isNull(i + 9) ? null : cursor.getString(i + 9));
        feedMedia.setRecommend_cover_width(cursor.getInt(i + 10));
        feedMedia.setRecommend_cover_height(cursor.getInt(i + 11));
        feedMedia.setSquare_cover_url(cursor.isNull(i + 12) ? null : cursor.getString(i + 12));
        feedMedia.setSquare_cover_width(cursor.getInt(i + 13));
        feedMedia.setSquare_cover_height(cursor.getInt(i + 14));
        if (!cursor.isNull(i + 15)) {
            str = cursor.getString(i + 15);
        }
        feedMedia.setExif(str);
    }

    /**
     * Since media_id was bound on insert and _id aliases the row id, rowId equals the bound id;
     * writing it back keeps the entity and the row in agreement.
     */
    protected final Long updateKeyAfterInsert(FeedMedia feedMedia, long rowId) {
        feedMedia.setMedia_id(rowId);
        return rowId;
    }

    public Long getKey(FeedMedia feedMedia) {
        // Boxes the primitive id, so any non-null entity yields a key, including 0.
        return feedMedia != null ? Long.valueOf(feedMedia.getMedia_id()) : null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final boolean hasKey(FeedMedia feedMedia) {
        // Always throws, so key presence cannot be queried for this entity type.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }
}
