/*
 * Shows and hides the camera's bottom menu panels (effect menu, AR operate selector, AR sticker
 * selector and the sub-filter panel that goes with the sticker selector). It finds each panel as a
 * fragment by tag in the activity's support FragmentManager and changes them together in one
 * transaction. switchMenu toggles one panel: a hidden panel is shown and the others are hidden, a
 * visible one is hidden. It also posts a resize of the filter container and passes the result to
 * the camera mode controller. dismissOpenMenus closes panels by calling switchMenu on each visible
 * one. The query methods return false, and the other methods stop, when getSecureContextForUI
 * gives null.
 */
package com.renvozo.app.meitucamera.widget;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renvozo.app.meitucamera.ActivityCamera;
import com.renvozo.app.meitucamera.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.UIControllerManager;

/**
 * Expects an ActivityCamera as its UI context, because every method casts getSecureContextForUI to
 * that type.
 */
public class EffectMenuController extends AbsUIController
{
    /**
     * Created on the constructing thread, so the posted container resizes run on that thread's
     * looper after the current message has finished.
     */
    private final Handler handler = new Handler();

    public EffectMenuController(Activity attachedActivity)
    {
        // The activity is cast to UIControllerManager, so it must implement that interface or the
        // constructor throws ClassCastException.
        super(attachedActivity, (UIControllerManager) attachedActivity);
    }

    public boolean isAnyMenuVisible()
    {
        // Short-circuits in this order, so the later fragment lookups are skipped once one panel
        // is found visible.
        return isStickerSelectorShown() || isOperateSelectorShown() || isEffectMenuShown();
    }

    /**
     * A panel counts as shown only when a fragment is added under its tag and is not hidden; a
     * missing fragment counts as not shown.
     */
    boolean isStickerSelectorShown()
    {
        ActivityCamera activity = (ActivityCamera) getSecureContextForUI();
        if (activity != null)
        {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("FragmentARStickerSelector");
            return f != null && !f.isHidden();
        }

        return false;
    }

    boolean isOperateSelectorShown()
    {
        ActivityCamera activity = (ActivityCamera) getSecureContextForUI();
        if (activity != null)
        {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("FragmentAROperateSelector");
            return f != null && !f.isHidden();
        }

        return false;
    }

    boolean isEffectMenuShown()
    {
        ActivityCamera activity = (ActivityCamera) getSecureContextForUI();
        if (activity != null)
        {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("FragmentCameraEffect");
            return f != null && !f.isHidden();
        }

        return false;
    }

    /**
     * Checks in the order sticker, effect, operate and returns the first match. If several panels
     * were somehow visible, the sticker tag wins. Returns null when none is visible.
     */
    public String getVisibleMenuTag()
    {
        if (isStickerSelectorShown())
        {
            return "FragmentARStickerSelector";
        } else if (isEffectMenuShown())
        {
            return "FragmentCameraEffect";
        } else if (isOperateSelectorShown())
        {
            return "FragmentAROperateSelector";
        } else
        {
            return null;
        }
    }

