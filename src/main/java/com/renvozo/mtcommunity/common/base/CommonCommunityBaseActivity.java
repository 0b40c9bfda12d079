/*
 * Base activity that tracks one visible BaseFragment, switching fragments by hiding and showing
 * them instead of recreating them, and forwards activity results to that fragment. The current
 * fragment is saved under the key "mCurFragment" in onSaveInstanceState. In onCreate the restored
 * one becomes current again and every other restored fragment is hidden. The activity also owns
 * one lazily created progress dialog used by BaseFragment.showLoading/dismissLoading, and records
 * whether it is resumed.
 */
package com.renvozo.mtcommunity.common.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.renvozo.res.R;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.dialog.ProgressDialog;
import com.renvozo.library.uxkit.context.PermissionCompatActivity;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;

public class CommonCommunityBaseActivity extends PermissionCompatActivity {
    /**
     * 当前展示的Fragment
     */
    protected BaseFragment currentFragment;
    private ProgressDialog progressDialog;

    public boolean resumed;
    /**
     * Read only in onCreate, so it must be set before onCreate runs, for example in a subclass
     * field initializer.
     */
    public boolean useDarkStatusBar;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useDarkStatusBar) {
            StatusBarHelper.applyDarkStatusBar(getWindow());
        } else {
            StatusBarHelper.applyLightStatusBar(getWindow());
        }
        // On recreation, the fragment saved as current becomes currentFragment and every other
        // restored fragment is hidden, leaving only that one shown.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().getFragment(savedInstanceState, "mCurFragment");
            if (fragment != null) {
                currentFragment = (BaseFragment) fragment;
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                for (Fragment restoredFragment : getSupportFragmentManager().getFragments()) {
                    if (restoredFragment != currentFragment) {
                        fragmentTransaction.hide(restoredFragment);
                    }
                }
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only between onResume and onPause.
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Activity销毁:
     */
    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so it is not left up when the activity goes
        // away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean isStatusBarBlocked() {
        return false;
    }

    @Deprecated
    protected void replaceFragment(int layout, BaseFragment fragment, String tag) {
        if (fragment == currentFragment) {
            return;
        }
        // Hides the old fragment after calling its onHide. A fragment not yet added is added into
        // layout and gets no onShow call; one already added is shown and gets onShow.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            currentFragment.onHide();
            fragmentTransaction.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            fragmentTransaction.add(layout, fragment, tag);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        } else {
            fragment.onShow();
            fragmentTransaction.show(fragment);
        }
        // Allowing state loss lets the switch run after onSaveInstanceState, but such a change may
        // not survive a restore.
        fragmentTransaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    protected void removeFragment(BaseFragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the current fragment, whatever its request code.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentFragment != null) {
            Debug.log("onSaveInstanceState...mCurFragment=" + currentFragment);
            getSupportFragmentManager().putFragment(outState, "mCurFragment", currentFragment);
        }
    }

    /**
     * Shows the dialog with the processing string from resources through isPermissionAsked.
     */
    public void showProgressDialog() {
        isPermissionAsked(getResources().getString(R.string.processing));
    }

    /**
     * Posted to the UI thread so background callers can use it; does nothing if the dialog was
     * never created or is already hidden.
     */
    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Creates the dialog once and reuses it. It is skipped while the activity is finishing or
     * destroyed. If the dialog is already showing, its message is not changed. Any exception from
     * showing is caught and printed.
     */
    public void isPermissionAsked(String message) {
        try {
            if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage(message);
                    progressDialog.setProgressStyle(0);
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
