/*
 * Builds and holds one greenDAO DAO per community entity, all working on a single Database. The
 * constructor takes each entity's DaoConfig from the shared map, clones it, gives the clone an
 * identity scope of the requested type, builds the DAO over that clone with this session, and
 * registers the DAO under its entity class so the generic AbstractDaoSession operations can find
 * it. clear() empties the identity scope of all fifteen configs, and the getters return the DAO
 * instances made in the constructor. Configs must be cloned and scoped before the DAOs are built
 * from them, and the DAOs must exist before registration.
 */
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

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Session holding the DAO configs and DAOs of all community entities.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs; the identity scopes that clear() empties belong to these
     * copies.
     */
    private final DaoConfig editorBeanDaoConfig;
    private final DaoConfig searchUserBeanDaoConfig;
    private final DaoConfig textLinkParamDaoConfig;
    private final DaoConfig userBeanDaoConfig;
    private final DaoConfig feedMediaDaoConfig;
    private final DaoConfig receiveBeanDaoConfig;
    private final DaoConfig createFeedBeanDaoConfig;
    private final DaoConfig replyBeanDaoConfig;
    private final DaoConfig commentBeanDaoConfig;
    private final DaoConfig chatMsgBeanDaoConfig;
    private final DaoConfig hotBeanDaoConfig;
    private final DaoConfig followBeanDaoConfig;
    private final DaoConfig conversationBeanDaoConfig;
    private final DaoConfig feedBeanDaoConfig;
    private final DaoConfig magazineBeanDaoConfig;

    /**
     * Created once in the constructor; each getter returns the same instance on every call.
     */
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
     * daoConfigMap must hold an entry for each of the fifteen DAO classes; a missing entry makes
     * get return null, and the clone call on it throws NullPointerException, so the session cannot
     * be built.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // The superclass constructor has to run first, because registerDao below needs its state.
        super(db);

        // Cloning gives this session its own config object, so the identity scope set on the next
        // line belongs to that copy and not to the map's entry; sessions built from the same map
        // thus keep separate caches.
        editorBeanDaoConfig = daoConfigMap.get(EditorBeanDao.class).clone();
        // type picks greenDAO's caching mode: IdentityScopeType.Session keeps one object per key,
        // so loading the same key twice returns the same instance, while IdentityScopeType.None
        // keeps no cache.
        editorBeanDaoConfig.initIdentityScope(type);

        searchUserBeanDaoConfig = daoConfigMap.get(SearchUserBeanDao.class).clone();
        searchUserBeanDaoConfig.initIdentityScope(type);

        textLinkParamDaoConfig = daoConfigMap.get(TextLinkParamDao.class).clone();
        textLinkParamDaoConfig.initIdentityScope(type);

        userBeanDaoConfig = daoConfigMap.get(UserBeanDao.class).clone();
        userBeanDaoConfig.initIdentityScope(type);

        feedMediaDaoConfig = daoConfigMap.get(FeedMediaDao.class).clone();
        feedMediaDaoConfig.initIdentityScope(type);

        receiveBeanDaoConfig = daoConfigMap.get(ReceiveBeanDao.class).clone();
        receiveBeanDaoConfig.initIdentityScope(type);

        createFeedBeanDaoConfig = daoConfigMap.get(CreateFeedBeanDao.class).clone();
        createFeedBeanDaoConfig.initIdentityScope(type);

        replyBeanDaoConfig = daoConfigMap.get(ReplyBeanDao.class).clone();
        replyBeanDaoConfig.initIdentityScope(type);

        commentBeanDaoConfig = daoConfigMap.get(CommentBeanDao.class).clone();
        commentBeanDaoConfig.initIdentityScope(type);

        chatMsgBeanDaoConfig = daoConfigMap.get(ChatMsgBeanDao.class).clone();
        chatMsgBeanDaoConfig.initIdentityScope(type);

        hotBeanDaoConfig = daoConfigMap.get(HotBeanDao.class).clone();
        hotBeanDaoConfig.initIdentityScope(type);

        followBeanDaoConfig = daoConfigMap.get(FollowBeanDao.class).clone();
        followBeanDaoConfig.initIdentityScope(type);

        conversationBeanDaoConfig = daoConfigMap.get(ConversationBeanDao.class).clone();
        conversationBeanDaoConfig.initIdentityScope(type);

        feedBeanDaoConfig = daoConfigMap.get(FeedBeanDao.class).clone();
        feedBeanDaoConfig.initIdentityScope(type);

        magazineBeanDaoConfig = daoConfigMap.get(MagazineBeanDao.class).clone();
        magazineBeanDaoConfig.initIdentityScope(type);

        // Built only after every config has its identity scope, and given this session so
        // attachEntity can pass it on to entities, as ConversationBeanDao does.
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

        // Maps each entity class to its DAO, so the session's generic calls that take an entity or
        // entity class are routed to the matching DAO; a class not registered here cannot be
        // handled that way.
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
     * Drops every cached entity from all fifteen scopes, so later loads read from the database and
     * build new objects, while objects callers already hold are no longer the cached instances.
     */
    public void clear() {
        editorBeanDaoConfig.clearIdentityScope();
        searchUserBeanDaoConfig.clearIdentityScope();
        textLinkParamDaoConfig.clearIdentityScope();
        userBeanDaoConfig.clearIdentityScope();
        feedMediaDaoConfig.clearIdentityScope();
        receiveBeanDaoConfig.clearIdentityScope();
        createFeedBeanDaoConfig.clearIdentityScope();
        replyBeanDaoConfig.clearIdentityScope();
        commentBeanDaoConfig.clearIdentityScope();
        chatMsgBeanDaoConfig.clearIdentityScope();
        hotBeanDaoConfig.clearIdentityScope();
        followBeanDaoConfig.clearIdentityScope();
        conversationBeanDaoConfig.clearIdentityScope();
        feedBeanDaoConfig.clearIdentityScope();
        magazineBeanDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO built in the constructor, so every caller works through the same
     * identity scope as the rest of this session.
     */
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

    /**
     * This DAO attaches this session to each ConversationBean it manages and writes the row id
     * back into the entity after an insert.
     */
    public ConversationBeanDao getConversationBeanDao() {
        return conversationBeanDao;
    }

    public FeedBeanDao getFeedBeanDao() {
        return feedBeanDao;
    }

    /**
     * Last of the fifteen getters; a new entity needs its config field, DAO field, clone step,
     * construction, registration, clear() line and getter added in the same pattern.
     */
    public MagazineBeanDao getMagazineBeanDao() {
        return magazineBeanDao;
    }

}
