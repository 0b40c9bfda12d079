/*
 * Maps SearchUserBean objects to rows of the SEARCH_USER_BEAN table, whose text uid column is the
 * primary key, and that key comes from the entity rather than from SQLite. The static createTable
 * and dropTable manage the schema. The two bindValues overloads copy an entity's ten fields into
 * statement parameters 1 to 10 for writes, and readKey and both readEntity methods copy a cursor
 * row back into an entity. Column order is the contract they share: each Property ordinal, each
 * CREATE TABLE position, each bind index minus one and each cursor offset must agree, so adding or
 * moving a field means changing all of them together.
 */
package com.renvozo.mtcommunity.common.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.mtcommunity.common.bean.SearchUserBean;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "SEARCH_USER_BEAN".
*/
public class SearchUserBeanDao extends org.greenrobot.greendao.AbstractDao<SearchUserBean, String> {

    /**
     * Must equal the quoted table name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "SEARCH_USER_BEAN";

    /**
     * Properties of entity SearchUserBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag makes uid the primary key; ordinals also give each column's
         * place in the cursor block read by readEntity, so they run 0 to 9 in table order.
         */
        public final static Property uidProperty = new Property(0, String.class, "uid", true, "UID");
        public final static Property screenNameProperty = new Property(1, String.class, "screen_name", false, "SCREEN_NAME");
        public final static Property avatarUrlProperty = new Property(2, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property descProperty = new Property(3, String.class, "desc", false, "DESC");
        public final static Property friendshipStatusProperty = new Property(4, int.class, "friendship_status", false, "FRIENDSHIP_STATUS");
        public final static Property countryIdProperty = new Property(5, int.class, "country_id", false, "COUNTRY_ID");
        public final static Property provinceIdProperty = new Property(6, int.class, "province_id", false, "PROVINCE_ID");
        public final static Property cityIdProperty = new Property(7, int.class, "city_id", false, "CITY_ID");
        public final static Property fanCountProperty = new Property(8, long.class, "fan_count", false, "FAN_COUNT");
        /**
         * pingying is the last column, ordinal 9, so it is bound as parameter 10 and read at
         * offset + 9.
         */
        public final static Property pingyingProperty = new Property(9, String.class, "pingying", false, "PINGYING");
    }


    public SearchUserBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "SEARCH_USER_BEAN" (...), so running it against an existing table does nothing instead
        // of failing; the trailing space keeps the words apart.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The five integer columns are NOT NULL because they hold Java primitives that bindValues
        // binds every time; only the text columns other than UID accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_USER_BEAN\" (" + //
                "\"UID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uid
                "\"SCREEN_NAME\" TEXT," + // 1: screen_name
                "\"AVATAR_URL\" TEXT," + // 2: avatar_url
                "\"DESC\" TEXT," + // 3: desc
                "\"FRIENDSHIP_STATUS\" INTEGER NOT NULL ," + // 4: friendship_status
                "\"COUNTRY_ID\" INTEGER NOT NULL ," + // 5: country_id
                "\"PROVINCE_ID\" INTEGER NOT NULL ," + // 6: province_id
                "\"CITY_ID\" INTEGER NOT NULL ," + // 7: city_id
                "\"FAN_COUNT\" INTEGER NOT NULL ," + // 8: fan_count
                "\"PINGYING\" TEXT);"); // 9: pingying
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_USER_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchUserBean entity) {
        // clearBindings resets every parameter to NULL, so each null string skipped below is
        // written as NULL rather than keeping a value from an earlier use of the statement.
        stmt.clearBindings();
 
        String uid = entity.getUid();
        // A null uid leaves parameter 1 NULL, which the NOT NULL primary key column refuses, so an
        // entity needs a uid before it is written.
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String screen_name = entity.getScreen_name();
        if (screen_name != null) {
            stmt.bindString(2, screen_name);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(3, avatar_url);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
        // Each int widens to long without loss; the parameter index is ordinal plus one, e.g.
        // friendship_status at ordinal 4 goes to parameter 5.
        stmt.bindLong(5, entity.getFriendship_status());
        stmt.bindLong(6, entity.getCountry_id());
        stmt.bindLong(7, entity.getProvince_id());
        stmt.bindLong(8, entity.getCity_id());
        stmt.bindLong(9, entity.getFan_count());
 
        String pingying = entity.getPingying();
        if (pingying != null) {
            stmt.bindString(10, pingying);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchUserBean entity) {
        // Same binding as the DatabaseStatement overload, but against Android's SQLiteStatement;
        // the two must stay identical field for field.
        stmt.clearBindings();
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String screen_name = entity.getScreen_name();
        if (screen_name != null) {
            stmt.bindString(2, screen_name);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(3, avatar_url);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
        stmt.bindLong(5, entity.getFriendship_status());
        stmt.bindLong(6, entity.getCountry_id());
        stmt.bindLong(7, entity.getProvince_id());
        stmt.bindLong(8, entity.getCity_id());
        stmt.bindLong(9, entity.getFan_count());
 
        String pingying = entity.getPingying();
        if (pingying != null) {
            stmt.bindString(10, pingying);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key is its first
        // column, so with offset 3 the uid comes from column 3; a NULL column gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    public SearchUserBean readEntity(Cursor cursor, int offset) {
        // Text columns are checked with isNull so NULL becomes Java null, while the NOT NULL
        // integer columns are read directly; argument order must match the SearchUserBean
        // constructor.
        SearchUserBean entity = new SearchUserBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // screen_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar_url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // desc
            cursor.getInt(offset + 4), // friendship_status
            cursor.getInt(offset + 5), // country_id
            cursor.getInt(offset + 6), // province_id
            cursor.getInt(offset + 7), // city_id
            cursor.getLong(offset + 8), // fan_count
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // pingying
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchUserBean entity, int offset) {
        // Overwrites every field of an existing instance, uid included, from the row starting at
        // offset, so one object can be refreshed in place.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setScreen_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFriendship_status(cursor.getInt(offset + 4));
        entity.setCountry_id(cursor.getInt(offset + 5));
        entity.setProvince_id(cursor.getInt(offset + 6));
        entity.setCity_id(cursor.getInt(offset + 7));
        entity.setFan_count(cursor.getLong(offset + 8));
        entity.setPingying(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(SearchUserBean entity, long rowId) {
        // The key is the entity's own uid string, so the SQLite rowId is ignored and the entity is
        // left unchanged.
        return entity.getUid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SearchUserBean entity) {
        // A null entity yields null instead of throwing.
        if(entity != null) {
            return entity.getUid();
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
    protected final boolean hasKey(SearchUserBean entity) {
        // Only a null uid counts as missing a key; an empty string still counts as a key.
        return entity.getUid() != null;
    }

}
