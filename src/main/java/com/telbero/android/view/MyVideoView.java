/*
 * A VideoView that reports each start and pause to an optional PlaybackControlListener: start
 * sends onUpdate and pause sends onReset. Over-scroll is turned off on Gingerbread or later
 * outside edit mode.
 */
package com.telbero.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * A video view that reports starting and pausing of the playback to a
 * listener.
 */
public class MyVideoView extends VideoView {

	private PlaybackControlListener playPauseListener;

	public MyVideoView(final Context context) {
		this(context, null);
	}

	public MyVideoView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final GestureDetector tapListener = new GestureDetector(context, new VideoGestureListener(this));
		if (!this.isInEditMode() && TelberoActivity.isGingerbreadOrLater()) {
			this.setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	public MyVideoView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		final GestureDetector tapListener = new GestureDetector(context, new VideoGestureListener(this));
		if (!this.isInEditMode() && TelberoActivity.isGingerbreadOrLater()) {
			this.setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	/**
	 * Pass null to stop notifications; start and pause skip the call when no listener is set.
	 */
	public void setPlayPauseListener(final PlaybackControlListener listener) {
		this.playPauseListener = listener;
	}

	@Override
	public void pause() {
		// The listener is called only after super.pause returns, so the player is already paused
		// when it is notified.
		super.pause();
		if (this.playPauseListener != null) {
			this.playPauseListener.onReset();
		}
	}

	@Override
	public void start() {
		// Likewise, onUpdate follows super.start, so the listener sees playback already requested.
		super.start();
		if (this.playPauseListener != null) {
			this.playPauseListener.onUpdate();
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent motionEvent) {
		return super.onTouchEvent(motionEvent);
	}
}
