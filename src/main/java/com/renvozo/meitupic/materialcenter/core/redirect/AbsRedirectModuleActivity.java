/*
 * Reads a redirect target (category, sub-category, material ids and a validation flag) from the
 * start intent in onCreate, or from a result with request code 237, and later hands it to a
 * handler. Subclasses call redirectIfMatches with their module. With validation, the ids go
 * through the RedirectMaterialControl singleton, whose state callbacks show a waiting dialog with
 * a 30-second timeout and then pass on the validated ids. Without validation, the stored ids are
 * applied on the UI thread. applyRedirect notifies a CategoryHandler subclass, then calls the
 * listener or doMaterialRedirect, and clears the target only when that call returns true;
 * redirectDone then stops redirectIfMatches from starting again.
 */
package com.renvozo.meitupic.materialcenter.core.redirect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.renvozo.resources.R;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.context.PermissionCompatActivity;
import com.renvozo.meitupic.materialcenter.callback.RedirectCallbacks;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 素材管理核心之重定向，<br>
 * 具体模块可实现{@link com.renvozo.meitupic.materialcenter.callback.RedirectCallbacks.RedirectListener RedirectListener} 接口来完成实际上的重定向处理
 */
public abstract class AbsRedirectModuleActivity extends PermissionCompatActivity
    implements RedirectCallbacks.RedirectListener {

    /**
     * A value of 0 means no category was requested; every redirect check uses it as that sentinel.
     */
    private long categoryId = 0;
    private long subCategoryId;
    /**
     * matchesModules and the redirect checks treat an empty array like null, but readIntentExtras
     * counts any non-null array as a target.
     */
    private long[] materialIds = null;
    private boolean needValidation = false;
    /** 是否曾向 RedirectMaterialControl 设置过监听器 */
    private boolean controlListenerSet = false;
    /** 重定向结果监听器 */
    private RedirectCallbacks.RedirectListener listener;
    /** 素材下载对话框 */
    private AlertDialog loadingDialog;
    /**
     * Created together with the dialog on the first PREPARE or DOWNLOADING state, and cancelled in
     * onDestroy.
     */
    private Timer downloadTimer = null;

    /**
     * 让具体模块实现的子类设置一个重定向指定模块的监听器
     */
    public void setListener(RedirectCallbacks.RedirectListener listener) {
        // redirectIfMatches overwrites this value when its module check passes.
        this.listener = listener;
    }

    /**
     * 重定向指定分类 <br> 子类可重写此方法以便让重定向结果生效
     *
     * @param subCategoryId 指定的子分类
     * @param materialIds 进入指定模块后需要选中的素材列表
     */
    @Override
    public boolean doMaterialRedirect(long subCategoryId, long[] materialIds) {
        // do nothing for activity
        return false;
    }

    /**
     * 重定向分类属于参数对应模块且带有素材时返回 true
     */
    public boolean matchesModule(SubModule module) {
        return matchesModules(module, (SubModule[]) null);
    }

    /**
     * 重定向分类属于参数对应模块且带有素材时返回 true；模块为空时只看是否带有素材
     */
    public boolean matchesModules(SubModule module, SubModule[] modules) {
        // Example: with categoryId 5 and materialIds {7}, a module whose sub-categories include id
        // 5 gives true; the same match with an empty or null id array gives false. A category
        // found in neither the module nor the extra modules gives false, and a null module checks
        // only for material ids.
        boolean canRedirect = true;

        if (null != module) {
            // 当前 module下的所有sub分类
            final Category[] subCategories = module.getSubCategoryTypes();

            for (final Category category : subCategories) {
                if (categoryId == category.getCategoryId()) {
                    canRedirect = materialIds != null && materialIds.length > 0;
                    return canRedirect;
                }
            }

            if (null != modules) {
                for (final SubModule mModule : modules) {
                    final Category[] categories = mModule.getSubCategoryTypes();
                    for (final Category category : categories) {
                        if (categoryId == category.getCategoryId()) {
                            canRedirect = materialIds != null && materialIds.length > 0;
                            return canRedirect;
                        }
                    }
                }
            }
            // No category of the module or of the extra modules matched.
            canRedirect = false;
        } else {
            canRedirect = materialIds != null && materialIds.length > 0;
        }

        return canRedirect;
    }

    private boolean readIntentExtras(Intent intent) {
        // Missing extras default to 0, null or false; each call overwrites all four fields, so a
        // later result replaces the earlier target.
        categoryId = intent.getLongExtra("extra_function_on_category_id", 0);
        subCategoryId = intent.getLongExtra("extra_function_sub_category_id", 0);
        materialIds = intent.getLongArrayExtra("extra_function_material_ids");
        needValidation = intent.getBooleanExtra("extra_function_need_validation", false);

        // True when a category is set or a material array is present, even an empty one.
        return (categoryId != 0 || materialIds != null);
    }

    public void redirectIfMatches(final SubModule module, final RedirectCallbacks.RedirectListener listener) {
        // The module filter applies only when both a category and a module are given; otherwise
        // the redirect proceeds without it.
        if (categoryId != 0 && module != null) {
            // 当前 module下的所有sub分类
            final Category[] subCategories = module.getSubCategoryTypes();

            boolean requestConform = false;
            for (final Category category : subCategories) {
                if (categoryId == category.getCategoryId()) {
                    requestConform = true;
                    break;
                }
            }

            if (!requestConform) {
                // The category belongs to another module, so the listener is not stored either.
                return;
            }
        }

        // Stored even when no redirect runs now, so a later onActivityResult processing reports to
        // it.
        this.listener = listener;

        if (!redirectDone &&
            (categoryId != 0 || subCategoryId > 0 || materialIds != null && materialIds.length > 0)) {
            processMaterials(needValidation);
        }
    }

    /**
     * The validation path needs a non-empty id list. The direct path reads materialIds when the
     * runnable runs on the UI thread, not when it is posted.
     */
    protected synchronized void processMaterials(boolean needValidation) {
        if (needValidation && materialIds != null && materialIds.length > 0) {
            RedirectInfo info = new RedirectInfo();
            info.categoryId = categoryId;
            info.subCategoryId = subCategoryId;
            info.materialIds = materialIds;
            info.subModuleId = SubModule.getSubModuleByCategoryId(categoryId).getSubModuleId();
            info.moduleId = SubModule.getSubModuleByCategoryId(categoryId).getModuleId();
            // For example, categoryId 5, subCategoryId 3 and ids {7, 8} give "5/3/[7, 8]".
            info.protocol = categoryId + "/" + subCategoryId + "/" + Arrays.toString(materialIds);
            // The redirect starts first (its state is PREPARE from then on); the listener attached
            // next is told the current state at once and every later one.
            RedirectMaterialControl.getInstance().redirect(info);
            // Recorded so that onDestroy detaches the control listener even if a later read of the
            // extras sets needValidation to false.
            controlListenerSet = true;
            RedirectMaterialControl.getInstance().setListener(new RedirectMaterialControl.MaterialStateListener() {
                @Override public void onStateChanged(RedirectMaterialControl.RedirectMaterialState state, long[] validateMaterials) {
                    onMaterialStateChanged(state, validateMaterials);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyRedirect(materialIds);
                }
            });
        }
    }

    private synchronized void onMaterialStateChanged(final RedirectMaterialControl.RedirectMaterialState state, final long[] validateMaterials) {
        // The alive check runs again inside the runnable because the activity can finish between
        // posting and running.
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                if (getActivityIfAlive() == null || state == null) {
                    return;
                }

                switch (state) {
                    case FINISHED:
                        Debug.d("MaterialCenter", "开始选中指定素材");
                        // Only the ids the control reports as validated reach the handler.
                        applyRedirect(validateMaterials);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        break;
                    case PREPARE:
                    case DOWNLOADING:
                        // The dialog and timer are created only once per activity; later PREPARE
                        // or DOWNLOADING states just change the title and show it again.
                        if (loadingDialog == null) {
                            Debug.d("MaterialCenter", "素材还未准备好，弹窗");
                            loadingDialog = new RedirectWaitingDialog(AbsRedirectModuleActivity.this);
                            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling, by the user or by the timeout, resets the shared
                                    // control.
                                    RedirectMaterialControl.getInstance().reset();
                                }
                            });
                            downloadTimer = new Timer();
                            TimerTask downloadTimeoutTask = new TimerTask() {
                                @Override public void run() {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        Debug.d("MaterialCenter", "素材处理中发现下载失败");
                                        ToastUtils.show(R.string.material_download_failed);
                                        loadingDialog.cancel();
                                    }
                                }
                            };
                            // The task fires once, 30000 ms (30 s) after the first waiting state;
                            // if the dialog is still showing, it shows a toast and cancels the
                            // dialog.
                            downloadTimer.schedule(downloadTimeoutTask, 30000);
                        }
                        if (state == RedirectMaterialControl.RedirectMaterialState.PREPARE) {
                            loadingDialog.setTitle(R.string.material_processed);
                            Debug.d("MaterialCenter", "素材还未准备好，准备中...");
                        } else {
                            loadingDialog.setTitle(R.string.material_downloading);
                            Debug.d("MaterialCenter", "素材还未准备好，下载中...");
                        }
                        loadingDialog.show();
                        break;
                    case FAILED:
                    case NONE:
                        // Passing null still notifies the handler, so it can fall back to the
                        // sub-category alone.
                        applyRedirect(null);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (state == RedirectMaterialControl.RedirectMaterialState.FAILED) {
                            // Only FAILED resets the control and tells the user whether the
                            // network is unavailable or the download failed.
                            RedirectMaterialControl.getInstance().reset();
                            if (!NetworkUtils.isNetworkAvailable(AbsRedirectModuleActivity.this)) {
                                Debug.d("MaterialCenter", "素材处理中发现无网络");
                                ToastUtils.show(R.string.material_center_feedback_error_network);
                            } else {
                                Debug.d("MaterialCenter", "素材处理中发现下载失败");
                                ToastUtils.show(R.string.material_download_failed);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * An attached listener takes precedence over this activity's own doMaterialRedirect. State is cleared
     * only when the handler returns true. The default doMaterialRedirect returns false, so the state is
     * kept.
     */
    private void applyRedirect(long[] validateMaterials) {
        // Runs on each apply, so a CategoryHandler can receive the same category both from
        // onCreate and from here.
        redirectToCategory();

        if (validateMaterials != null) {
            Debug.d("MaterialCenter", "重定向包含的素材个数:" + validateMaterials.length);
        } else if (subCategoryId > 0) {
            Debug.d("MaterialCenter", "重定向到具体子分类:" + subCategoryId);
        } else {
            Debug.d("MaterialCenter", "没有重定向");
        }

        if (listener != null) {
            if (listener.doMaterialRedirect(subCategoryId, validateMaterials)) {
                clearRedirectState();
            }
        } else {
            if (doMaterialRedirect(subCategoryId, validateMaterials)) {
                clearRedirectState();
            }
        }
    }

    /**
     * This calls onMaterialRedirect only when a category is set and this activity implements
     * CategoryHandler.
     */
    private void redirectToCategory() {
        if (categoryId != 0 && this instanceof RedirectCallbacks.CategoryHandler) {
            ((RedirectCallbacks.CategoryHandler)this).onMaterialRedirect(categoryId);
        }
    }

    /**
     * redirectDone is set only when a target existed; needValidation is left as it was, while the
     * control's listener is detached.
     */
    private synchronized void clearRedirectState() {
        if (categoryId != 0 || subCategoryId > 0 || materialIds != null && materialIds.length > 0) {
            redirectDone = true;
        }
        categoryId = 0;
        subCategoryId = 0;
        materialIds = null;
        RedirectMaterialControl.getInstance().setListener(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 是否从跳转意图中读取跳转信息，由子类决定答案
         */
        redirectFromIntent();
    }

    protected void redirectFromIntent() {
        // Only the category is announced here; materials wait for redirectIfMatches or a result.
        Intent intent = getIntent();
        if (readIntentExtras(intent)) {
            redirectToCategory();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // The timer and control listener are released when the last read extras asked for
        // validation or this activity started a validation redirect.
        if (needValidation || controlListenerSet) {
            // Cancelling stops a pending timeout from touching the dialog after the activity is
            // gone.
            if (downloadTimer != null) {
                downloadTimer.cancel();
                downloadTimer = null;
            }
            RedirectMaterialControl.getInstance().setListener(null);
        }
    }

    /**
     * Only clearRedirectState assigns it, and it sets it to true.
     */
    boolean redirectDone = false;

    /**
     * 检测从其它位移回调时是否需要再重定向
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 抽离具体的 requestCode
        final int requestCodeEx = requestCode & 0x0000FFFF;

        if (requestCodeEx == 237 && data != null
            && resultCode == Activity.RESULT_OK) {
            if (readIntentExtras(data)) {
                // Called directly, so neither the module filter nor the redirectDone guard applies
                // to results.
                processMaterials(needValidation);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An exception from the default back handling is printed and not rethrown.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回当前活动着的 {@link Activity}<br>非活动着的返回 null
     */
    public Activity getActivityIfAlive() {
        if (isFinishing()) {
            return null;
        }

        // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return null;
            }
        }

        return this;
    }

    /**
     * 如果Activity处于活动着的状态，执行runnable
     */
    public void runIfAlive(Runnable runnable) {
        final Activity activity = getActivityIfAlive();
        if (activity != null) {
            // runOnUiThread runs the task at once when already on the UI thread and otherwise
            // posts it.
            activity.runOnUiThread(runnable);
        }
    }

}
