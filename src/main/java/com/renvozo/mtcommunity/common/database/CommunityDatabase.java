/*
 * Keeps one process-wide greenDAO helper over the SQLite file mtCommunity_database and one shared
 * DaoSession that every method here goes through. getInstance builds the helper lazily from the
 * application context, and the constructor opens the writable database at once, so the session
 * exists as soon as the instance does. onUpgrade rebuilds the cached community tables while
 * keeping USER_BEAN and adding its new columns. The other methods save, copy out, query or wipe
 * rows through the session's DAOs, and queryComments keeps one compiled query in a static field
 * that each thread uses through its own copy.
 */
package com.renvozo.mtcommunity.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.mtcommunity.common.bean.CommentBean;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtcommunity.common.database.greendao.CommentBeanDao;
import com.renvozo.mtcommunity.common.database.greendao.CreateFeedBeanDao;
import com.renvozo.mtcommunity.common.database.greendao.DaoMaster;
import com.renvozo.mtcommunity.common.database.greendao.DaoSession;
import com.renvozo.mtcommunity.common.database.greendao.EditorBeanDao;
import com.renvozo.mtcommunity.common.database.greendao.FeedBeanDao;
import com.renvozo.mtcommunity.common.database.greendao.FeedMediaDao;
import com.renvozo.mtcommunity.common.database.greendao.FollowBeanDao;
import com.renvozo.mtcommunity.common.database.greendao.HotBeanDao;
import com.renvozo.mtcommunity.common.database.greendao.MagazineBeanDao;
import com.renvozo.mtcommunity.common.database.greendao.ReplyBeanDao;
import com.renvozo.mtcommunity.common.database.greendao.SearchUserBeanDao;
import com.renvozo.mtcommunity.common.database.greendao.TextLinkParamDao;
import com.renvozo.mtcommunity.common.database.greendao.UserBeanDao;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class CommunityDatabase extends DaoMaster.DevOpenHelper {
    private static final String TAG = CommunityDatabase.class.getSimpleName();

    private static final Object lock = new Object();
    /**
     * instance and daoSession are static and are both set in the private constructor, so
     * daoSession stays null until getInstance has run once.
     */
    private static CommunityDatabase instance = null;
    private static DaoSession daoSession = null;

    /**
     * Synchronized so two threads making the first call at the same time cannot build two helpers
     * and two sessions.
     */
    public static synchronized CommunityDatabase getInstance() {
        if (instance == null) {
            instance = new CommunityDatabase(BaseApplication.getApplication());
        }
        return instance;
    }

    private CommunityDatabase(Context context) {
        super(context, "mtCommunity_database");
        // Opening the writable database here runs onCreate or onUpgrade before the session is
        // built, so the DAOs see the current schema.
        SQLiteDatabase db = getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Versions below 3 take the inherited upgrade path; from 3 on, the steps below run by
        // oldVersion. Example: 4 to 8 recreates the ten tables, adds the type and is-invited
        // columns, adds the feed-like-count column, then recreates the text-link table; 5 to 8
        // skips the first column block; 7 to 8 adds no columns.
        if (oldVersion < 3) {
            super.onUpgrade(db, oldVersion, newVersion);
        } else {
            // 重建社区数据表，并为用户表补充新增字段
            CreateFeedBeanDao.dropTable(db, true);
            FeedBeanDao.dropTable(db, true);
            FeedMediaDao.dropTable(db, true);
            FollowBeanDao.dropTable(db, true);
            HotBeanDao.dropTable(db, true);
            SearchUserBeanDao.dropTable(db, true);
            EditorBeanDao.dropTable(db, true);
            CommentBeanDao.dropTable(db, true);
            ReplyBeanDao.dropTable(db, true);
            MagazineBeanDao.dropTable(db, true);

            // Created with ifNotExists false, which works only because each table was dropped just
            // above; their old rows are gone, while USER_BEAN is in neither list and keeps its
            // rows.
            CreateFeedBeanDao.createTable(db, false);
            FeedBeanDao.createTable(db, false);
            FeedMediaDao.createTable(db, false);
            FollowBeanDao.createTable(db, false);
            HotBeanDao.createTable(db, false);
            SearchUserBeanDao.createTable(db, false);
            EditorBeanDao.createTable(db, false);
            CommentBeanDao.createTable(db, false);
            ReplyBeanDao.createTable(db, false);
            MagazineBeanDao.createTable(db, false);

            if (oldVersion <= 4) {
                // USER_BEAN is altered instead of dropped, and DEFAULT 0 gives every existing user
                // row a value for the new column.
                String sql = "ALTER TABLE " + "USER_BEAN"
                        + " ADD COLUMN " + UserBeanDao.Properties.typeProperty.columnName + " INTEGER DEFAULT 0";
                db.execSQL(sql);

                sql = "ALTER TABLE " + "USER_BEAN"
                        + " ADD COLUMN " + UserBeanDao.Properties.isInvitedProperty.columnName + " INTEGER DEFAULT 0";
                db.execSQL(sql);
            }
            if (oldVersion <= 6) {
                String sql = "ALTER TABLE " + "USER_BEAN"
                        + " ADD COLUMN " + UserBeanDao.Properties.feedLikeCountProperty.columnName + " INTEGER DEFAULT 0";
                db.execSQL(sql);
            }

            // Runs only when the target is exactly version 8, whatever oldVersion is.
            if (newVersion == 8) {
                TextLinkParamDao.dropTable(db, true);
                TextLinkParamDao.createTable(db, false);
            }
        }
    }

    /**
     * A null user is ignored. The birthday goes to AccountHelper before the row write, and
     * insertOrReplace overwrites any row with the same key, so saving one user twice leaves a
     * single row.
     */
    public synchronized void saveUser(final UserBean user) {
        if (user != null) {
            long birthday = user.getBirthday();
            AccountHelper.saveUserBirthday(birthday); //客户端自己端保存birthday数据

            getInstance().getDaoSession()
                    .getUserBeanDao()
                    .insertOrReplace(user);
        }
    }

    /**
     * Returns null when no row has this uid; otherwise a new UserBean filled field by field, so
     * the caller gets an object apart from the one the session loaded, and any field not copied
     * below keeps its default.
     */
    public UserBean getUser(final long uid) {
        UserBean userBean = new UserBean();
        UserBean bean = getInstance()
                .getDaoSession()
                .getUserBeanDao()
                .load(uid);

        if (bean == null) {
            return null;
        } else {
            userBean.setFriendship_status(bean.getFriendship_status());
            userBean.setGender(bean.getGender());
            userBean.setAvatar_url(bean.getAvatar_url());
            userBean.setAge(bean.getAge());
            userBean.setBirthday(bean.getBirthday());
            userBean.setCity_id(bean.getCity_id());
            userBean.setConstellation(bean.getConstellation());
            userBean.setCountry_id(bean.getCountry_id());
            userBean.setCreate_time(bean.getCreate_time());
            userBean.setDesc(bean.getDesc());
            userBean.setFan_count(bean.getFan_count());
            userBean.setFeed_count(bean.getFeed_count());
            userBean.setFollower_count(bean.getFollower_count());
            userBean.setMagazine_count(bean.getMagazine_count());
            userBean.setIn_blacklist(bean.getIn_blacklist());
            userBean.setLast_update_time(bean.getLast_update_time());
            userBean.setUid(bean.getUid());
            userBean.setProvince_id(bean.getProvince_id());
            userBean.setScreen_name(bean.getScreen_name());
            userBean.setType(bean.getType());
            userBean.setIs_invited(bean.getIs_invited());
            userBean.setFeed_like_count(bean.getFeed_like_count());
        }
        return userBean;
    }

    public synchronized void clearSearchUsers() {
        getDaoSession().getSearchUserBeanDao().deleteAll();
    }

    public synchronized void clearConversations(){
        getDaoSession().getConversationBeanDao().deleteAll();
    }

    public synchronized void clearChatMsgs(){
        getDaoSession().getChatMsgBeanDao().deleteAll();
    }

    /**
     * Empties seven cached tables; search users, conversations and chat messages are cleared by
     * the methods above, and magazine, created-feed and text-link rows are left in place.
     */
    public synchronized void clearAll() {
        getDaoSession().getFeedBeanDao().deleteAll();
        getDaoSession().getFeedMediaDao().deleteAll();
        getDaoSession().getUserBeanDao().deleteAll();
        getDaoSession().getCommentBeanDao().deleteAll();
        getDaoSession().getReplyBeanDao().deleteAll();
        getDaoSession().getFollowBeanDao().deleteAll();
        getDaoSession().getHotBeanDao().deleteAll();
    }

    /**
     * Built once and shared across threads; greenDAO ties a query to the thread that built it, so
     * each call works on a forCurrentThread copy.
     */
    private static Query<CommentBean> commentQuery;

    public static List<CommentBean> queryComments(final CommentBeanDao dao, final String feed_id) {
        synchronized (dao) {
            // The null check and build run under the dao's lock so concurrent first calls build
            // one query; eq(null) leaves parameter 0 as a slot that each call fills below.
            if (commentQuery == null) {
                final QueryBuilder<CommentBean> queryBuilder = dao.queryBuilder();
                queryBuilder.where(CommentBeanDao.Properties.feedId.eq(null));
                // Caps the result at two comments per feed.
                queryBuilder.limit(2);
                commentQuery = queryBuilder.build();
            }
        }
        // This thread gets its own instance, so setting the parameter cannot change a query
        // another thread is running.
        final Query<CommentBean> commentBeanQuery = commentQuery.forCurrentThread();
        commentBeanQuery.setParameter(0, feed_id);
        return commentBeanQuery.list();
    }
}
