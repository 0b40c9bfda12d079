/*
 * Web-view redirect command that turns a classifyid (or id) parameter into a material-center
 * destination. execute first tries the number as a sub-module ID, then as a category ID inside
 * some sub-module, and otherwise passes it on raw. From that it derives a show type, a sub-module
 * ID, a tab index and a title. redirect then either starts ActivityMaterialCategory with a
 * REDIRECT_SUB_MODULE extra or, when already inside that activity, calls startMaterialsPage. That
 * method opens either the filter material center or ActivityMaterialsView. buildScheme produces
 * the matching scheme string for a given classifyid.
 */
package com.renvozo.meitupic.modularmaterialcenter.script;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;
import com.renvozo.library.uxkit.util.codingUtil.ActivityUtil;
import com.renvozo.meitupic.bridge.ModuleBridge;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.filter.ItemPairFilter;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategory;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialsView;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.webview.core.CommonWebView;

public class RedirectMaterialCenterScript extends MtCommandScript {
    @ExportedMethod
    public static MtCommandScript getRedirectMaterialCenterScriptInstance(Activity activity, CommonWebView webView,
            Uri uri) {
        return new RedirectMaterialCenterScript(activity, webView, uri);
    }

    public RedirectMaterialCenterScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        boolean result = false;
        Activity activity = getActivity();
        if (ActivityUtil.isActivityValid(activity)) {
            String classifyId = getParam("classifyid");
            if (TextUtils.isEmpty(classifyId)) {
                classifyId = getParam("id");
            }

            // Parse failures are logged and leave subModule null. redirect treats that as a
            // request for the category page with no target.
            Long subModule = null;
            try {
                if (!TextUtils.isEmpty(classifyId)) {
                    subModule = Long.parseLong(classifyId);
                }
            } catch (Exception e) {
                Debug.e(e);
            }

            Integer showTypeId = null;
            Long subModuleId = null;
            Integer tabIndex = null;
            SubModule subModuleType = null;
            if (subModule != null) {
                subModuleType = SubModule.getSubModule(subModule);
                if (subModuleType == null || SubModule.NON_EXIST.equals(subModuleType)) {// 有可能是分类ID
                    subModuleType = SubModule.getSubModuleByCategoryId(subModule);
                    if (subModuleType != null && !SubModule.NON_EXIST.equals(subModuleType)) {// 确实是分类ID
                        subModuleId = subModuleType.getSubModuleId();
                        Category[] categories = subModuleType.getSubCategoryTypes();
                        // 找出分类ID在哪个索引tab
                        int pos = 0;
                        // Example: if the number is the second of three categories in a
                        // sub-module, the loop stops with pos 1. That gives tabIndex 1 and
                        // showTypeId 0, and subModuleId is already the owning sub-module's ID.
                        for (Category c : categories) {
                            if (c.getCategoryId() == subModule) {
                                showTypeId = 0;
                                tabIndex = pos;
                                break;
                            }
                            pos++;
                        }

                        // pos reaches the array length only when no category matched. The tab then
                        // falls back to 0 while showTypeId stays null.
                        if (pos >= subModuleType.getSubCategoryTypes().length) {
                            tabIndex = 0;
                        }

                    } else {
                        // Neither a sub-module nor a known category, so show type 2 and the raw
                        // number are passed on unchanged.
                        showTypeId = 2;
                        subModuleId = subModule;
                    }
                } else {
                    // A direct sub-module match is given show type 0 and tab 0.
                    showTypeId = 0;
                    tabIndex = 0;
                    subModuleId = subModule;
                }
            }

            // The title comes from whichever SubModule lookup ran last, so a NON_EXIST result
            // still supplies its name string. It is null when the parameter was missing or
            // unparsable, or when both lookups returned null.
            final String title = subModuleType == null ? null : activity.getString(subModuleType.getSubModuleNameId());
            result = redirect(activity, showTypeId, subModuleId, tabIndex, title);
        }
        return result;
    }

    private boolean redirect(Activity activity, Integer showTypeId, Long subModuleId, Integer tabIndex, String title) {
        boolean isSuccess = false;
        if (activity != null) {
            // Without a target, the category page is started only when the host is not already
            // that page; from inside it, nothing starts and false is returned.
            if (subModuleId == null) {
                if (!ActivityMaterialCategory.class.getName().equals(activity.getClass().getName())) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ActivityMaterialCategory.class);
                    if (ItemPairFilter
                                .isUnlisted(activity.getClass().getSimpleName(), "materialcenter")) {
                        TypeOpenFragmentActivity.prepareTypeOpen();
                    }
                    activity.startActivity(intent);
                    isSuccess = true;
                }
            } else {
                // Inside the category page, the materials page opens directly. From anywhere else,
                // the category page is started with the target passed as an extra.
                if (ActivityMaterialCategory.class.getName().equals(activity.getClass().getName())) {
                    startMaterialsPage(activity, showTypeId, subModuleId, tabIndex, title);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, ActivityMaterialCategory.class);
                    if (ItemPairFilter
                                .isUnlisted(activity.getClass().getSimpleName(), "materialcenter")) {
                        TypeOpenFragmentActivity.prepareTypeOpen();
                    }

                    SubModule subModule = SubModule.getSubModule(subModuleId);
                    long categoryId = 0;
                    if (subModule != null) {   // 如果是子模块id
                        final Category[] subCategoryTypes = subModule.getSubCategoryTypes();
                        // tabIndex is the position worked out in execute, so a category-ID request
                        // lands on that category. A direct sub-module match has tab 0, giving its
                        // first category.
                        categoryId = subCategoryTypes[tabIndex].getCategoryId();
                    }

                    if (categoryId != 0) {  // 如果有需要还能够定位到分类
                        intent.putExtra("REDIRECT_SUB_MODULE", categoryId);
                    } else {
                        intent.putExtra("REDIRECT_SUB_MODULE", subModuleId);
                    }
                    activity.startActivity(intent);
                }
                // Counted as success once a start is issued, including the direct materials-page
                // path.
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    private void startMaterialsPage(Activity activity, Integer showTypeId, Long subModuleId, Integer tabIndex, String title) {
        // The filter sub-module goes through ModuleBridge's material-center intent for the filter
        // category instead of ActivityMaterialsView.
        if (subModuleId != null && subModuleId.longValue() == SubModule.FILTER.getSubModuleId()) {
            Intent intent = ModuleBridge.getMaterialCenterIntent(activity, Category.FILTER, true);
            if (intent != null) {
                activity.startActivityForResult(intent, 237);
            } else {
                Toast.makeText(activity, "素材中心模块不存在", Toast.LENGTH_SHORT).show();
            }
            // Runs on both outcomes above, including when only the toast was shown.
            MaterialCenterHelper.setSubModuleNew(subModuleId, false);
        } else {
            //启动素材中心
            Intent intent = new Intent(activity, ActivityMaterialsView.class);
            if (subModuleId != null && subModuleId.longValue() == SubModule.NEW_PUZZLE_POSTER.getSubModuleId()) {
                intent.putExtra("intent_extra_use_scrollable_tab", true); //拼接海报跳转启用可滑动的Tab
            }
            // Integer and Long extras resolve to the Serializable overload of putExtra, so null
            // values from execute are stored as null rather than unboxed.
            intent.putExtra("key_enter_from_value_for_show_type", showTypeId);
            intent.putExtra("tabbarSelected", tabIndex);
            intent.putExtra("intent_extra_sub_module_id", subModuleId);
            intent.putExtra("extra_title", title);
            activity.startActivity(intent);
        }
    }

    /**
     * Counterpart of execute's parameter read: a null or empty classifyid gives the bare
     * material-center scheme, and any other value is added as the classifyid query value.
     */
    public static String buildScheme(String classifyid) {
        return TextUtils.isEmpty(classifyid)
                ? "meituxiuxiu://materialcenter"
                : String.format("meituxiuxiu://materialcenter?classifyid=%s", classifyid);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isRedirect() {
        return true;
    }
}
