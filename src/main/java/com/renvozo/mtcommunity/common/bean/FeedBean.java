/*
 * Holds one feed item as received from the network or cached through greenDAO, and passes it
 * between Android components as a Parcelable. configBean stamps a list type, a list position and a
 * list-specific key onto a bean, then copies ids from attached user and media objects into the
 * plain id fields. The user, media, comments and text link getters load lazily through the
 * DaoSession that __setDaoSession installs. Without a session, getUser, getComments and
 * getText_link_params return null, while getMedia throws. writeToParcel and the Parcel constructor
 * share one fixed field order, and neither carries item_type, position, magazineId, magazine,
 * comments or text link params.
 */
package com.renvozo.mtcommunity.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;
import com.renvozo.mtcommunity.common.database.CommunityDatabase;
import com.renvozo.mtcommunity.common.database.greendao.DaoSession;
import com.renvozo.mtcommunity.common.database.greendao.FeedBeanDao;
import com.renvozo.mtcommunity.common.database.greendao.FeedMediaDao;
import com.renvozo.mtcommunity.common.database.greendao.TextLinkParamDao;
import com.renvozo.mtcommunity.common.database.greendao.UserBeanDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class FeedBean extends BaseBean implements Parcelable {

    /**
     * Built by configBean in a format that depends on the list type, so the same feed_id gets
     * different keys in different lists.
     */
    private String key;      //所有item的唯一作为识别的 key 值
    private int item_type;   //item的类型
    private int position;    //对应本地列表的索引

    private int type;
    private long uid;
    private long media_id;
    private String feed_id;
    private long magazineId;
    private String text;
    private String lat;
    private String lng;
    private int is_liked;
    private long like_count;
    private long comment_count;
    private String location;
    private long create_time;
    private long view_count;
    private String url;

    /**
     * Both are null until __setDaoSession runs, and neither is parcelled; delete, refresh and
     * update need myDao.
     */
    private transient DaoSession daoSession;
    private transient FeedBeanDao myDao;

    /**
     * Each records the id that the cached user or media was loaded for, so a getter queries again
     * only when uid or media_id no longer matches it.
     */
    private transient Long user__resolvedKey;
    private transient Long media__resolvedKey;

    private UserBean user;

    private FeedMedia media;

    private List<TextLinkParam> text_link_params;

    private long dbCacheKey;//feed插入数据库获取的id
    /**
     * Chooses how getComments works: true returns the field as set, false loads from the comment
     * table on first access.
     */
    private boolean isLoadFromNet = true;//是否来自于网络，否则需要从数据库获取
    private boolean isShownComment;//是否显示全部评论
    private boolean isShowExif;//是否显示exif
    private String distance;
    private String mCacheComment;//缓存发评论

    private FeedMagazine magazine;

    private int code;//标记服务器返回的code值

    //以下关联表字段需要注意转化为实体类时请不用直接使用,请通过属性get获取，否则每次都是null。需要get get get
    private List<CommentBean> comments;

    private int fakeCommentCount;

    //没有杂志信息时使用的默认杂志id
    public static final long SPECIAL_MAGAZINE_ID = 45222222;

    public FeedBean() {
    }

    /**
     * Reads in exactly the order of writeToParcel. Fields that are not parcelled come back at
     * their defaults: position 0, magazineId 0, relations null and isLoadFromNet true.
     */
    protected FeedBean(Parcel in) {
        key = in.readString();
        type = in.readInt();
        uid = in.readLong();
        media_id = in.readLong();
        feed_id = in.readString();
        user = (UserBean) in.readValue(UserBean.class.getClassLoader());
        media = (FeedMedia) in.readValue(FeedMedia.class.getClassLoader());
        text = in.readString();
        lat = in.readString();
        lng = in.readString();
        is_liked = in.readInt();
        like_count = in.readLong();
        comment_count = in.readLong();
        location = in.readString();
        create_time = in.readLong();
        view_count = in.readLong();
        url = in.readString();
        distance = in.readString();
        dbCacheKey = in.readLong();
        code = in.readInt();
    }

    /**
     * Takes every scalar field but no related objects, so user, media, comments and link params
     * stay null until a getter loads them.
     */
    public FeedBean(String key, int item_type, int position, int type, long uid, long media_id,
            String feed_id, long magazineId, String text, String lat, String lng, int is_liked,
            long like_count, long comment_count, String location, long create_time, long view_count,
            String url, long dbCacheKey, int code) {
        this.key = key;
        this.item_type = item_type;
        this.position = position;
        this.type = type;
        this.uid = uid;
        this.media_id = media_id;
        this.feed_id = feed_id;
        this.magazineId = magazineId;
        this.text = text;
        this.lat = lat;
        this.lng = lng;
        this.is_liked = is_liked;
        this.like_count = like_count;
        this.comment_count = comment_count;
        this.location = location;
        this.create_time = create_time;
        this.view_count = view_count;
        this.url = url;
        this.dbCacheKey = dbCacheKey;
        this.code = code;
    }

    public final static int TYPE_HOT = 1;//热门
    public final static int CITY_FEED_TYPE = 2;//本地
    public final static int ATTENTION_FEED_TYPE = 3;//关注
    public final static int NEAR_BY_FEED_TYPE = 4;//附近
    public final static int TYPE_USER_CENTER_FEED = 5;//用户主页普通
    public final static int TYPE_MAGAZINE_HOT = 6;//杂志热门
    public final static int TYPE_MAGAZINE_TIMELINE = 7;//杂志最新
    public final static int TYPE_COMMENT = 11;//评论
    public final static int TYPE_FOLLOW_MAGAZINE = 12;//关注的杂志
    public final static int TYPE_USER_CENTER_MAGAZINE = 13;//用户主页杂志
    public final static int TYPE_USER_MAGAZINE_FEED = 15;//杂志列表
    public final static int TYPE_SINGLE_INSTANCE = 16;//单例
    public final static int TYPE_MAGAZINE_DETAIL = 17;//杂志详情
    public final static int TYPE_RECOMMEND_USER = 20;//推荐关注用户
    public final static int TYPE_USER_CENTER_LIKE_FEED = 21;//用户主页点赞
    /**
     * Returns false for every type, so callers treat no list type as excluded from caching.
     */
    public static boolean isInNoCacheTypeList(int type) {
        return false;
    }

    // 仅按feed_id判断是否相同
    @Override
    public boolean equals(Object obj) {
        // Identity is feed_id alone, consistent with hashCode. A bean without feed_id equals only
        // itself.
        return this == obj || (this.feed_id != null && obj instanceof FeedBean && this.feed_id.equals(((FeedBean)obj).getFeed_id()));
    }

    @Override
    public int hashCode() {
        // Hashes feed_id to match equals; without a feed_id it falls back to the identity hash,
        // because such a bean equals only itself.
        return this.feed_id != null ? this.feed_id.hashCode() : System.identityHashCode(this);
    }

    public static void configBean(FeedBean feedBean, int type) {
        // An index of -1 marks a bean that has no list position.
        configBean(feedBean, type, -1);
    }

    public static void configBean(FeedBean feedBean, int type, int index) {
        // A magazineId of 0 tells the full overload to derive the id itself.
        configBean(feedBean, type, index, 0);
    }

    /**
     * Keys are built by string concatenation. Example: type 6, magazineId 0, no magazine and feed
     * "abc" gives magazineId 45222222 and key "645222222abc". For type 2, item_type 1 and feed
     * "abc", the key is "2abc". An item_type other than 1 or 5 in the general branch leaves the
     * key unchanged.
     */
    public static void configBean(FeedBean feedBean, int type, int index, long magazineId) {
        feedBean.setType(type);
        feedBean.setPosition(index);
        //组装字段
        if (type == TYPE_MAGAZINE_HOT || type == TYPE_MAGAZINE_TIMELINE) {
            if (magazineId == 0) {
                if (feedBean.getMagazine() != null) {
                    magazineId = feedBean.getMagazine().getMagazine_id();
                } else {
                    magazineId = SPECIAL_MAGAZINE_ID;
                }
            }
            feedBean.setMagazineId(magazineId);
            feedBean.setKey(type + String.valueOf(magazineId) + feedBean.getFeed_id());
        } else if (type == TYPE_USER_CENTER_FEED || type == TYPE_USER_CENTER_LIKE_FEED) {
            // Goes through getUser, so an unset user is first loaded from the database by uid.
            // Example: uid 42 and feed "abc" give "42abc".
            feedBean.setKey(feedBean.getUser().getUid() + feedBean.getFeed_id());
        } else if (type == NEAR_BY_FEED_TYPE) {
            feedBean.setKey(feedBean.getLocation() + feedBean.getFeed_id());
        } else {//普通feed流
            if (feedBean.getItem_type() == 1) {//普通
                feedBean.setKey(type + feedBean.getFeed_id());
            } else if (feedBean.getItem_type() == 5) {//推荐关注
                // This runs before the relation sync below, so the key uses whatever uid held
                // before any copy from the user object.
                feedBean.setKey(type + String.valueOf(feedBean.getUid()));
            }
        }

        //组装关系数据
        if (feedBean.media != null) {
            // Reads the media and user fields directly rather than through the getters, so this
            // sync never triggers a database load or throws for a detached bean.
            feedBean.setMedia_id(feedBean.media.getMedia_id());
        }
        if (feedBean.user != null) {
            feedBean.setUid(feedBean.user.getUid());
        }
        // Stamping parent_feed_id lets getText_link_params find these rows later by this feed's
        // id.
        if (feedBean.text_link_params != null && !feedBean.text_link_params.isEmpty()) {
            for(TextLinkParam textLinkParam : feedBean.text_link_params) {
                textLinkParam.setParent_feed_id(feedBean.feed_id);
            }
        }
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getMedia_id() {
        return media_id;
    }

    public void setMedia_id(long media_id) {
        this.media_id = media_id;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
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

    public int getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(int is_liked) {
        this.is_liked = is_liked;
    }

    public long getLike_count() {
        return like_count;
    }

    public void setLike_count(long like_count) {
        this.like_count = like_count;
    }

    public long getComment_count() {
        return comment_count;
    }

    public void setComment_count(long comment_count) {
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

    public long getView_count() {
        return view_count;
    }

    public void setView_count(long view_count) {
        this.view_count = view_count;
    }

    public UserBean getUser() {
        // Loads only when nothing is cached for the current uid. A missing row leaves user null
        // but still records the key, so the same uid is not queried again.
        if (user == null) {
            long ulong = uid;
            if((user__resolvedKey == null) || !user__resolvedKey.equals(ulong)) {
                // A detached bean yields null here instead of throwing, unlike getMedia.
                if(daoSession == null) return null;
                UserBeanDao targetDao = daoSession.getUserBeanDao();
                UserBean useNew = targetDao.load(ulong);
                // The user and its key are set together under the lock so that another thread
                // never sees one without the other.
                synchronized(this) {
                    user = useNew;
                    user__resolvedKey = ulong;
                }
            }
        }
        return user;
    }

    public void setUser(UserBean user) {
        // Rejects null to keep uid always backed by an entity. Setting the resolved key marks the
        // object as loaded, so getUser returns it without a query.
        if (user == null) {
            throw new DaoException("To-one property 'uid' has not-null constraint; cannot set to-one to null");
        } else {
            synchronized(this) {
                this.user = user;
                this.uid = user.getUid();
                this.user__resolvedKey = this.uid;
            }

        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is null until a session is attached, and again after __setDaoSession(null).
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the bean, which turns off lazy loading and makes delete, refresh
        // and update throw.
        myDao = daoSession != null ? daoSession.getFeedBeanDao() : null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Android rebuilds beans from a Parcel through this, using the protected Parcel constructor.
     */
    public static final Creator<FeedBean> CREATOR = new Creator<FeedBean>() {
        @Override
        public FeedBean createFromParcel(Parcel in) {
            return new FeedBean(in);
        }

        @Override
        public FeedBean[] newArray(int size) {
            return new FeedBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field, or every later value
        // is read into the wrong field.
        dest.writeString(key);
        dest.writeInt(type);
        dest.writeLong(uid);
        dest.writeLong(media_id);
        dest.writeString(feed_id);
        // writeValue stores the runtime type, so the constructor's readValue can rebuild UserBean
        // and FeedMedia with their own class loaders.
        dest.writeValue(user);
        dest.writeValue(media);
        dest.writeString(text);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeInt(is_liked);
        dest.writeLong(like_count);
        dest.writeLong(comment_count);
        dest.writeString(location);
        dest.writeLong(create_time);
        dest.writeLong(view_count);
        dest.writeString(url);
        dest.writeString(distance);
        dest.writeLong(dbCacheKey);
        dest.writeInt(code);
    }

    public FeedMagazine getMagazine() {
        return magazine;
    }

    public void setMagazine(FeedMagazine magazine) {
        this.magazine = magazine;
    }

    public long getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(long magazineId) {
        this.magazineId = magazineId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public FeedMedia getMedia() {
        // Uses the same lazy scheme as getUser, keyed by media_id.
        if (media == null) {
            long ulong = media_id;
            if((media__resolvedKey == null) || !media__resolvedKey.equals(ulong)) {
                if(daoSession == null) {
                    // Unlike getUser, a detached bean with unresolved media throws instead of
                    // returning null.
                    throw new DaoException("Entity is detached from DAO context");
                }
                FeedMediaDao targetDao = daoSession.getFeedMediaDao();
                FeedMedia mediaNew = targetDao.load(ulong);
                synchronized(this) {
                    media = mediaNew;
                    media__resolvedKey = ulong;
                }
            }
        }
        return media;
    }

    public void setMedia(FeedMedia media) {
        // Rejects null, then records media_id and the resolved key together so getMedia treats the
        // new object as already loaded.
        if (media == null) {
            throw new DaoException("To-one property 'media_id' has not-null constraint; cannot set to-one to null");
        } else {
            synchronized(this) {
                this.media = media;
                this.media_id = media.getMedia_id();
                this.media__resolvedKey = this.media_id;
            }

        }
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public long getDbCacheKey() {
        return dbCacheKey;
    }

    public void setDbCacheKey(long dbCacheKey) {
        this.dbCacheKey = dbCacheKey;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<CommentBean> getComments() {
        // Network beans return the field untouched, which may be null, and never query.
        if (isLoadFromNet) {
            return comments;//来自网络
        } else {
            // 来自数据库
            if (comments == null) {
                if (daoSession == null) {
                    return null;
                }
                // The database query runs outside the lock, and the second null check keeps
                // whichever list was stored first if two threads race.
                List<CommentBean> newComments = CommunityDatabase.queryComments(daoSession.getCommentBeanDao(), String.valueOf(feed_id));
                synchronized (this) {
                    if(comments == null) {
                        comments = newComments;
                    }
                }
            }
            return comments;
        }
    }

    /**
     * Clearing the list makes the next getComments on a database-loaded bean run the query again.
     */
    public synchronized void resetComments() {
        comments = null;
    }

    /**
     * Returns the raw field without the database query that getComments may run.
     */
    public List<CommentBean> getOriginalComments() {
        return comments;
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

    public boolean isShownComment() {
        return isShownComment;
    }

    public void setShownComment(boolean shownComment) {
        isShownComment = shownComment;
    }

    public boolean isShowExif() {
        return isShowExif;
    }

    public void setShowExif(boolean showExif) {
        isShowExif = showExif;
    }

    public String getCacheComment() {
        return mCacheComment;
    }

    public void setCacheComment(String cacheComment) {
        this.mCacheComment = cacheComment;
    }

    public int getFakeCommentCount() {
        return fakeCommentCount;
    }

    public void setFakeCommentCount(int fakeCommentCount) {
        this.fakeCommentCount = fakeCommentCount;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<TextLinkParam> getText_link_params() {
        if (text_link_params == null) {
            if (daoSession == null) {
                return null;
            }
            TextLinkParamDao targetDao = daoSession.getTextLinkParamDao();
            // Matches rows by parent_feed_id, which configBean stamps from this bean's feed_id.
            List<TextLinkParam> textLinkParamsNew = targetDao.queryByParentFeedId(feed_id);
            synchronized (this) {
                if(text_link_params == null) {
                    text_link_params = textLinkParamsNew;
                }
            }
        }
        return text_link_params;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetText_link_params() {
        text_link_params = null;
    }

    /**
     * Replaces the list as is; parent_feed_id on the items is only set when configBean runs.
     */
    public void setOriginalLinkParams(List<TextLinkParam> text_link_params) {
        this.text_link_params = text_link_params;
    }

}
