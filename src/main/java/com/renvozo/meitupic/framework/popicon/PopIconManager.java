/*
 * Keeps pop-up icon data in static memory, restores it from a JSON string in preferences, hands
 * icons to views and sorts their schemes into two callback paths. Two separate lists are held.
 * cachedIcons is filled by updateIcons or restoreCachedIcons and read by getRandomIconByModule.
 * pendingIcons is filled by setPendingIcons or fetchIconById and read by getNextIconById. Both
 * setters start disk preloading of the icon images, while persisting JSON is a separate
 * saveIconJson call, so updateIcons only changes memory.
 */
package com.renvozo.meitupic.framework.popicon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.m.GsonProvider;
import com.renvozo.meitupic.framework.push.agent.PushManager;
import com.renvozo.pushagent.bean.PopIcon;
import com.renvozo.pushagent.helper.OnOffSwitchHelper;
import com.renvozo.util.prefs.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 弹窗图标数据管理器
 */
public class PopIconManager {
    private static final String TAG = PopIconManager.class.getSimpleName();

    // 内存中缓存的弹窗图标数据
    private static List<PopIcon> cachedIcons;

    // 内存中缓存的按ID轮换的弹窗图标数据
    private static List<PopIcon> pendingIcons;

    private static synchronized void setCachedIcons(List<PopIcon> icons) {
        PopIconManager.cachedIcons = icons;
    }

    public static synchronized void saveIconJson(Context context, String json) {
        SharedPrefs.putString(context.getApplicationContext(), "key_pop_icon", json);
    }

    private static synchronized String loadIconJson(Context context) {
        return SharedPrefs.getString(context.getApplicationContext(), "key_pop_icon");
    }

    /**
     * 更新内存中缓存的图标数据，并预加载图标
     *
     * @param icons 图标数据
     */
    public static void updateIcons(List<PopIcon> icons) {
        // A null list keeps the previous cache and preloads nothing.
        if (icons == null) {
            return;
        }
        // 过滤不需要的弹窗图标
        setCachedIcons(filterIcons(icons));
        // Only icons for modules 8 and 7 are fetched ahead of time; images for other modules load
        // only when a view binds them.
        preloadIconsForModules(8, 7);
    }

    public static void setPendingIcons(List<PopIcon> icons) {
        if (icons == null) {
            return;
        }
        PopIconManager.pendingIcons = icons;
        preloadPendingIcons();
    }

