/*
 * Sends a material picked in the material center to the screen that applies it. The entity
 * overload finds the material's sub-module from its category and passes its ids to the id-based
 * overload. That overload takes one of three paths: it returns the ids as an activity result,
 * hands them to a caller that implements OperateAdDialog.DownloadProgressListener, or opens the
 * album or camera for certain module ids. All three paths write the ids through putMaterialExtras.
 * openPrizeClawWebView separately opens a web page built from the login URL, with the account key
 * attached.
 */
package com.renvozo.mtxx;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renvozo.library.analytics.AnalyticsFacade;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;
import com.renvozo.meitupic.camera.CameraLaunchConfig;
import com.renvozo.meitupic.filter.ItemPairFilter;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.navigation.IntentLauncher;
import com.renvozo.meitupic.framework.dialog.OperateAdDialog;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mzz.view.PrizeClawWebViewActivity;
import com.renvozo.net.UrlConfig;
import com.mt.mtxx.mtxx.R;

public class MTXXFunction {
    private static final String logTag = MTXXFunction.class.getSimpleName();

    @ExportedMethod
    public static void applyMaterial(
            Activity function, Fragment fragment, MaterialEntity entity, boolean
            needUnlock, boolean finishWithResult) {
        // Find parent sub-module of this material
        final SubModule parentSubModule = SubModule.getSubModuleByCategoryId(entity.getCategoryId());
        // When no sub-module matches the category, nothing happens and no result is set. The
        // single material id is wrapped in a one-element array to fit the array-based overload.
        if (parentSubModule != null) {
            applyMaterial(function, fragment, parentSubModule.getModuleId(),
                    parentSubModule.getSubModuleId(), entity.getCategoryId(), entity.getSubCategoryId(), new long[]{
                    entity.getMaterialId()}, needUnlock, finishWithResult);
        }
    }

