/*
 * Connects CreateFeedBean to its table by handing IdBeanDao the table name and an entity factory.
 * All binding, reading and key handling come from IdBeanDao.
 */
package com.renvozo.mtcommunity.common.database.greendao;

import com.renvozo.mtcommunity.common.bean.CreateFeedBean;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CREATE_FEED_BEAN".
 */
public class CreateFeedBeanDao extends IdBeanDao<CreateFeedBean> {

    public static final String TABLENAME = "CREATE_FEED_BEAN";

    public static class Properties {
        /**
         * Ordinal 0 and the "_id" primary key column match the single INTEGER PRIMARY KEY column
         * that createIdTable creates.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
    }

    public CreateFeedBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        createIdTable(db, ifNotExists, TABLENAME);
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        dropIdTable(db, ifExists, TABLENAME);
    }

    @Override
    protected CreateFeedBean newEntity(Long id) {
        // IdBeanDao.readEntity calls this with the key read from the cursor, which may be null.
        return new CreateFeedBean(id);
    }
}
