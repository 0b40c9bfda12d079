/*
 * Manages the background wall behind the home header. It paints a default drawable, restores a
 * cached list of backgrounds from SharedPrefs, then requests a fresh list from the server and
 * caches it. refresh advances to the next background and selectBg shows a given id, fetching it
 * when it is not in the list. applyBg paints the colour, loads the icon image with a gradient and
 * shows an optional label. Exposures go to CommunityBridge but are held while paused and flushed
 * by onResume, and taps above a size-derived threshold report a click and route the background's
 * scheme.
 */
package com.renvozo.mtxx;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvozo.network.http.HttpClient;
import com.renvozo.network.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.codingUtil.ScreenMetrics;
import com.renvozo.meitupic.bridge.CommunityBridge;
import com.renvozo.meitupic.framework.util2.CommunityParams;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.mtcommunity.common.statistics.StatisticsManager;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.net.UrlConfig;
import com.renvozo.util.prefs.SharedPrefs;
import com.renvozo.widget.GradientTransformation;
import com.renvozo.widget.HomeBgImageView;
import com.mt.mtxx.mtxx.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainHomeBgManager {

    /**
     * Height of the bottom strip in pixels, converted from 80 dp, that scrollThreshold subtracts
     * as a fraction of screen width.
     */
    private static final int BG_HEIGHT = DensityUtil.dip2px(80.0f);
    private MainHomeFragment fragment;
    private HomeBgImageView bgImageView;
    private FrameLayout container;
    private TextView labelLeft;
    private TextView labelRight;
    /**
     * Id of the shown background, 0 when none; findBgAt treats 0 as starting from the first entry.
     */
    private int currentBgId;
    /**
     * Route of the shown background; a null or empty value makes image taps do nothing.
     */
    private String currentScheme;
    private int defaultBgResId = R.drawable.meitu_app__mtxx_main_home_back;
    private List<MainBgBean> bgList;
    /**
     * Tap cut-off in height-to-width units; it starts at 0, so no tap with a non-negative offset
     * counts until an image has loaded.
     */
    private float scrollThreshold = 0f;
    /**
     * Starts true, so exposures before the first onPause are sent at once; pendingUpdate records
     * that one was held back while paused.
     */
    private boolean resumed = true;
    private boolean pendingUpdate = false;

    private HomeBgImageView.ImageClickListener   scrollListener = new HomeBgImageView.ImageClickListener() {
        @Override
        public void onImageClick(float scrollOffset) {
            // Taps at or past the threshold, in the bottom strip, are ignored.
            if (scrollOffset >= scrollThreshold) {
                return;
            }

            if (TextUtils.isEmpty(currentScheme)) {
                return;
            }
            // The click is reported before the fragment check, so it counts even when routing is
            // then skipped.
            reportClick(currentBgId);
            if (fragment == null || !fragment.isAdded() || fragment.getActivity() == null) {
                return;
            }

            Uri uri = Uri.parse(currentScheme);
            // Links whose host is community also log a community visit event with enter_type 8
            // before routing.
            if (uri != null && "community".equals(uri.getHost())) {
                JsonObject param = new JsonObject();
                param.addProperty("enter_type", "8");
                StatisticsManager.getInstance().logEvent("community/visit", param);
            }
            try {
                // The URL gets community from-type 9 appended, and any failure while routing is
                // printed and swallowed.
                String url = AnalyticsEvents.appendCommunityFromTypeToUrl(currentScheme, 9);
                WebUrlRouter.routeUrlDefault(fragment.getActivity(), url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Order matters: the default drawable shows first, the cached list loads synchronously so
     * refresh works before the network answers, and the server's full list (bgId 0) then replaces
     * it.
     */
    public MainHomeBgManager(MainHomeFragment fragment, FrameLayout container, ImageView bgImageView) {
        this.fragment = fragment;
        this.bgImageView = (HomeBgImageView) bgImageView;
        this.container = container;
        this.labelLeft = (TextView) this.container.findViewById(R.id.tv_label_left);
        this.labelRight = (TextView) this.container.findViewById(R.id.tv_label_right);
        this.container.setBackgroundResource(defaultBgResId);
        this.bgImageView.setImageClickListener(scrollListener);
        loadCachedList();
        requestBgList(0, new BgListCallback() {
            @Override
            public void onLoaded(List<MainBgBean> bgList) {
                setBgList(bgList);
            }
        });
    }

    /**
     * bgId 0 asks for the full list, and a positive bgId adds bg_id to ask for that one
     * background. Only bgId-0 responses are written to the cache.
     */
    private void requestBgList(final int bgId, final BgListCallback callback) {
        HttpRequest request = new HttpRequest();
        if (ScreenMetrics.useLargeBgSize){
            request.addParam("bg_size_type","2");
        }
        if (bgId > 0) {
            request.addParam("bg_id", String.valueOf(bgId));
        }
        request.setUrl(UrlConfig.getApiUrl() + "common/background_wall.json");
        CommunityParams.addParams(request);

        HttpClient.getInstance().requestAsync(request, new HttpCallback() {
            @Override
            public void onResponse(int responseCode, Map<String, List<String>> headers, String content) {
                // A non-200 or empty body, malformed JSON, a non-zero ret and onException all end
                // quietly without calling the callback.
                if (responseCode != 200 || TextUtils.isEmpty(content)) {
                    return;
                }
                JSONObject json;
                try {
                    json = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                int ret = json.optInt("ret");
                if (ret == 0) {
                    try {
                        JSONObject data = json.optJSONObject("data");
                        // items is taken as a raw JSON string and parsed by Gson; a missing data
                        // object throws here and is caught below, so the callback is skipped.
                        String items = data.optString("items");
                        Type type = new TypeToken<List<MainBgBean>>() {
                        }.getType();
                        List<MainBgBean> list = new Gson().fromJson(items, type);
                        // An empty or null result stores an empty string, which loadCachedList
                        // treats as no cache. The callback still receives that null or empty list,
                        // so setBgList can clear bgList.
                        if (bgId == 0 && (list == null || list.isEmpty())) {
                            SharedPrefs.putString(BaseApplication.getApplication(), "mainHomeBgImage", "");
                        } else if (bgId == 0) {
                            SharedPrefs.putString(BaseApplication.getApplication(), "mainHomeBgImage", items);
                        }
                        callback.onLoaded(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onException(HttpRequest request, Exception e) {

            }
        });
    }

    /**
     * Runs on the calling thread; a parse failure is printed and leaves bgList unset.
     */
    private void loadCachedList() {
        String items = SharedPrefs.getString(BaseApplication.getApplication(), "mainHomeBgImage");
        if (!TextUtils.isEmpty(items)) {
            try {
                Type type = new TypeToken<List<MainBgBean>>() {
                }.getType();
                List<MainBgBean> list = new Gson().fromJson(items, type);
                setBgList(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setBgList(List<MainBgBean> bgList) {
        this.bgList = bgList;
        preloadIcons();
    }

    /**
     * Moves to the entry after currentBgId and wraps to the first; with no list it resets to the
     * default background.
     */
    public void refresh() {
        MainBgBean bgData = findBgAt(currentBgId);
        if (bgData == null) {
            applyBg((MainBgBean) null);
        } else {
            applyBg(bgData);
        }
    }

    /**
     * An unknown id first resets the view and then fetches that id. A response is kept only if its
     * first item matches; it is added to bgList and shown without a fade on the main thread if the
     * fragment is still resumed.
     */
    public void selectBg(final int bgId) {
        MainBgBean bgData = findBgById(bgId);
        if (bgData != null) {
            applyBg(bgData);
        } else {
            applyBg((MainBgBean) null);
            requestBgList(bgId, new BgListCallback() {
                @Override
                public void onLoaded(final List<MainBgBean> list) {
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    if (list.get(0).bg_id == bgId) {
                        if (bgList == null) {
                            bgList = list;
                        } else {
                            bgList.add(list.get(0));
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (fragment != null && fragment.isResumed()) {
                                    applyBg(list.get(0), true);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Trace with ids [5, 7, 9]: current 7 returns 9, current 9 finds no later entry and wraps to
     * 5, and current 0 or an id not in the list returns 5. It returns null only for a null or
     * empty list.
     */
    private MainBgBean findBgAt(long bgId) {
        if (bgList == null || bgList.isEmpty()) {
            return null;
        }
        boolean found = false;
        for (int i = 0; i < bgList.size(); i++) {
            MainBgBean bg = bgList.get(i);
            if (bgId == 0) {
                return bg;
            }
            if (bg.bg_id == bgId) {
                found = true;
                continue;
            }
            if (found) {
                return bg;
            }
        }
        return bgList.get(0);
    }

    /**
     * Exact match on id where the first hit wins; null when the id is absent or the list is empty.
     */
    private MainBgBean findBgById(int bgId) {
        if (bgList == null || bgList.isEmpty()) {
            return null;
        }
        for (int i = 0; i < bgList.size(); i++) {
            MainBgBean bg = bgList.get(i);
            if (bg.bg_id == bgId) {
                return bg;
            }
        }
        return null;
    }

    private void applyBg(MainBgBean bgData) {
        applyBg(bgData, false);
    }

    /**
     * Null resets to the default. Re-applying the current id only reports another exposure and
     * repaints nothing. noAnim turns off the load animation.
     */
    private void applyBg(MainBgBean bgData, boolean noAnim) {
        if (bgData == null) {
            resetBg();
            return;
        }
        if (bgData.bg_id == currentBgId) {
            reportOrDefer(currentBgId);
        } else {
            currentBgId = bgData.bg_id;
            currentScheme = bgData.scheme;
            // Id and scheme are already updated when Color.parseColor runs, and a bg_color it
            // cannot parse makes it throw IllegalArgumentException.
            int color = Color.parseColor(bgData.bg_color);
            container.setBackgroundColor(color);
            GradientTransformation gradientTransformation = new GradientTransformation(color);
            ImageLoader.with(fragment).load(bgData.icon_url).animate(!noAnim).transform(gradientTransformation).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean
                        isFirstResource) {
                    // Returning true marks the failure as handled, so Glide does not pass it on to
                    // the target; the view falls back to the default and the icons are prefetched
                    // again.
                    resetBg();
                    preloadIcons();
                    return true;
                }

                // Worked example: a 1080×1440 image gives a ratio of 1.333. With a 1080 px screen
                // and 80 dp as 240 px at density 3, the strip term is 0.222, so scrollThreshold is
                // about 1.111. Returning false lets Glide still set the image into bgImageView.
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    // Clicks count only above this ratio: image aspect ratio minus the 80dp bottom area
                    scrollThreshold = (resource.getIntrinsicHeight() * 1f / resource.getIntrinsicWidth())
                            - BG_HEIGHT * 1f / ScreenMetrics.getInstance().getScreenWidth();
                    reportOrDefer(currentBgId);
                    return false;
                }
            }).into(bgImageView);
            // Position 1 shows the left label and 2 the right; a text with any other position
            // leaves both labels as the previous background left them.
            if (TextUtils.isEmpty(bgData.label_text)) {
                labelLeft.setVisibility(View.INVISIBLE);
                labelRight.setVisibility(View.INVISIBLE);
            } else if (bgData.label_position == 1) {
                labelLeft.setText(bgData.label_text);
                labelLeft.setVisibility(View.VISIBLE);
                labelRight.setVisibility(View.INVISIBLE);
            } else if (bgData.label_position == 2) {
                labelRight.setText(bgData.label_text);
                labelRight.setVisibility(View.VISIBLE);
                labelLeft.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Several exposures held back while paused collapse into one report for whichever background
     * is current at resume.
     */
    public void onResume() {
        resumed = true;
        if (pendingUpdate) {
            pendingUpdate = false;
            reportOrDefer(currentBgId);
        }
    }

    public void onPause() {
        resumed = false;
    }

    /**
     * The exposure is sent only while resumed; otherwise it is flagged for onResume.
     */
    private void reportOrDefer(final int bgId) {
        if (!resumed) {
            pendingUpdate = true;
        } else {
            CommunityBridge.reportBackgroundWallExpose(bgId);
        }
    }

    private void reportClick(final int bgId) {
        CommunityBridge.reportBackgroundWallClick(bgId);
    }

    /**
     * Downloads each icon_url as a file through the application context, so the prefetch is not
     * tied to the fragment; the ready callback does nothing.
     */
    private void preloadIcons() {
        if (bgList == null || bgList.isEmpty()) {
            return;
        }
        for (int i = 0; i < bgList.size(); i++) {
            MainBgBean bgData = bgList.get(i);
            ImageLoader.withContext(BaseApplication.getApplication()).asFile().load(bgData.icon_url).into(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    /*作为后台预加载，资源缓存完成，什么也不需要做。*/
                }
            });
        }
    }

    /**
     * With currentBgId at 0 the next refresh starts from the first entry, and a null currentScheme
     * disables image taps.
     */
    private void resetBg() {
        currentBgId = 0;
        currentScheme = null;
        container.setBackgroundResource(defaultBgResId);
        bgImageView.setImageResource(0);
        labelLeft.setVisibility(View.INVISIBLE);
        labelRight.setVisibility(View.INVISIBLE);
    }

    /**
     * Gson fills these fields from each item's JSON keys; label_position 1 means the left label
     * and 2 the right.
     */
    @Keep
    private class MainBgBean {
        private int bg_id;
        private String bg_color;
        private String icon_url;
        private String scheme;
        private String label_text;
        private int label_position;
    }

    /**
     * Receives the parsed list, which may be null or empty.
     */
    interface BgListCallback {
        void onLoaded(List<MainBgBean> bgList);
    }
}