    @ExportedMethod
    public static void applyMaterial(
            Activity function, Fragment fragment, final long moduleId,
            final long subModuleId, final long categoryId, final long subCategoryId, final long[]
            materialIds, final boolean needUnlock, final boolean finishWithResult) {
        // Every path needs either an activity or a fragment, so the call is ignored when both are
        // null.
        if (null == function && null == fragment) {
            return;
        }
        Debug.d(logTag, "### Need to start a new function activity with image selection and initialized");
        // When the caller does not want to finish with a result, the ids go back as RESULT_OK and
        // the activity closes. needUnlock is always sent as false on this path, whatever the
        // caller passed.
        if (!finishWithResult && null != function) {
            Intent intent = new Intent();
            putMaterialExtras(intent, subModuleId, categoryId, subCategoryId, materialIds, false);
            function.setResult(Activity.RESULT_OK, intent);
            function.finish();
        } else if (null != function && function instanceof OperateAdDialog.DownloadProgressListener
                && ((OperateAdDialog.DownloadProgressListener) function).shouldContinue(moduleId)) {
            // The extras are added to the activity's own intent, so the listener can read them
            // from getIntent(). An intent is created and set first if the activity has none.
            Intent intent = function.getIntent();
            if (intent == null) {
                intent = new Intent();
                function.setIntent(intent);
            }
            putMaterialExtras(intent, subModuleId, categoryId, subCategoryId, materialIds, needUnlock);
            ((OperateAdDialog.DownloadProgressListener) function).onProgress(moduleId, subModuleId);
        } else {
            // Only module ids 11, 12 and 13 open the album, and 15 opens the camera. Any other
            // module id that reaches this branch does nothing.
            if (moduleId == 11L || moduleId == 13L || moduleId == 12L) {
                // 选择数量
                int numSelect;
                int value = -1;
                int from;
                int type;

                if (moduleId == 11L) {
                    numSelect = 1;
                    from = 20;
                    type = 0;
                } else if (moduleId == 13L) {
                    numSelect = 3;
                    from = 19;
                    type = 1;
                    // The selection count comes from the sub-category when it lies in 3011..3019.
                    // For example, 3014 minus 3010 gives 4. Outside that range and other than
                    // 3001, value stays -1.
                    if (subCategoryId >= 3011L && subCategoryId <= 3019L) {
                        value = (int) (subCategoryId - 3010L);
                    } else if (subCategoryId == 3001L) {
                        try {
                            // The digit at index 6 of the first material id's decimal form is
                            // read, so 1234567 gives 7. An empty array or an id shorter than seven
                            // digits throws, the exception is caught, and value stays -1.
                            String materialIdStr = String.valueOf(materialIds[0]);
                            // 取materialId下标为6的数字作为照片张数
                            value = Integer.parseInt(String.valueOf(materialIdStr.charAt(6)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Debug.e(logTag, "读取照片张数错误");
                        }
                    }
                } else {
                    numSelect = 2;
                    from = 24;
                    type = 0;
                }

                // The customizer adds the material extras to the intent the album launcher builds.
                // This is how the ids reach the screen that opens after an image is picked.
                IntentLauncher.openAlbumFromFragment(function, fragment, type, value,
                        numSelect, false, from, new IntentLauncher.IntentCustomizer() {
                    @Override
                    public void customize(Intent intent) {
                        putMaterialExtras(intent, subModuleId, categoryId, subCategoryId, materialIds, needUnlock);
                    }
                });
            } else if (moduleId == 15L && null != function) {
                Intent intent = new Intent();
                putMaterialExtras(intent, subModuleId, categoryId, subCategoryId, materialIds, needUnlock);
                IntentLauncher.launchCameraThenHome(function, CameraLaunchConfig.createDefault(), false, intent);
                // If ItemPairFilter.isUnlisted reports this activity's class for "camera", the
                // activities opened through TypeOpenFragmentActivity are closed after the camera
                // starts.
                if (ItemPairFilter.isUnlisted(function.getClass().getSimpleName(), "camera")) {
                    TypeOpenFragmentActivity.finishOpenedActivities();
                }
            }
        }
    }

    /**
     * Each extra is written only when it is set. The first two ids must be non-zero, the
     * sub-category must be non-negative (so 0 is kept), the id array must be non-empty, and the
     * unlock flag must be true. The start-from-material-center flag is always added. A null intent
     * is ignored.
     */
    private static void putMaterialExtras(Intent intent, long moduleId, long categoryId, long subCategoryId, long[]
            materialIds, boolean needUnlock) {
        if (null == intent) {
            return;
        }

        if (moduleId != 0) {
            intent.putExtra("extra_function_on_module_id", moduleId);
        }
        if (categoryId != 0) {
            intent.putExtra("extra_function_on_category_id", categoryId);
        }
        if (subCategoryId >= 0) {
            intent.putExtra("extra_function_sub_category_id", subCategoryId);
        }
        if (null != materialIds && materialIds.length > 0) {
            intent.putExtra("extra_function_material_ids", materialIds);
        }
        if (needUnlock) {
            intent.putExtra("extra_function_need_validation", true);
        }
        intent.putExtra("extra_data_start_from_material_center", true);
    }

    @ExportedMethod
    public static void openPrizeClawWebView (Activity activity){

        // The account key is read before the intent is built and is passed as the "Access-Token"
        // extra.
        String accessToken = AccountHelper.getAccountKey();
        Intent intent = new Intent(activity, PrizeClawWebViewActivity.class);
        // The analytics gid is appended with "&" as-is, so the login URL must already contain a
        // query string.
        String url = UrlConfig.getLoginUrl() + "&gid=" + AnalyticsFacade.getGid();
        intent.putExtra("EXTRA_ONLINE_HTML_FILE", url);
        intent.putExtra("EXTRA_IS_NEED_SHOW_SHARE_ICON", true);
        intent.putExtra("tag_key_title_content", R.string.meitu_app_prize_claw);
        intent.putExtra("Access-Token", accessToken);
        activity.startActivity(intent);
    }

}
