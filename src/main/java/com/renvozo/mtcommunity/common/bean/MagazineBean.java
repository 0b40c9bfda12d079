/*
 * Represents a magazine as a greenDAO entity with a few list-placement fields. configBean sets
 * dataType and position, builds the key string from dataType and magazine_id, and copies editorId
 * from any embedded editor. After __setDaoSession attaches a session, getEditor loads the editor
 * by editorId on demand, and delete, refresh and update go through the entity's own DAO. equals
 * and hashCode use magazine_id alone, so the same magazine configured with different data types
 * still compares equal.
 */
package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.EditorBean;
import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;
import com.renvozo.mtcommunity.common.database.greendao.DaoSession;
import com.renvozo.mtcommunity.common.database.greendao.EditorBeanDao;
import com.renvozo.mtcommunity.common.database.greendao.MagazineBeanDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class MagazineBean extends BaseBean {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SELF = 1;

    private int position;
    /**
     * Set by configBean; its decimal text forms the leading part of key.
     */
    private long dataType;
    /**
     * Null on a new instance until configBean or the full constructor supplies it.
     */
    private String key;

    private long magazine_id;
    private String name;
    private String cover_name_url;
    private String desc;
    private String cover_url;
    private int follower_count;
    private String follower_name;
    private int feed_count;
    private int is_followed;
    private int can_follow;
    private int can_contribute;
    /**
     * Holds the editor's uid. configBean and setEditor copy it from the editor object, and
     * getEditor loads by it.
     */
    private long editorId;
    /**
     * Filled either straight from the incoming data or lazily by getEditor.
     */
    private EditorBean editor;
    private String background_url;
    private int type;
    /**
     * Not among the constructor's parameters, so it is held only in memory and set through
     * setFeeds.
     */
    private List<FeedBean> feeds;

    /**
     * Unlike HotBean.configBean there is no null check, so a null magazine throws
     * NullPointerException at the first setter.
     */
    public static void configBean(MagazineBean magazine, long dataType, int position) {
        magazine.setDataType(dataType);
        magazine.setPosition(position);
        // Concatenates dataType and magazine_id as text. For example, data type 3 and id 120 give
        // key "3120".
        magazine.setKey(String.valueOf(String.valueOf(dataType) + magazine.getMagazine_id()));
        // Reads the field directly so no database lookup runs. Without an embedded editor,
        // editorId keeps its previous value.
        EditorBean editor = magazine.editor;
        if (editor != null) {
            magazine.setEditorId(editor.getUid());
        }
    }

    /**
     * Takes the persisted columns, including the prebuilt key. The editor object and feeds are not
     * parameters and are resolved or set separately.
     */
    public MagazineBean(String key, int position, long dataType, long magazine_id, String name, String cover_name_url, String desc, String cover_url, int follower_count, String follower_name, int feed_count, int is_followed, int can_follow, int can_contribute, long editorId, String background_url, int type) {
        this.key = key;
        this.position = position;
        this.dataType = dataType;
        this.magazine_id = magazine_id;
        this.name = name;
        this.cover_name_url = cover_name_url;
        this.desc = desc;
        this.cover_url = cover_url;
        this.follower_count = follower_count;
        this.follower_name = follower_name;
        this.feed_count = feed_count;
        this.is_followed = is_followed;
        this.can_follow = can_follow;
        this.can_contribute = can_contribute;
        this.editorId = editorId;
        this.background_url = background_url;
        this.type = type;
    }

    public MagazineBean() {
    }

    @Override
    public boolean equals(Object obj) {
        // Only magazine_id is compared; key, dataType, position and every other field are ignored.
        return this == obj || (obj instanceof MagazineBean && ((MagazineBean)obj).getMagazine_id() == magazine_id);
    }

    @Override
    public int hashCode() {
        // Uses the low 32 bits of magazine_id, consistent with equals comparing only that id.
        return (int)magazine_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getMagazine_id() {
        return magazine_id;
    }

    public void setMagazine_id(long magazine_id) {
        this.magazine_id = magazine_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public int getFollower_count() {
        return follower_count;
    }

    public void setFollower_count(int follower_count) {
        this.follower_count = follower_count;
    }

    public String getFollower_name() {
        return follower_name;
    }

    public void setFollower_name(String follower_name) {
        this.follower_name = follower_name;
    }

    public int getFeed_count() {
        return feed_count;
    }

    public void setFeed_count(int feed_count) {
        this.feed_count = feed_count;
    }

    public int getIs_followed() {
        return is_followed;
    }

    public void setIs_followed(int is_followed) {
        this.is_followed = is_followed;
    }

    public List<FeedBean> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<FeedBean> feeds) {
        this.feeds = feeds;
    }

    public String getBackground_url() {
        return background_url;
    }

    public void setBackground_url(String background_url) {
        this.background_url = background_url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getDataType() {
        return dataType;
    }

    public void setDataType(long dataType) {
        this.dataType = dataType;
    }

    public String getCover_name_url() {
        return cover_name_url;
    }

    public void setCover_name_url(String cover_name_url) {
        this.cover_name_url = cover_name_url;
    }

    public long getEditorId() {
        return editorId;
    }

    public void setEditorId(long editorId) {
        this.editorId = editorId;
    }

    /**
     * The editorId for which editor was last loaded or set; null means it has never been resolved.
     */
    private transient Long editor__resolvedKey;

    /**
     * To-one relationship, resolved on first access.
     */
    public EditorBean getEditor() {
        // Returns null rather than throwing when detached with nothing cached, so a later call
        // after attaching can still load. If the load finds no row, editor stays null and the
        // matching resolved key suppresses repeat lookups until editorId changes.
        if (editor == null) {
            long __key = this.editorId;
            if (editor__resolvedKey == null
                    || !editor__resolvedKey.equals(__key)) {
                final DaoSession daoSession = this.daoSession;
                if (daoSession == null) {
                    return null;
                } else {
                    EditorBeanDao targetDao = daoSession.getEditorBeanDao();
                    EditorBean editorNew = targetDao.load(__key);
                    synchronized (this) {
                        editor = editorNew;
                        editor__resolvedKey = __key;
                    }
                }
            }
        }
        return editor;
    }

    /**
     * Rejects null. Otherwise it copies the editor's uid into editorId and marks that key resolved
     * under the lock, so getEditor returns this object without a query.
     */
    public void setEditor(EditorBean editor) {
        if (editor == null) {
            throw new DaoException(
                    "To-one property 'editorId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.editor = editor;
            editorId = editor.getUid();
            editor__resolvedKey = editorId;
        }
    }

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MagazineBeanDao myDao;

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Needs an attached session from __setDaoSession; refresh and update apply the same check.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Passing null detaches the entity. After that, delete, refresh and update throw, while
     * getEditor returns only a cached editor or null.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMagazineBeanDao() : null;
    }

    public int getCan_follow() {
        return can_follow;
    }

    public void setCan_follow(int can_follow) {
        this.can_follow = can_follow;
    }

    public int getCan_contribute() {
        return can_contribute;
    }

    public void setCan_contribute(int can_contribute) {
        this.can_contribute = can_contribute;
    }
}
