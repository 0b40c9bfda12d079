package com.renvozo.mtxx.analytics;

import android.net.Uri;

import java.util.AbstractMap;

/**
 * 封装所有事件到 AbstractMap.SimpleEntry 中并集中管理
 */
public class AnalyticsEvents {


    //封装事件到 AbstractMap.SimpleEntry<String,Integer> 中
    //----------------------------------//
    //     来自模块 community  me        //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> ME_COMMENT = new AbstractMap.SimpleEntry<String, Integer>("me_comment", 1);
    /**
     * Every entry in this class pairs an event key with the value 1, and the key strings are the
     * event names, so keep their spelling exactly as written. SimpleEntry allows setValue, so a
     * change made through one of these shared entries is seen by every caller.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> ME_LIKE = new AbstractMap.SimpleEntry<String, Integer>("me_like", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ME_CHAT = new AbstractMap.SimpleEntry<String, Integer>("me_chat", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ME_FOLLOW = new AbstractMap.SimpleEntry<String, Integer>("me_follow", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ME_FOLLOWER = new AbstractMap.SimpleEntry<String, Integer>("me_follower", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ME_INVITATION_CODE = new AbstractMap.SimpleEntry<String, Integer>("me_invitationcode", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ME_SETTING = new AbstractMap.SimpleEntry<String, Integer>("me_setting", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ME_SOURCE_CLICK = new AbstractMap.SimpleEntry<String, Integer>("me_sourceclick", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ME_YJMT_CLICK = new AbstractMap.SimpleEntry<String, Integer>("me_yjmtclick", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ME_PROFILE = new AbstractMap.SimpleEntry<String, Integer>("me_profile", 1);
    /**
     * This is the only key here with an upper-case letter, and it must stay exactly me_imageList.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> ME_IMAGE_LIST = new AbstractMap.SimpleEntry<String, Integer>("me_imageList", 1);

    //----------------------------------//
    //     来自模块 community profile    //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> PROFILE_FOLLOW = new AbstractMap.SimpleEntry<String, Integer>("profile_follow", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> PROFILE_FOLLOWER = new AbstractMap.SimpleEntry<String, Integer>("profile_follower", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> PROFILE_CHAT = new AbstractMap.SimpleEntry<String, Integer>("profile_chat", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> PROFILE_BASIC_INFO = new AbstractMap.SimpleEntry<String, Integer>("profile_basicinfo", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> PROFILE_PROFILE_PHOTO = new AbstractMap.SimpleEntry<String, Integer>("profile_profilephoto", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> PROFILE_MENU = new AbstractMap.SimpleEntry<String, Integer>("profile_menu", 1);

    //----------------------------------//
    //     来自模块      setting          //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> SETTING_ACCOUNT = new AbstractMap.SimpleEntry<String, Integer>("setting_account", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> SETTING_PRIVACY = new AbstractMap.SimpleEntry<String, Integer>("setting_privacy", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> SETTING_ABOUT_MTXX = new AbstractMap.SimpleEntry<String, Integer>("setting_aboutmtxx", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> SETTING_GENERAL = new AbstractMap.SimpleEntry<String, Integer>("setting_general", 1);

    //----------------------------------//
    //     来自模块  community  home      //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> COMMUNITY_ENTER = new AbstractMap.SimpleEntry<String, Integer>("community_enter", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> COMMUNITY_TOP_TAB = new AbstractMap.SimpleEntry<String, Integer>("community_toptab", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> COMMUNITY_MEITU = new AbstractMap.SimpleEntry<String, Integer>("community_meitu", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> COMMUNITY_DISCOVER = new AbstractMap.SimpleEntry<String, Integer>("community_discover", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> HOME_ME = new AbstractMap.SimpleEntry<String, Integer>("home_me", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> HOME_REAL = new AbstractMap.SimpleEntry<String, Integer>("home_real", 1);

    //----------------------------------//
    //     来自模块      bottom           //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> BOTTOM_HOME = new AbstractMap.SimpleEntry<String, Integer>("bottom_home", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> BOTTOM_CAMERA = new AbstractMap.SimpleEntry<String, Integer>("bottom_camera", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> BOTTOM_ME = new AbstractMap.SimpleEntry<String, Integer>("bottom_me", 1);

    //----------------------------------//
    //     来自模块      camera          //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_PHOTO_POST = new AbstractMap.SimpleEntry<String, Integer>("camera_photopost", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_POST = new AbstractMap.SimpleEntry<String, Integer>("camera_videopost", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_FULLSCREEN = new AbstractMap.SimpleEntry<String, Integer>("camera_fullscreen", 1);

    //----------------------------------//
    //     来自模块    mt   detail        //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> MT_SIGNUP = new AbstractMap.SimpleEntry<String, Integer>("mt_signup", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> MT_POST = new AbstractMap.SimpleEntry<String, Integer>("mt_post", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> MT_PICTURE_VIEW = new AbstractMap.SimpleEntry<String, Integer>("mt_pictureview", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> MT_VIDEO = new AbstractMap.SimpleEntry<String, Integer>("mt_video", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> MT_COMMENT = new AbstractMap.SimpleEntry<String, Integer>("mt_comment", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> MT_LIKE = new AbstractMap.SimpleEntry<String, Integer>("mt_like", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> MT_FOLLOW = new AbstractMap.SimpleEntry<String, Integer>("mt_follow", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> MT_SHARE = new AbstractMap.SimpleEntry<String, Integer>("mt_share", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> MT_FULLSCREEN = new AbstractMap.SimpleEntry<String, Integer>("mt_fullscreen", 1);

    //----------------------------------//
    //     来自模块    community  unlock   //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> COMMUNITY_UNLOCK_CLICK = new AbstractMap.SimpleEntry<String, Integer>("community_unlockclick", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> COMMUNITY_UNLOCK_SUCCESS = new AbstractMap.SimpleEntry<String, Integer>("community_unlocksuccess", 1);

    //----------------------------------//
    //     来自模块    invitationCode     //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> INVITATION_CODE_HOW = new AbstractMap.SimpleEntry<String, Integer>("invitationcode_how", 1);

    //----------------------------------//
    //     来自模块    account           //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_LOGIN_UP = new AbstractMap.SimpleEntry<String, Integer>("account_loginup", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_REGISTER_SUCCESS = new AbstractMap.SimpleEntry<String, Integer>("account_registersucess", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_LOGIN_SUCCESS = new AbstractMap.SimpleEntry<String, Integer>("account_longinsucess", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_FIL = new AbstractMap.SimpleEntry<String, Integer>("account_fil", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_SUCCESS = new AbstractMap.SimpleEntry<String, Integer>("account_success", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_SKIP = new AbstractMap.SimpleEntry<String, Integer>("account_skip", 1);



    public static Uri appendCommunityFromType(Uri url, int fromType) {
        try {
            // url is reassigned only after build returns, so a failure leaves the original value
            // to return.
            url = url.buildUpon()
                    .appendQueryParameter("communityFromType", String.valueOf(fromType))
                    .build();
        } catch (Exception e) {
            // do nothing
        }
        return url;
    }

    /**
     * @param url 可以是任意格式的URL字符串
     */
    public static String appendCommunityFromTypeToUrl(String url, int fromType) {
        // Starts as the input so that every non-matching or failing path returns the string
        // untouched.
        String finalResult = url;
        try {
            Uri uri = Uri.parse(url);
            if (uri.getHost().equals("community")) {
                if (uri.getPathSegments().get(0).equals("feed")) {
                    finalResult = appendCommunityFromType(uri, fromType).toString();
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return finalResult;
    }

    /**
     * @param uri 已经解析的URL
     */
    public static Uri appendFeedFromType(Uri uri, int fromType) {
        // Unlike the string version there is no host check: any uri whose first path segment is
        // feed gets the parameter.
        try {
            // An empty path throws IndexOutOfBoundsException and a null uri throws
            // NullPointerException. Both are caught, and the uri is returned as passed.
            if (uri.getPathSegments().get(0).equals("feed")) {
                uri = appendCommunityFromType(uri, fromType);
            }
        } catch (Exception e) {
            // do nothing
        }
        return uri;
    }
}
