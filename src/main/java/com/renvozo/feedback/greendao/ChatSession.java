/*
 * Holds one ChatDao and one ChatFiledDao that share this session's database and identity scope. It
 * registers each DAO under its entity class, so session-level calls on a Chat or ChatFiled object
 * reach the matching DAO.
 */
package com.renvozo.feedback.greendao;

import com.renvozo.feedback.bean.Chat;
import com.renvozo.feedback.bean.ChatFiled;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class ChatSession extends AbstractDaoSession {

    private final DaoConfig chatDaoConfig;
    private final DaoConfig chatFiledDaoConfig;

    private final ChatDao chatDao;
    private final ChatFiledDao chatFiledDao;

    public ChatSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The shared config is cloned so that each session gets its own identity scope; get
        // returns null if DaoMaster did not register ChatDao, and clone would then throw.
        chatDaoConfig = daoConfigMap.get(ChatDao.class).clone();
        chatDaoConfig.initIdentityScope(type);

        chatFiledDaoConfig = daoConfigMap.get(ChatFiledDao.class).clone();
        chatFiledDaoConfig.initIdentityScope(type);

        chatDao = new ChatDao(chatDaoConfig, this);
        chatFiledDao = new ChatFiledDao(chatFiledDaoConfig, this);

        // Registration maps entity classes to DAOs for the session's generic entity methods.
        registerDao(Chat.class, chatDao);
        registerDao(ChatFiled.class, chatFiledDao);
    }
    
    public ChatDao getChatDao() {
        return chatDao;
    }

    public ChatFiledDao getChatFiledDao() {
        return chatFiledDao;
    }

}
