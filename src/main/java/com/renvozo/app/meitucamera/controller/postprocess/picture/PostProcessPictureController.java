/*
 * Runs the post-processing screen for a picture. The constructor themes the right menu and wires
 * the filter button. showPostProcessFragments adds one panel, hidden, under
 * fragment_tag_post_process: a PostEffectFragment or a filter selector. In mode 1 it may also add
 * a hidden share panel. toggleFragment later slides that panel in or out while
 * PostProcessMenuController moves the menus the opposite way; back and dismiss go through the same
 * toggle. forwardEvent and getCurrentFilterFragment only find a panel after
 * showPostProcessFragments has run.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.app.meitucamera.CameraMaterialPanel;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.PostFilterSelectorFragment;
import com.renvozo.app.meitucamera.PostEffectFragment;
import com.renvozo.app.meitucamera.ShareFragment;
import com.renvozo.app.meitucamera.controller.picturepreview.PicturePreviewController;
import com.renvozo.app.meitucamera.parcelable.PostProcessIntentExtra;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.meitupic.community.CommunityTipsPopup;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;

/**
 * 拍照后处理界面控制类
 */
public class PostProcessPictureController extends AbsUIController implements View.OnClickListener {
    /**
     * The panel this controller shows and hides. Only showPostProcessFragments sets it, to a new
     * panel or the one the fragment manager restored. While it is null, toggling, back and dismiss
     * do nothing.
     */
    private Fragment currentFragment;
    private ShareFragment shareFragment;
    /**
     * Picks the PostEffectFragment (true) or the PostFilterSelectorFragment panel (false) in
     * showPostProcessFragments. Only the constructor sets it, so the same branch runs on every
     * call.
     */
    private volatile boolean useDefaultFragment = false;
    private PostEffectFragment postProcessFragment;
    /**
     * 界面模式标识
     */
    private int mode;

    /**
     * 滤镜按钮
     */
    private ImageView filterButton;
    /**
     * Set only in the filter-selector branch, while postProcessFragment is set only in the other
     * branch. Because useDefaultFragment is fixed, at most one of the two is ever non-null.
     */
    private CameraMaterialPanel filterFragment;
    /**
     * 是否开启滤镜功能
     */
    private boolean filterEnabled;
    /**
     * Passed unchanged to both panel factories.
     */
    private boolean fromCamera;
    /**
     * Selects the grey drawer, the dark filter drawable and the dark label color in initMenuViews.
     */
    private boolean darkTheme;
    /**
     * intent 附加信息
     */
    private PostProcessIntentExtra intentExtra;

    /**
     * Passed only to PostFilterSelectorFragment.newInstance. The bundle later forces
     * arg_key_fetch_material_silently to false regardless.
     */
    private boolean fetchMaterials;
    /**
     * Tips popup anchored to btn_publish. showPublishTip shows its tip, and toggleFragment
     * dismisses it before moving the panel.
     */
    private CommunityTipsPopup publishHelper;
    /**
     * 用于生成分享文字的对象
     */
    private PictureSaveController shareIntentProvider;
    /**
     * toggleFragment calls this without a null check, so a null constructor argument would throw
     * as soon as the panel toggles.
     */
    private PostProcessMenuController menuController;

    /**
     * @param filterEnabled 是否启用滤镜功能
     */
    public PostProcessPictureController(Activity context, UiWrapper uiWrapper, PostProcessMenuController menuController, PostProcessIntentExtra intentExtra, int mode, boolean filterEnabled, boolean fromCamera, boolean useDefaultFragment, boolean fetchMaterials, boolean darkTheme) {
        super(context, uiWrapper);
        this.mode = mode;
        this.filterEnabled = filterEnabled;
        this.fromCamera = fromCamera;
        this.intentExtra = intentExtra;
        this.useDefaultFragment = useDefaultFragment;
        this.fetchMaterials = fetchMaterials;
        this.darkTheme = darkTheme;
        // Runs after darkTheme and filterEnabled are assigned, because it reads both.
        initMenuViews();
        //初始化发布功能
        publishHelper = new CommunityTipsPopup(context, new UiWrapper("ActivityPicturePostProcess").wrapUi(1, context.findViewById(R.id.btn_publish)));

        this.menuController = menuController;

    }

