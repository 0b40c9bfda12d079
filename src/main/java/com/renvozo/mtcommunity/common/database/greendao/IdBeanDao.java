/*
 * Gives every single-column table one shared DAO. Subclasses pass in their table name for the DDL
 * and implement newEntity, while binding, reading and key handling live here. The key is the
 * nullable Long from IdBean.getId, stored in the "_id" column.
 */
package com.renvozo.mtcommunity.common.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.mtcommunity.common.bean.IdBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO base for the tables whose rows hold only their id ("_id").
 */
public abstract class IdBeanDao<T extends IdBean> extends AbstractDao<T, Long> {

    IdBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    static void createIdTable(Database db, boolean ifNotExists, String table) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid. A row inserted
        // with a null id therefore gets a number assigned, for example 1 in an empty table.
        db.execSQL("CREATE TABLE " + constraint + "\"" + table + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    static void dropIdTable(Database db, boolean ifExists, String table) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + table + "\"";
        db.execSQL(sql);
    }

    protected abstract T newEntity(Long id);

    @Override
    protected final void bindValues(DatabaseStatement stmt, T entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound after clearBindings, so the insert writes NULL and
        // SQLite picks the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, T entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public T readEntity(Cursor cursor, int offset) {
        // The row holds only its key, so building an entity is just newEntity with the value
        // readKey returns.
        return newEntity(readKey(cursor, offset));
    }

    @Override
    public void readEntity(Cursor cursor, T entity, int offset) {
        entity.setId(readKey(cursor, offset));
    }

    @Override
    protected final Long updateKeyAfterInsert(T entity, long rowId) {
        // Copies the rowid SQLite assigned back into the entity; because "_id" is the rowid, rowId
        // and the stored key are the same number.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(T entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean hasKey(T entity) {
        // A null id counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
