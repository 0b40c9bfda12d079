/*
 * Holds a position and a start/end/extra range, with instances taken from and returned to one
 * static pool of at most five. obtain reuses the oldest pooled instance, or allocates a new one,
 * and overwrites all four fields. recycle returns an instance only while fewer than five are held;
 * past that it is left to the garbage collector. Both pool operations synchronize on the list.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.recycleview;

import java.util.ArrayList;

/**
 * 区段数据对象，通过最多保留 5 个实例的对象池获取与回收。
 */
public class PooledSegment {

    private static ArrayList<PooledSegment> sPool = new ArrayList<PooledSegment>(5);

    public int start;
    public int end;
    int extra;
    public int position;

    private void reset() {
        start = 0;
        end = 0;
        extra = 0;
        position = 0;
    }

    private PooledSegment() {

    }

    static PooledSegment obtain(int position, int start, int end, int extra) {
        PooledSegment segment = acquire();
        segment.position = position;
        segment.start = start;
        segment.end = end;
        segment.extra = extra;
        return segment;
    }

    private static PooledSegment acquire() {
        synchronized (sPool) {
            if (sPool.size() > 0) {
                PooledSegment segment = sPool.remove(0);
                segment.reset();
                return segment;
            }
            return new PooledSegment();
        }
    }

    /**
     * The caller must stop using the instance after this and call it at most once per obtain,
     * since a later obtain may hand the same object out again.
     */
    public void recycle() {
        synchronized (sPool) {
            if (sPool.size() < 5) {
                sPool.add(this);
            }
        }
    }

}