    private void initMenuViews() {
        View rightMenu = findViewById(R.id.ll_right_menu);
        rightMenu.setBackgroundResource(darkTheme ? R.drawable.meitu_camera__right_floating_drawer_grey : R.drawable.meitu_camera__right_floating_drawer);
        filterButton = (ImageView) findViewById(R.id.btn_adjust_filter);
        filterButton.setBackgroundResource(darkTheme ? R.drawable.meitu_camera__post_filter_dark : R.drawable.meitu_camera__post_filter);
        TextView filterText = (TextView) findViewById(R.id.tv_adjust_filter);
        filterText.setTextColor(darkTheme ? Color.parseColor("#2C2E30") : Color.WHITE);
        // With filters disabled, the whole right menu is GONE and no click listener is attached,
        // so onClick never receives rl_adjust_filter.
        if (!filterEnabled) {
            rightMenu.setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_adjust_filter).setOnClickListener(this);
        }
    }

    /**
     * 将事件转发到子控制器中
     */
    public void forwardEvent(final PicturePreviewController previewController) {
        // Only the panel created by showPostProcessFragments is non-null; calling earlier binds
        // nothing.
        if (filterFragment != null) {
            filterFragment.bindController(previewController);
        }

        if (postProcessFragment != null) {
            postProcessFragment.setEffectListener(previewController);
        }
    }

    public void setShareIntentProvider(PictureSaveController shareIntentProvider) {
        this.shareIntentProvider = shareIntentProvider;
    }

    public void showPostProcessFragments() {
        Activity context = getSecureContextForUI();

        // With no usable context, nothing is added and no transaction is committed.
        if (context != null) {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = (((FragmentActivity) context).getSupportFragmentManager()).beginTransaction();

            if (useDefaultFragment) {
                // Reuses a fragment the manager already holds under the tag, for example after the
                // activity is recreated, so a second copy is not added.
                postProcessFragment = (PostEffectFragment) fragmentManager.findFragmentByTag("fragment_tag_post_process");
                if (postProcessFragment == null) {
                    // A null intentExtra means fromAlbum is false and sequence is 0.
                    postProcessFragment = PostEffectFragment.newInstance(false, mode, fromCamera, useDefaultFragment, intentExtra != null && intentExtra.fromAlbum, false, intentExtra != null ? intentExtra.sequence : 0);
                }
                currentFragment = postProcessFragment;

            } else {
                filterFragment = (CameraMaterialPanel) fragmentManager.findFragmentByTag("fragment_tag_post_process");
                if (filterFragment == null) {
                    filterFragment = PostFilterSelectorFragment.newInstance(R.layout.meitu_camera__fragment_post_filter_selector,
                            mode, false, fromCamera, useDefaultFragment, intentExtra != null && intentExtra.fromAlbum, fetchMaterials, false, intentExtra != null ? intentExtra.sequence : 0,
                            false);
                }
                currentFragment = filterFragment;
            }

            if (currentFragment != null) {
                // The fragment is added only if not yet attached, because adding an attached
                // fragment again throws IllegalStateException.
                if (!currentFragment.isAdded()) {
                    fragmentTransaction.add(
                            R.id.fl_container_post_filter,
                            currentFragment,
                            "fragment_tag_post_process"
                    );
                }
                // A new or restored panel is hidden in this transaction, so it stays invisible
                // until toggleFragment shows it.
                fragmentTransaction.hide(currentFragment);
                // The selection keys are written into the existing argument bundle, so a restored
                // panel has them overwritten too. A panel without arguments gets none.
                Bundle bundle = currentFragment.getArguments();
                if (bundle != null) {

                    //从相册进入或来源类型为1时强制选中固定滤镜
                    if (intentExtra != null && (intentExtra.fromAlbum || intentExtra.sourceType == 1)) {
                        bundle.putLong("arg_key_initial_selected_subcategory_id", 2002100L);
                        bundle.putLong("arg_key_initial_selected_material_id", 2002100000L);
                    } else {
                        //默认选中上次滤镜
                        Long subCatId = CameraPrefs.filterIdPref.getValue().first;
                        Long filterID = CameraPrefs.filterIdPref.getValue().second;
                        // A missing saved ID becomes -1, because a null Long would fail to unbox
                        // into putLong.
                        bundle.putLong("arg_key_initial_selected_subcategory_id", subCatId != null ? subCatId : -1);
                        bundle.putLong("arg_key_initial_selected_material_id", filterID != null ? filterID : -1);
                    }
                    // Silent fetching is always switched off, whichever branch set the IDs.
                    bundle.putBoolean("arg_key_fetch_material_silently", false);

                    currentFragment.setArguments(bundle);
                }
            }

            // The share panel is only for mode 1, and only when intentExtra is null or both
            // saveEnabled and flipped are false.
            if (mode == 1 && (intentExtra == null || (!intentExtra.saveEnabled && !intentExtra.flipped))) {
                shareFragment = (ShareFragment) fragmentManager.findFragmentByTag(ShareFragment.TAG);
                if (shareFragment == null) {
                    shareFragment = ShareFragment.newInstance();
                }

                // A share panel the manager already holds is neither re-added nor hidden here, so
                // it keeps whatever visibility it had.
                if (!shareFragment.isAdded()) {
                    fragmentTransaction.add(R.id.fl_container_share, shareFragment, ShareFragment.TAG).hide(shareFragment);
                }
            }

            // commitAllowingStateLoss lets the commit run even after the activity has saved its
            // state, but the change is lost if that state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    public void toggleFragment(String tag) {

        Activity context = getSecureContextForUI();
        if (context != null) {
            if (publishHelper != null && publishHelper.isTipsShowing()) {
                publishHelper.dismissTips();
            }

            FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            //后处理界面中fragment进入/退出动画
            fragmentTransaction.setCustomAnimations(R.anim.top_up, R.anim.top_down, R.anim.top_up, R.anim.top_down);
            // Only this tag has an effect; any other tag commits a transaction that only sets the
            // animations.
            if ("fragment_tag_post_process".equals(tag)) {
                if (currentFragment != null) {
                    // Showing the panel hides both menus and sets the mask color to 0, which is
                    // transparent. Hiding the panel brings the menus back and keeps the mask
                    // color. Both branches pass show=false, so the mask only fades out here.
                    if (currentFragment.isHidden()) {
                        fragmentTransaction.show(currentFragment);
                        menuController.animateBottomMenu(false);
                        menuController.animateRightMenu(false);
                        animateMask(0, false);
                    } else {
                        fragmentTransaction.hide(currentFragment);
                        menuController.animateBottomMenu(true);
                        menuController.animateRightMenu(true);
                        animateMask(Integer.MAX_VALUE, false);
                    }
                }
            }
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    public void updateShareContent(String imagePath) {
        // Works only when the share panel exists, which means mode 1, and the context is still
        // usable.
        if (shareFragment != null && (FragmentActivity) getSecureContextForUI() != null) {
            shareFragment.setImagePath(imagePath);
            if (shareIntentProvider != null) {
                Intent intent = new Intent();
                // putShareText fills the intent, and the texts are read back under three keys; any
                // missing key yields null for that text.
                intent = shareIntentProvider.putShareText(intent);
                shareFragment.setQzoneText(intent.getStringExtra("extra_material_share_text_for_qzone"));
                shareFragment.setWeiboText(intent.getStringExtra("extra_material_share_text_for_weibo"));
                shareFragment.setMeipaiText(intent.getStringExtra("extra_material_share_text_for_meipai"));
            }
            // Runs even without a shareIntentProvider, in which case only the image path has been
            // set.
            shareFragment.shareToMore();
        }
    }

    public void clearState() {

    }

    /**
     * 遮罩显示/隐藏动画
     *
     * @param targetColor 遮罩颜色，Integer.MAX_VALUE 表示不修改
     * @param show        是否显示遮罩
     */
    public void animateMask(final int targetColor, final boolean show) {
        final View maskView = findViewById(R.id.mask_view);
        if (targetColor != Integer.MAX_VALUE) {
            maskView.setBackgroundColor(targetColor);
        }
        // A 300 ms alpha fade. The view becomes VISIBLE when a fade-in starts, so the fade can be
        // seen, and GONE only when a fade-out ends, so the fade plays fully.
        maskView.animate()
                .alpha(show ? 1.0f : 0.0f)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (show) {
                            maskView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!show) {
                            maskView.setVisibility(View.GONE);
                        }
                    }
                })
                .start();
    }

    public boolean dismissPostProcess() {
        // Returns true only when a visible panel was closed, so the caller treats the event as
        // handled. It returns false if there is no panel or it is already hidden.
        if (currentFragment != null && !currentFragment.isHidden()) {
            toggleFragment("fragment_tag_post_process");
            return true;
        }
        return false;
    }
    public boolean onBackPressed() {
        // Same test as dismissPostProcess: a visible panel is closed and the back press is
        // consumed; otherwise the caller handles it.
        if (currentFragment != null && !currentFragment.isHidden()) {
            toggleFragment("fragment_tag_post_process");
            return true;
        }
        return false;
    }
    public String getCurrentFragmentTag() {
        // Returns the tag only while the panel is visible; returns null before the panel exists or
        // while it is hidden.
        return (currentFragment != null && !currentFragment.isHidden()) ? "fragment_tag_post_process" : null;
    }


    public void showPublishTip() {
        // The tip is shown only in mode 2, under the same intentExtra condition that allows the
        // share panel in mode 1.
        if (mode == 2 && (intentExtra == null || (!intentExtra.saveEnabled && !intentExtra.flipped))) {
            if (publishHelper != null) {
                publishHelper.showTips(3000);
            }
        }
    }


    public CameraMaterialPanel getCurrentFilterFragment() {
        // Prefers the filter selector panel; in default mode it asks PostEffectFragment for its
        // selector. Both are null before showPostProcessFragments runs.
        return filterFragment != null ? filterFragment : (postProcessFragment != null ? postProcessFragment.getFilterSelector() : null);
    }

    @Override
    public void onClick(View v) {
        // The shared camera state's filterClickable gates the tap; while it is false, the tap does
        // nothing.
        if (v.getId() == R.id.rl_adjust_filter && CameraStateHolder.getInstance().state.filterClickable.booleanValue()) {
            toggleFragment("fragment_tag_post_process");
            onFilterClicked();
        }
    }

    private void onFilterClicked() {
        // Clears the on-screen new marker and the material center's new flag and count for camera
        // filters.
        findViewById(R.id.filter_has_new).setVisibility(View.INVISIBLE);
        MaterialCenterHelper.setSubModuleNew(Category.CAMERA_FILTER.getSubModuleId(), false);
        MaterialCenterHelper.clearNewCount(Category.CAMERA_FILTER.getCategoryId());


        // Only one of the two panels is ever set, so this resets whichever one exists.
        if (postProcessFragment != null) {
            postProcessFragment.resetFilter();
        } else if (filterFragment != null) {
            filterFragment.onFilterEntranceClicked();
        }
    }
}
