/*
 * Database entity for one chat conversation, holding ids, an unread count, a flag and the last
 * message time, plus two to-one links resolved through a greenDAO DaoSession: the other user via
 * uidChatWith and the last message via message_id. __setDaoSession attaches the entity. Until then
 * getUser and getLast_message return null unless a value was set directly, and delete, refresh and
 * update throw DaoException. Setting a linked object rewrites its foreign key and resolved key
 * together under the instance lock.
 */
package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;
import com.renvozo.mtcommunity.common.database.greendao.ConversationBeanDao;
import com.renvozo.mtcommunity.common.database.greendao.DaoSession;

import org.greenrobot.greendao.DaoException;

public class ConversationBean extends BaseBean {
    private Long uidChatWith;

    private Long conversation_id;
    private Integer unread_count;
    private boolean isUnfollowConversation;
    private Long message_id;
    private Long last_message_time;

    public ConversationBean(Long conversation_id, Integer unread_count,
            boolean isUnfollowConversation, Long uidChatWith, Long message_id,
            Long last_message_time) {
        this.conversation_id = conversation_id;
        this.unread_count = unread_count;
        this.isUnfollowConversation = isUnfollowConversation;
        this.uidChatWith = uidChatWith;
        this.message_id = message_id;
        this.last_message_time = last_message_time;
    }

    public ConversationBean() {
    }

    public Long getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(Long conversation_id) {
        this.conversation_id = conversation_id;
    }

    public Integer getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(Integer unread_count) {
        this.unread_count = unread_count;
    }

    public boolean getIsUnfollowConversation() {
        return this.isUnfollowConversation;
    }

    public void setIsUnfollowConversation(boolean isUnfollowConversation) {
        this.isUnfollowConversation = isUnfollowConversation;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public UserBean getUser() {
        // The DAO is queried only when nothing is cached and uidChatWith differs from the key last
        // resolved, so repeated calls reuse the cached user; setUser replaces the object and both
        // keys together.
        if (user == null) {
            Long __key = this.uidChatWith;
            if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
                final DaoSession daoSession = this.daoSession;
                // Detached entity: returns null without caching, so a later call made after
                // attaching will load.
                if (daoSession == null) {
                    return null;
                }
                UserBean userNew = daoSession.getUserBeanDao().load(__key);
                // The object and its key are updated together under the instance lock, matching
                // setUser.
                synchronized (this) {
                    user = userNew;
                    user__resolvedKey = __key;
                }
            }
        }
        return user;
    }

    public void setUser(UserBean user) {
        synchronized (this) {
            this.user = user;
            // Keeps both keys in step with the object. For example, a user with uid 42 sets
            // uidChatWith and user__resolvedKey to 42; null clears both.
            uidChatWith = user == null ? null : Long.valueOf(user.getUid());
            user__resolvedKey = uidChatWith;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public ChatMsgBean getLast_message() {
        // Same lazy, key-checked resolution as getUser, keyed by message_id.
        if (last_message == null) {
            Long __key = this.message_id;
            if (last_message__resolvedKey == null || !last_message__resolvedKey.equals(__key)) {
                final DaoSession daoSession = this.daoSession;
                if (daoSession == null) {
                    return null;
                }
                ChatMsgBean last_messageNew = daoSession.getChatMsgBeanDao().load(__key);
                synchronized (this) {
                    last_message = last_messageNew;
                    last_message__resolvedKey = __key;
                }
            }
        }
        return last_message;
    }

    public void setLast_message(ChatMsgBean last_message) {
        synchronized (this) {
            this.last_message = last_message;
            // message_id stores the message's getLocalId(), the key getLast_message loads by; null
            // clears both keys.
            message_id = last_message == null ? null : last_message.getLocalId();
            last_message__resolvedKey = message_id;
        }
    }

    public void delete() {
        // Active-entity operations need myDao, which only __setDaoSession assigns.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public Long getUidChatWith() {
        return this.uidChatWith;
    }

    public void setUidChatWith(Long uidChatWith) {
        this.uidChatWith = uidChatWith;
    }

    public Long getMessage_id() {
        return this.message_id;
    }

    public void setMessage_id(Long message_id) {
        this.message_id = message_id;
    }

    public Long getLast_message_time() {
        return this.last_message_time;
    }

    public void setLast_message_time(Long last_message_time) {
        this.last_message_time = last_message_time;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when both conversation ids match, or else when both uidChatWith values match. For
        // example, two beans with different or null conversation ids but uidChatWith 7 are equal.
        // Otherwise BaseBean's equals decides.
        if (obj != null && obj instanceof ConversationBean) {
            ConversationBean otherObj = (ConversationBean) obj;
            if (getConversation_id() != null && getConversation_id().equals(otherObj.getConversation_id())) {
                return true;
            }
            if (getUidChatWith() != null && getUidChatWith().equals(otherObj.getUidChatWith())) {
                return true;
            }
        }
        return super.equals(obj);
    }

    /**
     * Returns the cached last message without touching the database, so it is null until
     * getLast_message or setLast_message has filled it.
     */
    public ChatMsgBean peakLast_Message() {
        return last_message;
    }

    /** Used for active entity operations. */
    private transient ConversationBeanDao myDao;

    private transient Long user__resolvedKey;

    /**
     * Passing null detaches the entity and clears myDao as well.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getConversationBeanDao() : null;
    }

    private transient Long last_message__resolvedKey;

    /** To-one relationship, resolved on first access. */
    private ChatMsgBean last_message;

    /** To-one relationship, resolved on first access. */
    private UserBean user;

    private transient DaoSession daoSession;

}
