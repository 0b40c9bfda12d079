/*
 * Manages the lower material area of the puzzle screen. A radio menu picks one of four selector
 * fragments that share fl_material_container, and one ValueAnimator slides and fades that
 * container together with its divider and switch bar. A separate photo-edit fragment sits in its
 * own container and is shown or hidden with slide animations. initFragments must run before any
 * menu change, switchToFragment, updateSelectorVisibility or refresh call, because those methods
 * dereference all four selector fields. materialExpanded and animating are shared between the
 * toggle methods and the animator listeners. A back press closes photo edit and clears preview
 * focus through the controller given to setPreviewController.
 */
package com.renvozo.puzzle.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.framework.activity.MTFragmentActivity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleBackgroundEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.meitupic.materialcenter.download.MaterialBaseFragment;
import com.renvozo.puzzle.PuzzleMaterialFragment;
import com.renvozo.puzzle.PuzzleJointMaterialFragment;
import com.renvozo.puzzle.PuzzlePosterMaterialFragment;
import com.renvozo.puzzle.PuzzlePhotoEditFragment;
import com.renvozo.puzzle.TemplateSelectorFragment;
import com.mt.mtxx.mtxx.res.R;

import java.util.List;

/**
 * 素材面板及分类选择控制器
 */
public class PuzzleFragmentsController extends AbsUIController implements View.OnClickListener {

    /**
     * These three views receive the same translationY on every animator frame. The icon only swaps
     * its drawable when an animation ends, and is made visible when the panel is toggled.
     */
    private View fragmentSwitchIcon;
    private View dividerTop;
    private View fragmentSwitchContainer;
    private View materialContainer;

    /**
     * The four selectors share fl_material_container and switchToFragment shows one at a time.
     * photoEditFragment lives in fl_photo_edit_container. All five stay null until initFragments
     * or showPhotoEdit assigns them.
     */
    private TemplateSelectorFragment templateFragment;
    private PuzzlePosterMaterialFragment posterFragment;
    private PuzzleMaterialFragment freeFragment;
    private PuzzleJointMaterialFragment jointFragment;
    private PuzzlePhotoEditFragment photoEditFragment;

    /**
     * The template id is only the starting value, because initBottomMenu replaces it with the
     * group's checked id. Afterwards it records the last accepted menu choice, which the
     * fast-click path re-checks.
     */
    private int selectedMenuId = R.id.rb_puzzle_template;
    /**
     * A single 0-to-1 animator serves both directions. Each frame reads materialExpanded to decide
     * whether to slide the views out or back.
     */
    private final ValueAnimator expandAnimator = ValueAnimator.ofFloat(0f, 1f);
    private final float slideOffsetPx = DensityUtil.dip2px(120.5f);
    /**
     * When true, the container has been slid down by slideOffsetPx, faded to 0 and made INVISIBLE
     * once the animation ends. animating is set by toggleMaterialPanel and cleared in
     * onAnimationEnd, so toggles cannot overlap.
     */
    private boolean materialExpanded = false;
    private boolean animating = false;
    /**
     * photoEditMode goes to PuzzlePhotoEditFragment.newInstance, and puzzleType goes to
     * newInstance of each of the four selectors.
     */
    private int photoEditMode;
    private int puzzleType;
    private PuzzlePreviewController previewController;

    /**
     * initViews runs before the two modes are stored, which works because it does not read them.
     * The fragments are not created here, so the caller must invoke initFragments afterwards.
     */
    public PuzzleFragmentsController(Activity activity, UiWrapper uiWrapper, int photoEditMode, int puzzleType) {
        super(activity, uiWrapper);
        initViews();
        this.photoEditMode = photoEditMode;
        this.puzzleType = puzzleType;
    }

    /**
     * This is optional: only handleBackPressed uses it, and it checks for null first.
     */
    public void setPreviewController(PuzzlePreviewController previewController) {
        this.previewController = previewController;
    }

    /**
     * The switch bar and the four radio buttons report taps to onClick. The animator listeners and
     * the menu listener are attached once here.
     */
    private void initViews() {
        fragmentSwitchContainer = findViewById(R.id.fl_fragment_switch);
        fragmentSwitchContainer.setOnClickListener(this);
        dividerTop = findViewById(R.id.divider_material_fragment_top);
        materialContainer = findViewById(R.id.fl_material_container);
        fragmentSwitchIcon = findViewById(R.id.iv_fragment_switch);

        findViewById(R.id.rb_puzzle_template).setOnClickListener(this);
        findViewById(R.id.rb_puzzle_poster).setOnClickListener(this);
        findViewById(R.id.rb_puzzle_free).setOnClickListener(this);
        findViewById(R.id.rb_puzzle_joint).setOnClickListener(this);

        initSlideAnimator();
        initBottomMenu();
    }

