/*
 * Streams the device log on a dedicated thread and passes each line to the observers inherited
 * from ObservableSource. The worker runs logcat with timestamped output and reads lines while the
 * running flag is set. It forwards each line the filter accepts, or every line when no filter is
 * held. start launches the thread only from its new state, so a monitor can run once; stop clears
 * the flag and interrupts the thread.
 */
package com.renvozo.util.optimus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatMonitor extends ObservableSource<String, TagFilter> {

    private static final String TAG = LogcatMonitor.class.getName();

    /**
     * Volatile because stop writes it on the caller's thread while the worker thread polls it.
     */
    private volatile boolean running = false;

    private Holder unusedHolder = new Holder<>();

    private Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            Process logcat = null;
            BufferedReader in = null;
            try {
                logcat = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
                in = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
                String line;
                // Keeps reading until stopped, also after the end of the stream
                while (running) {
                    while (running && (line = in.readLine()) != null) {
                        if (filter == null || filter.matches(line)) {
                            notifyObservers(line);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The process is destroyed and the reader closed on every exit from the worker,
                // whether normal or by exception.
                if (logcat != null) {
                    logcat.destroy();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }, "Optimus-LogcatMonitor");

    private TagFilter filter;

    public void start() {
        if (thread.getState() == Thread.State.NEW) {
            running = true;
            thread.start();
        }
    }

    public void stop() {
        try {
            running = false;
            if (thread.isAlive()) {
                thread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
