package com.renvozo.feedback.greendao;

import com.renvozo.feedback.bean.Chat;
import com.renvozo.feedback.bean.ChatFiled;

import java.util.Map;

import org.greenrobot.greendao.c_2;

public class ChatSession extends c_2 {

    private final org.greenrobot.greendao.b.a_2 chatDaoConfig;
    private final org.greenrobot.greendao.b.a_2 chatFiledDaoConfig;

    private final ChatDao chatDao;
    private final ChatFiledDao chatFiledDao;

    public ChatSession(org.greenrobot.greendao.a.a_2 db, org.greenrobot.greendao.identityscope.IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.a_2<?, ?>>, org.greenrobot.greendao.b.a_2> daoConfigMap) {
        super(db);

        // Map.get returns null for a class the map lacks, which would throw here, so both DAO
        // classes must be in the map.
        chatDaoConfig = daoConfigMap.get(ChatDao.class).a();
        chatDaoConfig.a(type);

        chatFiledDaoConfig = daoConfigMap.get(ChatFiledDao.class).a();
        chatFiledDaoConfig.a(type);

        // The configs are assigned first because each DAO is built from its config.
        chatDao = new ChatDao(chatDaoConfig, this);
        chatFiledDao = new ChatFiledDao(chatFiledDaoConfig, this);

        // Registers each DAO under its entity class.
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