    /**
     * Toggles the panel named by menuTag. menuTag must be non-null. The fragment for that tag must
     * already be added, because its hidden state is read without a null check. Any other tag
     * changes no fragment, but still makes the container visible and reports false to the camera
     * mode controller.
     */
    public void switchMenu(final String menuTag, boolean animation, boolean notifyCameraModeController)
    {
        final ActivityCamera activity = (ActivityCamera) getSecureContextForUI();
        if (activity == null)
        {
            return;
        }

        // true once the requested menu has been hidden instead of shown
        boolean menuHidden = false;

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment cameraEffectFragment = fragmentManager.findFragmentByTag("FragmentCameraEffect");
        Fragment arOperationFragment = fragmentManager.findFragmentByTag("FragmentAROperateSelector");
        Fragment arStickerFragment = fragmentManager.findFragmentByTag("FragmentARStickerSelector");
        Fragment arSubFilterFragment = fragmentManager.findFragmentByTag("FragmentSubFilterSelector");

        // All show and hide calls below go into this single transaction, so every panel changes
        // together when it is committed at the end.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animation)
        {
            // show uses the enter animation and hide uses the exit animation. The same pair is
            // repeated for back-stack pops.
            transaction.setCustomAnimations(R.anim.top_up,
                    R.anim.top_down,
                    R.anim.top_up,
                    R.anim.top_down);
        }

        if (menuTag.equals("FragmentCameraEffect"))
        {
            if (cameraEffectFragment.isHidden())
            {
                transaction.show(cameraEffectFragment);
                // Posted with zero delay, so the container gets the effect-menu height after
                // switchMenu has returned rather than during it.
                handler.postDelayed(new Runnable()
                {
                    @Override public void run()
                    {
                        activity.setViewHeight(activity.findViewById(R.id
                                        .fl_container_filter),
                                BaseApplication.getApplication().getResources().
                                        getDimensionPixelSize(R.dimen.meitu_camera__effect_menu_height));
                    }
                }, 0);
            } else
            {
                // Hiding the effect menu posts no resize, unlike the hide paths of the other two
                // panels.
                transaction.hide(cameraEffectFragment);
                menuHidden = true;
            }
            // Whatever happened to the requested panel, every other panel is hidden, so at most
            // one menu is left showing.
            if (arOperationFragment != null)
            {
                transaction.hide(arOperationFragment);
            }
            if (arStickerFragment != null)
            {
                transaction.hide(arStickerFragment);
            }
            if (arSubFilterFragment != null)
            {
                transaction.hide(arSubFilterFragment);
            }
        } else if (menuTag.equals("FragmentAROperateSelector"))
        {
            if (arOperationFragment.isHidden())
            {
                transaction.show(arOperationFragment);
                handler.postDelayed(new Runnable()
                {
                    @Override public void run()
                    {
                        activity.setViewHeight(activity.findViewById(R.id
                                        .fl_container_filter),
                                BaseApplication.getApplication().getResources().
                                        getDimensionPixelSize(R.dimen.meitu_camera__ar_operate_menu_height));
                    }
                }, 0);
            } else
            {
                transaction.hide(arOperationFragment);
                menuHidden = true;
                // On hide, the container returns to the tool-preview filter height 200 ms later,
                // not on the next pass of the queue.
                handler.postDelayed(new Runnable()
                {
                    @Override public void run()
                    {
                        activity.setViewHeight(activity.findViewById(R.id
                                        .fl_container_filter),
                                BaseApplication.getApplication().getResources().
                                        getDimensionPixelSize(R.dimen.meitu_camera__filter_menu_height_tool_preview));
                    }
                }, 200);
            }
            // No fragment is ever added under "FragmentSubFilterSelector" (the AR sub-filter panel
            // is not part of this app), so each panel is hidden only when it exists.
            hideIfPresent(transaction, cameraEffectFragment);
            hideIfPresent(transaction, arStickerFragment);
            hideIfPresent(transaction, arSubFilterFragment);
        } else if (menuTag.equals("FragmentARStickerSelector"))
        {
            if (arStickerFragment.isHidden())
            {
                transaction.show(arStickerFragment);
                // The sub-filter panel is shown together with the sticker selector, and it is
                // hidden with it at the next branch.
                if (arSubFilterFragment != null)
                {
                    transaction.show(arSubFilterFragment);
                }
                handler.postDelayed(new Runnable()
                {
                    @Override public void run()
                    {
                        activity.setViewHeight(activity.findViewById(R.id
                                        .fl_container_filter),
                                BaseApplication.getApplication().getResources().
                                        getDimensionPixelSize(R.dimen.meitu_camera__sticker_menu_height));
                    }
                }, 0);
            } else
            {
                transaction.hide(arStickerFragment);
                hideIfPresent(transaction, arSubFilterFragment);
                menuHidden = true;
                // Holds a dimension resource id, not pixels. It is converted to pixels inside the
                // runnable when it runs.
                final int showHeight = R.dimen.meitu_camera__filter_menu_height_tool_preview;
                handler.postDelayed(new Runnable()
                {
                    @Override public void run()
                    {
                        activity.setViewHeight(activity.findViewById(R.id
                                        .fl_container_filter),
                                BaseApplication.getApplication().getResources().getDimensionPixelSize(showHeight));
                    }
                }, 200);
            }
            hideIfPresent(transaction, arOperationFragment);
            hideIfPresent(transaction, cameraEffectFragment);
        }

        // Only an opening switch forces the filter container to VISIBLE. A closing switch leaves
        // the container's visibility unchanged.
        if (!menuHidden)
        {
            View container = activity.findViewById(R.id.fl_container_filter);
            if (container != null && container.getVisibility() != View.VISIBLE)
            {
                container.setVisibility(View.VISIBLE);
            }
        }

        // menuHidden is passed on to the controller. For example, closing the sticker panel passes
        // true and opening it passes false. toggleBottomMenu is used when notification is
        // requested, otherwise setBottomMenuVisible with a second argument of 0L.
        if (activity.getCameraModeController() != null)
        {
            if (notifyCameraModeController)
            {
                activity.getCameraModeController().toggleBottomMenu(menuHidden);
            } else
            {
                activity.getCameraModeController().setBottomMenuVisible(menuHidden, 0L);
            }
        }
        // Commits even if the activity has already saved its state. In that case the change may
        // not survive recreation, but it does not throw.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Convenience form of switchMenu that is animated and notifies the camera mode controller.
     */
    public void switchMenu(final String menuTag)
    {
        switchMenu(menuTag, true, true);
    }

    /**
     * Calls switchMenu once for each panel found visible. Each such panel gets its own transaction
     * and its own controller notification. Returns true if at least one panel was visible, and
     * false if none was or the activity is gone.
     */
    public boolean dismissOpenMenus(boolean animation, boolean notifyCameraModeController)
    {
        ActivityCamera activity = (ActivityCamera) getSecureContextForUI();
        if (activity == null)
        {
            return false;
        }
        boolean result = false;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment cameraEffectFragment = fragmentManager.findFragmentByTag("FragmentCameraEffect");
        if (cameraEffectFragment != null && !cameraEffectFragment.isHidden())
        {
            switchMenu("FragmentCameraEffect", animation, notifyCameraModeController);
            result = true;
        }
        Fragment arStickerFragment = fragmentManager.findFragmentByTag("FragmentARStickerSelector");
        if (arStickerFragment != null && !arStickerFragment.isHidden())
        {
            switchMenu("FragmentARStickerSelector", animation, notifyCameraModeController);
            result = true;
        }
        Fragment arOperationFragment = fragmentManager.findFragmentByTag("FragmentAROperateSelector");
        if (arOperationFragment != null && !arOperationFragment.isHidden())
        {
            switchMenu("FragmentAROperateSelector", animation, notifyCameraModeController);
            result = true;
        }
        return result;
    }

    public boolean dismissMenus()
    {
        return dismissOpenMenus(true, true);
    }

    /**
     * Null-tolerant hide, used for panels that may not have been added.
     */
    private static void hideIfPresent(FragmentTransaction transaction, Fragment fragment)
    {
        if (fragment != null)
        {
            transaction.hide(fragment);
        }
    }
}
