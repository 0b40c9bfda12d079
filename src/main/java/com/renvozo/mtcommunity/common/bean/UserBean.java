/*
 * Holds a community user's profile, location, counters and relationship codes as plain fields,
 * each with its own getter and setter and no checks. The 21-argument constructor fills the fields
 * in declaration order, except in_blacklist, which only its setter changes. The empty constructor
 * leaves the strings null and the numbers 0.
 */
package com.renvozo.mtcommunity.common.bean;

import com.renvozo.account.AbsUserBean;

/**
 * Community user: one row of USER_BEAN, also the data of account/verify_credentials, create and update.
 */
public class UserBean extends AbsUserBean {

    /**
     * This is a long, while SearchUserBean keeps uid as a String, so values moving between the two
     * need a conversion.
     */
    private long uid;
    private String screen_name;
    private String avatar_url;
    /**
     * A free String rather than a numeric code; the class accepts any text or null.
     */
    private String gender;
    /**
     * Stored as a long and kept apart from age, which is a separate field; neither is computed
     * from the other here.
     */
    private long birthday;
    private int country_id;
    private int province_id;
    private int city_id;
    /**
     * The counters are ints, so a count above 2147483647 cannot be held here; SearchUserBean keeps
     * fan_count as a long.
     */
    private int fan_count;
    private int follower_count;
    private String desc;
    /**
     * This is an int, while create_time is a long; both are stored as given, with no conversion
     * between them.
     */
    private int last_update_time;
    private long create_time;
    private int feed_count;
    private int magazine_count;
    /**
     * friendship_status, type, is_invited and in_blacklist are int codes whose values this class
     * does not define.
     */
    private int friendship_status;
    private int age;
    /**
     * A String kept apart from birthday; nothing here derives one from the other.
     */
    private String constellation;
    private int type;
    private int is_invited;
    private int feed_like_count;
    /**
     * Not a constructor parameter, so a bean built with the 21-argument constructor holds 0 here
     * until setIn_blacklist is called.
     */
    private int in_blacklist;

    public UserBean() {
    }

    /**
     * Arguments follow the field order. Swapping two ints, such as fan_count and follower_count,
     * still compiles but stores each value in the other field.
     */
    public UserBean(long uid, String screen_name, String avatar_url, String gender, long birthday, int country_id, int province_id, int city_id, int fan_count, int follower_count, String desc, int last_update_time, long create_time, int feed_count, int magazine_count, int friendship_status, int age, String constellation, int type, int is_invited, int feed_like_count) {
        this.uid = uid;
        this.screen_name = screen_name;
        this.avatar_url = avatar_url;
        this.gender = gender;
        this.birthday = birthday;
        this.country_id = country_id;
        this.province_id = province_id;
        this.city_id = city_id;
        this.fan_count = fan_count;
        this.follower_count = follower_count;
        this.desc = desc;
        this.last_update_time = last_update_time;
        this.create_time = create_time;
        this.feed_count = feed_count;
        this.magazine_count = magazine_count;
        this.friendship_status = friendship_status;
        this.age = age;
        this.constellation = constellation;
        this.type = type;
        this.is_invited = is_invited;
        this.feed_like_count = feed_like_count;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getFan_count() {
        return fan_count;
    }

    public void setFan_count(int fan_count) {
        this.fan_count = fan_count;
    }

    public int getFollower_count() {
        return follower_count;
    }

    public void setFollower_count(int follower_count) {
        this.follower_count = follower_count;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getLast_update_time() {
        return last_update_time;
    }

    public void setLast_update_time(int last_update_time) {
        this.last_update_time = last_update_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getFeed_count() {
        return feed_count;
    }

    public void setFeed_count(int feed_count) {
        this.feed_count = feed_count;
    }

    public int getMagazine_count() {
        return magazine_count;
    }

    public void setMagazine_count(int magazine_count) {
        this.magazine_count = magazine_count;
    }

    public int getFriendship_status() {
        return friendship_status;
    }

    public void setFriendship_status(int friendship_status) {
        this.friendship_status = friendship_status;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_invited() {
        return is_invited;
    }

    public void setIs_invited(int is_invited) {
        this.is_invited = is_invited;
    }

    public int getFeed_like_count() {
        return feed_like_count;
    }

    public void setFeed_like_count(int feed_like_count) {
        this.feed_like_count = feed_like_count;
    }

    public int getIn_blacklist() {
        return in_blacklist;
    }

    public void setIn_blacklist(int in_blacklist) {
        this.in_blacklist = in_blacklist;
    }
}
