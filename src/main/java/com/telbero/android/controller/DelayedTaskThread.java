package com.telbero.android.controller;

import android.view.View;

import com.telbero.android.controller.callback.TaskClickListener;

/**
 * Tasks that should run when a specified time expired and could execute
 * earlier if an User Interaction occurs.
 * 
 */
public final class DelayedTaskThread extends Thread {

    /**
     * Absolute time in milliseconds, compared with System.currentTimeMillis().
     */
    private long deadline;

    private TaskClickListener task;

    private View view;

    public DelayedTaskThread(long deadline, TaskClickListener taskClickListener, View view) {
        this.deadline = deadline;
        this.task = taskClickListener;
        this.view = view;
    }

    /**
     * Runs if the time for expecting user interaction ends or the thread gets
     * interrupted.
     */
    @Override
    public final void run() {

        /* Wait until the deadline runs out. */
        while (System.currentTimeMillis() < deadline) {
            try {
                // An interrupt makes the task run at once instead of waiting for the deadline.
                if (isInterrupted()) {
                    break;
                }
                // Polls every 500 ms, so a deadline moved by update is seen within half a second.
                sleep(500);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that was cleared when the exception was thrown.
                interrupt();
                e.printStackTrace();
                break;
            }
        }
        // Runs on every exit from the loop, whether by deadline or interrupt.
        task.doTask(view);
    }

    /**
     * Reset deadline to a new value for delay task.
     */
    public final void update(long longExtra, View view) {
        // run() reads these fields without locking.
        synchronized (this) {
            this.deadline = longExtra;
            this.view = view;
        }
    }
}
