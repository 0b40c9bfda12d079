/*
 * A Robolectric run that boots the app as tapping its launcher icon would. It prepares the device,
 * resolves the manifest's launcher activity, and launches it and then each activity it starts in
 * turn. It then waits three simulated seconds and writes a PNG of the last activity's window and a
 * list of its visible texts. launch drives each activity to resumed and drains the main looper,
 * and collectTexts walks the view tree depth first. Device state must be set before getApplication
 * first creates the Application.
 */
package com.mt.mtxx.mtxx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.renvozo.devserver.DevServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The start command: on the device arranged first, Robolectric creates the Application that the
 * manifest names, this starts the manifest's launcher activity, follows the activities it starts,
 * then saves the screen as target/start-screen.png and prints its texts (also into
 * target/start-screen.txt).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // the device before the app starts: the app's servers, a mounted external storage with free
        // space and, when the run names one (-Dstart.configForTest=FILE), a tester's ConfigForTest.xml on it
        DevServer.start();
        // Marks external storage as mounted, so paths under it are usable during startup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1,000,000 total, free and available blocks for "/", so free-space checks on it
        // pass.
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        String testConfig = System.getProperty("start.configForTest");
        if (testConfig != null) {
            // Files.copy without REPLACE_EXISTING throws if ConfigForTest.xml is already there.
            Files.copy(new File(testConfig).toPath(),
                    new File(Environment.getExternalStorageDirectory(), "ConfigForTest.xml").toPath());
        }

        // the start: Robolectric creates the Application on this first use (lazyApplication); the media store
        Application app = RuntimeEnvironment.getApplication();
        // Registered after the Application exists and before any activity starts, so the first
        // activity's media queries reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Takes the first match. With no launcher activity, found.get(0) throws, and the run stops
        // before anything is launched. setClassName gives the intent the explicit component that
        // launch needs.
        launcher.setClassName(app, found.get(0).activityInfo.name);

        Activity activity = launch(launcher);
        // Each activity the current one started is launched and becomes the current one. The loop
        // ends at the first activity that starts nothing, and that activity is the one captured.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = launch(next);
        }
        // Advances the main looper's clock by 3 seconds, running messages that were posted with
        // delays up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View decor = activity.getWindow().getDecorView();
        // The decor is laid out for the qualifiers' screen of 360x640 dp at xhdpi (2x). A decor
        // with zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target");
        // The mkdirs result is ignored, and the relative path "target" resolves against the
        // working directory.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start-screen.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first line is the captured activity's class name, followed by one line per text.
        StringBuilder texts = new StringBuilder(activity.getClass().getName()).append('\n');
        collectTexts(decor, texts);
        System.out.print(texts);
        // UTF-8 is named explicitly, so Chinese texts are written the same way regardless of the
        // platform's default charset.
        try (PrintStream out = new PrintStream(new File(dir, "start-screen.txt"), "UTF-8")) {
            out.print(texts);
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component. asSubclass throws ClassCastException if the named class is
        // not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and makes the activity visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs tasks already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Skipping a hidden view skips its whole subtree, so visible children of an invisible or
        // gone group are not collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped. Buttons and EditTexts are TextViews too, so their labels
        // and contents are collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
