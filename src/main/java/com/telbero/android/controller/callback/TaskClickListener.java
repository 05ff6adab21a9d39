package com.telbero.android.controller.callback;

import android.view.View;

/**
 * A task that a {@link com.telbero.android.controller.DelayedTaskThread} runs for a clicked view once
 * its deadline has passed.
 */
public interface TaskClickListener {
	/**
	 * Receives the clicked view the task was scheduled for.
	 */
	void doTask(View view);
}