    private static void preloadIconsForModules(int... codes) {
        if (codes == null || cachedIcons == null || cachedIcons.isEmpty()) {
            return;
        }
        // Every icon is checked against each requested code; the downloaded file is ignored
        // because the request only fills the loader's disk cache.
        for (int i = cachedIcons.size() - 1; i >= 0; i--) {
            for (final int code : codes) {
                final PopIcon icon = cachedIcons.get(i);
                if (icon.module == code) {
                    String url = icon.iconUrl;
                    ImageLoader.with(BaseApplication.getApplication()).asFile().load(url).into(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(final File resource,
                                                    Transition<? super File> transition) {
                        }
                    });
                }
            }
        }
    }

    /**
     * 预加载图标资源，缓存至磁盘
     */
    public static void preloadPendingIcons() {
        if (pendingIcons == null || pendingIcons.isEmpty()) {
            return;
        }
        for (PopIcon icon : pendingIcons) {
            String url = icon.iconUrl;
            // The empty target discards the file; the request exists only to warm the image cache
            // before getNextIconById hands out an icon.
            ImageLoader.with(BaseApplication.getApplication()).asFile().load(url).into(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {

                }
            });
        }
    }

    /**
     * 剔除不需要处理的图标
     *
     * @param icons 服务器获取的数据
     * @return 有效数据
     */
    private static List<PopIcon> filterIcons(List<PopIcon> icons) {
        List<PopIcon> iconList = new ArrayList<>();
        for (PopIcon icon : icons) {
            // Module 6 entries are dropped, so getRandomIconByModule(6) returns null whatever the
            // server sends.
            if (icon.module != 6) {
                iconList.add(icon);
            }
        }
        return iconList;
    }

    /**
     * 尝试从缓存还原已保存的弹窗图标数据
     *
     * @param context 运行时的context
     */
    public static void restoreCachedIcons(Context context) {
        String json = loadIconJson(context);
        if (!TextUtils.isEmpty(json)) {
            try {
                List<PopIcon> icons = GsonProvider.getGson().fromJson(json, new TypeToken<List<PopIcon>>() {
                }.getType());
                if (icons != null) {
                    setCachedIcons(filterIcons(icons));
                }
            } catch (Exception e) {
                Debug.e(TAG, "error_server");
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取一个符合条件的弹窗图标数据
     *
     * @param code 要求获取的图标所属模块
     * @return 符合条件的{@link PopIcon}
     */
    public static PopIcon getRandomIconByModule(int code) {
        // While the audit switch is on, no icon is offered, whatever is cached.
        if (OnOffSwitchHelper.isAuditOpen()) {
            // 审核开关开
            return null;
        }
        if (cachedIcons != null) {
            List<PopIcon> icons = new ArrayList<>();
            for (PopIcon icon : cachedIcons) {
                if (icon.module == code) {
                    icons.add(icon);
                }
            }
            if (!icons.isEmpty()) {
                // A fresh Random picks uniformly among matches: with three icons for the module,
                // index 0, 1 or 2 is equally likely.
                return icons.get(new Random().nextInt(icons.size()));
            }
        }
        return null;
    }

    public static PopIcon getNextIconById(int id) {
        // Returns the icon after the one with the given id, wrapping around: for ids [5, 9, 12],
        // id 9 gives 12, id 12 gives 5, and an unknown id 7 also gives 5.
        if (pendingIcons != null && !pendingIcons.isEmpty()) {
            boolean found = false;
            for (int i = 0; i < pendingIcons.size(); i++) {
                PopIcon icon = pendingIcons.get(i);
                // Id 0 means there is no current icon; it is checked on the first pass, so the
                // first element comes back at once.
                if (id == 0) {
                    return icon;
                }
                if (icon.id == id) {
                    found = true;
                } else if (found) { // found 后第一次不等于则是下一个
                    return icon;
                }
            }
            // 未找到当前，或者找到的是最后一个，取第一个
            return pendingIcons.get(0);
        }
        return null;
    }

    public static void fetchIconById(final int id, final IconCallback callback) {
        PushManager pushManager = PushManager.getInstance(BaseApplication.getApplication(), false);
        // Without a push manager neither the lookup nor the fetch happens, and the callback is
        // never invoked.
        if (pushManager == null) {
            return;
        }
        // 优先在已经获取过的图标列表找，否则需要重新获取
        if (pendingIcons != null && !pendingIcons.isEmpty()) {
            for (PopIcon icon : pendingIcons) {
                // 找到了，直接回调
                if (icon.id == id) {
                    // A local hit calls back synchronously on the caller's thread, whereas a
                    // fetched result is posted to the main thread.
                    callback.onIconLoaded(icon);
                    return;
                }
            }
        }
        pushManager.fetchPopIcons(id, new PushManager.PopIconCallback() {
            @Override
            public void onPopIconsLoaded(final List<PopIcon> icons) {
                // If nothing comes back or the first entry has a different id, pendingIcons stays
                // unchanged and the callback is silent.
                if (icons == null || icons.isEmpty()) {
                    return;
                }
                // 返回结果第一个不是请求的图标时不回调
                if (icons.get(0).id != id) {
                    return;
                }
                // The fetched list replaces the rotation, so later getNextIconById calls walk
                // through it.
                pendingIcons = icons;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onIconLoaded(icons.get(0));
                    }
                });
            }
        });
    }

    /**
     * 轮换的图标加载失败时不再轮换这些图标，下次拉取后重新填充
     */
    public static void onIconLoadFailed() {
        // After this, getNextIconById returns null until setPendingIcons or fetchIconById refills
        // the list.
        pendingIcons = null;
    }

    public static void dispatchIconScheme(PopIcon icon, SchemeCallback callback) {
        if (icon == null) {
            return;
        }
        String scheme = icon.scheme;
        // A null or empty scheme triggers neither callback.
        if (!TextUtils.isEmpty(scheme)) {
            // A scheme containing any of these substrings goes to onSpecialScheme; every other
            // non-empty scheme goes to onNormalScheme. A null callback just drops the dispatch.
            if (scheme.contains("meihua")
                    || scheme.contains("meirong")
                    || scheme.contains("categoryId=1010")
                    || scheme.contains("meituxiuxiu://redirectModular?modularId=124")
                    || scheme.contains("mtcommand://openapp")
                    || scheme.contains("mtcommand://link")
                    || scheme.contains("meituxiuxiu://goto_meipai")
                    || scheme.contains("meiyin")) {
                if (callback != null) {
                    callback.onSpecialScheme(icon);
                }
            } else {
                if (callback != null) {
                    callback.onNormalScheme(icon);
                }
            }
        }
    }

    public static void clearIcons(Context context) {
        // Memory is cleared, and null is written under the same key that saveIconJson uses.
        setCachedIcons(null);
        saveIconJson(context.getApplicationContext(), null);
    }

    public interface SchemeCallback {
        void onNormalScheme(PopIcon icon);

        void onSpecialScheme(PopIcon icon);
    }

    public interface IconCallback {
        void onIconLoaded(PopIcon icon);
    }
}
