/*
 * A stand-in for the outside SlidingMenu library (com.slidingmenu.lib), which no package registry
 * serves: a small working replacement with the members the app calls (showMenu(boolean),
 * showContent(boolean), isMenuShowing()). The menu view lies behind, the content view above it;
 * showing the menu slides the content aside. It reads the SlidingMenu attributes listed in
 * resources/Styleable.
 */
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbero.android.resources.Styleable;

public class SlidingMenu extends FrameLayout {

	/** values of the mode attribute: the side the menu lies on */
	public static final int LEFT = 0, RIGHT = 1;
	/** values of the touch mode attributes: where a drag may start */
	public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;

	private final FrameLayout behind, above;
	private final int mode, behindOffset, behindWidth, touchModeAbove, touchModeBehind, shadowWidth;
	private final float behindScrollScale, fadeDegree;
	private final boolean fadeEnabled, selectorEnabled;
	private final Drawable shadowDrawable, selectorDrawable;
	private final int touchSlop, marginWidth;

	/** 0 = content fully above the menu, 1 = menu fully shown */
	private float openFraction = 0f;
	/** the fraction that the menu is moving to, or stands at: isMenuShowing() tells it at once */
	private float targetFraction = 0f;
	private ValueAnimator animator;
	private float downX, dragStartFraction;
	private boolean mayDrag, dragging, downOnContent;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.INVISIBLE);

		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.SlidingMenu);
		// Only LEFT and RIGHT are handled here. The library also has LEFT_RIGHT (2), a menu on
		// each side, which this stub treats as LEFT.
		mode = a.getInt(Styleable.SlidingMenu_mode, LEFT);
		// The library throws when both behindOffset and behindWidth are set, and with neither it
		// uses offset 0, a menu of full width. This stub lets behindWidth win and otherwise uses
		// four fifths of the width.
		behindOffset = a.getDimensionPixelSize(Styleable.SlidingMenu_behindOffset, -1);
		behindWidth = a.getDimensionPixelSize(Styleable.SlidingMenu_behindWidth, -1);
		behindScrollScale = a.getFloat(Styleable.SlidingMenu_behindScrollScale, 0.33f);
		touchModeAbove = a.getInt(Styleable.SlidingMenu_touchModeAbove, TOUCHMODE_MARGIN);
		touchModeBehind = a.getInt(Styleable.SlidingMenu_touchModeBehind, TOUCHMODE_MARGIN);
		shadowDrawable = a.getDrawable(Styleable.SlidingMenu_shadowDrawable);
		shadowWidth = a.getDimensionPixelSize(Styleable.SlidingMenu_shadowWidth, 0);
		fadeEnabled = a.getBoolean(Styleable.SlidingMenu_fadeEnabled, true);
		fadeDegree = a.getFloat(Styleable.SlidingMenu_fadeDegree, 0.33f);
		selectorEnabled = a.getBoolean(Styleable.SlidingMenu_selectorEnabled, false);
		selectorDrawable = a.getDrawable(Styleable.SlidingMenu_selectorDrawable);
		int viewAbove = a.getResourceId(Styleable.SlidingMenu_viewAbove, 0);
		int viewBehind = a.getResourceId(Styleable.SlidingMenu_viewBehind, 0);
		a.recycle();

		LayoutInflater inflater = LayoutInflater.from(context);
		if (viewAbove != 0) {
			inflater.inflate(viewAbove, above, true);
		}
		if (viewBehind != 0) {
			inflater.inflate(viewBehind, behind, true);
		}
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (48 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Puts the activity's content above the menu: the views that the activity set as its content
	 * move into this view, which becomes the only child of the window's content frame.
	 */
	public void attachToActivity(Activity activity) {
		// The library's attachToActivity also takes a slide style. This stub always wraps the
		// content frame, as the library does for SLIDING_CONTENT, but it moves every child of the
		// frame, where the library moves only the first.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View page = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(page);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** shows the menu */
	public void showMenu(boolean animate) {
		slideTo(1f, animate);
	}

	/** shows the content above the menu */
	public void showContent(boolean animate) {
		slideTo(0f, animate);
	}

	/** whether the menu is showing */
	public boolean isMenuShowing() {
		return targetFraction > 0f;
	}

	private int menuWidth() {
		int width = getWidth();
		if (behindWidth >= 0) {
			return Math.min(behindWidth, width);
		}
		return behindOffset >= 0 ? Math.max(width - behindOffset, 0) : width * 4 / 5;
	}

	/** +1 when the content slides to the right (menu on the left), -1 otherwise */
	private int direction() {
		return mode == RIGHT ? -1 : 1;
	}

	private void slideTo(float target, boolean animate) {
		targetFraction = target;
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (!animate || getWidth() == 0) {
			setOpenFraction(target);
			return;
		}
		animator = ValueAnimator.ofFloat(openFraction, target);
		animator.setDuration((long) (250 * Math.abs(target - openFraction)) + 1);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOpenFraction((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setOpenFraction(float fraction) {
		openFraction = Math.max(0f, Math.min(1f, fraction));
		int width = menuWidth();
		above.setTranslationX(direction() * openFraction * width);
		behind.setTranslationX(-direction() * (1f - openFraction) * width * behindScrollScale);
		behind.setVisibility(openFraction > 0f ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		int width = behindWidth >= 0 ? Math.min(behindWidth, getMeasuredWidth())
				: behindOffset >= 0 ? Math.max(getMeasuredWidth() - behindOffset, 0) : getMeasuredWidth() * 4 / 5;
		behind.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		above.layout(0, 0, width, bottom - top);
		int menu = behind.getMeasuredWidth();
		int menuLeft = mode == RIGHT ? width - menu : 0;
		behind.layout(menuLeft, 0, menuLeft + menu, bottom - top);
		setOpenFraction(openFraction);
	}

	/** the x of the content's edge that faces the menu */
	private float contentEdge() {
		return mode == RIGHT ? above.getRight() + above.getTranslationX() : above.getLeft() + above.getTranslationX();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == behind && fadeEnabled && openFraction > 0f) {
			// the menu darkens while it is covered
			canvas.save();
			canvas.clipRect(behind.getLeft(), behind.getTop(), behind.getRight(), behind.getBottom());
			canvas.drawARGB((int) (255 * fadeDegree * (1f - openFraction)), 0, 0, 0);
			canvas.restore();
		} else if (child == above && openFraction > 0f) {
			int edge = (int) contentEdge();
			int side = -direction();
			if (shadowDrawable != null && shadowWidth > 0) {
				shadowDrawable.setBounds(Math.min(edge, edge + side * shadowWidth), 0,
						Math.max(edge, edge + side * shadowWidth), getHeight());
				shadowDrawable.draw(canvas);
			}
			View selected = selectorEnabled && selectorDrawable != null ? findSelected(behind) : null;
			if (selected != null) {
				// the selector marks the selected menu entry at the content's edge
				int[] at = new int[2], self = new int[2];
				selected.getLocationInWindow(at);
				getLocationInWindow(self);
				int center = at[1] - self[1] + selected.getHeight() / 2;
				int w = selectorDrawable.getIntrinsicWidth(), h = selectorDrawable.getIntrinsicHeight();
				selectorDrawable.setBounds(Math.min(edge, edge + side * w), center - h / 2,
						Math.max(edge, edge + side * w), center + h / 2);
				selectorDrawable.draw(canvas);
			}
		}
		return result;
	}

	private static View findSelected(View view) {
		if (view.isSelected()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findSelected(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** whether a drag that starts at x may move the menu, given the touch modes */
	private boolean dragAllowed(float x) {
		float edge = contentEdge();
		boolean onContent = mode == RIGHT ? x < edge : x > edge;
		if (onContent) {
			if (isMenuShowing()) {
				return touchModeAbove != TOUCHMODE_NONE;
			}
			return touchModeAbove == TOUCHMODE_FULLSCREEN
					|| (touchModeAbove == TOUCHMODE_MARGIN && Math.abs(x - edge) < marginWidth);
		}
		return touchModeBehind == TOUCHMODE_FULLSCREEN
				|| (touchModeBehind == TOUCHMODE_MARGIN && Math.abs(x - edge) < marginWidth);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragStartFraction = openFraction;
			dragging = false;
			mayDrag = dragAllowed(downX);
			// while the menu shows, a touch on the content belongs to the menu's closing
			downOnContent = mode == RIGHT ? downX < contentEdge() : downX > contentEdge();
			return isMenuShowing() && downOnContent && touchModeAbove != TOUCHMODE_NONE;
		case MotionEvent.ACTION_MOVE:
			if (mayDrag && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mayDrag || isMenuShowing();
		case MotionEvent.ACTION_MOVE:
			if (!dragging && mayDrag && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging && menuWidth() > 0) {
				setOpenFraction(dragStartFraction + direction() * (ev.getX() - downX) / menuWidth());
				targetFraction = openFraction;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				slideTo(openFraction > 0.5f ? 1f : 0f, true);
			} else if (isMenuShowing() && downOnContent) {
				showContent(true);
			}
			dragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
