/*
 * Runs a set of BatchTask objects in parallel on the shared ThreadPool and gathers their return
 * values. runAll() gives every task the same latch, submits them all, waits on the latch, then
 * reads each Future in submission order. Tasks stay in the list after a run, so calling runAll()
 * again runs all of them again.
 */
package com.renvozo.library.uxkit.util.executor;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Description:任务批处理类.
 */

public class TaskBatch<T> {

    private final List<BatchTask> tasks = new LinkedList<>();
    private final List<Future<?>> futures = new LinkedList<>();
    private final List<T> results = new LinkedList<>();

    public TaskBatch addTask(BatchTask task) {
        tasks.add(task);
        return this;
    }

    /**
     * 注意本方法有可能阻塞线程, 因为依赖 CountDownLatch 等待所有 BatchTask 执行完成
     *
     * @return 全部执行结束后的结果集合, 保持和添加任务时的顺序一致.
     */
    public List<T> runAll() {
        // One count per task; with no tasks the count is zero, await returns at once and the
        // result list is empty.
        CountDownLatch doneLatch = new CountDownLatch(tasks.size());
        futures.clear();
        results.clear();
        for (BatchTask batchTask : tasks) {
            // The latch must be set on every task before any is submitted, because call() counts
            // it down in its finally block.
            batchTask.setLatch(doneLatch);
        }
        for (BatchTask batchTask : tasks) {
            Future<?> future = ThreadPool.getInstance().submit(batchTask);
            futures.add(future);
        }
        try {
            // Blocks until every process() has finished, whether it returned or threw.
            doneLatch.await();
            for (Future future : futures) {
                try {
                    // A task whose process() threw is skipped, so the list can be shorter than the
                    // task list while the rest keep their order.
                    T result = (T) future.get();
                    results.add(result);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        // This is the field itself, which the next runAll() clears and refills.
        return results;
    }


    public static abstract class BatchTask<Result, Argument> implements Callable<Result> {

        private CountDownLatch doneLatch;

        private void setLatch(CountDownLatch doneLatch) {
            this.doneLatch = doneLatch;
        }

        private Argument argument;

        public BatchTask(Argument arg) {
            this.argument = arg;
        }

        public abstract Result process(Argument argument);

        @Override
        public Result call() {
            try {
                return process(argument);
            } finally {
                doneLatch.countDown();
            }
        }
    }
}
