/*
 * Sends a picture or link to one chosen social platform, and offers static helpers for the
 * platform callbacks and for opening a page in an installed app. The public share and
 * shareWithDefaults methods check the network and then call dispatchShare. dispatchShare checks
 * that the activity is still alive, then runs on the UI thread, where it checks the image and
 * picks a per-platform method by matching a name string. Each per-platform method gets a Platform
 * from PlatformLoader, calls share with an empty ShareContent, fills a params object and hands it
 * over with setImage. A non-empty defaultImageUrl switches most platforms from image-style params
 * to URL-style params.
 */
package com.renvozo.meitupic.framework.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.renvozo.libmtsns.Facebook.FacebookShare;
import com.renvozo.libmtsns.Facebook.PlatformFacebook;
import com.renvozo.libmtsns.Weixin.WeixinShare;
import com.renvozo.libmtsns.extra.ImageShare;
import com.renvozo.libmtsns.framwork.PlatformLoader;
import com.renvozo.libmtsns.framwork.core.Platform;
import com.renvozo.libmtsns.framwork.core.ShareContent;
import com.renvozo.libmtsns.misc.MiscShare;
import com.renvozo.libmtsns.news.NewsShare;
import com.renvozo.libmtsns.social.GenericShare;
import com.renvozo.resource.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享模块管理类
 */
public class ShareManager {
    private static final String TAG = ShareManager.class.getSimpleName();
    public final int timeout = 1000;

    /**
     * 将Activity返回的结果交给分享平台处理
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回的数据
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A NullPointerException thrown while the loader handles the result is logged and
        // swallowed, so the caller's own result handling still goes on.
        try {
            PlatformLoader.handleActivityResult(requestCode, resultCode, data);
        } catch (NullPointerException e) {
            Debug.log("SSO,Error.....");
        }
    }

    /**
     * 将新的Intent交给微博平台处理
     *
     * @param activity 当前页面
     * @param intent   收到的Intent
     */
    public static void dispatchIntent(Activity activity, Intent intent) {
        // Only the ImageShare platform class receives the intent; no other platform class is given
        // it here.
        PlatformLoader.handleIntent(activity, ImageShare.class, intent);
    }


    /**
     * 依次处理各个已创建的分享平台
     *
     * @param activity 当前页面
     */
    public static void cancelAllPlatforms(Context activity) {
        // Only an Activity context does anything; any other Context is ignored. Each platform is
        // created in this fixed order and released if createPlatform returns non-null.
        if (activity instanceof Activity) {
            Platform entity = PlatformLoader.createPlatform((Activity) activity, ImageShare.class);
            if (entity != null)
                entity.release();
            entity = PlatformLoader.createPlatform((Activity) activity, WeixinShare.class);
            if (entity != null)
                entity.release();
            entity = PlatformLoader.createPlatform((Activity) activity, FacebookShare.class);
            if (entity != null)
                entity.release();
            entity = PlatformLoader.createPlatform((Activity) activity, NewsShare.class);
            if (entity != null)
                entity.release();
            entity = PlatformLoader.createPlatform((Activity) activity, PlatformFacebook.class);
            // The Facebook platform class is driven through share(null), which drops its share
            // listener, rather than release, unlike the others.
            if (entity != null)
                entity.share(null);
            entity = PlatformLoader.createPlatform((Activity) activity, MiscShare.class);
            if (entity != null)
                entity.release();
        }
    }

