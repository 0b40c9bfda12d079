/*
 * Runs items of type E on a fixed thread pool, one thread per processor, and tracks each accepted
 * but unfinished item in the shared pending list, which also serves as the lock for all queue
 * state. add and addAll put an item into pending and submit a QueuedTask whose priority comes from
 * a counter that falls by one per item. If an item is added again while its task still waits in
 * the executor queue, the task is re-queued with a fresh priority instead. When a task runs, it
 * skips items cancelled in the meantime, calls shouldRun and process, then drops the item from
 * pending and reports it through onItemFinished. Once pending is empty the pool is shut down and
 * the counter reset, and the next enqueue builds a new pool.
 */
package com.renvozo.meitupic.materialcenter.core.downloadservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractDownloadQueue<E> {
    public int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }
    /**
     * Priority counter that starts at 0 and falls by one for each enqueued item, so later items
     * carry smaller numbers; reset sets it back to 0.
     */
    private AtomicInteger sequence = new AtomicInteger(0);
    /**
     * Items accepted but not yet finished or cancelled; also the lock object guarding the executor
     * field reached from enqueue.
     */
    protected final List<E> pending = new LinkedList<>();

    private ExecutorService executor;

    /**
     * Called from a task once pending is empty; shutdown lets queued and running tasks finish, and
     * because isShutdown is then true, enqueue builds a new pool on the next add.
     */
    private void reset() {
        if (executor != null) {
            executor.shutdown();
        }
        sequence.set(0);
    }

    public ThreadPoolExecutor obtainExecutor(int core) {
        return createFixedPool(core);

    }

    AbstractDownloadQueue() {
    }


    /**
     * Counts only tasks waiting in the executor queue, so a pool whose threads are still running
     * items reports idle.
     */
    public boolean isIdle() {
        return executor == null || ((ThreadPoolExecutor) executor).getQueue().isEmpty();
    }


    private ThreadPoolExecutor createFixedPool(int core) {
        return (ThreadPoolExecutor) Executors.newFixedThreadPool(core);
    }

    protected abstract void onItemsStarted(List<E> items);

    protected abstract void onItemsCancelled(List<E> items);

    protected abstract void onItemFinished(E item);

    protected abstract boolean shouldRun(E item);

    protected abstract void process(E item);

    /**
     * Equality depends on the item alone, so BlockingQueue.contains and remove can find a queued
     * task by means of a new task for the same item.
     */
    private class QueuedTask implements Comparable, Runnable {
        int priority;
        E item;

        QueuedTask(E item, int priority) {
            this.item = item;
            this.priority = priority;
        }

        @Override
        public void run() {
            // Cleared when the item was cancelled before or during the run, so onItemFinished
            // fires only for items this task itself takes out of pending.
            boolean needListener = true;
            try {
                // The item may have been cancelled while waiting in the executor queue
                synchronized (pending) {
                    if (!pending.contains(item)) {
                        needListener = false;
                        return;
                    }
                }
                // process runs outside the lock, so cancel can remove the item meanwhile; the
                // second check below then finds it gone.
                if (shouldRun(item)) {
                    process(item);
                }

                synchronized (pending) {
                    if (pending.contains(item)) {
                        pending.remove(item);
                    } else {
                        needListener = false;
                    }
                    if (pending.size() <= 0) {
                        reset();
                    }
                }
            } finally {
                if (needListener) {
                    onItemFinished(item);
                }
            }
        }

        @Override
        public boolean equals(final Object o) {
            if (o == null || item == null) {
                return false;
            }
            try {
                final QueuedTask oInfo = (QueuedTask) o;
                return item.equals(oInfo.item);
            } catch (ClassCastException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public int compareTo(Object o) {
            return comparePriority((QueuedTask) o);
        }

        public int comparePriority(QueuedTask rightItem) {
            // Orders ascending by priority, e.g. priority -3 against 0 gives -1.
            return (priority > rightItem.priority) ? 1 : (priority < rightItem.priority) ? -1 : 0;
        }
    }

    /**
     * Only items still in pending are cancelled; their tasks stay in the executor queue and return
     * at once when run. onItemsCancelled receives the stored instances and runs while pending is
     * held.
     */
    public void cancel(List<E> params) {
        List<E> changedParams = null;
        synchronized (pending) {
            for (E param : params) {
                E o = removePending(param);
                if (o != null) {
                    if (changedParams == null) {
                        changedParams = new ArrayList<>();
                    }
                    changedParams.add(o);
                }
            }
            if (changedParams != null) {
                onItemsCancelled(changedParams);
            }
        }
    }

    /**
     * Returns the element held in pending, which may be a different object equal to o, or null
     * when none matches.
     */
    private E removePending(E o) {
        for (int i = 0; i < pending.size(); i++) {
            E e = pending.get(i);
            if (e.equals(o)) {
                pending.remove(i);
                return e;
            }
        }
        return null;
    }

    /**
     * Returns param when it was newly queued or its waiting task was re-queued, and null when it
     * is already running; both success paths call onItemsStarted.
     */
    public E add(E param) {
        synchronized (pending) {
            if (enqueue(param, sequence.get())) {
                List<E> list = new ArrayList<>();
                list.add(param);
                sequence.decrementAndGet();
                onItemsStarted(list);
                return param;
            }
            return null;
        }
    }

    /**
     * Priorities fall with position in the reordered list, e.g. with the counter at 0 three items
     * get 0, -1 and -2, and the counter ends at -3. Returns null when nothing was accepted.
     */
    public List<E> addAll(List<E> params) {
        synchronized (pending) {
            // limitList may reverse the caller's list in place.
            params = limitList(params);
            List<E> changedParams = null;
            int sequenceBase = sequence.get();
            for (int i = 0, size = params.size(); i < size; i++) {
                E param = params.get(i);
                if (enqueue(param, sequenceBase - i)) {
                    if (changedParams == null) {
                        changedParams = new ArrayList<>();
                    }
                    changedParams.add(param);
                }
            }
            sequence.addAndGet(-params.size());
            if (changedParams != null) {
                onItemsStarted(changedParams);
            }
            return changedParams;
        }
    }

    // Either reverses the whole list, or keeps the first items in order and appends the rest reversed
    private List<E> limitList(List<E> list) {
        // Example with the limit on and limitSize 2: [a, b, c, d, e] becomes [a, b, e, d, c]; a
        // list no longer than the limit comes back unchanged.
        if (!MaterialDownloadManager.getInstance().isLimitEnabled()) {
            Collections.reverse(list);
        } else {
            int limitSize = MaterialDownloadManager.getInstance().getLimitSize();
            int size = list.size();
            if (size > limitSize) {
                List<E> destList = new ArrayList<>();
                for (int i = 0; i < limitSize; i++) {
                    destList.add(list.get(i));
                }
                for (int j = size - 1; j > limitSize - 1; j--) {
                    destList.add(list.get(j));
                }
                list = destList;
            }
        }
        return list;
    }

    /**
     * Callers hold the pending lock. An item that is pending but no longer in the executor queue
     * is already running, so it yields false and nothing is submitted.
     */
    private boolean enqueue(E param, int priority) {
        if (executor == null || executor.isShutdown()) {
            executor = obtainExecutor(getCoreCount());
        }
        boolean added = false;
        QueuedTask task = new QueuedTask(param, priority);
        if (!pending.contains(param)) {
            added = pending.add(param);
            executor.execute(task);
        } else {
            BlockingQueue<Runnable> queue = ((ThreadPoolExecutor) executor).getQueue();
            if (queue.contains(task)) {
                added = adjustPriority(queue, task);
            }
        }
        return added;
    }

    /**
     * The remove call matches the waiting task through item equality, and the new task is offered
     * with the next counter value; any exception counts as not re-queued.
     */
    private boolean adjustPriority(BlockingQueue<Runnable> queue, QueuedTask task) {
        try {
            boolean removed = queue.remove(task);
            if (removed) {
                task.priority = sequence.getAndDecrement();
                queue.offer(task);
                return true;
            }
            return false;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

}