    /**
     * Menu changes run through this listener: switch the shown fragment, collapse the panel if
     * needed, show only the matching presenter, then record the id.
     */
    private void initBottomMenu() {
        final RadioGroup menu = (RadioGroup) findViewById(R.id.bottom_menu);
        menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                // only react to the button that became checked
                if (radioButton != null && !radioButton.isChecked()) {
                    return;
                }
                // Only a change that isFastClick(300L) does not flag is applied. Otherwise the
                // else branch undoes it.
                if (!MTFragmentActivity.isFastClick(300L)) {
                    if (checkedId == R.id.rb_puzzle_template) {
                        selectedMenuId = checkedId;
                        switchToFragment("FragmentPuzzleTemplateSelector");
                    } else if (checkedId == R.id.rb_puzzle_poster) {
                        selectedMenuId = checkedId;
                        switchToFragment("FragmentPuzzlePosterSelector");
                    } else if (checkedId == R.id.rb_puzzle_free) {
                        selectedMenuId = checkedId;
                        switchToFragment("FragmentPuzzleFreeSelector");
                    } else if (checkedId == R.id.rb_puzzle_joint) {
                        selectedMenuId = checkedId;
                        switchToFragment("FragmentPuzzleJointSelector");
                    }
                    // The fragment switch comes first, so the collapse and the presenter
                    // visibility change act on the newly shown selector.
                    collapseMaterialPanelIfExpanded();
                    updateSelectorVisibility(checkedId);
                    selectedMenuId = checkedId;
                } else {
                    // Re-checking the last accepted button moves the group's selection back to it.
                    // This relies on selectedMenuId always being an id inside this group.
                    RadioButton preRadioButton = (RadioButton) group.findViewById(selectedMenuId);
                    preRadioButton.setChecked(true);
                }
            }
        });
        // This runs during construction, so selectedMenuId matches whichever button the layout
        // marks as checked.
        selectedMenuId = menu.getCheckedRadioButtonId();
    }

    /**
     * All four presenters are hidden first, so at most one is visible. An id outside the four
     * buttons leaves all of them hidden.
     */
    private void updateSelectorVisibility(int checkedId) {
        templateFragment.setMaterialPresenterVisible(false);
        posterFragment.setMaterialPresenterVisible(false);
        freeFragment.setMaterialPresenterVisible(false);
        jointFragment.setMaterialPresenterVisible(false);
        if (checkedId == R.id.rb_puzzle_template) {
            templateFragment.setMaterialPresenterVisible(true);
        } else if (checkedId == R.id.rb_puzzle_poster) {
            posterFragment.setMaterialPresenterVisible(true);
        } else if (checkedId == R.id.rb_puzzle_free) {
            freeFragment.setMaterialPresenterVisible(true);
        } else if (checkedId == R.id.rb_puzzle_joint) {
            jointFragment.setMaterialPresenterVisible(true);
        }
    }

    /**
     * Each run lasts 200 ms with no delay and slows down toward the end.
     */
    private void initSlideAnimator() {
        expandAnimator.setDuration(200);
        expandAnimator.setStartDelay(0L);
        expandAnimator.setInterpolator(new DecelerateInterpolator());
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: at value 0.25 with materialExpanded true, translationY is 0.25 ×
                // slideOffsetPx and alpha is 0.75. With it false, translationY is 0.75 ×
                // slideOffsetPx and alpha is 0.25.
                float value = (float) animation.getAnimatedValue();
                final float translationY;
                if (materialExpanded) {
                    translationY = slideOffsetPx * value;
                    Debug.log("PuzzleFragmentsController", "translationY: " + translationY);
                    materialContainer.setAlpha(1 - value);
                } else {
                    translationY = slideOffsetPx * (1 - value);
                    Debug.log("PuzzleFragmentsController", "translationY: " + translationY);
                    materialContainer.setAlpha(value);
                }
                materialContainer.setTranslationY(translationY);
                dividerTop.setTranslationY(translationY);
                fragmentSwitchContainer.setTranslationY(translationY);
            }
        });
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After sliding out, the container becomes INVISIBLE and the icon shows the up
                // drawable. After sliding back, only the icon changes to the down drawable.
                if (materialExpanded) {
                    findViewById(R.id.fl_material_container).setVisibility(View.INVISIBLE);
                    fragmentSwitchIcon.setBackgroundResource(R.drawable.meitu_puzzle__fragment_swtich_up);
                } else {
                    fragmentSwitchIcon.setBackgroundResource(R.drawable.meitu_puzzle__fragment_swtich_down);
                }
                // Clearing the flag here is what lets the next toggleMaterialPanel call start.
                animating = false;
            }
        });
    }

    /**
     * The call is ignored while an animation runs. Otherwise it flips materialExpanded before
     * start, because the update listener reads the new value on the first frame.
     */
    public void toggleMaterialPanel() {
        if (animating) return;
        animating = true;
        materialExpanded = !materialExpanded;
        expandAnimator.start();
        // When sliding back in, the container must be VISIBLE before the fade-in frames run, since
        // onAnimationEnd had made it INVISIBLE.
        if (!materialExpanded) {
            View view = findViewById(R.id.fl_material_container);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            fragmentSwitchIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This only acts when the flag is false. It sets the flag and starts the slide-out without
     * touching animating.
     */
    public void expandMaterialPanel() {
        if (!materialExpanded) {
            materialExpanded = true;
            expandAnimator.start();
            fragmentSwitchIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggling from true flips the flag to false, which slides the container back and makes it
     * visible.
     */
    public void collapseMaterialPanelIfExpanded() {
        if (materialExpanded) {
            toggleMaterialPanel();
        }
    }

    /**
     * A tag other than the four known ones falls back to the template selector, because
     * baseFragment starts as templateFragment. Example: "X" shows the template selector.
     */
    public void switchToFragment(String tag) {
        FragmentActivity fragmentActivity = (FragmentActivity) getSecureContextForUI();
        if (fragmentActivity != null) {
            MaterialBaseFragment baseFragment = templateFragment;
            if ("FragmentPuzzleTemplateSelector".equals(tag)) {
                baseFragment = templateFragment;
            } else if ("FragmentPuzzlePosterSelector".equals(tag)) {
                baseFragment = posterFragment;
            } else if ("FragmentPuzzleFreeSelector".equals(tag)) {
                baseFragment = freeFragment;
            } else if ("FragmentPuzzleJointSelector".equals(tag)) {
                baseFragment = jointFragment;
            }

            // One transaction hides all four selectors and shows the chosen one. Every selector
            // field must therefore be non-null.
            if (baseFragment != null) {
                fragmentActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .hide(templateFragment)
                        .hide(posterFragment)
                        .hide(freeFragment)
                        .hide(jointFragment)
                        .show(baseFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * This returns true only when the photo-edit fragment was showing: it hides it and clears
     * preview focus. It returns false when no activity is available, so the caller handles the
     * back press.
     */
    public boolean handleBackPressed() {
        FragmentActivity activity = (FragmentActivity) getSecureContextForUI();
        if (activity == null) {
            return false;
        }
        if (photoEditFragment != null && !photoEditFragment.isHidden()) {
            hidePhotoEdit();
            if (previewController != null) {
                previewController.clearPreviewEditFocus();
            }
            return true;
        }
        return false;
    }

    /**
     * Fragments already held by the manager under their tags are reused, for example after
     * recreation. Missing ones are created, so each tag is attached only once.
     */
    public void initFragments() {
        FragmentActivity fragmentActivity = (FragmentActivity) getSecureContextForUI();
        if (fragmentActivity != null) {
            FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();

            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();

            templateFragment = (TemplateSelectorFragment) fragmentManager.findFragmentByTag("FragmentPuzzleTemplateSelector");
            if (templateFragment == null) {
                templateFragment = TemplateSelectorFragment.newInstance(puzzleType);
                // Only the template selector is added visible. The other three are added hidden,
                // which matches the template button being the starting menu choice.
                transaction.add(R.id.fl_material_container, templateFragment, "FragmentPuzzleTemplateSelector");
            }

            posterFragment = (PuzzlePosterMaterialFragment) fragmentManager.findFragmentByTag("FragmentPuzzlePosterSelector");
            if (posterFragment == null) {
                posterFragment = PuzzlePosterMaterialFragment.newInstance(puzzleType);
                transaction.add(R.id.fl_material_container, posterFragment, "FragmentPuzzlePosterSelector").hide(posterFragment);
            }

            freeFragment = (PuzzleMaterialFragment) fragmentManager.findFragmentByTag("FragmentPuzzleFreeSelector");
            if (freeFragment == null) {
                freeFragment = PuzzleMaterialFragment.newInstance(puzzleType);
                transaction.add(R.id.fl_material_container, freeFragment, "FragmentPuzzleFreeSelector").hide(freeFragment);
            }

            jointFragment = (PuzzleJointMaterialFragment) fragmentManager.findFragmentByTag("FragmentPuzzleJointSelector");
            if (jointFragment == null) {
                jointFragment = PuzzleJointMaterialFragment.newInstance(puzzleType);
                transaction.add(R.id.fl_material_container, jointFragment, "FragmentPuzzleJointSelector").hide(jointFragment);
            }

            photoEditFragment = (PuzzlePhotoEditFragment) fragmentManager.findFragmentByTag("FragmentPuzzlePhotoEditSelector");
            if (photoEditFragment == null) {
                photoEditFragment = PuzzlePhotoEditFragment.newInstance(photoEditMode);
                // The photo-edit fragment uses replace on its own container and starts hidden, so
                // it never stacks over the selectors.
                transaction.replace(R.id.fl_photo_edit_container, photoEditFragment, "FragmentPuzzlePhotoEditSelector").hide(photoEditFragment);
            }
            // commitAllowingStateLoss lets this commit go through even after the activity has
            // saved its state. The change may then be missing after a restore.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * This is false when the fragment has not been created yet.
     */
    public boolean isPhotoEditVisible() {
        return photoEditFragment != null && !photoEditFragment.isHidden();
    }

    public void resetPhotoEditState() {
        if (photoEditFragment != null) {
            photoEditFragment.setModified(false);
        }
    }

    /**
     * This scans the photo-edit presenter's sub-category for the first material whose id equals
     * 1010201000L. It selects that material and sets position 0. A null sub-category, a null list
     * or no match changes nothing.
     */
    public void selectDefaultMaterial() {
        if (photoEditFragment != null) {
            SubCategoryEntity subCategoryEntity = this.photoEditFragment.getMaterialPresenter().getSubCategory();
            if (subCategoryEntity != null) {
                List<MaterialEntity> materials = subCategoryEntity.getMaterials();
                if (materials != null) {
                    for (MaterialEntity material : materials) {
                        if (material.getMaterialId() == 1010201000L) {
                            photoEditFragment.getMaterialPresenter().selectMaterial(material);
                            photoEditFragment.setSelectedPosition(0);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The fragment is looked up by tag again instead of trusting the field. It is created and
     * placed by replace if absent, or shown if present.
     */
    public void showPhotoEdit(boolean restore) {
        FragmentActivity fragmentActivity = (FragmentActivity) getSecureContextForUI();
        if (fragmentActivity != null) {
            FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            // The enter, exit, pop-enter and pop-exit slots all use top_up and top_down, so
            // showing and hiding animate the same way.
            transaction.setCustomAnimations(R.anim.top_up, R.anim.top_down, R.anim.top_up, R.anim.top_down);
            photoEditFragment = (PuzzlePhotoEditFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag("FragmentPuzzlePhotoEditSelector");
            if (photoEditFragment == null) {
                photoEditFragment = PuzzlePhotoEditFragment.newInstance(photoEditMode);
                photoEditFragment.setRestore(restore);
                transaction.replace(R.id.fl_photo_edit_container, photoEditFragment, "FragmentPuzzlePhotoEditSelector");
            } else {
                photoEditFragment.setRestore(restore);
                transaction.show(photoEditFragment);
            }
            // Each time the fragment is shown it starts with its modified flag cleared, whether it
            // was just created or reused.
            photoEditFragment.setModified(false);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * A transaction is committed only when the fragment exists and is currently showing. Repeated
     * calls do nothing.
     */
    public void hidePhotoEdit() {
        FragmentActivity fragmentActivity = (FragmentActivity) getSecureContextForUI();
        if (fragmentActivity != null) {
            photoEditFragment = (PuzzlePhotoEditFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag("FragmentPuzzlePhotoEditSelector");
            if (photoEditFragment != null && !photoEditFragment.isHidden()) {
                FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.top_up, R.anim.top_down, R.anim.top_up, R.anim.top_down);
                transaction.hide(photoEditFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * This does nothing until the photo-edit fragment exists.
     */
    public void applyPhotoEditParam(long paramId, float value) {
        if (photoEditFragment != null) {
            photoEditFragment.applyParam(paramId, value);
        }
    }

    /**
     * refreshLists is called on every selector except the one named by the tag.
     */
    public void pauseSelectorsExcept(String tag) {
        boolean isTemplatePause;
        boolean isPostPause;
        boolean isFreePause;
        boolean isJointPause;
        if ("FragmentPuzzleTemplateSelector".equals(tag)) {
            isTemplatePause = false;
            isPostPause = true;
            isFreePause = true;
            isJointPause = true;
        } else if ("FragmentPuzzlePosterSelector".equals(tag)) {
            isTemplatePause = true;
            isPostPause = false;
            isFreePause = true;
            isJointPause = true;
        } else if ("FragmentPuzzleFreeSelector".equals(tag)) {
            isTemplatePause = true;
            isPostPause = true;
            isFreePause = false;
            isJointPause = true;
        } else if ("FragmentPuzzleJointSelector".equals(tag)) {
            isTemplatePause = true;
            isPostPause = true;
            isFreePause = true;
            isJointPause = false;
        } else {
            isTemplatePause = true;
            isPostPause = true;
            isFreePause = true;
            isJointPause = true;
        }

        if (isTemplatePause) {
            templateFragment.getMaterialPresenter().refreshLists();
        }

        if (isPostPause) {
            posterFragment.getMaterialPresenter().refreshLists();
        }

        if (isFreePause) {
            freeFragment.getMaterialPresenter().refreshLists();
        }

        if (isJointPause) {
            jointFragment.getMaterialPresenter().refreshLists();
        }
    }

    /**
     * This is the inverse of pauseSelectorsExcept: only the selector named by the tag is
     * refreshed, and an unknown tag refreshes none.
     */
    public void resumeSelector(String tag) {
        boolean isTemplateResume = false;
        boolean isPostResume = false;
        boolean isFreeResume = false;
        boolean isJointResume = false;
        if ("FragmentPuzzleTemplateSelector".equals(tag)) {
            isTemplateResume = true;
        } else if ("FragmentPuzzlePosterSelector".equals(tag)) {
            isPostResume = true;
        } else if ("FragmentPuzzleFreeSelector".equals(tag)) {
            isFreeResume = true;
        } else if ("FragmentPuzzleJointSelector".equals(tag)) {
            isJointResume = true;
        }

        if (isTemplateResume) {
            templateFragment.getMaterialPresenter().refreshLists();
        }

        if (isPostResume) {
            posterFragment.getMaterialPresenter().refreshLists();
        }

        if (isFreeResume) {
            freeFragment.getMaterialPresenter().refreshLists();
        }

        if (isJointResume) {
            jointFragment.getMaterialPresenter().refreshLists();
        }
    }

    /**
     * Exact ids 3001, 3003 and 3004 map to the template, free and joint selectors, and 3011
     * through 3019 inclusive map to the poster selector. Example: 3015 returns posterFragment, and
     * 3002 returns null.
     */
    public MaterialBaseFragment getSelectorByMaterialId(long materialId) {
        if (materialId == 3001) {
            return templateFragment;
        } else if (materialId == 3003) {
            return freeFragment;
        } else if (materialId == 3004) {
            return jointFragment;
        } else if (materialId >= 3011 && materialId <= 3019) {
            return posterFragment;
        }
        return null;
    }

    /**
     * Taps that isFastClick(300L) flags are dropped before anything else runs.
     */
    @Override
    public void onClick(View v) {
        if (MTFragmentActivity.isFastClick(300L)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.fl_fragment_switch) {
            toggleMaterialPanel();
        } else if (id == R.id.rb_puzzle_template || id == R.id.rb_puzzle_poster || id == R.id.rb_puzzle_free || id == R.id.rb_puzzle_joint) {
            // A radio button toggles the panel only if it is checked when the click is handled.
            // Changing the selection itself goes through the menu's OnCheckedChangeListener.
            if (((RadioButton) v).isChecked()) {
                toggleMaterialPanel();
            }
        }
    }

    /**
     * These are callbacks for puzzle events. onMaterialSelected returns a boolean whose meaning is
     * up to the code that calls it.
     */
    public interface PuzzleEventListener {

        void onPuzzleReset();

        boolean onMaterialSelected(MaterialBaseFragment materialFragment);

        void onBackgroundApplied(PatchedWorldEntity patchedWorld, NewPuzzleBackgroundEntity background, boolean apply);

        void onFrameApplied(PatchedWorldEntity patchedWorld, PuzzleFrame frame);

        void onPatchedWorldSelected(PatchedWorldEntity world);

        void onFrameSelected(PuzzleFrame puzzleFrame);

        void onPuzzleCleared();
    }


}