    /**
     * 分享
     *
     * @param activity 分享页面
     * @param platform 分享平台
     * @param imageUrl 分享的图片路径
     * @param text     分享的文本内容
     * @param title    分享的文本标题
     * @param shareType     分享类型
     * @param autoShare     是否直接分享
     */
    public void share(final Activity activity,
                      final String platform,
                      final String imageUrl,
                      final String text,
                      final String title,
                      final int shareType,
                      final boolean autoShare) {
        // When offline, only a toast appears and nothing is dispatched, so no platform object is
        // created.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(R.string.feedback_error_network);
        } else {
            // The null default URL means dispatchShare requires the image file to exist. Text is
            // passed before imageUrl because dispatchShare takes them in that order.
            dispatchShare(activity, platform, text, imageUrl, null, title, shareType, autoShare);
        }

    }
    
    /**
     * 分享
     *
     * @param activity 分享页面
     * @param platform 分享平台
     * @param imageUrl 分享的图片路径
     * @param text     分享的文本内容
     * @param title    分享的文本标题
     * @param defaultImageUrl    分享的图片默认链接
     *
     */
    public void shareWithDefaults(final Activity activity,
                      final String platform,
                      final String imageUrl,
                      final String text,
                      final String title,
                      final String defaultImageUrl) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(R.string.feedback_error_network);
        } else {
            // shareType is fixed at 0 and autoShare at false. With a non-empty defaultImageUrl the
            // file check is skipped and each platform method takes its URL branch.
            dispatchShare(activity, platform, text, imageUrl, defaultImageUrl, title, 0, false);
        }

    }

    /**
     * 处理分享事件
     * @param activity  activity
     * @param platform 分享平台
     * @param text     分享的文本内容
     * @param imageUrl 分享的图片路径
     * @param defaultImageUrl 分享的图片默认链接
     * @param title    分享的文本标题
     * @param shareType     分享类型
     * @param autoShare     是否直接分享
     */
    private void dispatchShare(final Activity activity, final String platform, final String text, final String imageUrl,
                               final String defaultImageUrl, final String title, final int shareType, final boolean autoShare) {
        // Returns silently for a null, finishing or destroyed activity. Activity.isDestroyed
        // exists only from API 17, and because && binds tighter than ||, the SDK check guards that
        // call alone.
        if (activity == null || activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }
        // runOnUiThread runs the Runnable at once if already on the UI thread and posts it
        // otherwise, so callers may start a share from any thread. The toasts in isShareImageValid
        // then show from the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 默认图片链接不为空，或者分享的图片有效才执行下面操作
                if (!TextUtils.isEmpty(defaultImageUrl) || isShareImageValid(activity, imageUrl)) {
                    // Thanks to short-circuiting, isShareImageValid runs, and may toast, only when
                    // defaultImageUrl is empty. The name match is exact and case-sensitive. An
                    // unknown or null platform name matches no branch, so nothing happens and no
                    // message is shown.
                    if (TextUtils.equals(platform, "QQ_Zone")) {
                        shareToQzone(activity, defaultImageUrl, text, title, imageUrl, shareType, autoShare);
                    } else if (TextUtils.equals(platform, "WeChat_Friend")) {
                        shareToWeChatFriend(activity, defaultImageUrl, text, title, imageUrl, shareType, autoShare);
                    } else if (TextUtils.equals(platform, "WeChat_Moments")) {
                        shareToWeChatMoments(activity, defaultImageUrl, text, title, imageUrl, shareType, autoShare);
                    } else if (TextUtils.equals(platform, "Facebook")) {
                        shareToFacebook(activity, defaultImageUrl, text, title, imageUrl, shareType, autoShare);
                    } else if (TextUtils.equals(platform, "WeiBo")) {
                        shareToWeibo(activity, defaultImageUrl, text, title, imageUrl, shareType, autoShare);
                    } else if (TextUtils.equals(platform, "SHARE_ITEM_QQ")) {
                        shareToQq(activity, defaultImageUrl, text, title, imageUrl, shareType, autoShare);
                    } else if (TextUtils.equals(platform, "Instagram")) {
                        shareToInstagram(activity, defaultImageUrl, text, title, imageUrl, shareType, autoShare);
                    } else if (TextUtils.equals(platform, "Line")) {
                        shareToLine(activity, defaultImageUrl, text, title, imageUrl, shareType, autoShare);
                    }
                }
            }
        });
    }
    
    /**
     * 分享到QZone
     *
     * @param activity 分享页面
     * @param imageUrl 分享的图片路径
     * @param text     分享的文本内容
     * @param title    分享的文本标题
     */
    private void shareToQzone(Activity activity, String defaultImageUrl, String text, String title, String imageUrl, int shareType, boolean autoShare) {
        //获取分享实体
        Platform entity = PlatformLoader.createPlatform(activity, NewsShare.class);
        //设置分享监听
        entity.share(new ShareContent() {});
        // A default URL selects NewsImagesParams, carrying the URL and a list of image paths.
        // Otherwise NewsLinkParams with type 2 carries the local image path. The QQ path uses the
        // same NewsShare class with type 1.
        if (!TextUtils.isEmpty(defaultImageUrl)) {
            NewsShare.NewsImagesParams images = new NewsShare.NewsImagesParams();
            images.url = defaultImageUrl;
            // Here text and title are only null-checked, so an empty string is still copied into
            // the params.
            if (text != null)
                images.text = text;
            images.enabled = true;
            if (title != null) {
                images.title = title;
            }
            // The list always has exactly one entry. It may be null or empty, because the default
            // URL let dispatchShare skip the file check.
            ArrayList<String> dicString = new ArrayList<>();
            dicString.add(imageUrl);
            images.imagePaths = dicString;
            entity.setImage(images);
        } else {
            NewsShare.NewsLinkParams linkParams = new NewsShare.NewsLinkParams();
            linkParams.imagePath = imageUrl;
            linkParams.enabled = true;
            linkParams.type = 2;
            if (title != null) {
                linkParams.title = title;
            }
            if (text != null) {
                linkParams.text = text;
            }
            entity.setImage(linkParams);
        }
    }

    /**
     * 分享到QQ
     *
     * @param activity 分享页面
     * @param imageUrl 分享的图片路径
     * @param text     分享的文本内容
     * @param title    分享的文本标题
     */
    private void shareToQq(Activity activity, String defaultImageUrl, String text, String title, String imageUrl, int shareType, boolean autoShare) {
        // 获取分享实体
        Platform entity = PlatformLoader.createPlatform(activity, NewsShare.class);
        // 设置分享监听
        entity.share(new ShareContent() {});
        // Unlike the Qzone path, each field is copied only when TextUtils.isEmpty is false, so an
        // empty text or title leaves that field at its default.
        if (!TextUtils.isEmpty(defaultImageUrl)) {
            NewsShare.NewsShareParams stuff = new NewsShare.NewsShareParams();
            stuff.url = defaultImageUrl;
            if (!TextUtils.isEmpty(text)) {
                stuff.text = text;
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                stuff.imagePath = imageUrl;
            }
            if (!TextUtils.isEmpty(title)) {
                stuff.title = title;
            }
            stuff.type = 1;
            stuff.enabled = true;
            entity.setImage(stuff);
        } else {
            // Without a URL, text and title are dropped and only the image path, an install tip
            // from resources and type 1 are passed on.
            NewsShare.NewsLinkParams linkParams = new NewsShare.NewsLinkParams();
            linkParams.imagePath = imageUrl;
            linkParams.installTip = activity.getString(R.string.share_uninstalled_qq);
            linkParams.type = 1;
            linkParams.enabled = true;
            entity.setImage(linkParams);
        }
    }

    /**
     * 分享到WeChat
     *
     * @param activity 分享页面
     * @param imageUrl 分享的图片路径
     * @param text     分享的文本内容
     * @param title    分享的文本标题
     */
    private void shareToWeChatFriend(Activity activity, String defaultImageUrl, String text, String title, String imageUrl, int shareType, boolean autoShare) {
        // isMoment false selects the friend target. Note the argument reorder: shareToWeixin takes
        // imageUrl before text and title.
        shareToWeixin(activity, false, defaultImageUrl, imageUrl, text, title, shareType, autoShare);

    }

    /**
     * 分享到WeChatMoment
     *
     * @param activity 分享页面
     * @param imageUrl 分享的图片路径
     * @param text     分享的文本内容
     * @param title    分享的文本标题
     */
    private void shareToWeChatMoments(Activity activity, String defaultImageUrl, String text, String title, String imageUrl, int shareType, boolean autoShare) {
        // Identical to the friend path except for isMoment true.
        shareToWeixin(activity, true, defaultImageUrl, imageUrl, text, title, shareType, autoShare);
    }

    /**
     * 分享到facebook
     *
     * @param activity 分享页面
     * @param imageUrl 分享的图片路径
     * @param text     分享的文本内容
     * @param title    分享的文本标题
     */
    private void shareToFacebook(Activity activity, String defaultImageUrl, String text, String title, String imageUrl, int shareType, boolean autoShare) {
        //获取分享实体
        FacebookShare entity = (FacebookShare) PlatformLoader.createPlatform(activity, FacebookShare.class);
        //设置分享监听
        entity.share(new ShareContent() {});
        
        // With a URL, the message is text then title joined with no separator, and it is stored in
        // both content and text. For example, text "Hi" and title "Pic" give "HiPic".
        if (!TextUtils.isEmpty(defaultImageUrl)) {
            FacebookShare.LinkParams params = new FacebookShare.LinkParams();
            params.imagePath = imageUrl;
            String msg = "";
            if (!TextUtils.isEmpty(text)) {
                msg += text;
            }
            if (!TextUtils.isEmpty(title)) {
                msg += title;
            }
            params.content = msg;
            params.text = msg;
            params.url = defaultImageUrl;
            params.enabled = true;
            entity.setImage(params);
        } else {
            // Without a URL, only the title becomes content and the text is not used.
            FacebookShare.ImageParams params = new FacebookShare.ImageParams();
            if (!TextUtils.isEmpty(title)) {
                params.content = title;
            }
            try {
                // The file at imageUrl is decoded with 1000 and 1000 as the size arguments. If
                // loading throws, the trace is printed and bitmap stays unset, but the params are
                // still enabled and set.
                params.bitmap = BitmapUtils.loadBitmap(imageUrl, 1000, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.enabled = true;
            entity.setImage(params);
        }
    }

    /**
     * 登陆微博
     *
     * @param activity 分享页面
     * @param imageUrl 分享的图片路径
     * @param text     分享的文本内容
     * @param title    分享的文本标题
     */
    private void loginWeibo(Activity activity, String defaultImageUrl, String text, String title, String imageUrl, int shareType, boolean autoShare) {
        //获取分享实体
        ImageShare entity = (ImageShare) PlatformLoader.createPlatform(activity, ImageShare.class);
        //设置分享监听
        entity.share(new ShareContent() {});
        // Only an ImageLinkParams with enabled false is handed over. The text, title, URLs,
        // shareType and autoShare received here are not used.
        ImageShare.ImageLinkParams params = new ImageShare.ImageLinkParams();
        params.enabled = false;
        entity.setImage(params);
    }

    /**
     * 分享到微博
     *
     * @param activity 分享页面
     * @param imageUrl 分享的图片路径
     * @param text     分享的文本内容
     * @param title    分享的文本标题
     */
    private void shareToWeibo(final Activity activity, String defaultImageUrl, String text, String title, String imageUrl, int shareType, boolean autoShare) {
        //获取分享实体
        final ImageShare entity = (ImageShare) PlatformLoader.createPlatform(activity, ImageShare.class);
        //未就绪时先登陆
        if (!entity.isReady()) {
            // On this path none of the share content is sent, and this class keeps nothing to
            // resend it after the login step.
            loginWeibo(activity, defaultImageUrl, text, title, imageUrl, shareType, autoShare);
        } else {
            //设置分享监听
            entity.share(new ShareContent() {});
            ImageShare.ImageShareParams params = new ImageShare.ImageShareParams();
            // The content is text, title and default URL appended in that order with no
            // separators. For example, "a", "b" and "c" give "abc".
            String msg = "";
            if (!TextUtils.isEmpty(text)) {
                msg += text;
            }
            if (!TextUtils.isEmpty(title)) {
                msg += title;
            }
            if (!TextUtils.isEmpty(defaultImageUrl)) {
                msg += defaultImageUrl;
            }
            params.content = msg;
            try {
                // A failed bitmap load is logged through Debug and the share still proceeds
                // without a bitmap.
                params.bitmap = BitmapUtils.loadBitmap(imageUrl, 1000, 1000);
            } catch (Exception e) {
                Debug.logException(e);
            }
            params.enabled = true;
            entity.setImage(params);
        }
    }

    /**
     * Hands the image path to GenericShare along with content built as default URL, then text,
     * then title. This is a different order from Weibo, so "u", "a" and "b" give "uab". An
     * install-tip string from resources is set too.
     */
    private void shareToInstagram(final Activity activity,
                                  final String defaultImageUrl,
                                  final String text,
                                  final String title,
                                  final String imageUrl,
                                  final int shareType, final boolean autoShare) {
        final GenericShare entity = (GenericShare) PlatformLoader.createPlatform(activity, GenericShare.class);
        GenericShare.GenericParams params = new GenericShare.GenericParams();
        // share is called after the params object is created but before it is filled. Only
        // setImage at the end passes the filled params.
        entity.share(new ShareContent() {});
        params.imagePath = imageUrl;
        params.enabled = true;
        String paramText = "";
        if (!TextUtils.isEmpty(defaultImageUrl)) {
            paramText += defaultImageUrl;
        }
        if (!TextUtils.isEmpty(text)) {
            paramText += text;
        }
        if (!TextUtils.isEmpty(title)) {
            paramText += title;
        }
        params.content = paramText;
        params.installTip = activity.getString(R.string.share_uninstalled_instagram);
        entity.setImage(params);
    }

    /**
     * 分享到Line
     *
     * @param activity 分享页面
     * @param imageUrl 分享的图片路径
     * @param text     分享的文本内容
     * @param title    分享的文本标题
     */
    private void shareToLine(final Activity activity,
                             final String defaultImageUrl,
                             final String text,
                             final String title,
                             final String imageUrl,
                             final int shareType,
                             final boolean autoShare) {
        // Builds content the same way as the Instagram path, default URL then text then title, but
        // through MiscShare with its own install-tip string.
        final Platform entity = PlatformLoader.createPlatform(activity, MiscShare.class);
        MiscShare.MiscParams params = new MiscShare.MiscParams();
        entity.share(new ShareContent() {});
        params.imagePath = imageUrl;
        String paramText = "";
        if (!TextUtils.isEmpty(defaultImageUrl)) {
            paramText += defaultImageUrl;
        }
        if (!TextUtils.isEmpty(text)) {
            paramText += text;
        }
        if (!TextUtils.isEmpty(title)) {
            paramText += title;
        }
        params.content = paramText;
        params.installTip = activity.getString(R.string.install_line_tips);
        entity.setImage(params);
    }

    /**
     * 分享到微信
     *
     * @param activity 分享页面
     * @param isMoment 是否分享到朋友圈
     * @param imageUrl 分享的图片路径
     * @param text     分享的文本内容
     * @param title    分享的文本标题
     */
    private void shareToWeixin(Activity activity, boolean isMoment, String defaultImageUrl, String imageUrl, String text, String title, final int shareType, boolean autoShare) {
        //获取分享实体
        Platform platform = PlatformLoader.createPlatform(activity, WeixinShare.class);
        // share is called before the image fallback below, so if that fallback returns early,
        // share has already been called but setImage never is.
        platform.share(new ShareContent() {});
        //图片路径为空时，使用保存到缓存目录的应用图标
        if (TextUtils.isEmpty(imageUrl)) {
            // An empty imageUrl is replaced by the bundled drawable. It is written once as a JPEG
            // into the external cache directory, and the file name is the resource id's decimal
            // value.
            Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.getApplication().getResources(), R.drawable.mtxx_logo);
            // A decode that yields nothing, or a recycled bitmap, ends the share silently.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            } else {
                File file = new File(BaseApplication.getApplication().getExternalCacheDir(), String.valueOf(R.drawable.mtxx_logo));
                imageUrl = file.getAbsolutePath();
                // An existing file is reused without saving again. A save is tried only when the
                // file is missing, and a failed save ends the share silently.
                if (!file.exists() && !BitmapUtils.saveBitmap(bitmap, imageUrl, Bitmap.CompressFormat.JPEG)) {
                    return;
                }
            }
        }
        // With a URL, WeixinShareParams gets text as content, plus title and url. Otherwise
        // WeixinAuthParams puts text into text and title into content.
        if (!TextUtils.isEmpty(defaultImageUrl)) {
            WeixinShare.WeixinShareParams weixinShare = new WeixinShare.WeixinShareParams();
            weixinShare.imagePath = imageUrl;
            weixinShare.enabled = true;
            if (!TextUtils.isEmpty(text)) {
                weixinShare.content = text;
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                weixinShare.imagePath = imageUrl;
            }
            if (!TextUtils.isEmpty(title)) {
                weixinShare.title = title;
            }

            // isMoment is only ever assigned true here; for the friend target the field keeps its
            // default.
            if (isMoment) {
                weixinShare.isMoment = true;
            }
            weixinShare.url = defaultImageUrl;
            platform.setImage(weixinShare);
        } else {
            WeixinShare.WeixinAuthParams params = new WeixinShare.WeixinAuthParams();
            params.imagePath = imageUrl;
            if (!TextUtils.isEmpty(text)) {
                params.text = text;
            }
            if (!TextUtils.isEmpty(title)) {
                params.content = title;
            }
            params.enabled = true;
            if (isMoment) {
                params.isMoment = true;
            }
            platform.setImage(params);
        }
    }

    /**
     * 检查分享图片是否有效
     *
     * @param context  上下文
     * @param imageUrl 分享的图片路径
     * @return 图片文件存在时返回true
     */
    private boolean isShareImageValid(Context context, String imageUrl) {
        // Returns true only for a non-empty path for which File.exists is true. An empty path and
        // a missing file both show the same failure toast.
        boolean isImageValid = false;

        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtils.show(context.getString(R.string.share_request_failed));
        } else {
            // The string is used as a plain filesystem path, so a URI-style string such as a
            // content or http address fails the exists check.
            File file = new File(imageUrl);
            if (!file.exists()) {
                ToastUtils.show(context.getString(R.string.share_request_failed));
            } else {
                isImageValid = true;
            }
        }

        return isImageValid;
    }
    
    
    /**
     * getPackageInfo throws when the named app package is not installed. The catch of any
     * Exception then returns a view intent for defaultFacebookUrl.
     */
    public static Intent getFacebookIntent(PackageManager pm, String pageId, String defaultFacebookUrl) {
        try{     
            pm.getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+pageId));
        }catch(Exception e){
            return new Intent(Intent.ACTION_VIEW, Uri.parse(defaultFacebookUrl));
        }

    }
    
    /**
     * Probes for the app the same way as getFacebookIntent, but only NameNotFoundException is
     * caught.
     */
    public static Intent getInstagramIntent(PackageManager pm, String userName, String defaultUrl) {
      Intent intent;
      try {
        pm.getPackageInfo("com.instagram.android", 0);
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + userName));
        // Pinning the package makes the profile link open in the installed app rather than in
        // whatever handler the system would otherwise pick.
        intent.setPackage("com.instagram.android");
      } catch (PackageManager.NameNotFoundException e) {
        // When the package is absent, the caller's defaultUrl is used with no package set.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(defaultUrl));
      }
      return intent;
    }

}
