/*
 * Holds one comment as plain fields read and written through getters and setters, plus a session
 * handle kept out of serialization. The six-argument constructor fills every persisted field in
 * declaration order. The empty constructor leaves the strings and create_time null and the numbers
 * at 0.
 */
package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;
import com.renvozo.mtcommunity.common.database.greendao.DaoSession;

/**
 * A comment on a feed, one row of COMMENT_BEAN.
 */
public class CommentBean extends BaseBean {

    private String comment_id;
    private String feed_id;
    private long userId;
    private String text;
    private int reply_count;
    /**
     * This is a boxed Long, unlike the other numbers, so a missing time stays null instead of 0.
     * Callers that unbox it must check for null first.
     */
    private Long create_time;

    /**
     * The field is transient, so Java serialization of this Serializable bean skips it. A
     * deserialized copy holds null here until __setDaoSession runs again.
     */
    private transient DaoSession daoSession;

    public CommentBean() {
    }

    /**
     * Takes every field except daoSession and stores each value as given, with no checks. For
     * example, reply_count 3 and create_time null are kept unchanged.
     */
    public CommentBean(String comment_id, String feed_id, long userId, String text, int reply_count, Long create_time) {
        this.comment_id = comment_id;
        this.feed_id = feed_id;
        this.userId = userId;
        this.text = text;
        this.reply_count = reply_count;
        this.create_time = create_time;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
