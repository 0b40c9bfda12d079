/*
 * Maps EditorBean objects to rows of the EDITOR_BEAN table through greenDAO's AbstractDao, keyed
 * by a primitive long uid stored in the _id column. createTable and dropTable manage the schema.
 * The two bindValues overloads write an entity into a prepared statement. readKey and the
 * readEntity methods rebuild the key or the entity from a cursor row. All of these share fixed
 * column positions: uid, screen name and avatar URL sit at offsets 0, 1 and 2, matching the
 * ordinals in Properties.
 */
package com.renvozo.mtcommunity.common.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvozo.mtcommunity.common.EditorBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class EditorBeanDao extends AbstractDao<EditorBean, Long> {
    public static final String TABLENAME = "EDITOR_BEAN";

    /**
     * The first Property argument is the column ordinal, and it decides statement and cursor
     * positions; declaration order here does not matter, but ordinals must agree with the CREATE
     * TABLE column order.
     */
    public static class Properties {
        public static final Property avatarUrl = new Property(2, String.class, "avatar_url", false, "AVATAR_URL");
        public static final Property screenName = new Property(1, String.class, "screen_name", false, "SCREEN_NAME");
        public static final Property uid = new Property(0, Long.TYPE, "uid", true, "_id");
    }

    public EditorBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Because _id is declared INTEGER PRIMARY KEY, SQLite uses it as the row id; the two TEXT
        // columns accept NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"EDITOR_BEAN\" (\"_id\" INTEGER PRIMARY KEY NOT NULL ,\"SCREEN_NAME\" TEXT,\"AVATAR_URL\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DROP TABLE ");
        stringBuilder.append(ifExists ? "IF EXISTS " : "");
        stringBuilder.append("\"EDITOR_BEAN\"");
        db.execSQL(stringBuilder.toString());
    }

    protected final void bindValues(DatabaseStatement stmt, EditorBean editorBean) {
        // Bindings are cleared first because null strings are skipped, not bound; without
        // clearing, a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();
        stmt.bindLong(1, editorBean.getUid());
        String screen_name = editorBean.getScreen_name();
        if (screen_name != null) {
            stmt.bindString(2, screen_name);
        }
        // The local variable is reused for the avatar URL, bound at slot 3 because statement
        // indices start at 1 and its ordinal is 2.
        screen_name = editorBean.getAvatar_url();
        if (screen_name != null) {
            stmt.bindString(3, screen_name);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but on Android's SQLiteStatement; both must
     * use identical indices.
     */
    protected final void bindValues(SQLiteStatement statement, EditorBean editorBean) {
        statement.clearBindings();
        statement.bindLong(1, editorBean.getUid());
        String screen_name = editorBean.getScreen_name();
        if (screen_name != null) {
            statement.bindString(2, screen_name);
        }
        screen_name = editorBean.getAvatar_url();
        if (screen_name != null) {
            statement.bindString(3, screen_name);
        }
    }

    public Long readKey(Cursor cursor, int i) {
        return cursor.getLong(i + 0);
    }

    /**
     * Columns are read relative to offset i, so with i = 0 the uid is column 0 and the avatar URL
     * is column 2; a NULL text column yields null.
     */
    public EditorBean readEntity(Cursor cursor, int i) {
        return new EditorBean(cursor.getLong(i + 0), cursor.isNull(i + 1) ? null : cursor.getString(i + 1), cursor.isNull(i + 2) ? null : cursor.getString(i + 2));
    }

    public void readEntity(Cursor cursor, EditorBean editorBean, int i) {
        editorBean.setUid(cursor.getLong(i + 0));
        editorBean.setScreen_name(cursor.isNull(i + 1) ? null : cursor.getString(i + 1));
        editorBean.setAvatar_url(cursor.isNull(i + 2) ? null : cursor.getString(i + 2));
    }

    /**
     * The SQLite row id is the uid here, since _id aliases the row id, so it is written back to
     * keep the entity's key in step with the stored row.
     */
    protected final Long updateKeyAfterInsert(EditorBean editorBean, long rowId) {
        editorBean.setUid(rowId);
        return rowId;
    }

    /**
     * Boxes the primitive uid, so any non-null entity yields a key, including 0.
     */
    public Long getKey(EditorBean editorBean) {
        return editorBean != null ? Long.valueOf(editorBean.getUid()) : null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Always throws, so key presence cannot be queried for this entity type.
     */
    @Override
    protected final boolean hasKey(EditorBean editorBean) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }
}
