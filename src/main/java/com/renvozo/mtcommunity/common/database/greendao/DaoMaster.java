/*
 * Ties fifteen DAO classes to one schema version for greenDAO. The static createAllTables and
 * dropAllTables run each DAO's table statement in the same fixed order. The constructor registers
 * the same fifteen DAO classes so that newSession can hand their configs to each DaoSession. The
 * nested helpers plug table creation into the SQLite open and upgrade callbacks, and
 * SCHEMA_VERSION feeds both the master and the helpers.
 */
package com.renvozo.mtcommunity.common.database.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * GreenDao基于SQLite的封装类
 */
public class DaoMaster extends AbstractDaoMaster {

	// 当DB的Entity类增加、修改了字段或类名时，需要增长DB的版本
    static final int SCHEMA_VERSION = 8;

    /**
     * Passing true adds IF NOT EXISTS, so an existing table is left alone; onCreate passes false
     * because it runs only on a freshly created database. A new DAO must be listed here, in
     * dropAllTables and in the constructor.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        EditorBeanDao.createTable(db, ifNotExists);
        SearchUserBeanDao.createTable(db, ifNotExists);
        TextLinkParamDao.createTable(db, ifNotExists);
        UserBeanDao.createTable(db, ifNotExists);
        FeedMediaDao.createTable(db, ifNotExists);
        ReceiveBeanDao.createTable(db, ifNotExists);
        CreateFeedBeanDao.createTable(db, ifNotExists);
        ReplyBeanDao.createTable(db, ifNotExists);
        CommentBeanDao.createTable(db, ifNotExists);
        ChatMsgBeanDao.createTable(db, ifNotExists);
        HotBeanDao.createTable(db, ifNotExists);
        FollowBeanDao.createTable(db, ifNotExists);
        ConversationBeanDao.createTable(db, ifNotExists);
        FeedBeanDao.createTable(db, ifNotExists);
        MagazineBeanDao.createTable(db, ifNotExists);
    }

    /**
     * With ifExists true, a table missing from an older schema is skipped instead of making the
     * drop fail.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        EditorBeanDao.dropTable(db, ifExists);
        SearchUserBeanDao.dropTable(db, ifExists);
        TextLinkParamDao.dropTable(db, ifExists);
        UserBeanDao.dropTable(db, ifExists);
        FeedMediaDao.dropTable(db, ifExists);
        ReceiveBeanDao.dropTable(db, ifExists);
        CreateFeedBeanDao.dropTable(db, ifExists);
        ReplyBeanDao.dropTable(db, ifExists);
        CommentBeanDao.dropTable(db, ifExists);
        ChatMsgBeanDao.dropTable(db, ifExists);
        HotBeanDao.dropTable(db, ifExists);
        FollowBeanDao.dropTable(db, ifExists);
        ConversationBeanDao.dropTable(db, ifExists);
        FeedBeanDao.dropTable(db, ifExists);
        MagazineBeanDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's Database adapter so both constructors share one
        // path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registerDaoClass call builds a config for that DAO into daoConfigMap; a DAO not
        // registered here has no config in sessions created later.
        super(db, SCHEMA_VERSION);
        registerDaoClass(EditorBeanDao.class);
        registerDaoClass(SearchUserBeanDao.class);
        registerDaoClass(TextLinkParamDao.class);
        registerDaoClass(UserBeanDao.class);
        registerDaoClass(FeedMediaDao.class);
        registerDaoClass(ReceiveBeanDao.class);
        registerDaoClass(CreateFeedBeanDao.class);
        registerDaoClass(ReplyBeanDao.class);
        registerDaoClass(CommentBeanDao.class);
        registerDaoClass(ChatMsgBeanDao.class);
        registerDaoClass(HotBeanDao.class);
        registerDaoClass(FollowBeanDao.class);
        registerDaoClass(ConversationBeanDao.class);
        registerDaoClass(FeedBeanDao.class);
        registerDaoClass(MagazineBeanDao.class);
    }

    public DaoSession newSession() {
        // Session scope makes one session return the same entity instance for the same key while
        // that session lives.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link DaoMaster#createAllTables(Database, boolean)} in {@link #onCreate(Database)}
     */
    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        /**
         * Passing SCHEMA_VERSION lets the underlying helper compare it with the version stored on
         * the device and choose between onCreate and onUpgrade.
         */
        public SchemaOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * 升级时删除所有表并重新建表<br>
     * WARNING: Drops all table on Upgrade!
     */
    public static class DevOpenHelper extends SchemaOpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Tables are dropped before onCreate because onCreate creates them without IF NOT
            // EXISTS; every stored row is lost whenever the version is raised.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
