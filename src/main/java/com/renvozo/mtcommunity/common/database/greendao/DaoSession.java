package com.renvozo.mtcommunity.common.database.greendao;

import com.renvozo.mtcommunity.common.EditorBean;
import com.renvozo.mtcommunity.common.bean.ChatMsgBean;
import com.renvozo.mtcommunity.common.bean.CommentBean;
import com.renvozo.mtcommunity.common.bean.ConversationBean;
import com.renvozo.mtcommunity.common.bean.CreateFeedBean;
import com.renvozo.mtcommunity.common.bean.FeedBean;
import com.renvozo.mtcommunity.common.bean.FeedMedia;
import com.renvozo.mtcommunity.common.bean.FollowBean;
import com.renvozo.mtcommunity.common.bean.HotBean;
import com.renvozo.mtcommunity.common.bean.MagazineBean;
import com.renvozo.mtcommunity.common.bean.ReceiveBean;
import com.renvozo.mtcommunity.common.bean.ReplyBean;
import com.renvozo.mtcommunity.common.bean.SearchUserBean;
import com.renvozo.mtcommunity.common.bean.TextLinkParam;
import com.renvozo.mtcommunity.common.bean.UserBean;

import java.util.Map;

import org.greenrobot.greendao.c_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Session holding the DAO configs and DAOs of all community entities.
 */
public class DaoSession extends c_2 {

    /**
     * Config and DAO fields are final and set once in the constructor. The getters hand out the
     * same DAO instances for the whole life of the session.
     */
    private final org.greenrobot.greendao.b.a_2 editorBeanDaoConfig;
    private final org.greenrobot.greendao.b.a_2 searchUserBeanDaoConfig;
    private final org.greenrobot.greendao.b.a_2 textLinkParamDaoConfig;
    private final org.greenrobot.greendao.b.a_2 userBeanDaoConfig;
    private final org.greenrobot.greendao.b.a_2 feedMediaDaoConfig;
    private final org.greenrobot.greendao.b.a_2 receiveBeanDaoConfig;
    private final org.greenrobot.greendao.b.a_2 createFeedBeanDaoConfig;
    private final org.greenrobot.greendao.b.a_2 replyBeanDaoConfig;
    private final org.greenrobot.greendao.b.a_2 commentBeanDaoConfig;
    private final org.greenrobot.greendao.b.a_2 chatMsgBeanDaoConfig;
    private final org.greenrobot.greendao.b.a_2 hotBeanDaoConfig;
    private final org.greenrobot.greendao.b.a_2 followBeanDaoConfig;
    private final org.greenrobot.greendao.b.a_2 conversationBeanDaoConfig;
    private final org.greenrobot.greendao.b.a_2 feedBeanDaoConfig;
    private final org.greenrobot.greendao.b.a_2 magazineBeanDaoConfig;

    private final EditorBeanDao editorBeanDao;
    private final SearchUserBeanDao searchUserBeanDao;
    private final TextLinkParamDao textLinkParamDao;
    private final UserBeanDao userBeanDao;
    private final FeedMediaDao feedMediaDao;
    private final ReceiveBeanDao receiveBeanDao;
    private final CreateFeedBeanDao createFeedBeanDao;
    private final ReplyBeanDao replyBeanDao;
    private final CommentBeanDao commentBeanDao;
    private final ChatMsgBeanDao chatMsgBeanDao;
    private final HotBeanDao hotBeanDao;
    private final FollowBeanDao followBeanDao;
    private final ConversationBeanDao conversationBeanDao;
    private final FeedBeanDao feedBeanDao;
    private final MagazineBeanDao magazineBeanDao;

