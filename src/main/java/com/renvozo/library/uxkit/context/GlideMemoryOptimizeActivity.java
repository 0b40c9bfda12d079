/*
 * Releases image memory across this app's activities when heap use runs high. Each creation
 * compares used heap with a static threshold of 80% of the max heap. On crossing it, the creation
 * posts a TrimMemoryEvent on the default EventBus. Every instance is subscribed from onCreate to
 * onDestroy, but only stopped instances free image memory for themselves and their fragments. The
 * static trimmed flag holds back further posts until use falls below the threshold.
 */
package com.renvozo.library.uxkit.context;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 优化Glide内存类
 */
public abstract class GlideMemoryOptimizeActivity extends TypeOpenFragmentActivity {

    private static int              memoryThreshold = 0;
    private static boolean          trimmed         = false;

    private MemoryTrimSubscriber memorySubscriber = new MemoryTrimSubscriber();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before register, so a post made here does not reach this activity's own subscriber.
        trimMemoryIfNeeded();
        EventBus.getDefault().register(memorySubscriber);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(memorySubscriber);
        super.onDestroy();
    }

    private void trimMemoryIfNeeded() {
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();

        // Computed once per process; a 256 MB max heap gives a threshold of roughly 205 MB.
        if (memoryThreshold == 0) {
            memoryThreshold = (int) (0.8f * maxMemory);
        }

        long usedMemory = rt.totalMemory() - rt.freeMemory();

        // After a trim, the flag stays set while use is at or above the threshold and clears once
        // it drops below, so a later creation can post again; the call that clears it posts
        // nothing.
        if(trimmed) {
            trimmed = usedMemory >= memoryThreshold;
        } else if(usedMemory > memoryThreshold) {
            EventBus.getDefault().post(new GlideMemoryOptimizeActivity.TrimMemoryEvent());
            trimmed = true;
            Log.e("onCreate", "GlideMemoryOptimizeActivity TrimMemoryEvent: ");
        }
    }

    private boolean started;

    private void releaseMemory() {
        // Only stopped activities free memory, so screens in view keep their images.
        if(!started) {
            Log.e("weigan", "GlideMemoryOptimizeActivity releaseMemory: " + toString());
            ImageLoader.with(this).releaseMemory();

            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if(fragments != null && !fragments.isEmpty()) {
                for(Fragment fragment : fragments) {
                    // Glide's own request-manager fragments are skipped; only the activity's other
                    // fragments are released.
                    if((fragment instanceof SupportRequestManagerFragment)) {
                        continue;
                    }
                    ImageLoader.with(fragment).releaseMemory();
                }
            }
        }
    }

    public class MemoryTrimSubscriber {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventTrimMemory(final TrimMemoryEvent event) {
            releaseMemory();
        }
    }

    class TrimMemoryEvent {

    }

}
