/*
 * Holds the app's analytics event names as public static final AbstractMap.SimpleEntry<String,
 * Integer> constants, each pairing a key string with an Integer value. It also adds three helpers
 * that tag community feed URIs with a communityFromType query parameter. The constants are built
 * once when the class initializes and are shared by every caller; the first sections use
 * upper-case constant names and the later ones use camelCase. The URI helpers build on one
 * another: appendCommunityFromTypeToUrl parses a string and appendFeedFromType takes a parsed Uri,
 * and both check the path and then call appendCommunityFromType. All three return their input
 * unchanged when a check fails or any step throws.
 */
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
     * Every entry in this class but webviewNeedupdate pairs an event key with the value 1, and the key strings are the
     * event names, so keep their spelling exactly as written. SimpleEntry allows setValue, so a
     * change made through one of these shared entries is seen by every caller.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> ME_LIKE = new AbstractMap.SimpleEntry<String, Integer>("me_like", 1);
    /**
     * me_chat and profile_chat differ only in prefix; the prefix is part of the key string, so
     * they are two distinct keys.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> ME_CHAT = new AbstractMap.SimpleEntry<String, Integer>("me_chat", 1);
    /**
     * me_follow and me_follower differ only by a trailing r and are separate key strings.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> ME_FOLLOW = new AbstractMap.SimpleEntry<String, Integer>("me_follow", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ME_FOLLOWER = new AbstractMap.SimpleEntry<String, Integer>("me_follower", 1);
    /**
     * The constant name splits INVITATION_CODE into two words, while the key joins them as
     * invitationcode, so a text search for the key must use the joined form.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> ME_INVITATION_CODE = new AbstractMap.SimpleEntry<String, Integer>("me_invitationcode", 1);
    /**
     * me_setting is a me_ key and not part of the setting_ group further down, even though it
     * shares the word.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> ME_SETTING = new AbstractMap.SimpleEntry<String, Integer>("me_setting", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ME_SOURCE_CLICK = new AbstractMap.SimpleEntry<String, Integer>("me_sourceclick", 1);
    /**
     * Shares the yjmt stem with homeYjmt, yjmtShare, yjmtShareplatform and yjmtEnter further down;
     * each of these is its own key string.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> ME_YJMT_CLICK = new AbstractMap.SimpleEntry<String, Integer>("me_yjmtclick", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ME_PROFILE = new AbstractMap.SimpleEntry<String, Integer>("me_profile", 1);
    /**
     * This is the only me_ key with an upper-case letter, and it must stay exactly me_imageList.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> ME_IMAGE_LIST = new AbstractMap.SimpleEntry<String, Integer>("me_imageList", 1);

    //----------------------------------//
    //     来自模块 community profile    //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> PROFILE_FOLLOW = new AbstractMap.SimpleEntry<String, Integer>("profile_follow", 1);
    /**
     * The profile_ entries repeat the follow, follower and chat suffixes of the me_ entries above,
     * so code reporting from a profile page must pick these constants to land on the profile_
     * keys.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> PROFILE_FOLLOWER = new AbstractMap.SimpleEntry<String, Integer>("profile_follower", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> PROFILE_CHAT = new AbstractMap.SimpleEntry<String, Integer>("profile_chat", 1);
    /**
     * The key joins basic and info as profile_basicinfo. The underscore in BASIC_INFO exists only
     * in the Java name, as with the other multi-word constants in these upper-case sections.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> PROFILE_BASIC_INFO = new AbstractMap.SimpleEntry<String, Integer>("profile_basicinfo", 1);
    /**
     * The doubled PROFILE in the constant name comes from the group prefix plus the key's
     * profilephoto suffix; the key itself is profile_profilephoto.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> PROFILE_PROFILE_PHOTO = new AbstractMap.SimpleEntry<String, Integer>("profile_profilephoto", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> PROFILE_MENU = new AbstractMap.SimpleEntry<String, Integer>("profile_menu", 1);

    //----------------------------------//
    //     来自模块      setting          //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> SETTING_ACCOUNT = new AbstractMap.SimpleEntry<String, Integer>("setting_account", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> SETTING_PRIVACY = new AbstractMap.SimpleEntry<String, Integer>("setting_privacy", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> SETTING_ABOUT_MTXX = new AbstractMap.SimpleEntry<String, Integer>("setting_aboutmtxx", 1);
    /**
     * Further down, settingLogin, settingPersonalprofile, settingPersonalprofileFill and
     * settingClean use the same setting_ prefix with camelCase constant names, so both sets share
     * that prefix in their keys.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> SETTING_GENERAL = new AbstractMap.SimpleEntry<String, Integer>("setting_general", 1);

    //----------------------------------//
    //     来自模块  community  home      //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> COMMUNITY_ENTER = new AbstractMap.SimpleEntry<String, Integer>("community_enter", 1);
    /**
     * The key is community_toptab; the underscore between TOP and TAB exists only in the Java
     * name.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> COMMUNITY_TOP_TAB = new AbstractMap.SimpleEntry<String, Integer>("community_toptab", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> COMMUNITY_MEITU = new AbstractMap.SimpleEntry<String, Integer>("community_meitu", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> COMMUNITY_DISCOVER = new AbstractMap.SimpleEntry<String, Integer>("community_discover", 1);
    /**
     * HOME_ME and HOME_REAL sit under the community home heading but carry the home_ prefix. The
     * camelCase home entries, such as homeCamera, also use that prefix, so all of them share one
     * prefix.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> HOME_ME = new AbstractMap.SimpleEntry<String, Integer>("home_me", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> HOME_REAL = new AbstractMap.SimpleEntry<String, Integer>("home_real", 1);

    //----------------------------------//
    //     来自模块      bottom           //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> BOTTOM_HOME = new AbstractMap.SimpleEntry<String, Integer>("bottom_home", 1);
    /**
     * The three bottom_ keys (home, camera and me) make up the whole bottom group, and every one
     * uses the bottom_ prefix.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> BOTTOM_CAMERA = new AbstractMap.SimpleEntry<String, Integer>("bottom_camera", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> BOTTOM_ME = new AbstractMap.SimpleEntry<String, Integer>("bottom_me", 1);

    //----------------------------------//
    //     来自模块      camera          //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_PHOTO_POST = new AbstractMap.SimpleEntry<String, Integer>("camera_photopost", 1);
    /**
     * camera_photopost and camera_videopost share their stems with the camera_photoconfirm and
     * camera_videoconfirm page names in ActivityPageTracker. The event keys and the page strings
     * are separate, and each must be kept as written.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_VIDEO_POST = new AbstractMap.SimpleEntry<String, Integer>("camera_videopost", 1);
    /**
     * camera_fullscreen and mt_fullscreen below end with the same word but differ in prefix, so
     * they are two distinct keys.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> CAMERA_FULLSCREEN = new AbstractMap.SimpleEntry<String, Integer>("camera_fullscreen", 1);

    //----------------------------------//
    //     来自模块    mt   detail        //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> MT_SIGNUP = new AbstractMap.SimpleEntry<String, Integer>("mt_signup", 1);
    /**
     * The mt_ group covers signup, post, picture view, video, comment, like, follow, share and
     * fullscreen. Like, comment and follow also appear under the me_ prefix as different keys.
     */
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
    /**
     * The two unlock keys differ only in their last word, click versus success.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> COMMUNITY_UNLOCK_SUCCESS = new AbstractMap.SimpleEntry<String, Integer>("community_unlocksuccess", 1);

    //----------------------------------//
    //     来自模块    invitationCode     //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> INVITATION_CODE_HOW = new AbstractMap.SimpleEntry<String, Integer>("invitationcode_how", 1);

    //----------------------------------//
    //     来自模块    account           //
    //----------------------------------//
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_LOGIN_UP = new AbstractMap.SimpleEntry<String, Integer>("account_loginup", 1);
    /**
     * The key is account_registersucess, with one c, unlike the SUCCESS in the constant name. Code
     * that builds the name from text must match the key, not the constant.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_REGISTER_SUCCESS = new AbstractMap.SimpleEntry<String, Integer>("account_registersucess", 1);
    /**
     * Here the key reads account_longinsucess, which does not match the LOGIN or the SUCCESS of
     * the constant name letter for letter.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_LOGIN_SUCCESS = new AbstractMap.SimpleEntry<String, Integer>("account_longinsucess", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_FIL = new AbstractMap.SimpleEntry<String, Integer>("account_fil", 1);
    /**
     * account_success ends in success with two c's, so its ending differs from the sucess endings
     * of the register and login keys above.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_SUCCESS = new AbstractMap.SimpleEntry<String, Integer>("account_success", 1);
    /**
     * accountSkip further down uses the same account_skip key and value. The two constants are
     * equal under SimpleEntry.equals and hashCode, even though they are separate objects.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_SKIP = new AbstractMap.SimpleEntry<String, Integer>("account_skip", 1);

    /*启动*/
    public static final AbstractMap.SimpleEntry<String, Integer> homeBeautify = new AbstractMap.SimpleEntry<>("home_beautify", 1);//美化（营销）
    /**
     * From here on the constants are camelCase, and most carry a trailing line comment that gives
     * their meaning. The block comments, such as 启动, mark where each block starts.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> homeCosme = new AbstractMap.SimpleEntry<>("home_cosme", 1);//CosME（营销）
    public static final AbstractMap.SimpleEntry<String, Integer> homePuzzle = new AbstractMap.SimpleEntry<>("home_puzzle", 1);//拼图（营销）
    public static final AbstractMap.SimpleEntry<String, Integer> homeCamera = new AbstractMap.SimpleEntry<>("home_camera", 1);//相机
    public static final AbstractMap.SimpleEntry<String, Integer> homeCloudfilter = new AbstractMap.SimpleEntry<>("home_cloudfilter", 1);//云滤镜
    public static final AbstractMap.SimpleEntry<String, Integer> homeGoodies = new AbstractMap.SimpleEntry<>("home_goodies", 1);//素材中心
    /**
     * home_setting is a home_ key; setting_ keys such as setting_general use a separate prefix.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> homeSetting = new AbstractMap.SimpleEntry<>("home_setting", 1);//系统设置
    public static final AbstractMap.SimpleEntry<String, Integer> homeBackground = new AbstractMap.SimpleEntry<>("home_background", 1);//背景（营销）
    /**
     * The key is welpagetofeature with no underscores, unlike welpage_show and welpage_cancel
     * further down, which split the prefix with one.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> welpageToFeature = new AbstractMap.SimpleEntry<>("welpagetofeature", 1);//引导页跳转某功能
    public static final AbstractMap.SimpleEntry<String, Integer> settingLogin = new AbstractMap.SimpleEntry<>("setting_login", 1);//设置页登陆入口
    public static final AbstractMap.SimpleEntry<String, Integer> settingPersonalprofile = new AbstractMap.SimpleEntry<>("setting_personalprofile", 1);//设置页个人资料编辑点击量
    /**
     * setting_personalprofile_fill extends setting_personalprofile by a suffix; the two are
     * separate key strings.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> settingPersonalprofileFill = new AbstractMap.SimpleEntry<>("setting_personalprofile_fill", 1);//个人资料编辑填写点击量
    public static final AbstractMap.SimpleEntry<String, Integer> settingClean = new AbstractMap.SimpleEntry<>("setting_clean", 1);//清理缓存点击量
    /**
     * The ad_ group runs from here to adStartscreenclic. The adself_ keys near the end of the
     * class use a different prefix and are not part of it.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> adShow = new AbstractMap.SimpleEntry<>("ad_show", 1);//广告显示量
    public static final AbstractMap.SimpleEntry<String, Integer> adEnter = new AbstractMap.SimpleEntry<>("ad_enter", 1);//广告进入量
    public static final AbstractMap.SimpleEntry<String, Integer> adTitlead = new AbstractMap.SimpleEntry<>("ad_titlead", 1);//title广告显示量
    public static final AbstractMap.SimpleEntry<String, Integer> adPopularize = new AbstractMap.SimpleEntry<>("ad_popularize", 1);//推广展示
    /**
     * adStartscreenappr and adStartscreenclic both end in shortened words, appr and clic, and the
     * keys must keep those short forms.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> adStartscreenappr = new AbstractMap.SimpleEntry<>("ad_startscreenappr", 1);//开屏广告出现量
    public static final AbstractMap.SimpleEntry<String, Integer> adStartscreenclic = new AbstractMap.SimpleEntry<>("ad_startscreenclic", 1);//开屏广告点击量
    public static final AbstractMap.SimpleEntry<String, Integer> homeYjmt = new AbstractMap.SimpleEntry<>("home_yjmt", 1);//应用墙图标点击(快速分享)
    public static final AbstractMap.SimpleEntry<String, Integer> homeEighthiconclic = new AbstractMap.SimpleEntry<>("home_eighthiconclic", 1);//第八个图标点击量
    public static final AbstractMap.SimpleEntry<String, Integer> homeH5click = new AbstractMap.SimpleEntry<>("home_h5click", 1);//首页H5广告图片点击量
    /**
     * The constant capitalizes P, To and New, but the key camera_shareptonew is all lower-case.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> cameraSharepToNew = new AbstractMap.SimpleEntry<>("camera_shareptonew", 1);//样片跳转首页
    /**
     * AB_testenter_savead keeps the upper-case AB in the key. Together with AB_testenter_welpage
     * further down, these are the only two keys that start with AB_.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> abTestenterSavead = new AbstractMap.SimpleEntry<>("AB_testenter_savead", 1);//AB测试广告进入量
    /**
     * shareclic and sharecallup have no underscore after share, and sharehome, shareback and
     * sharebigpic later also run the prefix into the next word.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> shareClic = new AbstractMap.SimpleEntry<>("shareclic", 1);//分享点击量(首页分享)
    public static final AbstractMap.SimpleEntry<String, Integer> shareCallup = new AbstractMap.SimpleEntry<>("sharecallup", 1);//分享呼起量（首页分享）
    /**
     * shareicontoappyes and shareicontoappno form a yes/no pair on one stem, like many yes/no
     * pairs below; each half is its own key string.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> shareIconToAppYes = new AbstractMap.SimpleEntry<>("shareicontoappyes", 1);//图标提示到各app的呼起(yes)(首页分享)
    public static final AbstractMap.SimpleEntry<String, Integer> shareIconToAppNo = new AbstractMap.SimpleEntry<>("shareicontoappno", 1);//图标提示到各app的呼起(no)(首页分享)
    /**
     * The cloudfilter_ keys are spread over several blocks: these six, three more in the 云滤镜
     * block, and cloudfilterEnter in the 加载首页 block.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> cloudfilterHkjshow = new AbstractMap.SimpleEntry<>("cloudfilter_hkjshow", 1);//吐槽名模图标进入量（云滤镜）
    /**
     * hkjshow and hkjclick differ only in the last word; the hkj part is kept as written in both.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> cloudfilterHkjclick = new AbstractMap.SimpleEntry<>("cloudfilter_hkjclick", 1);//吐槽名模图标点击量（云滤镜）
    /**
     * cloudfilter_callup shares the callup suffix with sharecallup, mr_callup and 7daycallup, but
     * each is a distinct key.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> cloudfilterCallup = new AbstractMap.SimpleEntry<>("cloudfilter_callup", 1);//提示 图标的呼起（云滤镜）
    /**
     * The recommendshow, recommendyes and recommendno trio repeats under the mr_ prefix as
     * mrRecommendshow, mrRecommendyes and mrRecommendno.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> cloudfilterRecommendshow = new AbstractMap.SimpleEntry<>("cloudfilter_recommendshow", 1);//意见反馈推荐关注出现量（云滤镜）
    public static final AbstractMap.SimpleEntry<String, Integer> cloudfilterRecommendyes = new AbstractMap.SimpleEntry<>("cloudfilter_recommendyes", 1);//意见反馈推荐关注点赞量（云滤镜）
    public static final AbstractMap.SimpleEntry<String, Integer> cloudfilterRecommendno = new AbstractMap.SimpleEntry<>("cloudfilter_recommendno", 1);//意见反馈推荐关注淘汰量（云滤镜）
    /*美化照片*/
    public static final AbstractMap.SimpleEntry<String, Integer> homeDowncam = new AbstractMap.SimpleEntry<>("home_downcam", 1);//调取下载相机
    /**
     * picquality has no prefix at all, as is also true of several keys below, such as
     * sourcedownload and filterpackageuse.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> picquality = new AbstractMap.SimpleEntry<>("picquality", 1);//照片质量
    /**
     * mh_ftmoresource and pt_ftmoresource further down use the same suffix with different
     * prefixes, and so do mh_illmanage and pt_illmanage.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhFtmoresource = new AbstractMap.SimpleEntry<>("mh_ftmoresource", 1);//更多素材
    public static final AbstractMap.SimpleEntry<String, Integer> mhIllmanage = new AbstractMap.SimpleEntry<>("mh_illmanage", 1);//图片管理
    public static final AbstractMap.SimpleEntry<String, Integer> sourcedownloadentrance = new AbstractMap.SimpleEntry<>("sourcedownloadentrance", 1);//素材下载入口
    public static final AbstractMap.SimpleEntry<String, Integer> filterdetailuseclick = new AbstractMap.SimpleEntry<>("filterdetailuseclick", 1);//素材详情页使用点击量
    public static final AbstractMap.SimpleEntry<String, Integer> sourcedownload = new AbstractMap.SimpleEntry<>("sourcedownload", 1);//素材下载量
    /**
     * sourcedelete is the only delete key without a prefix; scgl_vipmaterial_delete further down
     * is the prefixed one.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> sourcedelete = new AbstractMap.SimpleEntry<>("sourcedelete", 1);//素材删除量
    public static final AbstractMap.SimpleEntry<String, Integer> filterpackageuse = new AbstractMap.SimpleEntry<>("filterpackageuse", 1);//分类页使用滤镜包量
    /*照片编辑*/
    public static final AbstractMap.SimpleEntry<String, Integer> hdZwwtasksuccess = new AbstractMap.SimpleEntry<>("hd_zwwtasksuccess", 1);//任务结束
    /**
     * The hd_ block mixes hd_zww keys with hd_qaclic and hd_shareclic, which have no zww part. The
     * ten keys in this block are every hd_ key in the class.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> hdZwwenter = new AbstractMap.SimpleEntry<>("hd_zwwenter", 1);//功能入口量
    public static final AbstractMap.SimpleEntry<String, Integer> hdZwwbackgroundshow = new AbstractMap.SimpleEntry<>("hd_zwwbackgroundshow", 1);//广告背景图片显示量
    public static final AbstractMap.SimpleEntry<String, Integer> hdZwwiconshow = new AbstractMap.SimpleEntry<>("hd_zwwiconshow", 1);//广告修图图标显示量
    public static final AbstractMap.SimpleEntry<String, Integer> hdZwwstart = new AbstractMap.SimpleEntry<>("hd_zwwstart", 1);//点击开始修图量
    public static final AbstractMap.SimpleEntry<String, Integer> hdZwworder = new AbstractMap.SimpleEntry<>("hd_zwworder", 1);//进入任务量
    public static final AbstractMap.SimpleEntry<String, Integer> hdZwwmoreclic = new AbstractMap.SimpleEntry<>("hd_zwwmoreclic", 1);//更多点击量
    public static final AbstractMap.SimpleEntry<String, Integer> hdQaclic = new AbstractMap.SimpleEntry<>("hd_qaclic", 1);//常见问题点击量
    public static final AbstractMap.SimpleEntry<String, Integer> hdZwwresult = new AbstractMap.SimpleEntry<>("hd_zwwresult", 1);//修图结果提醒
    /**
     * hd_shareclic and shareclic differ only by the hd_ prefix and are separate key strings.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> hdShareclic = new AbstractMap.SimpleEntry<>("hd_shareclic", 1);//分享点击量
    /*主页面*/
    public static final AbstractMap.SimpleEntry<String, Integer> mhHomeback = new AbstractMap.SimpleEntry<>("mh_homeback", 1);//返回退出量
    /**
     * mh_homeback, mh_homesave and mh_backwindows have mr_ twins in the 人像美容 block. mh_homemr ends
     * in the text mr, and mr_homemh ends in mh; they are distinct keys.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhHomesave = new AbstractMap.SimpleEntry<>("mh_homesave", 1);//分享保存量
    public static final AbstractMap.SimpleEntry<String, Integer> mhHomemr = new AbstractMap.SimpleEntry<>("mh_homemr", 1);//人像美容量
    public static final AbstractMap.SimpleEntry<String, Integer> mhBackwindows = new AbstractMap.SimpleEntry<>("mh_backwindows", 1);//返回弹框量
    /**
     * banner_show and banner_click, in the banner block below, share the banner_ prefix, while
     * mhStickersbannershow and mhStickersbannerclic use the same words without it.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> bannerShow = new AbstractMap.SimpleEntry<>("banner_show", 1);//顶部推广图展示
    /*自动美化*/
    public static final AbstractMap.SimpleEntry<String, Integer> mhAuto = new AbstractMap.SimpleEntry<>("mh_auto", 1);//美化按钮(total)
    /**
     * Many features from here on follow a stem, stem-plus-yes, stem-plus-no pattern, as mh_auto,
     * mh_autoyes and mh_autono do. The suffixes are joined with no underscore, and each form is a
     * separate key.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhAutoyes = new AbstractMap.SimpleEntry<>("mh_autoyes", 1);//美化按钮(yes)
    public static final AbstractMap.SimpleEntry<String, Integer> mhAutono = new AbstractMap.SimpleEntry<>("mh_autono", 1);//取消美化量
    public static final AbstractMap.SimpleEntry<String, Integer> mhEdit = new AbstractMap.SimpleEntry<>("mh_edit", 1);//编辑按钮(total)
    public static final AbstractMap.SimpleEntry<String, Integer> mhEdityes = new AbstractMap.SimpleEntry<>("mh_edityes", 1);//编辑按钮(yes)
    public static final AbstractMap.SimpleEntry<String, Integer> mhEditno = new AbstractMap.SimpleEntry<>("mh_editno", 1);//取消编辑量
    public static final AbstractMap.SimpleEntry<String, Integer> mhEditcutrate = new AbstractMap.SimpleEntry<>("mh_editcutrate", 1);//编辑压缩比例
    /**
     * mh_editsubbuttonclick and mh_textsubbuttonclick share the subbuttonclick suffix across the
     * edit and text tools.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhEditsubbuttonclick = new AbstractMap.SimpleEntry<>("mh_editsubbuttonclick", 1);//编辑页子按钮点击量
    public static final AbstractMap.SimpleEntry<String, Integer> mhEnhance = new AbstractMap.SimpleEntry<>("mh_enhance", 1);//画质提升按钮(total)
    public static final AbstractMap.SimpleEntry<String, Integer> mhEnhanceyes = new AbstractMap.SimpleEntry<>("mh_enhanceyes", 1);//画质提升按钮(yes)
    /**
     * The enhance trio shares its stem with the mh_enhancepage page name in ActivityPageTracker,
     * which is a page string and not one of these keys.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhEnhanceno = new AbstractMap.SimpleEntry<>("mh_enhanceno", 1);//取消提升量
    /**
     * mh_effects begins the text of mh_effectswitch, mh_effectsyes, mh_effectsno, mh_effectsdetail
     * and mh_effectstry, but each of those is its own key.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhEffects = new AbstractMap.SimpleEntry<>("mh_effects", 1);//美化照片效果名称
    public static final AbstractMap.SimpleEntry<String, Integer> mhEffectswitch = new AbstractMap.SimpleEntry<>("mh_effectswitch", 1);//美化照片效果名称点击
    public static final AbstractMap.SimpleEntry<String, Integer> mhEffectsyes = new AbstractMap.SimpleEntry<>("mh_effectsyes", 1);//效果yes
    public static final AbstractMap.SimpleEntry<String, Integer> mhEffectsno = new AbstractMap.SimpleEntry<>("mh_effectsno", 1);//效果no
    public static final AbstractMap.SimpleEntry<String, Integer> mhEffectsdetail = new AbstractMap.SimpleEntry<>("mh_effectsdetail", 1);//查看效果详情量
    /**
     * mh_frames has a B+_ counterpart, bPlusMhFrames, declared further down in this block; each
     * B+_ key puts that marker in front of a full mh_ key.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhFrames = new AbstractMap.SimpleEntry<>("mh_frames", 1);//边框
    public static final AbstractMap.SimpleEntry<String, Integer> mhFramestry = new AbstractMap.SimpleEntry<>("mh_framestry", 1);//边框试用量
    /**
     * Declared among the frame entries, although its key belongs to the mh_effects stem.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhEffectstry = new AbstractMap.SimpleEntry<>("mh_effectstry", 1);//尝试使用美化效果量
    public static final AbstractMap.SimpleEntry<String, Integer> mhFramesyes = new AbstractMap.SimpleEntry<>("mh_framesyes", 1);//边框保存量
    /**
     * The key starts with B+_ followed by the full mh_framesyes key; the plus sign is part of the
     * key string.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusMhFramesyes = new AbstractMap.SimpleEntry<>("B+_mh_framesyes", 1);//边框保存量
    public static final AbstractMap.SimpleEntry<String, Integer> mhFramesno = new AbstractMap.SimpleEntry<>("mh_framesno", 1);//取消边框量
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusMhFramesno = new AbstractMap.SimpleEntry<>("B+_mh_framesno", 1);//取消边框量
    /**
     * The magic brush stem has five keys (plain, yes, used, no and try) and no B+_ variant, unlike
     * frames, mosaic, stickers and text.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhMagicbrush = new AbstractMap.SimpleEntry<>("mh_magicbrush", 1);//魔法笔刷
    public static final AbstractMap.SimpleEntry<String, Integer> mhMagicbrushyes = new AbstractMap.SimpleEntry<>("mh_magicbrushyes", 1);//魔法笔刷进入量
    /**
     * mh_magicbrushused and mh_mosaicused share the used suffix; only the mosaic one has a B+_
     * twin.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhMagicbrushused = new AbstractMap.SimpleEntry<>("mh_magicbrushused", 1);//魔法笔刷使用量
    public static final AbstractMap.SimpleEntry<String, Integer> mhMagicbrushno = new AbstractMap.SimpleEntry<>("mh_magicbrushno", 1);//魔法笔刷进入后退出量
    public static final AbstractMap.SimpleEntry<String, Integer> mhMagicbrushtry = new AbstractMap.SimpleEntry<>("mh_magicbrushtry", 1);//魔法笔刷试用量
    /**
     * For mosaic, the plain, yes, used and no keys each have a B+_ twin; mh_mosaictry has none.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhMosaic = new AbstractMap.SimpleEntry<>("mh_mosaic", 1);//马赛克
    public static final AbstractMap.SimpleEntry<String, Integer> mhMosaictry = new AbstractMap.SimpleEntry<>("mh_mosaictry", 1);//马赛克试用量
    public static final AbstractMap.SimpleEntry<String, Integer> mhMosaicyes = new AbstractMap.SimpleEntry<>("mh_mosaicyes", 1);//马赛克保存量
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusMhMosaicyes = new AbstractMap.SimpleEntry<>("B+_mh_mosaicyes", 1);//马赛克保存量
    public static final AbstractMap.SimpleEntry<String, Integer> mhMosaicused = new AbstractMap.SimpleEntry<>("mh_mosaicused", 1);//马赛克使用量
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusMhMosaicused = new AbstractMap.SimpleEntry<>("B+_mh_mosaicused", 1);//马赛克使用量
    public static final AbstractMap.SimpleEntry<String, Integer> mhMosaicno = new AbstractMap.SimpleEntry<>("mh_mosaicno", 1);//取消马赛克量
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusMhMosaicno = new AbstractMap.SimpleEntry<>("B+_mh_mosaicno", 1);//取消马赛克量
    /**
     * For stickers, the plain, yes, no and apply keys have B+_ twins; the try key and the album,
     * author, banner and more-sticker keys have none.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhStickers = new AbstractMap.SimpleEntry<>("mh_stickers", 1);//贴图
    public static final AbstractMap.SimpleEntry<String, Integer> mhStickerstry = new AbstractMap.SimpleEntry<>("mh_stickerstry", 1);//贴图试用量
    public static final AbstractMap.SimpleEntry<String, Integer> mhStickersyes = new AbstractMap.SimpleEntry<>("mh_stickersyes", 1);//贴图保存量
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusMhStickersyes = new AbstractMap.SimpleEntry<>("B+_mh_stickersyes", 1);//贴图保存量
    public static final AbstractMap.SimpleEntry<String, Integer> mhStickersno = new AbstractMap.SimpleEntry<>("mh_stickersno", 1);//取消贴图量
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusMhStickersno = new AbstractMap.SimpleEntry<>("B+_mh_stickersno", 1);//取消贴图量
    public static final AbstractMap.SimpleEntry<String, Integer> mhStickersapply = new AbstractMap.SimpleEntry<>("mh_stickersapply", 1);//贴图应用量
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusMhStickersapply = new AbstractMap.SimpleEntry<>("B+_mh_stickersapply", 1);//贴图应用量
    public static final AbstractMap.SimpleEntry<String, Integer> mhStickersloadentrance = new AbstractMap.SimpleEntry<>("mh_stickersloadentrance", 1);//贴图引导页点击量
    public static final AbstractMap.SimpleEntry<String, Integer> mhStickersalbumclic = new AbstractMap.SimpleEntry<>("mh_stickersalbumclic", 1);//贴图专辑点击量
    public static final AbstractMap.SimpleEntry<String, Integer> mhStickersauthorclic = new AbstractMap.SimpleEntry<>("mh_stickersauthorclic", 1);//贴图发布者点击量
    public static final AbstractMap.SimpleEntry<String, Integer> mhStickersmorestickerclick = new AbstractMap.SimpleEntry<>("mh_stickersmorestickerclick", 1);//贴图更多贴图点击量
    /**
     * mh_stickersauthorclic and mh_stickersauthorlink differ in their last word, clic versus link,
     * and are separate keys.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhStickersauthorlink = new AbstractMap.SimpleEntry<>("mh_stickersauthorlink", 1);//贴图作者个人页链接量
    public static final AbstractMap.SimpleEntry<String, Integer> mhStickersalbumshareclic = new AbstractMap.SimpleEntry<>("mh_stickersalbumshareclic", 1);//贴图专辑分享按钮点击量
    /**
     * Ends in success spelled with two c's, unlike the sucess endings in the account and vip
     * purchase keys.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhStickersalbumsharesuccess = new AbstractMap.SimpleEntry<>("mh_stickersalbumsharesuccess", 1);//贴图专辑分享成功量
    public static final AbstractMap.SimpleEntry<String, Integer> mhStickersbannershow = new AbstractMap.SimpleEntry<>("mh_stickersbannershow", 1);//顶端banner展示量
    public static final AbstractMap.SimpleEntry<String, Integer> mhStickersbannerclic = new AbstractMap.SimpleEntry<>("mh_stickersbannerclic", 1);//顶端banner点击量
    /**
     * For text, the plain, yes and no keys have B+_ twins; mh_textapply, the try keys and the rest
     * have none.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhText = new AbstractMap.SimpleEntry<>("mh_text", 1);//文字
    public static final AbstractMap.SimpleEntry<String, Integer> mhTextmarktry = new AbstractMap.SimpleEntry<>("mh_textmarktry", 1);//文字水印试用量
    public static final AbstractMap.SimpleEntry<String, Integer> mhTextbubbletry = new AbstractMap.SimpleEntry<>("mh_textbubbletry", 1);//文字气泡试用量
    /**
     * mh_textapply and mh_stickersapply share the apply suffix; of the two, only the stickers key
     * has a B+_ twin.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhTextapply = new AbstractMap.SimpleEntry<>("mh_textapply", 1);//文字应用量
    public static final AbstractMap.SimpleEntry<String, Integer> mhTextyes = new AbstractMap.SimpleEntry<>("mh_textyes", 1);//文字保存量
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusMhTextyes = new AbstractMap.SimpleEntry<>("B+_mh_textyes", 1);//文字保存量
    public static final AbstractMap.SimpleEntry<String, Integer> mhTextno = new AbstractMap.SimpleEntry<>("mh_textno", 1);//取消文字量
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusMhTextno = new AbstractMap.SimpleEntry<>("B+_mh_textno", 1);//取消文字量
    /**
     * The key is mh_textsource&font, with an ampersand; it is the only key in the class that has
     * one. If it is placed in a URL query or a form body it must be percent-encoded, since &
     * separates parameters there.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhTextsourceFont = new AbstractMap.SimpleEntry<>("mh_textsource&font", 1);//文字素材与字体入口量
    public static final AbstractMap.SimpleEntry<String, Integer> mhTextsampleswitch = new AbstractMap.SimpleEntry<>("mh_textsampleswitch", 1);//文字标记样式切换量
    public static final AbstractMap.SimpleEntry<String, Integer> mhTextsubbuttonclick = new AbstractMap.SimpleEntry<>("mh_textsubbuttonclick", 1);//文字添加页子按钮点击量
    public static final AbstractMap.SimpleEntry<String, Integer> mhTextcopy = new AbstractMap.SimpleEntry<>("mh_textcopy", 1);//文字复制量
    public static final AbstractMap.SimpleEntry<String, Integer> mhTextcolourchange = new AbstractMap.SimpleEntry<>("mh_textcolourchange", 1);//文字更换颜色量
    /**
     * mh_blur is also the page name that ActivityPageTracker reports for ActivityAroundBlur. This
     * constant is the event key and that map entry is the page name; they are separate strings
     * that happen to be equal.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhBlur = new AbstractMap.SimpleEntry<>("mh_blur", 1);//背景虚化
    public static final AbstractMap.SimpleEntry<String, Integer> mhBluryes = new AbstractMap.SimpleEntry<>("mh_bluryes", 1);//背景虚化保存量
    public static final AbstractMap.SimpleEntry<String, Integer> mhBlurno = new AbstractMap.SimpleEntry<>("mh_blurno", 1);//取消背景虚化量
    /**
     * loadwindowshow and loadwindowclic have no prefix and pair show with the short form clic.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> loadwindowshow = new AbstractMap.SimpleEntry<>("loadwindowshow", 1);//蒙版显示量
    public static final AbstractMap.SimpleEntry<String, Integer> loadwindowclic = new AbstractMap.SimpleEntry<>("loadwindowclic", 1);//蒙版点击量
    /**
     * The four entry keys B+_mh_frames, B+_mh_mosaic, B+_mh_stickers and B+_mh_text are grouped
     * here, apart from their yes/no twins, which are declared next to the mh_ keys above.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusMhFrames = new AbstractMap.SimpleEntry<>("B+_mh_frames", 1);//边框进入
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusMhMosaic = new AbstractMap.SimpleEntry<>("B+_mh_mosaic", 1);//马赛克进入
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusMhStickers = new AbstractMap.SimpleEntry<>("B+_mh_stickers", 1);//贴图进入
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusMhText = new AbstractMap.SimpleEntry<>("B+_mh_text", 1);//文字进入
    /**
     * B+_popupno and B+_popupyes are the only B+_ keys not followed by mh_, and they are declared
     * no before yes.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusPopupno = new AbstractMap.SimpleEntry<>("B+_popupno", 1);//弹框no
    public static final AbstractMap.SimpleEntry<String, Integer> bPlusPopupyes = new AbstractMap.SimpleEntry<>("B+_popupyes", 1);//弹框yes
    /**
     * mh_eraserbrush is also the page name that ActivityPageTracker maps ActivityRemover to; the
     * event key and the page string are equal but are used by different code.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhEraserbrush = new AbstractMap.SimpleEntry<>("mh_eraserbrush", 1);//笔刷
    public static final AbstractMap.SimpleEntry<String, Integer> mhEraserbrushyes = new AbstractMap.SimpleEntry<>("mh_eraserbrushyes", 1);//笔刷保存
    public static final AbstractMap.SimpleEntry<String, Integer> mhEraserbrushno = new AbstractMap.SimpleEntry<>("mh_eraserbrushno", 1);//笔刷返回
    /*分享页*/
    public static final AbstractMap.SimpleEntry<String, Integer> mhSharepgnext = new AbstractMap.SimpleEntry<>("mh_sharepgnext", 1);//继续美化次数
    /**
     * The sharepg keys appear under mh_, mr_ and pt_: mh has next and mr, mr has next and mh, and
     * pt has next, mr and mh.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhSharepgmr = new AbstractMap.SimpleEntry<>("mh_sharepgmr", 1);//人像美容跳转量
    /*人像美容*/
    public static final AbstractMap.SimpleEntry<String, Integer> mrHomeback = new AbstractMap.SimpleEntry<>("mr_homeback", 1);//返回退出量
    public static final AbstractMap.SimpleEntry<String, Integer> mrHomesave = new AbstractMap.SimpleEntry<>("mr_homesave", 1);//分享保存量
    public static final AbstractMap.SimpleEntry<String, Integer> mrHomemh = new AbstractMap.SimpleEntry<>("mr_homemh", 1);//美化跳转量
    public static final AbstractMap.SimpleEntry<String, Integer> mrBackwindows = new AbstractMap.SimpleEntry<>("mr_backwindows", 1);//返回弹框量
    /**
     * mr_retouch, mr_retouchyes and mr_retouchno follow the stem/yes/no pattern; the
     * mr_retouchpage string in ActivityPageTracker is a page name, not one of these keys.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mrRetouch = new AbstractMap.SimpleEntry<>("mr_retouch", 1);//修图按钮(total)
    public static final AbstractMap.SimpleEntry<String, Integer> mrRetouchyes = new AbstractMap.SimpleEntry<>("mr_retouchyes", 1);//修图按钮(yes)
    public static final AbstractMap.SimpleEntry<String, Integer> mrRetouchno = new AbstractMap.SimpleEntry<>("mr_retouchno", 1);//取消修图量
    /**
     * mr_adiconclick and mr_adiconshow are declared click first; adselfRetouchshow and
     * adselfRetouchclick near the end use a separate adself_ prefix.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mrAdiconclick = new AbstractMap.SimpleEntry<>("mr_adiconclick", 1);//修图图标点击量
    public static final AbstractMap.SimpleEntry<String, Integer> mrAdiconshow = new AbstractMap.SimpleEntry<>("mr_adiconshow", 1);//修图图标显示量
    public static final AbstractMap.SimpleEntry<String, Integer> mrCallup = new AbstractMap.SimpleEntry<>("mr_callup", 1);//提示图标的呼起
    public static final AbstractMap.SimpleEntry<String, Integer> mrRecommendshow = new AbstractMap.SimpleEntry<>("mr_recommendshow", 1);//意见反馈推荐关注出现量
    public static final AbstractMap.SimpleEntry<String, Integer> mrRecommendyes = new AbstractMap.SimpleEntry<>("mr_recommendyes", 1);//意见反馈推荐关注点赞量
    public static final AbstractMap.SimpleEntry<String, Integer> mrRecommendno = new AbstractMap.SimpleEntry<>("mr_recommendno", 1);//意见反馈推荐关注淘汰量
    public static final AbstractMap.SimpleEntry<String, Integer> mrFacecnt = new AbstractMap.SimpleEntry<>("mr_facecnt", 1);//识别人脸数量
    /**
     * In this trio the no key, mr_smoothno, is declared before mr_smoothyes. The order does not
     * matter, since each is an independent static field.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mrSmooth = new AbstractMap.SimpleEntry<>("mr_smooth", 1);//一键润肤按钮(total)
    public static final AbstractMap.SimpleEntry<String, Integer> mrSmoothno = new AbstractMap.SimpleEntry<>("mr_smoothno", 1);//取消润肤量
    public static final AbstractMap.SimpleEntry<String, Integer> mrSmoothyes = new AbstractMap.SimpleEntry<>("mr_smoothyes", 1);//一键润肤按钮(yes)
    /**
     * mtdz_icon_show and mtdz_icon_click put underscores between every word, unlike the
     * run-together style of the surrounding mr_ keys.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mtdzIconShow = new AbstractMap.SimpleEntry<>("mtdz_icon_show", 1);//美图店长推广图标显示
    public static final AbstractMap.SimpleEntry<String, Integer> mtdzIconClick = new AbstractMap.SimpleEntry<>("mtdz_icon_click", 1);//美图店长推广图标点击
    /**
     * The key and the constant both begin with carema, which differs from the camera_ prefix used
     * by the camera keys, so it is a different key from any of them.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> caremaFunctioncut = new AbstractMap.SimpleEntry<>("carema_functioncut", 1);//相机是否使用原图功能
    public static final AbstractMap.SimpleEntry<String, Integer> abTestenterWelpage = new AbstractMap.SimpleEntry<>("AB_testenter_welpage", 1);//欢迎页AB测试展示
    /**
     * The tone and remodel stems add a no/yes pair after the plain key, and remodel adds
     * mr_remodelvalue as a fourth key.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mrTone = new AbstractMap.SimpleEntry<>("mr_tone", 1);//肤色调整入口
    public static final AbstractMap.SimpleEntry<String, Integer> mrToneno = new AbstractMap.SimpleEntry<>("mr_toneno", 1);//肤色调整取消保存
    public static final AbstractMap.SimpleEntry<String, Integer> mrToneyes = new AbstractMap.SimpleEntry<>("mr_toneyes", 1);//肤色调整保存
    public static final AbstractMap.SimpleEntry<String, Integer> mrRemodel = new AbstractMap.SimpleEntry<>("mr_remodel", 1);//塑形调整入口
    public static final AbstractMap.SimpleEntry<String, Integer> mrRemodelno = new AbstractMap.SimpleEntry<>("mr_remodelno", 1);//塑形调整取消保存
    public static final AbstractMap.SimpleEntry<String, Integer> mrRemodelyes = new AbstractMap.SimpleEntry<>("mr_remodelyes", 1);//塑形调整保存
    public static final AbstractMap.SimpleEntry<String, Integer> mrRemodelvalue = new AbstractMap.SimpleEntry<>("mr_remodelvalue", 1);//塑形调整修改
    /**
     * Same key and value as ACCOUNT_SKIP in the account section; the two entries are separate
     * objects but equal under SimpleEntry.equals and hashCode.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> accountSkip = new AbstractMap.SimpleEntry<>("account_skip", 1);//跳过登录

    /**
     * Same key as ACCOUNT_LOGIN_UP above, account_loginup, so either constant names that one key.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> accountLoginup = new AbstractMap.SimpleEntry<>("account_loginup", 1);//登录使用量
    /**
     * The makeup stem is the largest mr_ group: value, plain, yes, no, face, faceadyes, faceadno
     * and facead, with mr_facechangeclic declared among them.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mrMakeupvalue = new AbstractMap.SimpleEntry<>("mr_makeupvalue", 1);//妆容调整修改
    public static final AbstractMap.SimpleEntry<String, Integer> mrMakeup = new AbstractMap.SimpleEntry<>("mr_makeup", 1);//妆容调整入口
    public static final AbstractMap.SimpleEntry<String, Integer> mrMakeupyes = new AbstractMap.SimpleEntry<>("mr_makeupyes", 1);//妆容调整保存
    public static final AbstractMap.SimpleEntry<String, Integer> mrMakeupno = new AbstractMap.SimpleEntry<>("mr_makeupno", 1);//妆容调整取消保存
    public static final AbstractMap.SimpleEntry<String, Integer> mrMakeupface = new AbstractMap.SimpleEntry<>("mr_makeupface", 1);//妆容调整换脸
    public static final AbstractMap.SimpleEntry<String, Integer> mrMakeupfaceadyes = new AbstractMap.SimpleEntry<>("mr_makeupfaceadyes", 1);//换脸广告yes
    public static final AbstractMap.SimpleEntry<String, Integer> mrMakeupfaceadno = new AbstractMap.SimpleEntry<>("mr_makeupfaceadno", 1);//换脸广告no
    /**
     * mr_facechangeclic does not start with mr_makeup, even though it sits in that block.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mrFacechangeclic = new AbstractMap.SimpleEntry<>("mr_facechangeclic", 1);//换脸点击
    /**
     * mr_makeupfacead is the plain form of the faceadyes/faceadno pair declared above it; here the
     * plain key comes last.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mrMakeupfacead = new AbstractMap.SimpleEntry<>("mr_makeupfacead", 1);//妆容调整换脸广告

    public static final AbstractMap.SimpleEntry<String, Integer> mrAcne = new AbstractMap.SimpleEntry<>("mr_acne", 1);//去痘按钮(total)
    public static final AbstractMap.SimpleEntry<String, Integer> mrAcneyes = new AbstractMap.SimpleEntry<>("mr_acneyes", 1);//去痘按钮(yes)
    /**
     * The trailing comment writes No with a capital letter, but the key itself is all lower-case.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mrAcneno = new AbstractMap.SimpleEntry<>("mr_acneno", 1);//去痘按钮(No)
    public static final AbstractMap.SimpleEntry<String, Integer> mrSlimming = new AbstractMap.SimpleEntry<>("mr_slimming", 1);//瘦脸按钮(total)
    public static final AbstractMap.SimpleEntry<String, Integer> mrSlimmingyes = new AbstractMap.SimpleEntry<>("mr_slimmingyes", 1);//瘦脸按钮(yes)
    public static final AbstractMap.SimpleEntry<String, Integer> mrSlimmingno = new AbstractMap.SimpleEntry<>("mr_slimmingno", 1);//取消瘦脸量
    public static final AbstractMap.SimpleEntry<String, Integer> mrAntiwrinkle = new AbstractMap.SimpleEntry<>("mr_antiwrinkle", 1);//除皱按钮(total)
    public static final AbstractMap.SimpleEntry<String, Integer> mrAntiwrinkleyes = new AbstractMap.SimpleEntry<>("mr_antiwrinkleyes", 1);//除皱按钮(yes)
    public static final AbstractMap.SimpleEntry<String, Integer> mrAntiwrinkleno = new AbstractMap.SimpleEntry<>("mr_antiwrinkleno", 1);//除皱取消量

    public static final AbstractMap.SimpleEntry<String, Integer> mrHighlight = new AbstractMap.SimpleEntry<>("mr_highlight", 1);//亮眼按钮(total)
    public static final AbstractMap.SimpleEntry<String, Integer> mrHighlightyes = new AbstractMap.SimpleEntry<>("mr_highlightyes", 1);//亮眼按钮(yes)
    /**
     * This key starts with mh_, while its neighbours mr_highlight, mr_highlightyes and
     * mr_highlightno start with mr_; search both prefixes when tracing highlight events.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mhHighlightused = new AbstractMap.SimpleEntry<>("mh_highlightused", 1);//亮眼使用量
    public static final AbstractMap.SimpleEntry<String, Integer> mrHighlightno = new AbstractMap.SimpleEntry<>("mr_highlightno", 1);//亮眼取消量
    /**
     * Taller, enlarger, darkcircle and brighten each have plain, yes and no keys. Their page names
     * in ActivityPageTracker add a page suffix, as in mr_tallerpage.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> mrTaller = new AbstractMap.SimpleEntry<>("mr_taller", 1);//增高按钮(total)
    public static final AbstractMap.SimpleEntry<String, Integer> mrTalleryes = new AbstractMap.SimpleEntry<>("mr_talleryes", 1);//增高按钮(yes)
    public static final AbstractMap.SimpleEntry<String, Integer> mrTallerno = new AbstractMap.SimpleEntry<>("mr_tallerno", 1);//取消增高量
    public static final AbstractMap.SimpleEntry<String, Integer> mrEnlarger = new AbstractMap.SimpleEntry<>("mr_enlarger", 1);//增大按钮(total)
    public static final AbstractMap.SimpleEntry<String, Integer> mrEnlargeryes = new AbstractMap.SimpleEntry<>("mr_enlargeryes", 1);//增大按钮(yes)
    public static final AbstractMap.SimpleEntry<String, Integer> mrEnlargerno = new AbstractMap.SimpleEntry<>("mr_enlargerno", 1);//取消增大量
    public static final AbstractMap.SimpleEntry<String, Integer> mrDarkcircle = new AbstractMap.SimpleEntry<>("mr_darkcircle", 1);//去黑眼圈按钮(total)
    public static final AbstractMap.SimpleEntry<String, Integer> mrDarkcircleyes = new AbstractMap.SimpleEntry<>("mr_darkcircleyes", 1);//去黑眼圈按钮(yes)
    public static final AbstractMap.SimpleEntry<String, Integer> mrDarkcircleno = new AbstractMap.SimpleEntry<>("mr_darkcircleno", 1);//取消去黑眼圈量
    public static final AbstractMap.SimpleEntry<String, Integer> mrBrighten = new AbstractMap.SimpleEntry<>("mr_brighten", 1);//提亮按钮(total)
    public static final AbstractMap.SimpleEntry<String, Integer> mrBrightenyes = new AbstractMap.SimpleEntry<>("mr_brightenyes", 1);//提亮按钮(yes)
    public static final AbstractMap.SimpleEntry<String, Integer> mrBrightenno = new AbstractMap.SimpleEntry<>("mr_brightenno", 1);//取消提亮量
    public static final AbstractMap.SimpleEntry<String, Integer> mrSharepgnext = new AbstractMap.SimpleEntry<>("mr_sharepgnext", 1);//继续修图量
    public static final AbstractMap.SimpleEntry<String, Integer> mrSharepgmh = new AbstractMap.SimpleEntry<>("mr_sharepgmh", 1);//美化跳转量
    /*拼图*/
    public static final AbstractMap.SimpleEntry<String, Integer> ptHomesave = new AbstractMap.SimpleEntry<>("pt_homesave", 1);//分享保存量
    public static final AbstractMap.SimpleEntry<String, Integer> ptSharepgmr = new AbstractMap.SimpleEntry<>("pt_sharepgmr", 1);//人像美容跳转量
    public static final AbstractMap.SimpleEntry<String, Integer> ptSharepgmh = new AbstractMap.SimpleEntry<>("pt_sharepgmh", 1);//美化跳转量
    public static final AbstractMap.SimpleEntry<String, Integer> ptSharepgnext = new AbstractMap.SimpleEntry<>("pt_sharepgnext", 1);//继续美化次数
    /**
     * pt_templatesave, pt_freestylesave, pt_postersave and pt_picstripsave are separate save keys,
     * apart from pt_homesave.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> ptTemplatesave = new AbstractMap.SimpleEntry<>("pt_templatesave", 1);//模板保存量
    public static final AbstractMap.SimpleEntry<String, Integer> ptFreestylesave = new AbstractMap.SimpleEntry<>("pt_freestylesave", 1);//自由拼保存量
    public static final AbstractMap.SimpleEntry<String, Integer> ptPostersave = new AbstractMap.SimpleEntry<>("pt_postersave", 1);//海报底图选择保存量
    public static final AbstractMap.SimpleEntry<String, Integer> ptPicstripsave = new AbstractMap.SimpleEntry<>("pt_picstripsave", 1);//长图拼接保存量
    public static final AbstractMap.SimpleEntry<String, Integer> ptPicsfilterchoose = new AbstractMap.SimpleEntry<>("pt_picsfilterchoose", 1);//批量加框与图片滤镜量
    public static final AbstractMap.SimpleEntry<String, Integer> ptIllmanage = new AbstractMap.SimpleEntry<>("pt_illmanage", 1);//模版管理量
    public static final AbstractMap.SimpleEntry<String, Integer> ptFtmoresource = new AbstractMap.SimpleEntry<>("pt_ftmoresource", 1);//更多素材量
    /**
     * Uses the same pt_homesave key and value as ptHomesave, so the two constants are equal under
     * SimpleEntry.equals, and either one stands for that key.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> ptHomesaveDup = new AbstractMap.SimpleEntry<>("pt_homesave", 1);//分享保存量
    public static final AbstractMap.SimpleEntry<String, Integer> ptTry = new AbstractMap.SimpleEntry<>("pt_try", 1);//试用量
    /*分享*/
    public static final AbstractMap.SimpleEntry<String, Integer> sharehome = new AbstractMap.SimpleEntry<>("sharehome", 1);//样片返回量（入口1）
    public static final AbstractMap.SimpleEntry<String, Integer> shareback = new AbstractMap.SimpleEntry<>("shareback", 1);//文件管理结束返回量（入口2）
    public static final AbstractMap.SimpleEntry<String, Integer> sharebigpic = new AbstractMap.SimpleEntry<>("sharebigpic", 1);//大图预览大图返回量（入口3）
    public static final AbstractMap.SimpleEntry<String, Integer> yjmtShareplatform = new AbstractMap.SimpleEntry<>("yjmt_shareplatform", 1);//分享到平台的次数（快速分享）
    public static final AbstractMap.SimpleEntry<String, Integer> yjmtShare = new AbstractMap.SimpleEntry<>("yjmt_share", 1);//快速分享入口量

    /**
     * material_typeclick is the only entry from homeBeautify on without a trailing comment giving
     * its meaning.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> materialTypeclick = new AbstractMap.SimpleEntry<>("material_typeclick", 1);

    /**
     * pushmaterialyes and pushmaterialno, like pushinappyes and pushinappno later, put the yes/no
     * suffix on a bare push stem with no underscore.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> pushmaterialyes = new AbstractMap.SimpleEntry<>("pushmaterialyes", 1);//素材下载的Yes量
    public static final AbstractMap.SimpleEntry<String, Integer> pushmaterialno = new AbstractMap.SimpleEntry<>("pushmaterialno", 1);//素材下载的no量
    /*banner*/
    public static final AbstractMap.SimpleEntry<String, Integer> bannerClick = new AbstractMap.SimpleEntry<>("banner_click", 1);//banner点击量
    /*素材中心*/
    public static final AbstractMap.SimpleEntry<String, Integer> materialdownloadentrance = new AbstractMap.SimpleEntry<>("materialdownloadentrance", 1);//素材中心下载入口量
    /*素材管理*/
    public static final AbstractMap.SimpleEntry<String, Integer> sourceHome = new AbstractMap.SimpleEntry<>("source_home", 1);//在首页继续处理
    /**
     * source_home and source_manage put an underscore after source, while sourcedownload and
     * sourcedelete above run source into the next word.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> sourceManage = new AbstractMap.SimpleEntry<>("source_manage", 1);//点击管理编辑图片
    /*呼起图标*/
    public static final AbstractMap.SimpleEntry<String, Integer> sevenDayCallup = new AbstractMap.SimpleEntry<>("7daycallup", 1);//呼起到七日签量
    /**
     * operationwindowyes/no, updateyes/no and pushinappyes/no are three yes/no pairs in one block,
     * and none of them has a prefix.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> operationwindowyes = new AbstractMap.SimpleEntry<>("operationwindowyes", 1);//运营窗口Yes量
    public static final AbstractMap.SimpleEntry<String, Integer> operationwindowno = new AbstractMap.SimpleEntry<>("operationwindowno", 1);//运营窗口no量
    public static final AbstractMap.SimpleEntry<String, Integer> updateyes = new AbstractMap.SimpleEntry<>("updateyes", 1);//更新窗口yes量
    public static final AbstractMap.SimpleEntry<String, Integer> updateno = new AbstractMap.SimpleEntry<>("updateno", 1);//更新窗口no量
    public static final AbstractMap.SimpleEntry<String, Integer> pushinappyes = new AbstractMap.SimpleEntry<>("pushinappyes", 1);//重要inapp窗口yes量
    public static final AbstractMap.SimpleEntry<String, Integer> pushinappno = new AbstractMap.SimpleEntry<>("pushinappno", 1);//重要inapp窗口no量
    /*欢迎活动*/
    public static final AbstractMap.SimpleEntry<String, Integer> welpageShow = new AbstractMap.SimpleEntry<>("welpage_show", 1);//欢迎页展示
    public static final AbstractMap.SimpleEntry<String, Integer> welpageCancel = new AbstractMap.SimpleEntry<>("welpage_cancel", 1);//欢迎页关掉量
    /*云滤镜*/
    public static final AbstractMap.SimpleEntry<String, Integer> cloudfilterBackclick = new AbstractMap.SimpleEntry<>("cloudfilter_backclick", 1);//云滤镜用户返回量
    public static final AbstractMap.SimpleEntry<String, Integer> cloudfilterFinishhome = new AbstractMap.SimpleEntry<>("cloudfilter_finishhome", 1);//用户完成返回首页的量
    /**
     * cloudfilter_shareclick ends in the full word click, while hd_shareclic and shareclic end in
     * clic.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> cloudfilterShareclick = new AbstractMap.SimpleEntry<>("cloudfilter_shareclick", 1);//云滤镜点击分享量
    /*加载首页*/
    public static final AbstractMap.SimpleEntry<String, Integer> webviewNeedupdate = new AbstractMap.SimpleEntry<>("webview_needupdate", 2);//判断webview是否需要升级
    /**
     * The _enter keys in this block (camera, mh, mr, yjmt, cloudfilter and pt) share one suffix;
     * COMMUNITY_ENTER and hd_zwwenter elsewhere are separate keys.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> cameraEnter = new AbstractMap.SimpleEntry<>("camera_enter", 1);//相机开启量
    public static final AbstractMap.SimpleEntry<String, Integer> mhEnter = new AbstractMap.SimpleEntry<>("mh_enter", 1);//美化进入量
    public static final AbstractMap.SimpleEntry<String, Integer> mrEnter = new AbstractMap.SimpleEntry<>("mr_enter", 1);//人像美容进入量
    public static final AbstractMap.SimpleEntry<String, Integer> yjmtEnter = new AbstractMap.SimpleEntry<>("yjmt_enter", 1);//一键美图进入量
    public static final AbstractMap.SimpleEntry<String, Integer> cloudfilterEnter = new AbstractMap.SimpleEntry<>("cloudfilter_enter", 1);//云滤镜进入量
    public static final AbstractMap.SimpleEntry<String, Integer> ptEnter = new AbstractMap.SimpleEntry<>("pt_enter", 1);//照片拼接进入量
    /**
     * The sczx_ prefix matches the sczx_homepage page name in ActivityPageTracker, and scg l_
     * matches scgl_homepage; scb_ has no page name there.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> sczxVipmaterialShow = new AbstractMap.SimpleEntry<>("sczx_vipmaterial_show", 1);//素材中心VIP素材显示
    public static final AbstractMap.SimpleEntry<String, Integer> sczxVipmaterialClick = new AbstractMap.SimpleEntry<>("sczx_vipmaterial_click", 1);//点击素材
    public static final AbstractMap.SimpleEntry<String, Integer> sczxVipClick = new AbstractMap.SimpleEntry<>("sczx_vip_click", 1);//点击素材中心Vip入口
    public static final AbstractMap.SimpleEntry<String, Integer> scbVipClick = new AbstractMap.SimpleEntry<>("scb_vip_click", 1);//素材包Vip入口点击
    /**
     * scb_material_download and scb_material_use separate every word with underscores, unlike
     * sourcedownload and filterpackageuse.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> scbMaterialDownload = new AbstractMap.SimpleEntry<>("scb_material_download", 1);//下载素材
    public static final AbstractMap.SimpleEntry<String, Integer> scbMaterialUse = new AbstractMap.SimpleEntry<>("scb_material_use", 1);//使用素材
    public static final AbstractMap.SimpleEntry<String, Integer> scglVipmaterialDelete = new AbstractMap.SimpleEntry<>("scgl_vipmaterial_delete", 1);//删除素材
    /**
     * The vip_ keys run from vip_login_click to vip_purchasesucess; the blank line after
     * vip_vippackage_click does not end the group.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> vipLoginClick = new AbstractMap.SimpleEntry<>("vip_login_click", 1);//登录点击
    public static final AbstractMap.SimpleEntry<String, Integer> vipContractView = new AbstractMap.SimpleEntry<>("vip_contract_view", 1);//VIP续费协议展示
    public static final AbstractMap.SimpleEntry<String, Integer> vipVippackageClick = new AbstractMap.SimpleEntry<>("vip_vippackage_click", 1);//选择vip购买类型

    public static final AbstractMap.SimpleEntry<String, Integer> vipPurchasecancel = new AbstractMap.SimpleEntry<>("vip_purchasecancel", 1);//支付取消
    public static final AbstractMap.SimpleEntry<String, Integer> vipPurchasefailure = new AbstractMap.SimpleEntry<>("vip_purchasefailure", 1);//支付失败
    /**
     * The key ends in sucess with one c, matching the spelling of the account keys rather than the
     * success used by mh_stickersalbumsharesuccess.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> vipPurchasesucess = new AbstractMap.SimpleEntry<>("vip_purchasesucess", 1);//支付成功
    /**
     * adself_ keys come in show/click pairs for retouch, tone and puzzle, and each pair lists show
     * first.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> adselfRetouchshow = new AbstractMap.SimpleEntry<>("adself_retouchshow", 1);//修图广告显示
    public static final AbstractMap.SimpleEntry<String, Integer> adselfRetouchclick = new AbstractMap.SimpleEntry<>("adself_retouchclick", 1);//修图广告点击
    public static final AbstractMap.SimpleEntry<String, Integer> adselfToneshow = new AbstractMap.SimpleEntry<>("adself_toneshow", 1);//调色广告显示
    public static final AbstractMap.SimpleEntry<String, Integer> adselfToneclick = new AbstractMap.SimpleEntry<>("adself_toneclick", 1);//调色广告点击
    public static final AbstractMap.SimpleEntry<String, Integer> adselfPuzzleshow = new AbstractMap.SimpleEntry<>("adself_puzzleshow", 1);//拼图广告显示
    public static final AbstractMap.SimpleEntry<String, Integer> adselfPuzzleclick = new AbstractMap.SimpleEntry<>("adself_puzzleclick", 1);//拼图广告点击
    /**
     * home_operationclick is declared before home_operationshow, the reverse of the adself_ pairs
     * above.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> homeOperationclick = new AbstractMap.SimpleEntry<>("home_operationclick", 1);//运营点击
    public static final AbstractMap.SimpleEntry<String, Integer> homeOperationshow = new AbstractMap.SimpleEntry<>("home_operationshow", 1);//运营显示
    /**
     * The key 3Dtouch begins with a digit and has an upper-case D; the constant spells the digit
     * out as three.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> threeDTouch = new AbstractMap.SimpleEntry<>("3Dtouch", 1);//3D touch



    /**
     * Appends communityFromType, set to the decimal fromType, to the URI's query and keeps the
     * existing parameters. For example, a URI with query id=5 and fromType 3 comes back with
     * id=5&communityFromType=3. appendQueryParameter adds rather than replaces, so calling this
     * twice gives the parameter twice.
     */
    public static Uri appendCommunityFromType(Uri url, int fromType) {
        // Any exception is swallowed and the input is returned as given. For example, a null url
        // makes buildUpon throw NullPointerException, so null in gives null out.
        try {
            // build returns a new Uri, and url is reassigned only after the whole chain succeeds,
            // so a throw partway leaves it as it was passed in.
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
        // The result starts as the unparsed string, so any check that fails or throws below
        // returns url exactly as passed in.
        String finalResult = url;
        try {
            // Uri.parse does not validate, so a malformed or relative string still yields a Uri;
            // the checks below decide whether it qualifies.
            Uri uri = Uri.parse(url);
            // getHost returns null when there is no authority, so equals then throws
            // NullPointerException, and the catch returns the unchanged url. The host comparison
            // is exact and case-sensitive.
            if (uri.getHost().equals("community")) {
                // Only a first path segment of exactly feed qualifies. An empty path makes get(0)
                // throw IndexOutOfBoundsException, which is also caught, while a host of community
                // with the path feed/12 gets the parameter appended.
                if (uri.getPathSegments().get(0).equals("feed")) {
                    // toString renders the whole rebuilt URI, so the result comes from the parsed
                    // form, not from text joined onto url.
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
        // Unlike appendCommunityFromTypeToUrl, this method has no host check, so any URI whose
        // first path segment is feed is tagged. A null uri or an empty path throws inside the try,
        // and the uri comes back unchanged.
        try {
            if (uri.getPathSegments().get(0).equals("feed")) {
                uri = appendCommunityFromType(uri, fromType);
            }
        } catch (Exception e) {
            // do nothing
        }
        return uri;
    }
}
