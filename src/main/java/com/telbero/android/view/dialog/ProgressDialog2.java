package com.telbero.android.view.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.CountDownTimer;

/**
 * 
 * Universal progress dialog allows life time definition
 *
 */
public final class ProgressDialog2 extends ProgressDialog {

	private int timeout;
	private CountDownTimer timer;

	Activity activity;

	boolean timedShowing;

	/**
	 * 
	 * Constructs a new instance
	 *
	 * @param activity
	 * @param timeout
	 */
	public ProgressDialog2(Activity activity, int timeout) {
		super(activity);

		this.timer = null;
		this.timedShowing = false;

		this.timeout = timeout;
		this.activity = activity;

		this.setIndeterminate(true);

		this.setCanceledOnTouchOutside(false);

		// A timeout of 0 means a plain progress dialog; any other value shows nothing and only
		// tracks a timed flag.
		if(this.timeout != 0) {
			// The tick interval exceeds the total, so the timer ticks once at start and then only
			// finishes.
			this.timer = new ProgressTimer(this, this.timeout, this.timeout + 1);
		}

	}

	@Override
	public final boolean isShowing() {

		if(this.timeout == 0) {
			return super.isShowing();
		} else {
			// In timed mode showing means the timer is running, not that the window is visible.
			return this.timedShowing;
		}
	}

	@Override
	public final void show() {

		if(this.timeout == 0) {
			if(!this.activity.isFinishing()) {
				super.show();
			}
		} else {
			this.timedShowing = true;
			this.timer.start();
			String action = this.toString() + " Timer gestartet";
		}
	}

	@Override
	public final void dismiss() {

		if(this.timeout == 0) {
			// Dismissing only while the activity is alive and the window is up avoids touching a
			// dead window.
			if(!this.activity.isFinishing() && super.isShowing()) {
				super.dismiss();
			}
		} else {
			this.timer.cancel();
			String action = this.toString() + " call dismiss()";
			if(!this.activity.isFinishing() && super.isShowing()) {
				action = this.toString() + " Beende Progressdialog";
				super.dismiss();
			} else {
				action = this.toString() + " Activity bereits beendet";
			}
			this.timedShowing = false;
		}
	}

	/**
	 * Opens the dialog window once the timer of a timed dialog ran out.
	 */
	final void showProgress() {
		super.show();
	}

	/**
	 * Ends a timed showing without opening the window; dismissWindow also closes a window that is
	 * up.
	 */
	final void finish(boolean dismissWindow) {
		this.timedShowing = false;
		if(dismissWindow && super.isShowing()) {
			super.dismiss();
		}
	}
}
