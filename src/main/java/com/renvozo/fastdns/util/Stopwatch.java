/*
 * Measures wall-clock milliseconds between start and stop.
 */
package com.renvozo.fastdns.util;

public class Stopwatch {

    private long startTime = 0L;
    private long elapsed = 0L;

    public void start() {
        startTime = now();
    }

    public long stop() {
        // Measured from the last start, or from the epoch if start was never called; getElapsed
        // returns this value until the next stop.
        elapsed = now() - startTime;
        return elapsed;
    }

    public long getElapsed() {
        return elapsed;
    }

    private long now() {
        return System.currentTimeMillis();
    }

    public static Stopwatch startNew() {
        Stopwatch sw = new Stopwatch();
        sw.start();
        return sw;
    }

}
