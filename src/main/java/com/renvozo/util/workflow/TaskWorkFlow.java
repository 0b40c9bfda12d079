/*
 * Runs a fixed array of AbsTask objects one after another for a host Activity and relays their
 * results to a WorkFlowListener. currentIndex is the shared cursor: start sets it to 0, each
 * finished task advances it and starts the next, and an interruption or forceStop sets it to -1 so
 * late callbacks are ignored. Task callbacks may arrive on any thread but are posted to the
 * Activity's UI thread. They are dropped if the Activity is finishing or destroyed.
 */
package com.renvozo.util.workflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * <p/>
 * [任务流]
 * <p/>
 * {@link AbsTask}
 *
 */
public class TaskWorkFlow implements AbsTask.OnTaskStatusListener {

    /**
     * [任务工作流]监听接口
     *
     */
    public interface WorkFlowListener {

        /**
         * 当[任务工作流]中一个任务发生异常而结束
         */
        void onTaskCanceled(AbsTask task, int status);

        /**
         * 当[任务工作流]中一个任务结束，success为true表示所有任务均结束
         *
         */
        void onTaskFinished(AbsTask task, boolean success);

        /**
         * [任务工作流]同步信息
         *
         * @param info 同步信息
         */
        void onTaskStatus(AbsTask task, int info);
    }

    // Activity
    private Activity activity;
    // 要执行的所有作业
    private AbsTask tasks[];
    // 外部监听接口
    private WorkFlowListener listener;

    // 当前正在处理的作业
    private int currentIndex = -1;


    public TaskWorkFlow(
            Activity activity,
            WorkFlowListener listener,
            boolean isLog,
            AbsTask... tasks) {
        // Each task gets this workflow as its listener before anything can start, so its finish,
        // interrupt and status calls come back here.
        for (AbsTask task : tasks) {
            task.init(activity, this);
        }

        configure(activity, listener, isLog, tasks);
    }

    private void configure(
            Activity activity,
            WorkFlowListener listener,
            boolean isLog,
            AbsTask... tasks) {
        this.activity = activity;
        this.listener = listener;
        this.tasks = tasks;

        TaskLog.setEnabled(isLog);
    }

    /**
     * 开始[任务工作流]
     */
    public void start() {
        // 从第一个任务开始
        currentIndex = 0;
        // Requires at least one task; calling start again restarts from the first task without
        // stopping the current one.
        AbsTask task = tasks[currentIndex];

        TaskLog.log("工作流开始执行,当前有" + tasks.length + "个任务计划顺序执行,开始执行" + task.getClass().getSimpleName() + "任务");
        task.onStart();
    }

    /**
     * 强制停止[任务流]
     */
    public void forceStop() {
        TaskLog.log("工作流计划强制停止");

        // The range check makes a repeated call, or a call before start, do nothing; the listener
        // is not told about a forced stop.
        if (currentIndex >= 0
                && currentIndex < tasks.length) {
            TaskLog.log("当前还有" + (tasks.length - currentIndex)
                    + "个任务未完成，准备取消" + tasks[currentIndex].getClass().getSimpleName() + "任务");
            tasks[currentIndex].onStop(false);
            currentIndex = -1;
        }
    }

    /**
     * 接收异步返回
     */
    public void dispatchActivityResult(int requestCode, int resultCode,
                                       Intent data) {
        // Results that arrive while idle or after a stop are dropped.
        if (currentIndex >= 0
                && currentIndex < tasks.length) {
            TaskLog.log("工作流收到onActivityResult,通知" + tasks[currentIndex].getClass().getSimpleName() + "任务");
            tasks[currentIndex].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onTaskFinished(final AbsTask task) {
        // The Runnable reads and moves currentIndex on the UI thread; if the Activity is gone it
        // never runs, and the workflow stays at its current index.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 如果此时已中止，就不用继续取后面的任务了
                if (currentIndex >= 0) {
                    TaskLog.log("工作流中，" + task.getClass().getSimpleName() + "任务已完成");

                    // With three tasks, finishing index 0 or 1 reports false and starts the next
                    // task; finishing index 2 reports true and leaves currentIndex at 2, so a
                    // later forceStop still calls that task's onStop(false).
                    if (currentIndex < tasks.length - 1) {
                        listener.onTaskFinished(task, false);
                        currentIndex++;
                        AbsTask task = tasks[currentIndex];
                        TaskLog.log("开始执行" + task.getClass().getSimpleName() + "任务");
                        task.onStart();
                    } else {
                        TaskLog.log("工作流所有任务均已处理完毕，向外通知");
                        listener.onTaskFinished(task, true);
                    }
                } else {
                    TaskLog.log("工作流已异常停止，不再处理");
                }
            }
        });
    }

    @Override
    public final void onTaskInterrupted(final AbsTask task, final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaskLog.log("工作流中，" + task.getClass().getSimpleName() + "任务已取消，状态码：" + status);
                // Reset before notifying, so later finish callbacks and activity results from the
                // stopped task are ignored.
                currentIndex = -1;
                listener.onTaskCanceled(task, status);
            }
        });
    }

    @Override
    public final void onTaskStatus(final AbsTask task,
                                   final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaskLog.log("工作流中，" + task.getClass().getSimpleName() + "任务有状态同步，状态码：" + status);
                // Unlike the other two callbacks, status updates are forwarded whatever
                // currentIndex is.
                listener.onTaskStatus(task, status);
            }
        });
    }

    // 只返回还活着的Activity
    private Activity getAliveActivity() {
        Activity alivedActivity = activity;
        // isDestroyed exists only from API 17, so older releases check only isFinishing.
        if (!alivedActivity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                || !alivedActivity.isDestroyed())) {
            return alivedActivity;
        }
        return null;
    }

    private void runOnUiThread(Runnable runnable) {
        Activity aliveActivity = getAliveActivity();
        if (null != aliveActivity) {
            aliveActivity.runOnUiThread(runnable);
        }
    }
}
