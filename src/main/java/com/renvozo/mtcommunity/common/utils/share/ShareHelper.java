/*
 * Shares a link or a local image to one of several social platforms chosen by a string key. share
 * checks connectivity. shareOnUiThread then checks the activity is still alive, validates the
 * image when there is no link, and calls the matching platform method on the UI thread. Most
 * platform methods create their Platform through PlatformLoader and attach the caller's listener
 * or an empty ShareContent. They then fill link params when url is non-empty and image params
 * otherwise, and hand them to setImage.
 */
package com.renvozo.mtcommunity.common.utils.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.renvozo.app.R;
import com.renvozo.libmtsns.Facebook.FacebookShare;
import com.renvozo.libmtsns.Weixin.WeixinShare;
import com.renvozo.libmtsns.extra.ImageShare;
import com.renvozo.libmtsns.framwork.PlatformLoader;
import com.renvozo.libmtsns.framwork.core.Platform;
import com.renvozo.libmtsns.framwork.core.ShareContent;
import com.renvozo.libmtsns.framwork.core.ShareImage;
import com.renvozo.libmtsns.news.NewsShare;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享帮助类
 */
public class ShareHelper {

    private static final String TAG = ShareHelper.class.getSimpleName();
    public final int jpegQuality = 90;

    public void share(Activity activity, String itemName, String imagePath, String title, String content, String summary, String shareUrl, ShareContent listener) {
        // The check runs on the calling thread before any UI work; when offline a toast is shown
        // and nothing is shared.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showResource(R.string.feedback_error_network);
            return;
        }
        shareOnUiThread(activity, itemName, title, content, imagePath, shareUrl, summary, listener);
    }


    /**
     * 分享图片到第三方平台
     */
    private void shareOnUiThread(final Activity activity, final String thirdPlatform, final String title, final String content, final String imagePath, final String shareUrl, final String summary, final ShareContent listener) {
        // Activity.isDestroyed exists only from API 17, so older devices rely on isFinishing
        // alone; a dead activity gets no share and no message.
        if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With a link the image is optional, so its path is not checked; without one
                    // the file must exist, otherwise a toast is shown and nothing is shared.
                    if (TextUtils.isEmpty(shareUrl) && !isShareImageValid(activity, imagePath)) {
                        return;
                    }

                    // Keys are compared exactly; an unknown or null key does nothing.
                    if (TextUtils.equals(thirdPlatform, "QQ_Zone")) {
                        shareQq(activity, shareUrl, title, summary, imagePath, listener);
                    } else if (TextUtils.equals(thirdPlatform, "WeChat_Friend")) {
                        shareWeChatFriend(activity, shareUrl, title, summary, imagePath, listener);
                    } else if (TextUtils.equals(thirdPlatform, "WeChat_Moments")) {
                        shareWeChatMoments(activity, shareUrl, title, summary, imagePath, listener);
                    } else if (TextUtils.equals(thirdPlatform, "Facebook")) {
                        shareFacebook(activity, shareUrl, title, summary, imagePath, listener);
                    } else if (TextUtils.equals(thirdPlatform, "WeiBo")) {
                        shareWeibo(activity, shareUrl, title, summary, imagePath, listener);
                    } else if (TextUtils.equals(thirdPlatform, "SHARE_ITEM_QQ")) {
                        shareQqItem(activity, shareUrl, title, summary, imagePath, listener);
                    }

                }
            });
        }
    }

    private void shareQq(Activity activity, String url, String title, String summary, String imagePath, ShareContent listener) {
        Platform qqShare = PlatformLoader.createPlatform(activity, NewsShare.class);
        // A null listener is replaced by an empty ShareContent, so share always receives an
        // object.
        if (listener != null) {
            qqShare.share(listener);
        } else {
            qqShare.share(new ShareContent() {
            });
        }

        if (!TextUtils.isEmpty(url)) { //分享网页到qq
            NewsShare.NewsImagesParams newsImagesParams = new NewsShare.NewsImagesParams();
            newsImagesParams.url = url;
            // Only null is skipped here, so an empty title or summary is still set, unlike
            // shareQqItem, which skips empty values.
            if (title != null) {
                newsImagesParams.title = title;
            }
            newsImagesParams.showTips = true;

            if (summary != null) {
                newsImagesParams.summary = summary;
            }


            // The link share carries the image as a one-element list, which holds null when no
            // path was given.
            ArrayList<String> images = new ArrayList<>();
            images.add(imagePath);
            newsImagesParams.imageList = images;

            qqShare.setImage(newsImagesParams);

        } else {
            //分享图片到qq空间
            NewsShare.NewsLinkParams newsLinkParams = new NewsShare.NewsLinkParams();
            newsLinkParams.imagePath = imagePath;
            newsLinkParams.showTips = true;
            // This image branch uses shareType 2 and sets title and summary; the one in
            // shareQqItem uses 1 and sets an uninstalled-app tip instead.
            newsLinkParams.shareType = 2;

            if (summary != null) {
                newsLinkParams.summary = summary;
            }

            if (title != null) {
                newsLinkParams.title = title;
            }
            qqShare.setImage(newsLinkParams);
        }
    }

    private void shareQqItem(Activity activity, String url, String title, String summary, String imagePath, ShareContent listener) {
        Platform qqShare = PlatformLoader.createPlatform(activity, NewsShare.class);

        if (listener == null) {// 回调
            qqShare.share(new ShareContent() {
            });
        } else {
            qqShare.share(listener);
        }

        // A non-empty url sends NewsShareParams with shareType 1, with title and summary set only
        // when non-empty.
        if (!TextUtils.isEmpty(url)) { //分享网页到qq

            NewsShare.NewsShareParams newsShareParams = new NewsShare.NewsShareParams();
            newsShareParams.url = url;

            if (!TextUtils.isEmpty(title)) {
                newsShareParams.title = title;
            }

            if (!TextUtils.isEmpty(summary)) {
                newsShareParams.summary = summary;
            }

            newsShareParams.imagePath = imagePath;
            newsShareParams.shareType = 1;
            newsShareParams.showTips = true;
            qqShare.setImage(newsShareParams);
        } else {
            //分享图片到qq
            NewsShare.NewsLinkParams newsLinkParams = new NewsShare.NewsLinkParams();
            newsLinkParams.imagePath = imagePath;
            newsLinkParams.uninstalledTip = activity.getString(R.string.share_uninstalled_qq);
            newsLinkParams.shareType = 1;
            newsLinkParams.showTips = true;
            qqShare.setImage(newsLinkParams);
        }
    }

    /**
     * 分享给微信好友
     */
    private void shareWeChatFriend(Activity activity, String url, String title, String summary, String imagePath, ShareContent listener) {
        // Friend and Moments differ only in the timeline flag passed to shareWeChat.
        shareWeChat(activity, false, url, imagePath, title, summary, listener);
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareWeChatMoments(Activity activity, String url, String title, String summary, String imagePath, ShareContent listener) {
        shareWeChat(activity, true, url, imagePath, title, summary, listener);
    }


    private void shareFacebook(Activity activity, String url, String title, String summary, String imagePath, ShareContent listener) {
        FacebookShare shareImpl = (FacebookShare) PlatformLoader.createPlatform(activity, FacebookShare.class);
        if (listener != null) {
            shareImpl.share(listener);
        } else {
            shareImpl.share(new ShareContent() {
            });
        }
        if (!TextUtils.isEmpty(url)) { // 分享网页
            // Title and summary are joined with no separator, e.g. "Hi" and "there" give
            // "Hithere"; with both empty the message stays empty.
            String fbMessage = "";

            if (!TextUtils.isEmpty(title)) {
                fbMessage = fbMessage + title;
            }

            if (!TextUtils.isEmpty(summary)) {
                fbMessage = fbMessage + summary;
            }

            FacebookShare.TextParams facebookTextParams = new
                    FacebookShare.TextParams.Builder(url).setShowTips(true).setMessage(fbMessage).build();
            facebookTextParams.imagePath = imagePath;
            shareImpl.setImage(facebookTextParams);
        } else { // 分享图片
            // The image branch shares a decoded bitmap loaded with 90 by 90 arguments rather than
            // a path, and sets the message only if it is non-empty.
            Bitmap fbBitmap = BitmapUtils.loadBitmap(imagePath,
                    90, 90);
            ShareImage fbImage = new ShareImage(fbBitmap);// Facebook Share Image

            FacebookShare.PhotoParams facebookPhotoParams;
            facebookPhotoParams = new FacebookShare.PhotoParams.Builder(fbImage)
                    .setShowTips(true).build();

            String fbMessage = "";
            if (!TextUtils.isEmpty(title)) {
                fbMessage = fbMessage + title;
            }

            if (!TextUtils.isEmpty(summary)) {
                fbMessage = fbMessage + summary;
            }

            if (!TextUtils.isEmpty(fbMessage)) {
                facebookPhotoParams.text = fbMessage;
            }
            shareImpl.setImage(facebookPhotoParams);
        }
    }


    private void shareWeibo(Activity activity, String url, String title, String summary, String imagePath, ShareContent listener) {
        ImageShare weiboImagePlatform = (ImageShare) PlatformLoader.createPlatform(activity, ImageShare.class);

        // When ImageShare.isInstalled is false, sharing falls back to shareWeiboText and none of
        // the params below are built.
        if (!ImageShare.isInstalled(activity)) {
            shareWeiboText(activity, url, title, summary, imagePath, listener);
            return;
        }
        // Unlike the other methods, the listener is passed as given, with no empty fallback.
        weiboImagePlatform.share(listener);

        ImageShare.ImageShareParams weiboParams = new ImageShare.ImageShareParams();

        String weiboMessage = "";

        if (!TextUtils.isEmpty(title)) {
            weiboMessage = weiboMessage + title;
        }

        if (!TextUtils.isEmpty(summary)) {
            weiboMessage = weiboMessage + summary;
        }


        // Title, summary and url are concatenated into one text, e.g. "A", "B" and "u" give "ABu";
        // the image is always attached by path.
        if (!TextUtils.isEmpty(url)) {
            weiboMessage = weiboMessage + url;
        }

        weiboParams.localImagePath = imagePath;
        weiboParams.text = weiboMessage;
        weiboParams.withImage = true;

        weiboImagePlatform.setImage(weiboParams);
    }

    /**
     * Shares through ImageShare with withImage false; a null listener is replaced by an empty
     * ShareContent.
     */
    public void shareWeiboText(Activity activity, String url, String title, String summary, String imagePath, ShareContent listener) {
        ImageShare weiboImagePlatform = (ImageShare) PlatformLoader.createPlatform(activity, ImageShare.class);

        if (listener != null) {
            weiboImagePlatform.share(listener);
        } else {
            weiboImagePlatform.share(new ShareContent() {
            });
        }

        ImageShare.ImageLinkParams textParams = new ImageShare.ImageLinkParams();
        textParams.withImage = false;

        weiboImagePlatform.setImage(textParams);
    }

    private void shareWeChat(Activity activity, boolean timeline, String url, String imagePath, String title, String
            summary, ShareContent listener) {
        Platform weixin = PlatformLoader.createPlatform(activity, WeixinShare.class);

        if (listener == null) { // 分享回调
            weixin.share(new ShareContent() {
            });
        } else {
            weixin.share(listener);
        }

        // With no image path the app logo is used instead. It is decoded and written once as a
        // JPEG into the external cache directory, in a file named after its resource id. Later
        // calls reuse that file.
        if (TextUtils.isEmpty(imagePath)) {
            Bitmap appLogo = BitmapFactory.decodeResource(BaseApplication.getApplication().getResources(),
                    R.drawable.mtxx_logo);
            // If the logo cannot be decoded or saved, the method returns after the listener is
            // attached, and nothing is shared.
            if (null == appLogo || appLogo.isRecycled()) {
                return;
            }
            File file = new File(BaseApplication.getApplication().getExternalCacheDir(), String.valueOf(R.drawable
                    .mtxx_logo));
            imagePath = file.getAbsolutePath();
            if (file.exists()) {
            } else {
                if (false == BitmapUtils.saveBitmap(appLogo, imagePath,
                        Bitmap.CompressFormat.JPEG)) {
                    return;
                }
            }
        }

        // A link share puts the title into text, while the image share below puts it into title
        // and the summary into text.
        if (!TextUtils.isEmpty(url)) { // 分享网页

            WeixinShare.WeixinShareParams weixinShareParams = new WeixinShare.WeixinShareParams();

            weixinShareParams.imagePath = imagePath;
            weixinShareParams.showTips = true;

            if (!TextUtils.isEmpty(title)) {
                weixinShareParams.text = title;
            }

            // timeline is only ever set to true, so Friend shares keep the params' default.
            if (timeline) {
                weixinShareParams.timeline = true;
            }

            if (!TextUtils.isEmpty(summary)) {
                weixinShareParams.summary = summary;
            }
            weixinShareParams.url = url;
            weixin.setImage(weixinShareParams);


        } else { // 分享图片
            WeixinShare.WeixinAuthParams authParams = new WeixinShare.WeixinAuthParams();

            authParams.imagePath = imagePath;

            if (!TextUtils.isEmpty(title)) {
                authParams.title = title;
            }

            if (!TextUtils.isEmpty(summary)) {
                authParams.text = summary;
            }

            authParams.showTips = true;
            if (timeline) {
                authParams.timeline = true;
            }
            weixin.setImage(authParams);
        }

    }

    /**
     * 校验分享图片是否有效
     */
    private boolean isShareImageValid(Context context, String imagePath) {
        // Shows the same failure toast for an empty path and for a missing file; returns true only
        // when the file exists.
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtils.show(context.getString(R.string.share_request_failed));
        } else {
            File shareImgFile = new File(imagePath);
            if (!shareImgFile.exists()) {
                ToastUtils.show(context.getString(R.string.share_request_failed));
            } else {
                return true;
            }
        }
        return false;
    }

}
