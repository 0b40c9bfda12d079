/*
 * Ensures a user is logged in before the workflow goes on. It finishes at once when a user already
 * exists. Otherwise it listens for TagCodeHolder events and opens login with code 19 and its own
 * tag. Only events carrying that code for this tag count: type 0 finishes, types 2, 5 and 7
 * cancel, and any other type leaves the task waiting. onStop unregisters from the bus.
 */
package com.renvozo.meitupic.framework.account.workflow;

import com.renvozo.account.TagCodeHolder;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.util.workflow.AbsTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录任务：已创建用户信息时直接完成，否则打开登录页，登录成功后完成，关闭或跳过登录时取消
 */
public class LoginTask extends AbsTask {
    private static final String REQUEST_TAG = "LoginTask";

    @Override
    public void onStart() {
        if (AccountHelper.isCurrentUserCreated()) {
            taskFinished();
            return;
        }
        // The check avoids a second register, which EventBus rejects with an exception, when the
        // task starts again without stopping.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        AccountHelper.startLogin(getActivity(), 19, REQUEST_TAG);
    }

    @Override
    public void onStop(boolean success) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TagCodeHolder holder) {
        // Events for other login requests carry a different code for this tag and are ignored.
        if (holder.findCodeByTag(REQUEST_TAG) != 19) {
            return;
        }
        if (holder.getType() == 0) {
            taskFinished();
        } else if (holder.getType() == 2 || holder.getType() == 5 || holder.getType() == 7) {
            taskInterrupted(USER_CANCELED);
        }
    }
}
