/*
 * Checks that every static shortcut declared for the launcher activity opens its screen on top of
 * the home screen. The shortcuts helper reads the shortcut XML into intents, and launch sends each
 * one through start. It then orders the activities that the entrance started and starts the first
 * and second of them. The test first grants permissions, mounts storage, registers disk stats and
 * the media provider, then checks each shortcut id in declaration order.
 */
package com.renvozo.mtxx.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.app.meitucamera.ActivityCamera;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.mtxx.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.xmlpull.v1.XmlPullParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher's static shortcuts, read from the launcher activity's meta-data and started as a
 * launcher starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsJobTest {
    @Rule
    public DevServerRule server = new DevServerRule();

    /**
     * Namespace for reading the android: attributes from the shortcut XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** Each shortcut's intent by its id, as the launcher builds it (a new task each). */
    private static Map<String, Intent> shortcuts(Application app) throws Exception {
        PackageManager pm = app.getPackageManager();
        // The launch intent's component is the launcher activity, whose meta-data names the
        // shortcut XML.
        ComponentName launcher = pm.getLaunchIntentForPackage(app.getPackageName()).getComponent();
        // GET_META_DATA is needed for info.metaData to be filled in.
        ActivityInfo info = pm.getActivityInfo(launcher, PackageManager.GET_META_DATA);
        XmlResourceParser parser = app.getResources().getXml(info.metaData.getInt("android.app.shortcuts"));
        Map<String, Intent> intents = new LinkedHashMap<>();
        // Holds the id of the last shortcut tag, so each nested intent tag is stored under its
        // enclosing shortcut's id; with several intents in one shortcut, the last one wins.
        String id = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("shortcut".equals(parser.getName())) {
                id = parser.getAttributeValue(ANDROID, "shortcutId");
                // The short label must resolve to a string; a missing attribute gives resource id
                // 0.
                assertNotNull(app.getString(parser.getAttributeResourceValue(ANDROID, "shortcutShortLabel", 0)));
            } else if ("intent".equals(parser.getName())) {
                // The LinkedHashMap keeps declaration order, which the key check in the test
                // relies on.
                intents.put(id, new Intent(parser.getAttributeValue(ANDROID, "action"))
                        .setData(Uri.parse(parser.getAttributeValue(ANDROID, "data")))
                        .setClassName(parser.getAttributeValue(ANDROID, "targetPackage"),
                                parser.getAttributeValue(ANDROID, "targetClass"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }
        return intents;
    }

    /** Starts the activity that the package manager resolves the intent to. */
    private static Activity start(Intent intent) throws Exception {
        // The intent already names a target class, so resolution matches that activity, or returns
        // null when it is not declared.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(intent.toString(), resolved);
        // Copies the intent and pins it to the resolved class, which Robolectric needs in order to
        // build the activity.
        Intent explicit = new Intent(intent).setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        // setup() drives create, start and resume before the activity is returned.
        Activity activity = Robolectric.buildActivity(Class.forName(resolved.activityInfo.name)
                .asSubclass(Activity.class), explicit).setup().get();
        // Runs one second of main-looper tasks so that work posted during startup, such as
        // forwarding, has taken place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Starts the shortcut; returns the screen it opened above the home screen, or null. */
    private static Activity launch(Intent shortcut) throws Exception {
        // 同一路由一秒内只执行一次（真实时间）
        Thread.sleep(1050);
        // The entrance activity is expected to forward the intent and finish itself.
        Activity entrance = start(shortcut);
        assertTrue(entrance.isFinishing());
        // 最近启动的在前
        List<Intent> started = new ArrayList<>();
        // Inserting each intent at index 0 restores start order, so index 0 is the first one
        // started.
        for (Intent next; (next = shadowOf(entrance).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        // The home screen must be started first, so that the shortcut's screen lies above it.
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertTrue(start(started.get(0)) instanceof MainActivity);
        // The second intent is the shortcut's own screen; with only the home screen started, the
        // result is null, and any later intents are not started.
        Activity screen = started.size() > 1 ? start(started.get(1)) : null;
        // 各界面自己再启动的界面不在此列
        while (shadowOf(entrance).getNextStartedActivity() != null) {
        }
        return screen;
    }

    @Test
    public void eachShortcutOpensItsScreenAboveTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants these permissions so that the screens' permission checks pass without a request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers stats for "/" of 1000000 total, free and available blocks.
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        // Registers the media provider under the MediaStore authority so that media queries have a
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        Map<String, Intent> shortcuts = shortcuts(app);
        // The expected keys follow XML order, because the map keeps insertion order.
        assertEquals("[mosaic, effect, camera]", shortcuts.keySet().toString());

        assertTrue(launch(shortcuts.get("camera")) instanceof ActivityCamera);

        // 美化-特效：先选图，选好的图片进入特效
        Activity effect = launch(shortcuts.get("effect"));
        assertTrue(effect instanceof AlbumActivity);
        // The album must receive a category id extra of 1010; if the extra were missing, the
        // default 0 would fail the check.
        assertEquals(1010L, effect.getIntent().getLongExtra("extra_function_on_category_id", 0));

        // 马赛克工具不在本程序中：只打开首页
        assertNull(launch(shortcuts.get("mosaic")));
    }
}
