/*
 * Exposes one process-wide ExecutorService that forwards each method it overrides to a single
 * static cached thread pool. That pool creates threads on demand through NamedThreadFactory,
 * reuses idle ones and lets them end after sixty idle seconds, with no upper bound on the thread
 * count. Because the backing executor is static and final, all callers share it, and shutting it
 * down through any caller stops it for everyone for the rest of the process.
 */
package com.renvozo.library.uxkit.util.executor;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 注意: 本类的 getInstance() 获取的实例仅用于 短时间执行完成的任务.
 * 对于长耗时,持续执行的任务,例如 长时间的网络下载,(BitmapSaver线程...) 等任务,请自行创建线程.
 */
public class ThreadPool implements ExecutorService {

    private static final String TAG = ThreadPool.class.getSimpleName();

    /**
     * Built during class initialisation before the executor field below, which is harmless because
     * the constructor does not touch the executor.
     */
    private static ThreadPool INSTANCE = new ThreadPool();

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    private ThreadPool() {
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory());

    /**
     * Description:自定义线程工厂类.
     */
    private static class NamedThreadFactory implements ThreadFactory {

        /**
         * Static, so numbering is shared by every factory instance; threads get names like
         * ThreadPool-Thread-0, then ThreadPool-Thread-1, from the simple class name in TAG.
         */
        private static final AtomicInteger threadCount = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable runnable) {
            return new NamedThread(runnable, TAG + "-Thread-" + threadCount.getAndIncrement());
        }
    }

    /**
     * Description:自定义线程类.
     */
    private static class NamedThread extends Thread {

        public NamedThread(Runnable runnable, String threadName) {
            super(runnable, threadName);
        }

        @Override
        public void run() {
            // Only delegates, so a NamedThread behaves like a plain Thread running the pool's
            // worker.
            super.run();
        }
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public void shutdown() {
        // After this, new submissions are rejected while already queued tasks still run, and this
        // executor cannot be restarted.
        executor.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        // Interrupts running workers and returns the tasks that had not started.
        return executor.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return executor.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return executor.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit)
            throws InterruptedException {
        return executor.awaitTermination(timeout, unit);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        // An exception thrown by the task is kept in the returned Future and surfaces from get()
        // as ExecutionException, which TaskBatch.runAll() catches per task.
        return executor.submit(task);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return executor.submit(task, result);
    }

    @Override
    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks)
            throws InterruptedException {
        return executor.invokeAll(tasks);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks,
                                         long timeout, TimeUnit unit) throws InterruptedException {
        return executor.invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks)
            throws InterruptedException, ExecutionException {
        return executor.invokeAny(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks,
                           long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return executor.invokeAny(tasks, timeout, unit);
    }

}