    /**
     * Every DAO class used below must have an entry in daoConfigMap. A missing entry makes get
     * return null, and the constructor then fails with a NullPointerException before any DAO is
     * built. The same IdentityScopeType is applied to all fifteen configs.
     */
    public DaoSession(org.greenrobot.greendao.a.a_2 db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.a_2<?, ?>>, org.greenrobot.greendao.b.a_2> daoConfigMap) {
        super(db);

        editorBeanDaoConfig = daoConfigMap.get(EditorBeanDao.class).a();
        editorBeanDaoConfig.a(type);

        searchUserBeanDaoConfig = daoConfigMap.get(SearchUserBeanDao.class).a();
        searchUserBeanDaoConfig.a(type);

        textLinkParamDaoConfig = daoConfigMap.get(TextLinkParamDao.class).a();
        textLinkParamDaoConfig.a(type);

        userBeanDaoConfig = daoConfigMap.get(UserBeanDao.class).a();
        userBeanDaoConfig.a(type);

        feedMediaDaoConfig = daoConfigMap.get(FeedMediaDao.class).a();
        feedMediaDaoConfig.a(type);

        receiveBeanDaoConfig = daoConfigMap.get(ReceiveBeanDao.class).a();
        receiveBeanDaoConfig.a(type);

        createFeedBeanDaoConfig = daoConfigMap.get(CreateFeedBeanDao.class).a();
        createFeedBeanDaoConfig.a(type);

        replyBeanDaoConfig = daoConfigMap.get(ReplyBeanDao.class).a();
        replyBeanDaoConfig.a(type);

        commentBeanDaoConfig = daoConfigMap.get(CommentBeanDao.class).a();
        commentBeanDaoConfig.a(type);

        chatMsgBeanDaoConfig = daoConfigMap.get(ChatMsgBeanDao.class).a();
        chatMsgBeanDaoConfig.a(type);

        hotBeanDaoConfig = daoConfigMap.get(HotBeanDao.class).a();
        hotBeanDaoConfig.a(type);

        followBeanDaoConfig = daoConfigMap.get(FollowBeanDao.class).a();
        followBeanDaoConfig.a(type);

        conversationBeanDaoConfig = daoConfigMap.get(ConversationBeanDao.class).a();
        conversationBeanDaoConfig.a(type);

        feedBeanDaoConfig = daoConfigMap.get(FeedBeanDao.class).a();
        feedBeanDaoConfig.a(type);

        magazineBeanDaoConfig = daoConfigMap.get(MagazineBeanDao.class).a();
        magazineBeanDaoConfig.a(type);

        // DAOs are created only after all fifteen configs have been prepared with the scope type.
        // Each DAO receives this session and attaches it to the entities it handles.
        editorBeanDao = new EditorBeanDao(editorBeanDaoConfig, this);
        searchUserBeanDao = new SearchUserBeanDao(searchUserBeanDaoConfig, this);
        textLinkParamDao = new TextLinkParamDao(textLinkParamDaoConfig, this);
        userBeanDao = new UserBeanDao(userBeanDaoConfig, this);
        feedMediaDao = new FeedMediaDao(feedMediaDaoConfig, this);
        receiveBeanDao = new ReceiveBeanDao(receiveBeanDaoConfig, this);
        createFeedBeanDao = new CreateFeedBeanDao(createFeedBeanDaoConfig, this);
        replyBeanDao = new ReplyBeanDao(replyBeanDaoConfig, this);
        commentBeanDao = new CommentBeanDao(commentBeanDaoConfig, this);
        chatMsgBeanDao = new ChatMsgBeanDao(chatMsgBeanDaoConfig, this);
        hotBeanDao = new HotBeanDao(hotBeanDaoConfig, this);
        followBeanDao = new FollowBeanDao(followBeanDaoConfig, this);
        conversationBeanDao = new ConversationBeanDao(conversationBeanDaoConfig, this);
        feedBeanDao = new FeedBeanDao(feedBeanDaoConfig, this);
        magazineBeanDao = new MagazineBeanDao(magazineBeanDaoConfig, this);

        // Registration maps each entity class to its DAO, so session-level calls that take an
        // entity or its class reach the right table. Each entity class is registered exactly once.
        registerDao(EditorBean.class, editorBeanDao);
        registerDao(SearchUserBean.class, searchUserBeanDao);
        registerDao(TextLinkParam.class, textLinkParamDao);
        registerDao(UserBean.class, userBeanDao);
        registerDao(FeedMedia.class, feedMediaDao);
        registerDao(ReceiveBean.class, receiveBeanDao);
        registerDao(CreateFeedBean.class, createFeedBeanDao);
        registerDao(ReplyBean.class, replyBeanDao);
        registerDao(CommentBean.class, commentBeanDao);
        registerDao(ChatMsgBean.class, chatMsgBeanDao);
        registerDao(HotBean.class, hotBeanDao);
        registerDao(FollowBean.class, followBeanDao);
        registerDao(ConversationBean.class, conversationBeanDao);
        registerDao(FeedBean.class, feedBeanDao);
        registerDao(MagazineBean.class, magazineBeanDao);
    }
    
    /**
     * Visits every config field in turn. An entity added to this session needs a line here as well
     * as a config, a DAO, a registration and a getter, or clear() leaves it out.
     */
    public void clear() {
        editorBeanDaoConfig.c();
        searchUserBeanDaoConfig.c();
        textLinkParamDaoConfig.c();
        userBeanDaoConfig.c();
        feedMediaDaoConfig.c();
        receiveBeanDaoConfig.c();
        createFeedBeanDaoConfig.c();
        replyBeanDaoConfig.c();
        commentBeanDaoConfig.c();
        chatMsgBeanDaoConfig.c();
        hotBeanDaoConfig.c();
        followBeanDaoConfig.c();
        conversationBeanDaoConfig.c();
        feedBeanDaoConfig.c();
        magazineBeanDaoConfig.c();
    }

    public EditorBeanDao getEditorBeanDao() {
        return editorBeanDao;
    }

    public SearchUserBeanDao getSearchUserBeanDao() {
        return searchUserBeanDao;
    }

    public TextLinkParamDao getTextLinkParamDao() {
        return textLinkParamDao;
    }

    public UserBeanDao getUserBeanDao() {
        return userBeanDao;
    }

    public FeedMediaDao getFeedMediaDao() {
        return feedMediaDao;
    }

    public ReceiveBeanDao getReceiveBeanDao() {
        return receiveBeanDao;
    }

    public CreateFeedBeanDao getCreateFeedBeanDao() {
        return createFeedBeanDao;
    }

    public ReplyBeanDao getReplyBeanDao() {
        return replyBeanDao;
    }

    public CommentBeanDao getCommentBeanDao() {
        return commentBeanDao;
    }

    public ChatMsgBeanDao getChatMsgBeanDao() {
        return chatMsgBeanDao;
    }

    public HotBeanDao getHotBeanDao() {
        return hotBeanDao;
    }

    public FollowBeanDao getFollowBeanDao() {
        return followBeanDao;
    }

    public ConversationBeanDao getConversationBeanDao() {
        return conversationBeanDao;
    }

    public FeedBeanDao getFeedBeanDao() {
        return feedBeanDao;
    }

    public MagazineBeanDao getMagazineBeanDao() {
        return magazineBeanDao;
    }

}
