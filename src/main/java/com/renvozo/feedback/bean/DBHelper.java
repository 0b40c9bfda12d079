/*
 * Keeps one greenDAO session over the "mtxx_feedback" SQLite database and exposes static reads and
 * writes for ChatFiled and Chat rows. init must run with a Context before any other method,
 * because each DAO accessor reads the static instance. Reads filter by uid and the isMeiYin flag.
 * Writes to each table are serialized on that table's lock object. A bulk chat insert replaces
 * every stored row for a uid and flag pair.
 */
package com.renvozo.feedback.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renvozo.feedback.greendao.ChatDao;
import com.renvozo.feedback.greendao.ChatFiledDao;
import com.renvozo.feedback.greendao.ChatSession;
import com.renvozo.feedback.greendao.DaoMaster;

import java.util.List;

import org.greenrobot.greendao.Property;

public class DBHelper {
    private static final String DB_NAME = "mtxx_feedback";
    /**
     * Null until init runs; calling getChatDao or getChatFiledDao before that throws
     * NullPointerException.
     */
    private static DBHelper dbInstance;

    /**
     * Only the first call builds the helper; later calls are ignored, even with a different
     * Context.
     */
    public static void init(Context context) {
        if (dbInstance == null) {
            dbInstance = new DBHelper(context);
        }
    }

    private ChatSession daoSession;

    private DBHelper(Context context) {
        // greenDAO's DevOpenHelper drops and recreates all tables on a schema upgrade. Opening the
        // writable database here creates or upgrades the tables right away.
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    private static ChatFiledDao getChatFiledDao() {
        return dbInstance.daoSession.getChatFiledDao();
    }

    private static ChatDao getChatDao() {
        return dbInstance.daoSession.getChatDao();
    }

    /**
     * _lock_chatfiled serializes ChatFiled writes and _lock_chat serializes Chat writes; queries
     * take no lock.
     */
    private static final Object _lock_chatfiled = new Object();
    private static final Object _lock_chat = new Object();
    private static final Object _lock_user = new Object();
    private static final Object _lock_package = new Object();
    private static final Object _lock_material = new Object();
    private static final Object _lock_banner = new Object();

    // ChatFiled 相关方法
    public static List<ChatFiled> getAllChatFiled(String uid, boolean isMeiYin) {
        List<ChatFiled> _findResult = null;
        // A null or empty uid skips the query and returns null rather than an empty list, so
        // callers must check for null.
        if (!TextUtils.isEmpty(uid)) {
            Property uid_lhs = ChatFiledDao.Properties.Uid;
            Property isMeiYin_lhs = ChatFiledDao.Properties.IsMeiYin;
            Property[] orderArgs = {ChatFiledDao.Properties.Id};
            // Both conditions must match, and rows come back in ascending id order, oldest first.
            _findResult = getChatFiledDao().queryBuilder().where(uid_lhs.eq(uid), isMeiYin_lhs.eq(isMeiYin)).orderAsc(orderArgs).list();
        }
        return _findResult;
    }

    /**
     * 获取所有待发送失败图片
     */
    public static List<ChatFiled> getAllSendingChatFiled(String uid, boolean isMeiYin) {
        List<ChatFiled> _findResult = null;
        if (!TextUtils.isEmpty(uid)) {
            Property uid_lhs = ChatFiledDao.Properties.Uid;
            Property isMeiYin_lhs = ChatFiledDao.Properties.IsMeiYin;
            Property state_lhs = ChatFiledDao.Properties.UploadState;
            Property[] orderArgs = {ChatFiledDao.Properties.Id};
            // Adds UploadState equal to 1 to the uid and flag filter, with the same null return
            // for an empty uid and the same ascending id order.
            _findResult = getChatFiledDao().queryBuilder().where(uid_lhs.eq(uid), state_lhs.eq(1), isMeiYin_lhs.eq(isMeiYin)).orderAsc(orderArgs).list();
        }
        return _findResult;
    }

    // No-op.
    public static void deleteAllChatFiled(String uid) {
    }

    // No-op.
    public static void insertChatFiled(List<ChatFiled> datas, String uid) {
    }

    public static void insertChatFiled(final ChatFiled data) {
        synchronized (_lock_chatfiled) {
            getChatFiledDao().insert(data);
        }
    }

    /**
     * An empty path does nothing. Otherwise every row with exactly this path is deleted in SQL,
     * and entities for those rows already cached in the session are not detached.
     */
    public static void deleteChatFiled(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            synchronized (_lock_chatfiled) {
                getChatFiledDao().queryBuilder().where(ChatFiledDao.Properties.ImagePath.eq(imagePath)).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
    }

    /**
     * Replaces a row by image path: it deletes all rows with that path and then inserts. Taking
     * the same lock again inside the nested calls works because Java monitors are reentrant. An
     * empty path deletes nothing, so the insert just adds a row.
     */
    public static void insertOrUpdateChatFiled(ChatFiled data) {
        synchronized (_lock_chatfiled) {
            deleteChatFiled(data.getImagePath());
            insertChatFiled(data);
        }
    }

    // Chat 相关方法
    public static List<Chat> getAllChats(String uid, boolean isMeiYin) {
        // Has no empty-uid check, unlike the ChatFiled reads. It always runs the query and returns
        // a list, possibly empty, with the newest id first.
        return getChatDao().queryBuilder()
                .where(ChatDao.Properties.Uid.eq(uid), ChatDao.Properties.IsMeiYin.eq(isMeiYin))
                .orderDesc(ChatDao.Properties.Id)
                .list();
    }

    public static void deleteAllChats(String uid, boolean isMeiYin) {
        synchronized (_lock_chat) {
            getChatDao().queryBuilder().where(ChatDao.Properties.Uid.eq(uid), ChatDao.Properties.IsMeiYin.eq(isMeiYin)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Under one lock, deletes every row for this uid and flag and then inserts the whole list in a
     * transaction, so the list becomes the full stored conversation.
     */
    public static void insertChat(List<Chat> datas, String uid, boolean isMeiYin) {
        synchronized (_lock_chat) {
            deleteAllChats(uid, isMeiYin);
            getChatDao().insertInTx(datas);
        }
    }

    public static void insertChat(Chat chat) {
        synchronized (_lock_chat) {
            getChatDao().insert(chat);
        }
    }
}
