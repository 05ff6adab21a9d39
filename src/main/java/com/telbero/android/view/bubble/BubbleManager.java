package com.telbero.android.view.bubble;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Keeps the bubbles shown over the current activity, one per id. A bubble is added invisible to
 * the window's decor view; once its layout steps are done it sends its id to {@link #handler},
 * which shows it with the requested {@link BubbleAnimation}.
 */
public final class BubbleManager implements Handler.Callback {

	/**
	 * Created lazily by the synchronized getInstance; there is one manager per process.
	 */
	private static BubbleManager instance;

	/** Receives a bubble's id when it is laid out (arg1 0), or when it is to be hidden (arg1 1). */
	public final Handler handler = new Handler(Looper.getMainLooper(), this);

	/**
	 * A weak reference, so a closed activity is not held. Before setContext it is empty, so
	 * showBubble does nothing and getTopInset returns 0.
	 */
	private WeakReference<Activity> activity = new WeakReference<Activity>(null);
	/**
	 * Keyed by bubble id. Handler messages use the same id as "what", so one id names both the
	 * bubble and its pending messages.
	 */
	private final SparseArray<Bubble> bubbles = new SparseArray<Bubble>();
	private final SparseArray<BubbleAnimation> animations = new SparseArray<BubbleAnimation>();

	private BubbleManager() {
	}

	public static synchronized BubbleManager getInstance() {
		if (instance == null) {
			instance = new BubbleManager();
		}
		return instance;
	}

	/**
	 * Sets the activity over which the next bubbles are shown.
	 */
	public void setContext(Context context) {
		// A context that is not an Activity is ignored, and the previous activity stays in use.
		if (context instanceof Activity) {
			this.activity = new WeakReference<Activity>((Activity) context);
		}
	}

	/**
	 * Height of the status bar above the activity's content, which no bubble may cover.
	 */
	public int getTopInset() {
		Activity current = activity.get();
		if (current == null) {
			return 0;
		}
		Rect frame = new Rect();
		current.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	public Bubble getBubble(int id) {
		return bubbles.get(id);
	}

	/**
	 * Shows a text bubble at the anchor view, replacing a bubble with the same id. With autoHide
	 * the bubble is removed again after hideDelay milliseconds.
	 */
	public void showBubble(int id, View anchor, BubblePosition position, BubbleAlignment alignment,
			String text, BubbleAnimation animation, boolean autoHide, long hideDelay,
			int layoutRessourceId) {
		Activity current = activity.get();
		if (current == null || anchor == null) {
			return;
		}
		// Removing first also cancels any pending show or auto-hide of the old bubble with this
		// id.
		removeBubble(id);
		Bubble bubble = new SimpleTextBubble(id, current, position, alignment, anchor, text,
				layoutRessourceId);
		((ViewGroup) current.getWindow().getDecorView()).addView(bubble, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		bubbles.put(id, bubble);
		animations.put(id, animation);
		if (autoHide) {
			// arg1 1 marks the hide message, delivered after hideDelay.
			handler.sendMessageDelayed(handler.obtainMessage(id, 1, 0), hideDelay);
		}
	}

	/**
	 * Plays the animation on the bubble with the given id. The listener, if any, hears of it; at
	 * its end the end action runs, or, without one, the bubble is removed, so an animation with no
	 * end action is the bubble's way out.
	 */
	public void show(final int id, Animation animation, final Animation.AnimationListener listener,
			final Runnable endAction) {
		Bubble bubble = bubbles.get(id);
		if (bubble == null || animation == null) {
			return;
		}
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
				if (listener != null) {
					listener.onAnimationStart(a);
				}
			}

			@Override
			public void onAnimationRepeat(Animation a) {
				if (listener != null) {
					listener.onAnimationRepeat(a);
				}
			}

			@Override
			public void onAnimationEnd(Animation a) {
				if (listener != null) {
					listener.onAnimationEnd(a);
				}
				// An end action replaces the removal, so the bubble stays until something else
				// removes it.
				if (endAction != null) {
					endAction.run();
				} else {
					// removed from the view tree after the current drawing pass
					handler.sendMessage(handler.obtainMessage(id, 1, 0));
				}
			}
		});
		bubble.startAnimation(animation);
	}

	public void removeBubble(int id) {
		Bubble bubble = bubbles.get(id);
		// removeMessages by id drops both pending show and hide messages for this bubble.
		handler.removeMessages(id);
		if (bubble != null) {
			bubble.clearAnimation();
			if (bubble.getParent() != null) {
				((ViewGroup) bubble.getParent()).removeView(bubble);
			}
			bubbles.remove(id);
			animations.remove(id);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bubble bubble = bubbles.get(msg.what);
		// A message for a bubble that was already removed is ignored.
		if (bubble == null) {
			return true;
		}
		if (msg.arg1 == 1) {
			removeBubble(msg.what);
			return true;
		}
		// The bubble becomes visible only here, once it has been laid out.
		bubble.setVisibility(View.VISIBLE);
		// Any other animation value, or none, just makes the bubble visible.
		if (animations.get(msg.what) == BubbleAnimation.EXPAND_FROM_PARENT) {
			// grows out of the side that faces the anchor
			float pivotX = 0.5f;
			float pivotY = 0.5f;
			switch (bubble.position) {
				case OVER:
					pivotY = 1f;
					break;
				case UNDER:
					pivotY = 0f;
					break;
				case LEFT:
					pivotX = 1f;
					break;
				case RIGHT:
					pivotX = 0f;
					break;
			}
			// Scales from 0 to 1 around a pivot given as a fraction of the bubble's own size. For
			// example, OVER uses (0.5, 1), the bottom centre next to the anchor.
			ScaleAnimation expand = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,
					pivotX, Animation.RELATIVE_TO_SELF, pivotY);
			expand.setDuration(300);
			bubble.startAnimation(expand);
		}
		return true;
	}
}
