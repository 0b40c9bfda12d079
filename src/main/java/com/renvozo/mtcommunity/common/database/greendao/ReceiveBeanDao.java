/*
 * Provides the greenDAO access object for the RECEIVE_BEAN table, whose only mapped column is the
 * Long primary key in _id. Creating and dropping the table go through the id-table helpers reached
 * via IdBeanDao, and newEntity builds a ReceiveBean from a row's id.
 */
package com.renvozo.mtcommunity.common.database.greendao;

import com.renvozo.mtcommunity.common.bean.ReceiveBean;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECEIVE_BEAN".
 */
public class ReceiveBeanDao extends IdBeanDao<ReceiveBean> {

    public static final String TABLENAME = "RECEIVE_BEAN";

    public static class Properties {
        /**
         * Ordinal 0, Long type, marked as the primary key, and stored in the _id column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
    }

    public ReceiveBeanDao(DaoConfig config, DaoSession daoSession) {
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
    protected ReceiveBean newEntity(Long id) {
        // Builds an entity holding only the id.
        return new ReceiveBean(id);
    }
}
