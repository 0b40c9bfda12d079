/*
 * Hosts the member-center fragment and fills it by running a TaskWorkFlow of two tasks: the member
 * package task, then the Google Play products task, which gets the product list from the member
 * data. A logged-in user gets the lazily built memberWorkflow, which also pushes VIP state to the
 * fragment and the EventBus; anyone else gets loginWorkflow with workflowCallback.
 * onPurchaseSuccess only shows the loading dialog and onRequestEnd dismisses it, so each load
 * starts with the first and each callback path ends with the second. EventBus login and payment
 * events and activity results flow back into the fragment, and onDestroy stops both workflows.
 */
package com.renvozo.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvozo.account.member.MemberData;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.account.workflow.GooglePlayProductsTask;
import com.renvozo.meitupic.framework.account.workflow.pay.PaySuccessEvent;
import com.renvozo.meitupic.framework.web.AbsShareWebViewActivity;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.util.workflow.AbsTask;
import com.renvozo.util.workflow.TaskWorkFlow;
import com.mt.mtxx.mtxx.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemberCenterActivity extends AbsShareWebViewActivity implements View.OnClickListener,
        MemberCenterFragment.MemberCenterListener {

    private View networkErrorView;

    private MemberCenterFragment memberFragment;

    /**
     * Both task fields are shared by the two workflows and created at most once by initTasks or
     * createMemberWorkflow.
     */
    private MemberPackageTask memberTask;
    private GooglePlayProductsTask googleSignInTask;

    /**
     * memberWorkflow is built once and restarted; loginWorkflow is replaced on every guest load or
     * retry.
     */
    private TaskWorkFlow memberWorkflow;
    private TaskWorkFlow loginWorkflow;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before Lollipop the page is made full screen with no title; requestWindowFeature must
        // come before setContentView, and the try keeps a failure from aborting creation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        setContentView(R.layout.meitu_app__member_center_layout);
        // Registered before any workflow starts, and unregistered in onDestroy so the bus holds no
        // destroyed activity.
        EventBus.getDefault().register(this);
        initViews();
        initFragment();
        loadMemberData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stopping both workflows keeps late callbacks from running, and dismissing the dialog
        // keeps its window from outliving the activity.
        if (memberWorkflow != null) {
            memberWorkflow.forceStop();
        }
        if (loginWorkflow != null) {
            loginWorkflow.forceStop();
        }
        onRequestEnd();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        title.setText(R.string.meitu_app__member_center);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_toolbar_right_navi).setVisibility(View.GONE);

        networkErrorView = findViewById(R.id.un_network);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        // Back while loading cancels the dialog and closes the page; returning false leaves the
        // key unconsumed, so the dialog still handles it normally.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && loadingDialog.isShowing()) {
                    try {
                        loadingDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
                return false;
            }
        });
    }

    private void initFragment() {
        // Reuses a fragment the FragmentManager restored under its tag, and sets the listener on
        // it as well as on a new one.
        memberFragment = (MemberCenterFragment) getSupportFragmentManager().findFragmentByTag(MemberCenterFragment.LOG_TAG);
        if (memberFragment == null) {
            memberFragment = new MemberCenterFragment();
        }
        memberFragment.setListener(this);
    }

    /**
     * 创建网络请求任务
     */
    private void loadMemberData() {
        // Both branches show the loading dialog first; the chosen workflow's callbacks dismiss it.
        if (AccountHelper.isCurrentUserCreated()) {
            onPurchaseSuccess();
            if (memberWorkflow == null) {
                createMemberWorkflow();
            }
            memberWorkflow.start();
        } else {
            onPurchaseSuccess();
            initTasks();
            loginWorkflow = new TaskWorkFlow(this, workflowCallback, true, memberTask, googleSignInTask);
            loginWorkflow.start();
        }
    }

    /**
     * Used for guests and retries. Unlike memberWorkflow's listener it never sets a member state,
     * and it reports package failure only for the products task.
     */
    private TaskWorkFlow.WorkFlowListener workflowCallback = new TaskWorkFlow.WorkFlowListener() {
        @Override
        public void onTaskFinished(AbsTask task, boolean result) {
            // Skips all work once the activity is no longer alive, since the task may finish after
            // the user left.
            if (getActivityIfAlive() == null) {
                return;
            }
            if (task instanceof MemberPackageTask) {
                MemberData md = ((MemberPackageTask) task).getMemberData();
                if (md != null) {
                    // Products are handed to the products task only when member data arrived;
                    // showMemberInfo still runs with null.
                    googleSignInTask.setProducts(md.getProducts());
                }
                showMemberInfo(md);
                onRequestEnd();
                return;
            }
            if (task instanceof GooglePlayProductsTask) {
                if (memberFragment != null) {
                    GooglePlayProductsTask googleSignInTask = (GooglePlayProductsTask) task;
                    // Passes the loaded products and package data with state 2; failures below
                    // pass null with 3.
                    memberFragment.onPackagesLoaded(googleSignInTask.getProductList(), 2, googleSignInTask.getPackageDataList());
                }
            }
        }

        @Override
        public void onTaskStatus(AbsTask task, int taskStatus) {

        }

        @Override
        public void onTaskCanceled(AbsTask task, int errorCode) {
            if (getActivityIfAlive() == null) {
                return;
            }
            onRequestEnd();
            if (task instanceof MemberPackageTask) {
                showNetworkError();
            }
            if(task instanceof GooglePlayProductsTask) {
                ToastUtils.show(R.string.meitu_app__connect_google_error);
                if(memberFragment!=null){
                    memberFragment.onPackagesLoaded(null, 3, null);
                }
            }
        }
    };


    private void createMemberWorkflow() {
        if (memberTask == null) {
            memberTask = new MemberPackageTask();
        }
        if (googleSignInTask == null) {
            googleSignInTask = new GooglePlayProductsTask();
        }
        memberWorkflow = new TaskWorkFlow(
                this,
                new TaskWorkFlow.WorkFlowListener() {
                    @Override
                    public void onTaskFinished(AbsTask task, boolean result) {
                        if (getActivityIfAlive() == null) {
                            return;
                        }
                        if (task instanceof MemberPackageTask) {
                            MemberData memberData = ((MemberPackageTask) task).getMemberData();
                            if (memberData != null) {
                                UserMemberInfo userMemberInfo = memberData.getUserInfo();
                                if (userMemberInfo != null) {
                                    boolean isVip = userMemberInfo.getIsVip();
                                    if (memberFragment != null) {
                                        // VIP maps to 3 and non-VIP to 2; the same value is posted
                                        // to other subscribers as an IntValueHolder, but only when
                                        // the fragment exists.
                                        memberFragment.setMemberState(isVip ? 3 : 2, userMemberInfo);
                                        EventBus.getDefault().post(new IntValueHolder(isVip ? 3 : 2));
                                    }
                                }
                                googleSignInTask.setProducts(memberData.getProducts());
                            }
                            showMemberInfo(memberData);
                            onRequestEnd();
                            return;
                        }
                        if (task instanceof GooglePlayProductsTask) {
                            if (memberFragment != null) {
                                GooglePlayProductsTask googleSignInTask = (GooglePlayProductsTask) task;
                                memberFragment.onPackagesLoaded(googleSignInTask.getProductList(), 2, googleSignInTask.getPackageDataList());
                            }
                        }
                    }

                    @Override
                    public void onTaskCanceled(AbsTask task, int errorCode) {
                        if (getActivityIfAlive() == null) {
                            return;
                        }
                        onRequestEnd();
                        if (task instanceof MemberPackageTask) {
                            // An account error resets the page to state 1, posts 1 and shows the
                            // token error toast; any other error code shows the network error
                            // view.
                            if (AccountHelper.isAccountErrorCode(errorCode)) {
                                showMemberInfo(null);
                                if (memberFragment != null) {
                                    memberFragment.setMemberState(1, null);
                                }
                                EventBus.getDefault().post(new IntValueHolder(1));
                                ToastUtils.show(getString(R.string.access_token_error));
                            } else {
                                showNetworkError();
                            }
                        }
                        if(task instanceof GooglePlayProductsTask) {
                            ToastUtils.show(R.string.meitu_app__connect_google_error);
                        }
                        // Runs for a cancel of either task, so a member-task failure also clears
                        // the package list.
                        if (memberFragment != null) {
                            memberFragment.onPackagesLoaded(null, 3, null);
                        }
                    }

                    @Override
                    public void onTaskStatus(AbsTask task, int taskStatus) {

                    }
                },
                true, memberTask, googleSignInTask);
    }

    /**
     * Idempotent: existing tasks keep their state, such as products set earlier.
     */
    private void initTasks() {
        if (memberTask == null) {
            memberTask = new MemberPackageTask();
        }
        if (googleSignInTask == null) {
            googleSignInTask = new GooglePlayProductsTask();
        }
    }

    private void showMemberInfo(MemberData memberData) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replace puts the fragment back in the container even after hideMemberFragment hid it.
        // commitAllowingStateLoss avoids the exception a plain commit throws when a callback
        // arrives after the state was saved.
        ft.replace(
                R.id.member_center_container,
                memberFragment,
                MemberCenterFragment.LOG_TAG);
        ft.commitAllowingStateLoss();
        // The transaction commits asynchronously, so this data reaches the fragment before it may
        // be attached.
        memberFragment.setCenterInfo(memberData);
        networkErrorView.setVisibility(View.GONE);
    }

    private void hideMemberFragment() {
        if (memberFragment == null) {
            return;
        }
        // Hides only a fragment that is added and visible, so repeated network errors make no
        // extra transactions.
        if (memberFragment.isAdded() && !memberFragment.isHidden()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(memberFragment);
            ft.commitAllowingStateLoss();
        }
    }

    private void showNetworkError() {
        hideMemberFragment();
        networkErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isShareEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Ignores taps the throttle reports as repeats, so a double tap cannot finish the page
        // twice.
        if (ClickThrottle.isRepeatedClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserLogin(TagCodeHolder holder) {
        // Type 0 resumes a load the fragment marked as pending a login and uses memberWorkflow,
        // since the user is now logged in. Any other type dismisses the dialog and drops the
        // pending mark.
        if (holder.getType() == 0) {
            if (memberFragment != null) {
                memberFragment.onMembershipLapsed();
                if (memberFragment.isLoginPending()) {
                    memberFragment.clearLoginPending();
                    onPurchaseSuccess();
                    if (memberWorkflow == null) {
                        createMemberWorkflow();
                    }
                    memberWorkflow.start();
                }
            }
        } else {
            onRequestEnd();
            if (memberFragment != null) {
                memberFragment.clearLoginPending();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPaySuccessful(PaySuccessEvent paySuccessEvent) {
        if (memberFragment != null) {
            memberFragment.updateSelectedPackage(paySuccessEvent.getPurchase());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (memberFragment != null) {
            memberFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPurchaseSuccess() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void onRequestEnd() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onRequestFailed() {
        showNetworkError();
    }

    /**
     * Retries only the products task, and only while no plan is selected; state 1 is sent before
     * the workflow starts.
     */
    @Override
    public void onRetryClicked() {
        if (memberFragment != null && !memberFragment.hasSelectedPlan()) {
            initTasks();
            loginWorkflow = new TaskWorkFlow(MemberCenterActivity.this, workflowCallback, true, googleSignInTask);
            memberFragment.onPackagesLoaded(null, 1, null);
            loginWorkflow.start();
        }
    }


    /**
     * Adds no intent flags, so the context passed should be an Activity; a plain application
     * context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    @ExportedMethod
    public static void startMemberCenterActivity(Context context) {
        Intent intent = new Intent(context, MemberCenterActivity.class);
        context.startActivity(intent);
    }
}
