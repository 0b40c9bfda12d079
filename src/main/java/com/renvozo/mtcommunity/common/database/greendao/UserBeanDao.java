/*
 * Maps UserBean objects to the 21-column USER_BEAN table, keyed by the long uid stored in "_id",
 * which is SQLite's row id alias. createTable and dropTable manage the schema, and the two
 * bindValues overloads turn an entity into parameters 1 to 21 for inserts and updates. readKey and
 * both readEntity methods turn a cursor row, starting at a given offset, back into an entity. Five
 * text columns may be NULL and map to Java null, while the other sixteen columns are NOT NULL
 * integers read straight into primitives. Property ordinals, table column order, bind indexes and
 * cursor offsets must all agree, so a field is added or moved in every one of them together.
 */
package com.renvozo.mtcommunity.common.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.mtcommunity.common.bean.UserBean;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "USER_BEAN".
*/
public class UserBeanDao extends org.greenrobot.greendao.AbstractDao<UserBean, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "USER_BEAN";

    /**
     * Properties of entity UserBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * uid is the primary key (true flag) and lives in the column "_id", not in a column named
         * UID.
         */
        public final static Property uidProperty = new Property(0, long.class, "uid", true, "_id");
        public final static Property screenNameProperty = new Property(1, String.class, "screen_name", false, "SCREEN_NAME");
        public final static Property avatarUrlProperty = new Property(2, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property genderProperty = new Property(3, String.class, "gender", false, "GENDER");
        /**
         * birthday and create_time are the only long fields besides uid; every other numeric field
         * is an int.
         */
        public final static Property birthdayProperty = new Property(4, long.class, "birthday", false, "BIRTHDAY");
        public final static Property countryIdProperty = new Property(5, int.class, "country_id", false, "COUNTRY_ID");
        public final static Property provinceIdProperty = new Property(6, int.class, "province_id", false, "PROVINCE_ID");
        public final static Property cityIdProperty = new Property(7, int.class, "city_id", false, "CITY_ID");
        public final static Property fanCountProperty = new Property(8, int.class, "fan_count", false, "FAN_COUNT");
        public final static Property followerCountProperty = new Property(9, int.class, "follower_count", false, "FOLLOWER_COUNT");
        public final static Property descProperty = new Property(10, String.class, "desc", false, "DESC");
        /**
         * last_update_time is declared int, so readEntity reads it with getInt even though
         * create_time beside it uses getLong.
         */
        public final static Property lastUpdateTimeProperty = new Property(11, int.class, "last_update_time", false, "LAST_UPDATE_TIME");
        public final static Property createTimeProperty = new Property(12, long.class, "create_time", false, "CREATE_TIME");
        public final static Property feedCountProperty = new Property(13, int.class, "feed_count", false, "FEED_COUNT");
        public final static Property magazineCountProperty = new Property(14, int.class, "magazine_count", false, "MAGAZINE_COUNT");
        public final static Property friendshipStatusProperty = new Property(15, int.class, "friendship_status", false, "FRIENDSHIP_STATUS");
        public final static Property ageProperty = new Property(16, int.class, "age", false, "AGE");
        public final static Property constellationProperty = new Property(17, String.class, "constellation", false, "CONSTELLATION");
        public final static Property typeProperty = new Property(18, int.class, "type", false, "TYPE");
        public final static Property isInvitedProperty = new Property(19, int.class, "is_invited", false, "IS_INVITED");
        /**
         * The last property, ordinal 20, so it is bound as parameter 21 and read at offset + 20.
         */
        public final static Property feedLikeCountProperty = new Property(20, int.class, "feed_like_count", false, "FEED_LIKE_COUNT");
    }


    public UserBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // ifNotExists true adds "IF NOT EXISTS " so an existing table is left untouched instead of
        // raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // As an INTEGER PRIMARY KEY, "_id" is SQLite's row id, so each uid is unique and also
        // serves as the row id; only the five text columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: uid
                "\"SCREEN_NAME\" TEXT," + // 1: screen_name
                "\"AVATAR_URL\" TEXT," + // 2: avatar_url
                "\"GENDER\" TEXT," + // 3: gender
                "\"BIRTHDAY\" INTEGER NOT NULL ," + // 4: birthday
                "\"COUNTRY_ID\" INTEGER NOT NULL ," + // 5: country_id
                "\"PROVINCE_ID\" INTEGER NOT NULL ," + // 6: province_id
                "\"CITY_ID\" INTEGER NOT NULL ," + // 7: city_id
                "\"FAN_COUNT\" INTEGER NOT NULL ," + // 8: fan_count
                "\"FOLLOWER_COUNT\" INTEGER NOT NULL ," + // 9: follower_count
                "\"DESC\" TEXT," + // 10: desc
                "\"LAST_UPDATE_TIME\" INTEGER NOT NULL ," + // 11: last_update_time
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 12: create_time
                "\"FEED_COUNT\" INTEGER NOT NULL ," + // 13: feed_count
                "\"MAGAZINE_COUNT\" INTEGER NOT NULL ," + // 14: magazine_count
                "\"FRIENDSHIP_STATUS\" INTEGER NOT NULL ," + // 15: friendship_status
                "\"AGE\" INTEGER NOT NULL ," + // 16: age
                "\"CONSTELLATION\" TEXT," + // 17: constellation
                "\"TYPE\" INTEGER NOT NULL ," + // 18: type
                "\"IS_INVITED\" INTEGER NOT NULL ," + // 19: is_invited
                "\"FEED_LIKE_COUNT\" INTEGER NOT NULL );"); // 20: feed_like_count
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is absent raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserBean entity) {
        // clearBindings resets all 21 parameters to NULL, so a null string skipped below is
        // written as NULL instead of a value left from an earlier use of the statement.
        stmt.clearBindings();
        // uid is a primitive and is bound every time, so an insert stores the entity's own uid,
        // including 0, as the row id.
        stmt.bindLong(1, entity.getUid());
 
        // Text fields are bound only when non-null, and their columns allow NULL, unlike the
        // integer columns.
        String screen_name = entity.getScreen_name();
        if (screen_name != null) {
            stmt.bindString(2, screen_name);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(3, avatar_url);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(4, gender);
        }
        // Each numeric field goes to parameter ordinal + 1, e.g. birthday at ordinal 4 is
        // parameter 5 and follower_count at ordinal 9 is parameter 10.
        stmt.bindLong(5, entity.getBirthday());
        stmt.bindLong(6, entity.getCountry_id());
        stmt.bindLong(7, entity.getProvince_id());
        stmt.bindLong(8, entity.getCity_id());
        stmt.bindLong(9, entity.getFan_count());
        stmt.bindLong(10, entity.getFollower_count());
 
        // desc sits between the count columns and the time columns, at ordinal 10, so it takes
        // parameter 11.
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(11, desc);
        }
        // int fields such as last_update_time widen to long here without loss.
        stmt.bindLong(12, entity.getLast_update_time());
        stmt.bindLong(13, entity.getCreate_time());
        stmt.bindLong(14, entity.getFeed_count());
        stmt.bindLong(15, entity.getMagazine_count());
        stmt.bindLong(16, entity.getFriendship_status());
        stmt.bindLong(17, entity.getAge());
 
        // constellation, ordinal 17, is parameter 18; a null value stays NULL from clearBindings.
        String constellation = entity.getConstellation();
        if (constellation != null) {
            stmt.bindString(18, constellation);
        }
        stmt.bindLong(19, entity.getType());
        stmt.bindLong(20, entity.getIs_invited());
        stmt.bindLong(21, entity.getFeed_like_count());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserBean entity) {
        // Same binding as the DatabaseStatement version, against Android's SQLiteStatement; any
        // change to one must be made to the other.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUid());
 
        String screen_name = entity.getScreen_name();
        if (screen_name != null) {
            stmt.bindString(2, screen_name);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(3, avatar_url);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(4, gender);
        }
        stmt.bindLong(5, entity.getBirthday());
        stmt.bindLong(6, entity.getCountry_id());
        stmt.bindLong(7, entity.getProvince_id());
        stmt.bindLong(8, entity.getCity_id());
        stmt.bindLong(9, entity.getFan_count());
        stmt.bindLong(10, entity.getFollower_count());
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(11, desc);
        }
        stmt.bindLong(12, entity.getLast_update_time());
        stmt.bindLong(13, entity.getCreate_time());
        stmt.bindLong(14, entity.getFeed_count());
        stmt.bindLong(15, entity.getMagazine_count());
        stmt.bindLong(16, entity.getFriendship_status());
        stmt.bindLong(17, entity.getAge());
 
        String constellation = entity.getConstellation();
        if (constellation != null) {
            stmt.bindString(18, constellation);
        }
        stmt.bindLong(19, entity.getType());
        stmt.bindLong(20, entity.getIs_invited());
        stmt.bindLong(21, entity.getFeed_like_count());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so with offset 0 it comes from
        // column 0 and with offset 21 from column 21; getLong always yields a number, never null.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserBean readEntity(Cursor cursor, int offset) {
        // Integer columns are read without isNull checks because the schema declares them NOT
        // NULL, while text columns map NULL to null; arguments follow the UserBean constructor
        // order, which must match ordinals 0 to 20.
        UserBean entity = new UserBean( //
            cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // screen_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar_url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // gender
            cursor.getLong(offset + 4), // birthday
            cursor.getInt(offset + 5), // country_id
            cursor.getInt(offset + 6), // province_id
            cursor.getInt(offset + 7), // city_id
            cursor.getInt(offset + 8), // fan_count
            cursor.getInt(offset + 9), // follower_count
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // desc
            cursor.getInt(offset + 11), // last_update_time
            cursor.getLong(offset + 12), // create_time
            cursor.getInt(offset + 13), // feed_count
            cursor.getInt(offset + 14), // magazine_count
            cursor.getInt(offset + 15), // friendship_status
            cursor.getInt(offset + 16), // age
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // constellation
            cursor.getInt(offset + 18), // type
            cursor.getInt(offset + 19), // is_invited
            cursor.getInt(offset + 20) // feed_like_count
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserBean entity, int offset) {
        // Overwrites every field of an existing instance, uid included, from the row starting at
        // offset, so the same object can be refreshed from the database.
        entity.setUid(cursor.getLong(offset + 0));
        entity.setScreen_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGender(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBirthday(cursor.getLong(offset + 4));
        entity.setCountry_id(cursor.getInt(offset + 5));
        entity.setProvince_id(cursor.getInt(offset + 6));
        entity.setCity_id(cursor.getInt(offset + 7));
        entity.setFan_count(cursor.getInt(offset + 8));
        entity.setFollower_count(cursor.getInt(offset + 9));
        entity.setDesc(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // getInt matches the int field; create_time on the next line is a long and uses getLong.
        entity.setLast_update_time(cursor.getInt(offset + 11));
        entity.setCreate_time(cursor.getLong(offset + 12));
        entity.setFeed_count(cursor.getInt(offset + 13));
        entity.setMagazine_count(cursor.getInt(offset + 14));
        entity.setFriendship_status(cursor.getInt(offset + 15));
        entity.setAge(cursor.getInt(offset + 16));
        entity.setConstellation(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setType(cursor.getInt(offset + 18));
        entity.setIs_invited(cursor.getInt(offset + 19));
        entity.setFeed_like_count(cursor.getInt(offset + 20));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UserBean entity, long rowId) {
        // Because "_id" aliases the row id, rowId equals the uid that was bound, e.g. uid 1001
        // gives rowId 1001, so the entity keeps the same value.
        entity.setUid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserBean entity) {
        // A null entity gives null rather than throwing; otherwise the primitive uid is boxed, so
        // a real entity never yields a null key.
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
    protected final boolean hasKey(UserBean entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

}
