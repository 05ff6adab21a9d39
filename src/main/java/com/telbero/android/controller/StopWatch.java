/*
 * Measures the wall-clock milliseconds between start() and stop(); reset() returns it to the
 * unstarted state.
 */
package com.telbero.android.controller;

public final class StopWatch {
    private boolean started = false;
    private boolean stopped = false;
    private long startTime = 0;
    private long stopTime = 0;

    public StopWatch() {
    }

    public StopWatch(CharSequence _logTag) {
    }

    public void start() {
        started = true;
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        stopped = true;
        stopTime = System.currentTimeMillis();
    }

    public void reset() {
        started = false;
        stopped = false;
        startTime = 0;
        stopTime = 0;
    }

    /**
     * Returns elapsed time.
     * @return -1 unless both started and stopped, elapsed time otherwise
     */
    public long getElapsedTime() {
        // Both calls are needed. For example, start at 1000 ms and stop at 1250 ms gives 250,
        // while a missing start or stop, or a reset() not followed by both calls, gives -1.
        if (started && stopped) {
            return stopTime - startTime;
        } else {
            return -1;
        }
    }
}
