/*
 * Decides whether to show a one-time tip for time-limited materials, and shows it either through
 * the animated tip view in the shared LimitTipsState or through a single lazily built alert
 * dialog. showLimitTips picks one of three rules by category and material type, and each rule
 * records in persistent storage that the tip was shown. showLimitDialog reports whether it really
 * displayed, so callers mark the record only after a real display. When asked to check config, a
 * successful display also turns the global limit-tips flag off.
 */
package com.renvozo.meitupic.materialcenter.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;

import com.renvozo.framework.R;
import com.renvozo.library.uxkit.util.codingUtil.ShownValueRecord;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.common.LimitTipsConfig;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraARSticker;
import com.renvozo.mtxx.config.AppConfig;

/**
 * 限免素材提示
 */
public class LimitTipsHelper {

    /**
     * Built on the first successful showLimitDialog call and reused afterwards, so it keeps the
     * context passed to that first call.
     */
    private CommonAlertDialog dialog;
    /**
     * Shared state whose listener and materialAdapter decide how tips are shown and where AR
     * subcategories are looked up.
     */
    private LimitTipsState tipsState;

    public LimitTipsHelper(LimitTipsState tipsState) {
        this.tipsState = tipsState;
    }

    /**
     * A null context or material does nothing. The branches are exclusive: camera stickers and AR
     * operate stickers are matched by category first, and only other categories fall through to
     * the generic time-limited rule.
     */
    public void showLimitTips(Context activity, MaterialEntity m) {
        if (activity != null && m != null) {
            if (m.getCategoryId() == Category.CAMERA_STICKER.getCategoryId()) {
                // AR魔镜限免
                if (m.getEndTime() > 0) {
                    // The value given to the record is the app version code, so whether this tip
                    // counts as shown is tied to the installed version.
                    ShownValueRecord spHelper = new ShownValueRecord("sp_key_ar_sticker_limit_tips_shown_versions", String.valueOf(AppConfig.getInstance().getVersionCode()));
                    if (spHelper.shouldShow()) {
                        if (tipsState.listener != null) {
                            // When an animated tip view is bound, the tip goes there and the
                            // record is not marked. Only the dialog path below marks it, and only
                            // after a successful display.
                            tipsState.listener.show(R.string.meitu_camera__limited_material_tips);
                        } else if (showLimitDialog(activity, false)) {
                            spHelper.markShown();
                        }
                    }
                }
            } else if (m.getCategoryId() == Category.CAMERA_AR_OPERATE_STICKER.getCategoryId()) {
                // AR运营贴纸限免
                if (m.getMaterialType() == MaterialEntity.TYPE_TIME_LIMIT) {
                    MaterialAdapter materialAdapter = tipsState.materialAdapter;
                    if (materialAdapter != null) {
                        SubCategoryEntity subCategory = materialAdapter.getSubCategory(m);
                        if (subCategory != null) {
                            if (subCategory instanceof SubCategoryCameraARSticker) {
                                SubCategoryCameraARSticker arSticker = (SubCategoryCameraARSticker) subCategory;
                                // Here the record value is the subcategory's icon URL rather than
                                // the app version, so a subcategory with a different icon URL is
                                // tracked separately.
                                ShownValueRecord spHelper = new ShownValueRecord("sp_key_ar_operate_sticker_limit_tips_shown_versions", arSticker.getIconUrl());
                                if (spHelper.shouldShow() && showLimitDialog(activity, false)) {
                                    spHelper.markShown();
                                }
                            }
                        }
                    }
                }
            } else if (m.getMaterialType() == MaterialEntity.TYPE_TIME_LIMIT) {
                // 特效(非滤镜)限免
                if (m.getCategoryId() != Category.FILTER.getCategoryId()) {
                    // One boolean per category id in the "setting" preferences; for example,
                    // category 5 uses the key sp_key_limit_tips_shown_prefix_5.
                    final String suffix = "sp_key_limit_tips_shown_prefix_" + m.getCategoryId();
                    boolean limitTipsShown = SharedPreferencesUtils.getBoolean("setting", suffix, false);
                    if (!limitTipsShown) {
                        // checkConfig is true here, so the dialog also needs the global flag on,
                        // and it turns that flag off after showing. The per-category key is
                        // written only when the dialog really appeared.
                        if (showLimitDialog(activity, true)) {
                            SharedPreferencesUtils.putBoolean("setting", suffix, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the dialog was shown. A null context, or checkConfig true with the
     * global flag off, returns false without touching the dialog.
     */
    public boolean showLimitDialog(Context context, boolean checkConfig) {
        boolean shown = false;
        if (context != null && (!checkConfig || LimitTipsConfig.limitTips.getBooleanValue())) {
            if (dialog == null) {
                Resources resources = context.getResources();
                // With cancel on touch and cancel on back both disabled and no close button,
                // closing relies on the OK button and the back-key handler below.
                dialog = new CommonAlertDialog.AlertDialogBuilder(context)
                        .setCancelable(false)
                        .setTitle(R.string.modular__limit_tips_title)
                        .setMessage(resources.getString(R.string.module__limit_tips))
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LimitTipsHelper.this.dialog.dismiss();
                            }
                        }).setShowCloseButton(false)
                        .create(1);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean ret = false;
                        // Consumes the back key and dismisses, since setCancelable(false) would
                        // otherwise ignore it. Other keys pass through unhandled.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            LimitTipsHelper.this.dialog.dismiss();
                            ret = true;
                        }
                        return ret;
                    }
                });
            }

            // A dialog already on screen is dismissed before show, so a repeated call redisplays
            // the same dialog.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.show();

            if (checkConfig) {
                // 提示框展示成功时，修改配置项
                LimitTipsConfig.limitTips.setValue(Boolean.FALSE, true);
            }

            shown = true;
        }

        return shown;
    }
}
