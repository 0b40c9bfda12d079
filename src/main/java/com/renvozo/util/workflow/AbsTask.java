/*
 * Base class for one step in a task workflow. The owner calls init with the host Activity and a
 * status listener, then calls onStart, and the subclass reports back through taskFinished,
 * taskInterrupted or taskStatus. Both finish methods notify the listener first and then call the
 * subclass's onStop, with true for a normal end and false for an interruption.
 */
package com.renvozo.util.workflow;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;

/**
 * <p/>
 * 抽象的[任务]
 *
 */
@Keep
public abstract class AbsTask {

    /**
     * 用户取消
     */
    public static final int USER_CANCELED = 142857;

    /**
     * 未知原因
     */
    public static final int UNKNOWN = USER_CANCELED + 1;

    /**
     * Set only by init; taskFinished, taskInterrupted and taskStatus all dereference it, so init
     * must run before any of them.
     */
    private OnTaskStatusListener mOnTaskStatusListener;

    private Activity mActivity;

    /**
     * 这个[任务]的状态回调接口
     *
     */
    public interface OnTaskStatusListener {

        /**
         * 正常结束本任务
         *
         */
        void onTaskFinished(AbsTask task);

        /**
         * 异常结束本任务
         *
         */
        void onTaskInterrupted(AbsTask task, int reason);

        /**
         * 任务有数据同步
         *
         * @param data 同步数据
         */
        void onTaskStatus(AbsTask task, int data);
    }

    /**
     * 构造当前[任务]的生命基础
     *
     */
    public void init(Activity activity, OnTaskStatusListener listener) {
        this.mActivity = activity;
        this.mOnTaskStatusListener = listener;
    }

    /**
     * 子类通过这个方法获得其宿主Activity
     *
     * @return 宿主Activity
     */
    public final Activity getActivity() {
        return mActivity;
    }

    /**
     * 子类应在自身任务完成时调用这个方法
     * <br/>它将自动调用onStop(true)
     */
    public final void taskFinished() {
        // The listener is told before onStop(true) runs, so this task's cleanup happens only after
        // the listener returns.
        mOnTaskStatusListener.onTaskFinished(this);
        onStop(true);
    }

    /**
     * 子类应在自身任务异常结束时调用这个方法
     * <br/>它将自动调用onStop(false)
     */
    public final void taskInterrupted(int reason) {
        mOnTaskStatusListener.onTaskInterrupted(this, reason);
        onStop(false);

    }

    /**
     * 子类应在任务运行过程中，需要将本次作业的信息反馈给外面时，调用这个方法
     *
     */
    public final void taskStatus(int status) {
        // Does not end the task or call onStop; it only forwards the integer to the listener.
        mOnTaskStatusListener.onTaskStatus(this, status);
    }


    /**
     * 开始执行任务
     */
    public abstract void onStart();

    /**
     * 停止任务
     *
     * @param success 若当前任务不需要我从中间退出，则填入true
     */
    public abstract void onStop(boolean success);


    /**
     * 任务需要知道结果回调
     *
     */
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

    }
}
