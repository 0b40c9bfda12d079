/*
 * Turns a web-view command URI into a RedirectInfo that holds a module, sub-module, category,
 * sub-category and material ids, then sends the current activity to that target. execute calls
 * processRedirect on the script's URI. A non-null result goes straight to an
 * AbsDownloadMaterialActivity already on screen, or to a newly launched one. processRedirect
 * matches the percent-decoded URI against a fixed chain of scheme paths; for redirectModular URIs
 * it instead reads the category from the query and filters it through isCategoryRedirectable. It
 * also attaches getFunctionStatisticName's label for the same URI and hands the share_topic query
 * value to ShareIdHolder.
 */
package com.renvozo.view.web.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.community.MtCommandScript;
import com.renvozo.meitupic.framework.activity.AbsDownloadMaterialActivity;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.Module;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.redirect.RedirectInfo;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.view.web.share.ShareIdHolder;
import com.renvozo.webview.core.CommonWebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class RedirectModularScript extends MtCommandScript {
    @ExportedMethod
    public static MtCommandScript getRedirectModularScriptInstance(Activity activity, CommonWebView commonWebView, Uri uri) {
        return new RedirectModularScript(activity, commonWebView, uri);
    }

    public RedirectModularScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        super(activity, commonWebView, uri);
    }

    @Override
    public boolean execute() {
        boolean result = false;
        RedirectInfo redirectInfo = processRedirect(getUri());
        Activity activity = getActivity();
        if (redirectInfo != null && activity != null) {
            result = true;
            // An AbsDownloadMaterialActivity already in front handles the redirect itself instead
            // of stacking another one; any other activity starts one through launchForRedirect.
            if (activity instanceof AbsDownloadMaterialActivity) {
                Debug.log("BeautyMainActivity", "RedirectModularScript: " + activity.getClass().getSimpleName());
                ((AbsDownloadMaterialActivity) activity).handleRedirect(redirectInfo);
            } else {
                AbsDownloadMaterialActivity.launchForRedirect(activity, redirectInfo, true);
            }
        }
        return result;
    }

    /**
     * Accepts every URI; whether anything happens is settled by the null checks in execute.
     */
    public boolean canHandle() {
        return true;
    }

    @ExportedMethod
    public static RedirectInfo processRedirect(Uri uri) {
        RedirectInfo redirectInfo = null;

        if (uri != null) {
            // Path matching runs on the decoded text so escaped characters compare as plain ones,
            // while query values are still read from the original uri. The one-argument decode
            // uses the platform default charset, and a malformed percent escape makes it throw an
            // IllegalArgumentException that is not caught here.
            String uriDecodedString = URLDecoder.decode(uri.toString());
            if (!TextUtils.isEmpty(uriDecodedString)) {
                // the puzzle branches keep this module id
                long moduleId   = 13;
                // These three ids stay 0 unless a branch sets them.
                long subModuleId = 0;
                long categoryId = 0;
                long subCategoryId = 0;
                //美化
                if (uriDecodedString.contains("meituxiuxiu://meihua/auto")) { //一键美化
                    moduleId = 11;
                    subModuleId = 120;
                } else if (uriDecodedString.contains("meituxiuxiu://meihua/clip")) { //剪裁
                    moduleId = 11;
                    subModuleId = 121;
                } else if (uriDecodedString.contains("meituxiuxiu://meihua/enhance")) { //增强
                    moduleId = 11;
                    subModuleId = 122;
                } else if (uriDecodedString.contains("meituxiuxiu://meihua/effect")) { //特效
                    moduleId   = 11;
                    subModuleId = 113;
                    categoryId  = 1010;
                } else if (uriDecodedString.contains("meituxiuxiu://meihua/border/poster")) {  //相框海报边框
                    moduleId   = 11;
                    subModuleId = 101;
                    categoryId  = 1009;
                } else if (uriDecodedString.contains("meituxiuxiu://meihua/border/simple")) { //相框简单边框
                    moduleId   = 11;
                    subModuleId = 101;
                    categoryId  = 1001;
                } else if (uriDecodedString.contains("meituxiuxiu://meihua/border/colorful")) { //相框炫彩边框
                    moduleId   = 11;
                    subModuleId = 101;
                    categoryId  = 1002;
                } else if (uriDecodedString.contains("meituxiuxiu://meihua/border")) { //边框
                    moduleId   = 11;
                    subModuleId = 101;
                } else if (uriDecodedString.contains("meituxiuxiu://meihua/magicpen")) { //魔幻笔
                    // Paths that return null end the lookup at once, so a later, shorter prefix
                    // such as bare meihua cannot claim them.
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meihua/mosaic")) { //马赛克
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meihua/text/bubble")) { //话语气泡
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meihua/text/sticker")) { //贴纸
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meihua/text/watermark")) { //水印
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meihua/text")) { //文字
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meihua/bokeh")) { //背景虚化
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://redirectModular?modularId=124")) {
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meihua")) { //美化
                    moduleId   = 11;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong/auto")) { //一键美颜
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong/debris")) { //祛痘
                    moduleId   = 12;
                    subModuleId = 203;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong/slimming")) { //瘦脸瘦身
                    moduleId   = 12;
                    subModuleId = 204;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong/heighten")) { //增高
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong/eyesenlarge")) { //眼睛放大
                    moduleId   = 12;
                    subModuleId = 206;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong/buffing") || uriDecodedString.contains("meituxiuxiu://meirong/wrinkle")) { //祛皱
                    moduleId   = 12;
                    subModuleId = 207;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong/darkcircles")) { //祛黑眼圈
                    moduleId   = 12;
                    subModuleId = 208;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong/mascara")) { //亮眼
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong/highlight")) { //高光笔
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong/dermabrasion")) { //磨皮
                    moduleId   = 12;
                    subModuleId = 211;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong/skinWhitening")) { //皮肤美白
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong/faceRemodeling")) { //面部重塑
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong/makeup/lip")) { //口红
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong/makeup/eyebrow")) { //眉毛
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong/makeup/eye")) { //眼影
                    return null;
                } else if (uriDecodedString.contains("meituxiuxiu://meirong")) { //美容
                     moduleId   = 12;
                } else if (uriDecodedString.contains("meituxiuxiu://puzzle/template")) { //模板
                    subModuleId = 305;
                    categoryId  = 3001;
                } else if (uriDecodedString.contains("meituxiuxiu://puzzle/poster1")) {
                    subModuleId = 306;
                    categoryId  = 3011;
                } else if (uriDecodedString.contains("meituxiuxiu://puzzle/poster2")) {
                    subModuleId = 306;
                    categoryId  = 3012;
                } else if (uriDecodedString.contains("meituxiuxiu://puzzle/poster3")) {
                    subModuleId = 306;
                    categoryId  = 3013;
                } else if (uriDecodedString.contains("meituxiuxiu://puzzle/poster4")) {
                    subModuleId = 306;
                    categoryId  = 3014;
                } else if (uriDecodedString.contains("meituxiuxiu://puzzle/poster5")) {
                    subModuleId = 306;
                    categoryId  = 3015;
                } else if (uriDecodedString.contains("meituxiuxiu://puzzle/poster6")) {
                    subModuleId = 306;
                    categoryId  = 3016;
                } else if (uriDecodedString.contains("meituxiuxiu://puzzle/poster7")) {
                    subModuleId = 306;
                    categoryId  = 3017;
                } else if (uriDecodedString.contains("meituxiuxiu://puzzle/poster8")) {
                    subModuleId = 306;
                    categoryId  = 3018;
                } else if (uriDecodedString.contains("meituxiuxiu://puzzle/poster9")) {
                    subModuleId = 306;
                    categoryId  = 3019;
                } else if (uriDecodedString.contains("meituxiuxiu://puzzle/free")) {
                    subModuleId = 307;
                    categoryId  = 3003;
                } else if (uriDecodedString.contains("meituxiuxiu://puzzle/joint")) {
                    subModuleId = 308;
                    categoryId  = 3004;
                } else if (uriDecodedString.contains("meituxiuxiu://camera")) {
                    // Every camera URI that does not return null yields a redirect with moduleId
                    // 15. Mode 1 or 2, or the text mzz anywhere in the decoded URI, selects the
                    // camera filter. Mode 3 or 4 without mzz returns null. Modes 5 to 8 select the
                    // advanced filter with the M, T, V and S categories; for example, mode=6 gives
                    // CAMERA_ADVANCED_FILTER with CAMERA_ADVANCED_FILTER_T. A missing or other
                    // mode keeps sub-module and category at 0.
                    moduleId = 15;
                    String mode = uri.getQueryParameter("mode");
                    if ("1".equals(mode) || "2".equals(mode) || uriDecodedString.contains("mzz")) {
                        subModuleId = SubModule.CAMERA_FILTER.getSubModuleId();
                        categoryId = Category.CAMERA_FILTER.getCategoryId();
                    } else if ("3".equals(mode)) {
                        return null;
                    } else if ("4".equals(mode)) {
                        return null;
                    } else if ("5".equals(mode)) {
                        subModuleId = SubModule.CAMERA_ADVANCED_FILTER.getSubModuleId();
                        categoryId = Category.CAMERA_ADVANCED_FILTER_M.getCategoryId();
                    } else if ("6".equals(mode)) {
                        subModuleId = SubModule.CAMERA_ADVANCED_FILTER.getSubModuleId();
                        categoryId = Category.CAMERA_ADVANCED_FILTER_T.getCategoryId();
                    } else if ("7".equals(mode)) {
                        subModuleId = SubModule.CAMERA_ADVANCED_FILTER.getSubModuleId();
                        categoryId = Category.CAMERA_ADVANCED_FILTER_V.getCategoryId();
                    } else if ("8".equals(mode)) {
                        subModuleId = SubModule.CAMERA_ADVANCED_FILTER.getSubModuleId();
                        categoryId = Category.CAMERA_ADVANCED_FILTER_S.getCategoryId();
                    }
                } else if (uriDecodedString.contains("redirectModular")) {
                    moduleId      = 0;
                    subModuleId   = 0;
                    categoryId    = 0;
                    subCategoryId = 0;

                    // Long.parseLong throws NumberFormatException on a null or non-numeric value.
                    // A bad categoryId fails before moduleId is set, so the catch leaves moduleId
                    // at 0 and no redirect is built. A bad subCategoryId fails only after the
                    // module, sub-module and category are set, so the redirect is still built with
                    // subCategoryId 0 and the filter report is skipped.
                    try {
                        categoryId = Long.parseLong(uri.getQueryParameter("categoryId"));
                        Category category = Category.getCategory(categoryId);
                        if (!isCategoryRedirectable(category)) {
                            return null;
                        }

                        if (category == Category.NON_EXIST) {
                            return null;
                        }

                        Module module = Module.getModuleBySubModuleId(category.getSubModuleId());
                        if (module == null) {
                            return null;
                        }
                        moduleId = module.getId();
                        subModuleId = category.getSubModuleId();

                        subCategoryId = Long.parseLong(uri.getQueryParameter("subCategoryId"));

                        // Filter use is reported only for a positive sub-category, with the
                        // sub-category id as the event value.
                        if(category == Category.FILTER && subCategoryId > 0) {
                            EventReporter.reportEventWithParam(AnalyticsEvents.filterpackageuse, "美化特效", String.valueOf(subCategoryId));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Zeroing here also overrides the puzzle default of 13, so an unmatched URI
                    // falls out at the check below.
                    moduleId = 0;
                }
                // A moduleId of 0 is the single no-match signal for the branches that fall through
                // instead of returning.
                if (moduleId != 0) {
                    redirectInfo = new RedirectInfo();
                    // protocol keeps the decoded string, not the raw URI.
                    redirectInfo.protocol = uriDecodedString;
                    redirectInfo.moduleId = moduleId;
                    redirectInfo.subModuleId = subModuleId;
                    redirectInfo.categoryId = categoryId;
                    redirectInfo.subCategoryId = subCategoryId;
                    // The label is computed from the undecoded URI text and can be null even when
                    // a redirect is built, as for puzzle paths, which have no label.
                    redirectInfo.statisticsParam = getFunctionStatisticName(uri);

                    // Material ids come from id, or from materialId when id is missing or empty;
                    // the value is read as a comma-separated list.
                    String materialIds = uri.getQueryParameter("id");
                    if (TextUtils.isEmpty(materialIds)) {
                        materialIds = uri.getQueryParameter("materialId");
                    }
                    if (!TextUtils.isEmpty(materialIds)) {
                        // split drops trailing empty strings, so a value made only of commas gives
                        // an empty array and is skipped. A part is kept only if it parses to a
                        // positive long: "12,abc,-3,7" gives [12, 7]. If no part survives,
                        // materialIds is left unset.
                        String[] split = materialIds.split(",");
                        if (split.length > 0) {
                            List<Long> materialIdsList = new ArrayList<>();
                            for (String materialId : split) {
                                long aLong = 0;
                                try {
                                    aLong = Long.parseLong(materialId);
                                    if (aLong > 0) {
                                        materialIdsList.add(aLong);
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                            }
                            if (materialIdsList.size() > 0) {
                                long[] idsArray = new long[materialIdsList.size()];
                                for (int i = 0; i < materialIdsList.size(); i++) {
                                    idsArray[i] = materialIdsList.get(i);
                                }
                                redirectInfo.materialIds = idsArray;
                            }
                        }
                    }
                    // Runs for every built redirect; when share_topic is absent, getQueryParameter
                    // yields null and that null is what gets passed.
                    ShareIdHolder.setCurrentShareId(uri.getQueryParameter("share_topic"));

                    // A sticker category without a positive sub-category falls back to the
                    // sticker's default sub-category, so the target is not given 0 or a negative
                    // value here.
                    if (redirectInfo.categoryId == Category.STICKER.getCategoryId() && redirectInfo.subCategoryId <= 0) {
                        redirectInfo.subCategoryId = Category.STICKER.getDefaultSubCategoryId();
                    }
                }
            }
        }
        return redirectInfo;
    }

    @ExportedMethod
    public static String getFunctionStatisticName(Uri uri) {
        String functionName = null;
        if (uri != null) {
            String uriString = uri.toString();
            if (!TextUtils.isEmpty(uriString)) {
                if (uriString.contains("meituxiuxiu://meihua/auto")) { //一键美化
                    functionName = "智能优化";
                } else if (uriString.contains("meituxiuxiu://meihua/clip")) { //编辑
                    functionName = "编辑";
                } else if (uriString.contains("meituxiuxiu://meihua/enhance")) { //增强
                    functionName = "增强";
                } else if (uriString.contains("meituxiuxiu://meihua/effect")) { //特效
                    functionName = "特效";
                } else if (uriString.contains("meituxiuxiu://meihua/border/poster")) { //边框
                    functionName = "边框-海报边框";
                } else if (uriString.contains("meituxiuxiu://meihua/border/simple")) { //相框简单边框
                    functionName = "边框-简单边框";
                } else if (uriString.contains("meituxiuxiu://meihua/border/colorful")) { //相框炫彩边框
                    functionName = "边框-炫彩边框";
                } else if (uriString.contains("meituxiuxiu://meihua/border")) { //边框
                    functionName = "边框";
                } else if (uriString.contains("meituxiuxiu://meihua/magicpen")) { //魔幻笔
                    functionName = "魔幻笔";
                } else if (uriString.contains("meituxiuxiu://meihua/mosaic")) { //马赛克
                    functionName = "马赛克";
                } else if (uriString.contains("meituxiuxiu://meihua/text/bubble")) { //话语气泡
                    functionName = "文字-会话气泡";
                } else if (uriString.contains("meituxiuxiu://meihua/text/sticker")) { //贴纸
                    functionName = "文字-贴纸";
                } else if (uriString.contains("meituxiuxiu://meihua/text/watermark")) { //水印
                    functionName = "水印";
                } else if (uriString.contains("meituxiuxiu://meihua/text")) { //文字
                    functionName = "文字";
                } else if (uriString.contains("meituxiuxiu://meihua/bokeh")) {
                    functionName = "背景虚化";
                } else if (uriString.contains("meituxiuxiu://meihua")) { //美化
                    functionName = "美化";
                } else if (uriString.contains("meituxiuxiu://meirong/auto")) { //一键美颜
                    functionName = "一键美颜";
                } else if (uriString.contains("meituxiuxiu://meirong/skinWhitening")) { //皮肤美白
                    functionName = "肤色美白";
                } else if (uriString.contains("meituxiuxiu://meirong/faceRemodeling")) { //面部重塑
                    functionName = "面部重塑";
                } else if (uriString.contains("meituxiuxiu://meirong/debris")) { //祛痘
                    functionName = "祛痘祛斑";
                } else if (uriString.contains("meituxiuxiu://meirong/slimming")) { //瘦脸瘦身
                    functionName = "瘦脸瘦身";
                } else if (uriString.contains("meituxiuxiu://meirong/heighten")) { //增高
                    functionName = "增高";
                } else if (uriString.contains("meituxiuxiu://meirong/eyesenlarge")) { //眼睛放大
                    functionName = "眼睛放大";
                } else if (uriString.contains("meituxiuxiu://meirong/buffing") || uriString.contains("meituxiuxiu://meirong/wrinkle")) { //祛皱
                    functionName = "祛皱";
                } else if (uriString.contains("meituxiuxiu://meirong/darkcircles")) { //祛黑眼圈
                    functionName = "祛黑眼圈";
                } else if (uriString.contains("meituxiuxiu://meirong/mascara")) { //亮眼
                    functionName = "亮眼";
                } else if (uriString.contains("meituxiuxiu://meirong/highlight")) { //高光笔
                    functionName = "高光笔";
                } else if (uriString.contains("meituxiuxiu://meirong")) { //美容
                    functionName = "美容";
                } else if (uriString.contains("meituxiuxiu://camera")) { //相机
                    functionName = "相机";
                }
            }
        }
        return functionName;
    }

    /**
     * The puzzle, camera text sticker, filter, camera watermark, frame and camera filter cases
     * return true. Sticker, mosaic, magic pen, word bubble, word watermark, NON_EXIST, camera
     * sticker, AR sticker, music and the three makeup categories return false. Because the default
     * is true, a category added to the enum becomes redirectable unless a false case is added for
     * it.
     */
    private static boolean isCategoryRedirectable (Category category) {
        boolean canRedirect = false;
        switch (category) {
            case NEW_PUZZLE_TEMPLATE:
            case NEW_PUZZLE_POSTER_1:
            case NEW_PUZZLE_POSTER_2:
            case NEW_PUZZLE_POSTER_3:
            case NEW_PUZZLE_POSTER_4:
            case NEW_PUZZLE_POSTER_5:
            case NEW_PUZZLE_POSTER_6:
            case NEW_PUZZLE_POSTER_7:
            case NEW_PUZZLE_POSTER_8:
            case NEW_PUZZLE_POSTER_9:
            case NEW_PUZZLE_FREE:
            case NEW_PUZZLE_JOINT:
            case NEW_PUZZLE_FREE_BACKGROUND:
                canRedirect = true;
                break;

            case CAMERA_TEXT_STICKER:
                canRedirect = true;
                break;

            case FILTER:
                canRedirect = true;
                break;

            case CAMERA_WATERMARK:
                canRedirect = true;
                break;

            case FRAME_POSTER:
            case FRAME_SIMPLE:
            case FRAME_COLOR:
                canRedirect = true;
                break;

            case STICKER:
            case MOSAIC:
            case MAGIC_PEN:
            case WORD_BUBBLE:
            case WORD_WATER_MARK:
                canRedirect = false;
                break;

            case CAMERA_FILTER:
                canRedirect = true;
                break;

            case NON_EXIST:
            case CAMERA_STICKER:
            case CAMERA_AR_OPERATE_STICKER:
            case CAMERA_MUSIC:
            case MAKEUP_MOUTH:
            case MAKEUP_EYEBROW:
            case MAKEUP_EYE:
                canRedirect = false;
                break;

            default:
                canRedirect = true;
                break;
        }
        return canRedirect;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
