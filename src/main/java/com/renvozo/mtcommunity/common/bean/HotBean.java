/*
 * Holds one hot-list item as a greenDAO entity. The long constructor takes the persisted columns,
 * and the extra fields that constructor skips are filled only from a network response. configBean
 * derives the row id from the three source ids, copies media_id and uid from the embedded media
 * and user objects, and stamps each text link with the feed id, so none of these keys are set
 * until it has run. After __setDaoSession attaches a session, getMedia and getUser load their
 * to-one targets by key on demand, and getComments and getText_link_params query their lists by
 * feed id. delete, refresh and update go through the item's own DAO, and equals and hashCode both
 * rest on id alone.
 */
package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;
import com.renvozo.mtcommunity.common.database.CommunityDatabase;
import com.renvozo.mtcommunity.common.database.greendao.DaoSession;
import com.renvozo.mtcommunity.common.database.greendao.FeedMediaDao;
import com.renvozo.mtcommunity.common.database.greendao.HotBeanDao;
import com.renvozo.mtcommunity.common.database.greendao.UserBeanDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class HotBean extends BaseBean {

    @Deprecated
    public static final int TYPE_FEED = 1;

    @Deprecated
    public static final int TYPE_HOT_MAGAZINE = 2;

    @Deprecated
    public static final int TYPE_H5 = 3;

    @Deprecated
    public static final int TYPE_RECOMMENDED = 5;

    // non-persistent field
    private boolean isLoadFromNet = true;
    private String desc;
    private String background_url;
    private int follower_count;
    private String follower_name;
    private int is_followed;
    private int preview_count;
    private UserBean user;
    private String recommend_desc;
    private CoverFeed cover_feed;
    private FeedMagazine magazine;
    private List<CommentBean> comments;
    private List<TextLinkParam> text_link_params;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient HotBeanDao myDao;


    /**
     * Does nothing for a null event. media_id and uid are copied only when the embedded media or
     * user is present, otherwise their earlier values stay. It reads the media and user fields
     * directly rather than calling getMedia or getUser, so no database lookup runs and a detached
     * item does not throw here.
     */
    public static void configBean(HotBean event, int position) {
        if (event != null) {
            event.setPosition(position);
            // The id is the arithmetic sum of the three ids, not a combination of their digits:
            // magazine_id 0, h5_id 0 and feed_id 42 give id 42, and magazine_id 7 with feed_id 42
            // gives 49.
            event.setId(event.getMagazine_id() + event.getH5_id() + event.getFeed_id());
            FeedMedia media = event.media;
            if (media != null) {
                event.setMedia_id(media.getMedia_id());
            }
            UserBean user = event.user;
            if (user != null) {
                event.setUid(user.getUid());
            }
            List<TextLinkParam> text_link_params = event.text_link_params;
            if (text_link_params != null && !text_link_params.isEmpty()) {
                for (TextLinkParam text_link_param : text_link_params) {
                    // Each link gets the feed id as a decimal string, which is the same string key
                    // that getText_link_params queries by.
                    text_link_param.setParent_feed_id(String.valueOf(event.feed_id));
                }
            }
        }
    }

    /**
     * Row key. configBean sets it, and it is the only value equals and hashCode look at.
     */
    private long id;

    /**
     * 消息类型 eg:1,2,3 等
     */
    private int item_type;
    /**
     * 消息maginze id
     */
    private long magazine_id;

    /**
     * 消息图标
     */
    private String icon_url;

    /**
     * 消息封面url
     */
    private String cover_url;

    /**
     * 图片数量
     */
    private int feed_count;

    /**
     * 跳转的url
     */
    private String url;

    /**
     * H5 id
     */
    private long h5_id;
    /**
     * feed id
     */
    private long feed_id;
    /**
     * 位置
     */
    private int position;

    private String cover_name_url;

    private String name;

    private String name_icon_url;

    /**
     * 点赞相关
     */
    private int is_liked;
    private int like_count;
    private String text;
    private String lat;
    private String lng;
    private int comment_count;
    private String location;
    private long create_time;

    private FeedMedia media;
    private long media_id;
    /**
     * The media_id for which media was last loaded or set; null means it has never been resolved.
     */
    private transient Long media__resolvedKey;

    private long uid;
    /**
     * The uid for which user was last loaded or set; null means it has never been resolved.
     */
    private transient Long user__resolvedKey;

    private int code;


    public HotBean() {
    }

    /**
     * Takes only the persisted columns. The relation objects, comments, text links and the
     * network-only fields stay unset until setters, configBean or the lazy getters fill them.
     */
    public HotBean(long id, int position, int item_type, long magazine_id, long feed_id, long h5_id, String icon_url, String cover_url, int feed_count, String url, String cover_name_url, String name_icon_url, String name, int is_liked, int like_count, String text, String lat, String lng, int comment_count, String location, long create_time, int code, long media_id, long uid) {
        this.id = id;
        this.position = position;
        this.item_type = item_type;
        this.magazine_id = magazine_id;
        this.feed_id = feed_id;
        this.h5_id = h5_id;
        this.icon_url = icon_url;
        this.cover_url = cover_url;
        this.feed_count = feed_count;
        this.url = url;
        this.cover_name_url = cover_name_url;
        this.name_icon_url = name_icon_url;
        this.name = name;
        this.is_liked = is_liked;
        this.like_count = like_count;
        this.text = text;
        this.lat = lat;
        this.lng = lng;
        this.comment_count = comment_count;
        this.location = location;
        this.create_time = create_time;
        this.code = code;
        this.media_id = media_id;
        this.uid = uid;
    }

    @Override
    public int hashCode() {
        // The narrowing cast keeps the low 32 bits of id, so ids that match in those bits share a
        // hash bucket, while equals still compares the full long.
        return (int)id;
    }

    @Override
    public boolean equals(Object obj) {
        // Two items with the same id are equal whatever their other fields hold. Before configBean
        // or setId runs, id is 0 for every new item, so such items compare equal.
        return this == obj || (obj instanceof HotBean && ((HotBean)obj).getId() == id);
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public long getMagazine_id() {
        return magazine_id;
    }

    public void setMagazine_id(long magazine_id) {
        this.magazine_id = magazine_id;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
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

    public String getBackground_url() {
        return background_url;
    }

    public void setBackground_url(String background_url) {
        this.background_url = background_url;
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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPreview_count() {
        return preview_count;
    }

    public void setPreview_count(int preview_count) {
        this.preview_count = preview_count;
    }

    public long getH5_id() {
        return h5_id;
    }

    public void setH5_id(long h5_id) {
        this.h5_id = h5_id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCover_name_url() {
        return cover_name_url;
    }

    public void setCover_name_url(String cover_name_url) {
        this.cover_name_url = cover_name_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CoverFeed getCover_feed() {
        return cover_feed;
    }

    public long getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(long feed_id) {
        this.feed_id = feed_id;
    }

    public long getMedia_id() {
        return media_id;
    }

    public void setMedia_id(long media_id) {
        this.media_id = media_id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public FeedMedia getMedia() {
        // A database load happens only when media is null and the cached key differs from
        // media_id. If the load finds no row, media stays null and the matching resolved key stops
        // further lookups until media_id changes.
        if (media == null) {
            long __key = this.media_id;
            if (media__resolvedKey == null
                    || !media__resolvedKey.equals(__key)) {
                final DaoSession daoSession = this.daoSession;
                if (daoSession == null) {
                    // A detached item with nothing cached throws here, where
                    // MagazineBean.getEditor returns null instead.
                    throw new DaoException(
                            "Entity is detached from DAO context");
                }
                FeedMediaDao targetDao = daoSession.getFeedMediaDao();
                FeedMedia mediaNew = targetDao.load(__key);
                // The object and its resolved key are written under one lock, so another
                // synchronized reader sees either both old values or both new values.
                synchronized (this) {
                    media = mediaNew;
                    media__resolvedKey = __key;
                }
            }
        }
        return media;
    }

    /**
     * Rejects null. Otherwise it replaces media, copies its id into media_id and marks that key as
     * resolved, so getMedia will not reload it.
     */
    public void setMedia(FeedMedia media) {
        if (media == null) {
            throw new DaoException(
                    "To-one property 'media_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.media = media;
            media_id = media.getMedia_id();
            media__resolvedKey = media_id;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public UserBean getUser() {
        // Works the same way as getMedia, keyed by uid: it loads only when user is null and uid
        // differs from the last resolved key, and it throws when detached.
        if (user == null) {
            long __key = this.uid;
            if (user__resolvedKey == null
                    || !user__resolvedKey.equals(__key)) {
                final DaoSession daoSession = this.daoSession;
                if (daoSession == null) {
                    throw new DaoException(
                            "Entity is detached from DAO context");
                }
                UserBeanDao targetDao = daoSession.getUserBeanDao();
                UserBean userNew = targetDao.load(__key);
                synchronized (this) {
                    user = userNew;
                    user__resolvedKey = __key;
                }
            }
        }
        return user;
    }

    /**
     * Rejects null, then copies the user's uid into uid and marks it resolved in the same lock, so
     * a later getUser returns this object without a query.
     */
    public void setUser(UserBean user) {
        if (user == null) {
            throw new DaoException(
                    "To-one property 'uid' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.user = user;
            uid = user.getUid();
            user__resolvedKey = uid;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Needs an attached session from __setDaoSession; the same check guards refresh and
        // update.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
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
     * Passing null detaches the item. After that, delete, refresh and update throw, getMedia and
     * getUser throw unless a value is already cached, and the list getters return whatever is
     * cached, possibly null.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getHotBeanDao() : null;
    }

    public int getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(int is_liked) {
        this.is_liked = is_liked;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getName_icon_url() {
        return name_icon_url;
    }

    public void setName_icon_url(String name_icon_url) {
        this.name_icon_url = name_icon_url;
    }

    public FeedMagazine getMagazine() {
        return magazine;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getRecommend_desc() {
        return recommend_desc;
    }

    public void setRecommend_desc(String recommend_desc) {
        this.recommend_desc = recommend_desc;
    }

    /**
     * While isLoadFromNet is true, its default, this returns the stored list as is, possibly null,
     * and never touches the database. After setLoadFromNet(false), a null list is queried by the
     * feed id string through the attached session; with no session it returns null and tries again
     * on the next call.
     */
    public List<CommentBean> getComments() {
        if (isLoadFromNet) {
            return comments;
        }

        if (comments == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                List<CommentBean> list = CommunityDatabase.queryComments(daoSession.getCommentBeanDao(), String.valueOf(feed_id));
                // The query runs outside the lock, so two threads may both query. The second null
                // check keeps whichever list was stored first and discards the other.
                synchronized (this) {
                    if(comments == null) {
                        comments = list;
                    }
                }
            }
        }
        return comments;
    }

    /**
     * Clears the cached list so the next getComments call in database mode queries again; in
     * network mode it simply returns null.
     */
    public synchronized void resetComments() {
        comments = null;
    }

    public void setComments(List<CommentBean> comments) {
        this.comments = comments;
    }

    public void setLoadFromNet(boolean loadFromNet) {
        isLoadFromNet = loadFromNet;
    }

    public boolean isLoadFromNet() {
        return isLoadFromNet;
    }

    /**
     * There is no isLoadFromNet check here. Whenever the list is null and a session is attached,
     * links are queried by the feed id string that configBean writes into each link. The same
     * double check as in getComments keeps the first stored result.
     */
    public List<TextLinkParam> getText_link_params() {
        if (text_link_params == null) {
            DaoSession daoSession = this.daoSession;
            if(daoSession != null){
                List<TextLinkParam> list = daoSession.getTextLinkParamDao().queryByParentFeedIdAgain(String.valueOf(feed_id));
                synchronized (this) {
                    if (text_link_params == null) {
                        text_link_params = list;
                    }
                }
            }
        }
        return text_link_params;
    }

    /**
     * Clears the cached links so the next getText_link_params call queries again if a session is
     * attached.
     */
    public synchronized void resetText_link_params() {
        this.text_link_params = null;
    }
}
