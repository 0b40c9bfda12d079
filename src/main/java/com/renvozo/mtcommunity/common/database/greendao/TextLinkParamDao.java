/*
 * Maps TextLinkParam objects to the TEXT_LINK_PARAM table, where link_id is stored in the "_id"
 * INTEGER PRIMARY KEY column at position 1, after parent_feed_id at position 0. bindValues writes
 * an entity's four fields as parameters 1 to 4, readKey and readEntity rebuild entities from
 * cursor rows, and updateKeyAfterInsert puts SQLite's row id back into link_id. Two query methods
 * list the rows whose PARENT_FEED_ID equals a given string; each builds its query once under a
 * lock on the DAO and caches it in a field shared by all threads.
 */
package com.renvozo.mtcommunity.common.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.mtcommunity.common.bean.TextLinkParam;

import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "TEXT_LINK_PARAM".
*/
public class TextLinkParamDao extends org.greenrobot.greendao.AbstractDao<TextLinkParam, Long> {

    public static final String TABLENAME = "TEXT_LINK_PARAM";

    /**
     * Properties of entity TextLinkParam.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * parent_feed_id comes first with ordinal 0, so the key is not the first column and every
         * key read uses offset + 1.
         */
        public final static Property parentFeedIdProperty = new Property(0, String.class, "parent_feed_id", false, "PARENT_FEED_ID");
        /**
         * The true flag marks link_id as the primary key, stored under the column name "_id".
         */
        public final static Property linkIdProperty = new Property(1, long.class, "link_id", true, "_id");
        public final static Property urlProperty = new Property(2, String.class, "url", false, "URL");
        public final static Property titleProperty = new Property(3, String.class, "title", false, "TITLE");
    }

    /**
     * Built lazily on first use and reused after that; both cached queries are only assigned
     * inside synchronized (this).
     */
    private Query<TextLinkParam> parentFeedIdQuery;
    private Query<TextLinkParam> parentFeedIdQueryAlt;

    public TextLinkParamDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // ifNotExists true inserts "IF NOT EXISTS " so an existing table is left as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The "_id" INTEGER PRIMARY KEY column is SQLite's alias for the row id, so the key and
        // the row id are one value.
        db.execSQL("CREATE TABLE " + constraint + "\"TEXT_LINK_PARAM\" (" + //
                "\"PARENT_FEED_ID\" TEXT," + // 0: parent_feed_id
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 1: link_id
                "\"URL\" TEXT," + // 2: url
                "\"TITLE\" TEXT);"); // 3: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEXT_LINK_PARAM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TextLinkParam entity) {
        // clearBindings first sets all four parameters to NULL, so each null string skipped below
        // is written as NULL.
        stmt.clearBindings();
 
        String parent_feed_id = entity.getParent_feed_id();
        if (parent_feed_id != null) {
            stmt.bindString(1, parent_feed_id);
        }
        // link_id is a primitive long and is bound every time, so a link_id of 0 is stored as key
        // 0 rather than SQLite choosing one.
        stmt.bindLong(2, entity.getLink_id());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TextLinkParam entity) {
        // Must bind the same parameters in the same order as the DatabaseStatement overload above.
        stmt.clearBindings();
 
        String parent_feed_id = entity.getParent_feed_id();
        if (parent_feed_id != null) {
            stmt.bindString(1, parent_feed_id);
        }
        stmt.bindLong(2, entity.getLink_id());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the second column of this entity's block, so with offset 0 it is read from
        // column 1; getLong gives a number here, never null.
        return cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public TextLinkParam readEntity(Cursor cursor, int offset) {
        TextLinkParam entity = new TextLinkParam( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // parent_feed_id
            cursor.getLong(offset + 1), // link_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TextLinkParam entity, int offset) {
        entity.setParent_feed_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLink_id(cursor.getLong(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TextLinkParam entity, long rowId) {
        // Because "_id" aliases the row id, rowId equals the link_id that was bound, e.g.
        // inserting link_id 42 returns rowId 42 and sets 42 again.
        entity.setLink_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TextLinkParam entity) {
        if(entity != null) {
            return entity.getLink_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Queries the link params that belong to the given parent feed id. */
    public List<TextLinkParam> queryByParentFeedId(String node_id) {
        // Locking on the DAO lets only one thread build and store the shared Query.
        synchronized (this) {
            if (parentFeedIdQuery == null) {
                QueryBuilder<TextLinkParam> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the condition PARENT_FEED_ID = ?; the real
                // value is set on each call below.
                queryBuilder.where(Properties.parentFeedIdProperty.eq(null));
                parentFeedIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own Query instance, so setParameter here does not
        // change the value another thread is using.
        Query<TextLinkParam> query = parentFeedIdQuery.forCurrentThread();
        // A null node_id makes the condition PARENT_FEED_ID = NULL, which in SQL matches no row,
        // so the list comes back empty.
        query.setParameter(0, node_id);
        return query.list();
    }

    /** Queries the link params that belong to the given parent feed id. */
    public List<TextLinkParam> queryByParentFeedIdAgain(String node_id){
        // Same lazy build as queryByParentFeedId but stored in parentFeedIdQueryAlt, so the two
        // methods hold separate Query objects with the same condition.
        synchronized (this) {
            if (parentFeedIdQueryAlt == null) {
                QueryBuilder<TextLinkParam> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.parentFeedIdProperty.eq(null));
                parentFeedIdQueryAlt = queryBuilder.build();
            }
        }
        Query<TextLinkParam> query = parentFeedIdQueryAlt.forCurrentThread();
        query.setParameter(0, node_id);
        return query.list();
    }

    @Override
    protected final boolean hasKey(TextLinkParam entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

}
