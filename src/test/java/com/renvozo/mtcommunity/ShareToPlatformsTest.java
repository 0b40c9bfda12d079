/*
 * Shares one JPEG written to the cache directory through ShareHelper to six platform keys, and
 * records each callback's options under its key. After the main looper is drained, every key must
 * have reported. Each report must carry the parameter type and fields its platform uses: image
 * path and share type for the news shares, and the timeline flag for the two WeChat keys. Facebook
 * must get a bitmap and joined text, and Weibo a share without the image.
 */
package com.renvozo.mtcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.renvozo.libmtsns.Facebook.FacebookShare;
import com.renvozo.libmtsns.Weixin.WeixinShare;
import com.renvozo.libmtsns.extra.ImageShare;
import com.renvozo.libmtsns.framwork.core.Platform;
import com.renvozo.libmtsns.framwork.core.ShareContent;
import com.renvozo.libmtsns.news.NewsShare;
import com.renvozo.mtcommunity.common.utils.share.ShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareToPlatformsTest {

    @Test
    public void aPictureSharedToEachPlatformIsReportedToTheCaller() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 40x40 bitmap compressed to JPEG at quality 90 gives a real file whose path each share
        // can open.
        File picture = new File(activity.getCacheDir(), "share.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A LinkedHashMap keeps the order reports arrive in, and a repeated report for one key
        // overwrites the earlier one.
        final Map<String, Platform.PlatformOptions> reports = new LinkedHashMap<>();

        // The loop variable is final so each anonymous callback files its report under the key it
        // was started with.
        for (final String key : new String[]{"QQ_Zone", "WeChat_Friend", "WeChat_Moments", "Facebook", "WeiBo", "SHARE_ITEM_QQ"}) {
            new ShareHelper().share(activity, key, picture.getPath(), "Title", null, "Summary", null, new ShareContent() {
                @Override
                public void onShareResult(Platform platform, Platform.PlatformOptions params) {
                    reports.put(key, params);
                }
            });
        }
        // Callbacks may be posted to the main looper, so it is drained before counting; without
        // this the map could still be short.
        shadowOf(Looper.getMainLooper()).idle();

        // Six entries means each of the six keys reported at least once.
        assertEquals(6, reports.size());
        NewsShare.NewsLinkParams qzone = (NewsShare.NewsLinkParams) reports.get("QQ_Zone");
        assertEquals(picture.getPath(), qzone.imagePath);
        // Qzone and QQ both report NewsLinkParams and differ in shareType, 2 here and 1 for QQ
        // below.
        assertEquals(2, qzone.shareType);
        assertEquals("Title", qzone.title);
        WeixinShare.WeixinAuthParams friend = (WeixinShare.WeixinAuthParams) reports.get("WeChat_Friend");
        assertEquals(picture.getPath(), friend.imagePath);
        // The friend share has timeline false, and Moments has timeline true.
        assertFalse(friend.timeline);
        assertTrue(((WeixinShare.WeixinAuthParams) reports.get("WeChat_Moments")).timeline);
        FacebookShare.PhotoParams facebook = (FacebookShare.PhotoParams) reports.get("Facebook");
        assertNotNull(facebook.bitmap);
        // Facebook's text is the title and the summary joined with no separator.
        assertEquals("TitleSummary", facebook.text);
        // no Weibo client here: the text share is sent without the picture
        assertFalse(((ImageShare.ImageLinkParams) reports.get("WeiBo")).withImage);
        NewsShare.NewsLinkParams qq = (NewsShare.NewsLinkParams) reports.get("SHARE_ITEM_QQ");
        assertEquals(picture.getPath(), qq.imagePath);
        assertEquals(1, qq.shareType);
    }
}
