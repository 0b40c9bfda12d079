/*
 * Base for controllers tied to an Activity that also implements CentralController; it is itself a
 * UiWrapper, so subclasses find views by id through its caches. Constructors hold the activity
 * only through a WeakReference, optionally register with a UIControllerManager, and either wrap
 * the window's decor view as root id 0 or copy the view indices of a given wrapper. It also offers
 * named Conditions on one shared lock, Option listener bookkeeping that destroy undoes, and
 * UI-thread helpers that return null or do nothing once the activity is gone or finishing.
 */
package com.renvozo.library.uxkit.util.hud;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.renvozo.library.uxkit.util.preference.Option;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * UI Controller 基类，同时也是一个 UI Wrapper，弱引用持有作为中心控制器的 Activity
 */
public abstract class AbsUIController<ActivityAsCentralController extends Activity & CentralController>
        extends UiWrapper {
    private static final String TAG = "AbsUIController";
    // 用于生成唯一的 Message.what
    private static final AtomicInteger sUniqueMessageWhatSource = new AtomicInteger(0x00002000);

    /**
     * Weak so the controller does not keep the activity alive; the getters below can return null
     * after it is collected.
     */
    private WeakReference<ActivityAsCentralController> mCentralControllerRef;

    private UIControllerManager mUIControllerManager;

    public AbsUIController(ActivityAsCentralController activity) {
        super(activity.getClass().getSimpleName());

        this.mCentralControllerRef = new WeakReference<>(activity);

        // Registering the decor view as root under id 0 lets findViewById search the whole window.
        wrapUi(0, activity.getWindow().getDecorView(), true);
    }

    public AbsUIController(ActivityAsCentralController activity, UIControllerManager uiControllerManager) {
        super(activity.getClass().getSimpleName());
        this.mCentralControllerRef = new WeakReference<>(activity);
        this.mUIControllerManager = uiControllerManager;
        // Registration happens in the base constructor, so the manager sees this controller before
        // subclass fields are initialized.
        uiControllerManager.registerController(this);
        wrapUi(0, activity.getWindow().getDecorView(), true);
    }

    public AbsUIController(ActivityAsCentralController activity, UIControllerManager uiControllerManager,
                           UiWrapper ui) {
        super(activity.getClass().getSimpleName());

        this.mCentralControllerRef = new WeakReference<>(activity);
        this.mUIControllerManager = uiControllerManager;
        uiControllerManager.registerController(this);
        // Copies the given wrapper's id indices instead of wrapping the decor view.
        setUi(ui);
    }

    public AbsUIController(ActivityAsCentralController activity, UiWrapper ui) {
        super(activity.getClass().getSimpleName());

        this.mCentralControllerRef = new WeakReference<>(activity);
        setUi(ui);
    }

    public static int allocateUniqueMessageWhat() {
        return sUniqueMessageWhatSource.incrementAndGet();
    }

    private Lock mConditionCoordinateLock = new ReentrantLock();
    private HashMap<String, Condition> mConditions = new HashMap<>();
    /**
     * Options subscribed through observeOption, kept so that destroy can unsubscribe from each
     * one.
     */
    protected Set<Option> mObservedOptions = new HashSet<>();

    /**
     * 简化Option订阅流程
     */
    public AbsUIController<ActivityAsCentralController> observeOption(Option targetOption) {
        // Does nothing for a null option, or when this controller does not implement
        // Option.OptionListener; it returns this either way, for chaining.
        if (targetOption != null && this instanceof Option.OptionListener) {
            targetOption.addListener((Option.OptionListener) this);
            mObservedOptions.add(targetOption);
        }
        
        return this;
    }

    public interface ReadyCheck {
        boolean isReady();
    }

    public interface ImageLoadCallback {
        void onImageLoaded(String imageUrl, ImageView imageView);
    }

    public void setUIControllerManager(UIControllerManager mUIControllerManager) {
        this.mUIControllerManager = mUIControllerManager;
        mUIControllerManager.registerController(this);
    }

    public Lock getConditionCoordinateLock() {
        return mConditionCoordinateLock;
    }

    /**
     * Every Condition comes from the shared lock; reusing a name replaces the earlier entry in the
     * map.
     */
    public Condition newCondition(String conditionName) {
        Condition c = mConditionCoordinateLock.newCondition();
        mConditions.put(conditionName, c);
        return c;
    }

    /**
     * Returns at once if no Condition was created under awaitName. Otherwise it holds the lock and
     * loops until isReady is true; timeout only bounds each single await, after which the check
     * runs again, so the whole wait lasts until ready or interrupted. A signaller must take
     * getConditionCoordinateLock before signalling the named Condition.
     */
    public void waitCondition(ReadyCheck whileCondition, String awaitName, final long timeout, final TimeUnit unit) {
        final Condition c = mConditions.get(awaitName);
        if (c != null) {
            try {
                mConditionCoordinateLock.lock();
                while (!whileCondition.isReady()) {
                    c.await(timeout, unit);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag so callers further up can see it; the method then
                // returns without the check having passed.
                Thread.currentThread().interrupt();
            } finally {
                mConditionCoordinateLock.unlock();
            }
        }
    }

    public CentralController getCentralController() {
        return mCentralControllerRef.get();
    }

    public Activity getActivity() {
        return mCentralControllerRef.get();
    }

    public Activity getSecureContextForUI() {
        Activity act = getActivity();
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); on older versions only isFinishing
        // is checked.
        if (act == null || act.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                act.isDestroyed())) {
            return null;
        }
        return act;
    }

    /**
     * 不用再刻意检查
     */
    public void securelyRunOnUiThread(Runnable action) {
        // When no usable activity exists, the action is dropped silently and never runs.
        Activity act = getSecureContextForUI();
        if (act != null) {
            act.runOnUiThread(action);
        }
    }

    public Handler getUiHandler() {
        CentralController centralController = getCentralController();
        // The fallback builds a new main-looper Handler on each call, so a message posted through
        // one of them cannot be removed through the handler from a later call.
        return centralController != null ?
                centralController.getUiHandler() : new Handler(Looper.getMainLooper());
    }

    /**
     * 控制器不再使用时手动调用，移除 Option 监听并清除 View 引用
     */
    public void destroy() {
        // Must be called explicitly: it unsubscribes from each observed Option and then empties
        // both view indices, so findViewById returns null until views are wrapped again.
        if (this instanceof Option.OptionListener && mObservedOptions.size() > 0) {
            for (Option item : mObservedOptions) {
                item.removeListener((Option.OptionListener) this);
            }
        }
        clearViewRef();
    }

    public String getUniqueTag() {
        // Uses the fully qualified class name, so all instances of one class share a tag.
        return this.getClass().getName();
    }

    public UIControllerManager getUIControllerManager() {
        return mUIControllerManager;
    }

}
