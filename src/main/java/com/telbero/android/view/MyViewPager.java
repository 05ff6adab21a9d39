/*
 * A horizontal pager ViewGroup that asks an adapter for pages, places each child at its page
 * position times the view width, and changes page by scrolling its own content. populate() keeps
 * the list of instantiated items matched to the window from currentItem-1 to currentItem+1,
 * destroying pages that fall outside it and creating missing ones. setCurrentItemInternal clamps
 * the target index and then either starts a Scroller animation or jumps straight there.
 * computeScroll advances that animation frame by frame and calls completeScroll when it ends,
 * which runs any populate that was put off. onInterceptTouchEvent and onTouchEvent recognize a
 * horizontal drag past the touch slop, follow the finger within the neighbouring pages, and on
 * release choose the previous, next or same page. Only the current index is saved across instance
 * state; if it is restored before an adapter exists, setAdapter applies it.
 */
package com.telbero.android.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.telbero.android.controller.MotionEventHelper;
import com.telbero.android.controller.ViewConfigUtil;
import com.telbero.android.controller.ViewPagerAdapter;
import com.telbero.android.controller.image.Cacheable;

import java.util.ArrayList;

/**
 * Connect adapter to a ViewGroup and provide some paging options
 */
public class MyViewPager extends ViewGroup {

	/**
	 * Scroller to handle scrolles inside of the View
	 */
	private Scroller scroller;

	/**
	 * The adapter to connect with the adapter view
	 */
	private ViewPagerAdapter adapter;

	/**
	 * Told the new index whenever setCurrentItemInternal actually changes currentItem.
	 */
	private IndexSelectionListener onPageChangeListener;

	/**
	 * Indicated that dragging is enabled
	 */
	private boolean dragEnabled;

	/**
	 * List of currently instantiated items
	 */
	private final ArrayList items = new ArrayList();

	/**
	 * is used for observing the adapter
	 */
	private Cacheable pageObserver;

	/**
	 * The index of the current item in the view
	 */
	private int currentItem;

	/**
	 * Suspends populating the items until the running scroll has completed
	 */
	private boolean needPopulate;

	/**
	 * The width measurement of the child elements in the viewGroup
	 */
	private int childWidthSpec;

	/**
	 * The height measurement of the child elements in the viewGroup
	 */
	private int childHeightSpec;

	/**
	 * Indicates that we are in layout step
	 */
	private boolean inLayout;

	/**
	 * Index of restored current item after a reload - if any
	 */
	private int restoredItem = -1;

	/**
	 * Parcelable containing the restored adapter state
	 */
	private Parcelable restoredState = null;

	/**
	 * ClassLoader restored together with the saved state
	 */
	private ClassLoader restoredClassLoader = null;

	/**
	 * Flag for the scrolling cache
	 */
	private boolean scrollingCacheEnabled;

	/**
	 * Scroll event is running
	 */
	private boolean scrolling;

	/**
	 * State of scrolling and animation.
	 * 0 = idle; 1 = dragging; 2 = settling after a scroll
	 */
	private int scrollState = 0;

	/**
	 * id of the current touch event
	 */
	private int activePointerId = -1;

	/**
	 * The x coordinate of the motion event
	 */
	private float lastMotionX;

	/**
	 * The y coordinate of the motion event
	 */
	private float lastMotionY;

	/**
	 * X at ACTION_DOWN; on ACTION_UP it is compared with lastMotionX to get the swipe direction
	 * and the one-third-width distance test.
	 */
	private float initialMotionX;

	/**
	 * indicates that we are in the moving state
	 */
	private boolean isBeingDragged;

	/**
	 * indicates that the current gesture cannot start a drag
	 */
	private boolean isUnableToDrag;

	/**
	 * indicates the amount of touch movement until we lock into drag mode
	 */
	private int touchSlop;

	/**
	 * Fling speeds scaled for the screen, in pixels per second to match
	 * computeCurrentVelocity(1000, ...); the minimum is the speed that turns a page, and the
	 * maximum caps the measured speed.
	 */
	private int minimumVelocity;

	private int maximumVelocity;

	/**
	 * Obtained lazily on the first accepted touch event and recycled in endDrag.
	 */
	private VelocityTracker velocityTracker;

	public MyViewPager(final Context context) {
		super(context);
		this.initViewPager();
	}

	public MyViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.initViewPager();
	}

	/**
	 * Drag is on by default. Over-scroll is turned off only on Gingerbread or later and outside
	 * the layout editor. Clearing willNotDraw lets this group draw itself rather than only its
	 * children.
	 */
	private void initViewPager() {
		this.dragEnabled = true;

		if (!this.isInEditMode() && TelberoActivity.isGingerbreadOrLater()) {
			setOverScrollMode(ViewGroup.OVER_SCROLL_NEVER);
		}

		this.setWillNotDraw(false);

		this.scroller = new Scroller(getContext());

		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		this.touchSlop = ViewConfigUtil.getTouchSlop(configuration);

		this.minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		this.maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Stores the current scroll state
	 */
	private void setScrollState(final int state) {
		// 0 is idle, 1 is dragging, 2 is settling. The state is only stored; no callback fires.
		if (this.scrollState == state)
			return;
		this.scrollState = state;
	}

	/**
	 * With a null adapter only the field changes. Otherwise a pending restored index wins: it is
	 * applied without animation and forced even if it equals currentItem, then the restore fields
	 * are cleared. If no index is pending, populate builds the pages around the current index.
	 */
	public void setAdapter(final ViewPagerAdapter adapter) {
		this.adapter = adapter;
		if (this.adapter != null) {
			if (this.pageObserver == null)
				this.pageObserver = new ViewPagerListener(this);
			// Clears any suppression left over from a drag so the populate below is not skipped.
			this.needPopulate = false;
			if (this.restoredItem >= 0) {
				setCurrentItemInternal(this.restoredItem, false, true);
				this.restoredItem = -1;
				this.restoredState = null;
				this.restoredClassLoader = null;
			} else
				populate();
		}
	}

	/**
	 * Public page change, always animated. Clearing needPopulate ensures the populate inside is
	 * not blocked.
	 */
	public void setCurrentItem(final int item) {
		this.needPopulate = false;
		setCurrentItemInternal(item, true, false);
	}

	/**
	 * smoothScroll chooses between animating and jumping. always forces the move even when item
	 * equals currentItem, and the touch and restore paths depend on that to snap back onto the
	 * current page.
	 */
	private void setCurrentItemInternal(final int item, final boolean smoothScroll, final boolean always) {
		if ((this.adapter == null || this.adapter.getCount() <= 0)) {
			setScrollingCacheEnabled(false);
			return;
		}
		// Skips a no-op request, but only once pages exist; with no items it proceeds so populate
		// creates them.
		if (!always && this.currentItem == item && this.items.size() != 0) {
			setScrollingCacheEnabled(false);
			return;
		}

		// Clamps to the adapter range: with count 5, item 7 becomes 4 and item -2 becomes 0.
		int myItem = item;
		if (myItem < 0)
			myItem = 0;
		else if (myItem >= this.adapter.getCount())
			myItem = this.adapter.getCount() - 1;

		// For a jump of more than one page, every existing item is marked enabled so populate
		// keeps the old pages on screen during the animation. For example, going from 2 to 5 keeps
		// 1, 2 and 3 while adding 4, 5 and 6. completeScroll clears the marks and repopulates.
		if (myItem > this.currentItem + 1 || myItem < this.currentItem - 1)
			for (int i = 0; i < this.items.size(); i++)
				((ResultHolder) this.items.get(i)).enabled = true;

		// Must be computed before currentItem is overwritten.
		final boolean dispatchSelected = this.currentItem != myItem;

		this.currentItem = myItem;
		populate();

		if (smoothScroll) {
			// Page index times width matches where onLayout places children: at width 720, page 3
			// is at x 2160.
			final int destX = getWidth() * myItem;
			if (getChildCount() == 0)
				setScrollingCacheEnabled(false);
			else {
				final int idx = getScrollX();
				final int idy = getScrollY();
				final int dx = destX - idx;
				final int dy = 0 - idy;
				// Already at the target, so the move is finalized immediately instead of starting
				// an empty animation.
				if (dx == 0 && dy == 0) {
					completeScroll();
				} else {
					setScrollingCacheEnabled(true);
					this.scrolling = true;

					setScrollState(2);

					// Uses the Scroller's default duration; invalidate() triggers a draw pass, and
					// computeScroll then advances the animation.
					this.scroller.startScroll(idx, idy, dx, dy);
					invalidate();
				}

			}

			if (dispatchSelected && this.onPageChangeListener != null)
				this.onPageChangeListener.onItemSelected(myItem);
		} else {
			if (dispatchSelected && this.onPageChangeListener != null)
				this.onPageChangeListener.onItemSelected(myItem);
			// Aborts any running animation first, so it cannot move the view away from the
			// position set by the jump.
			completeScroll();
			scrollTo(getWidth() * myItem, 0);
		}
	}

	public void setOnPageChangeListener(final IndexSelectionListener listener) {
		this.onPageChangeListener = listener;
	}

	/**
	 * A negative index appends the new entry; otherwise it is inserted before the entry currently
	 * at that list index. The adapter creates the page with this view as its container.
	 */
	private void addNewItem(final int position, final int index) {
		final ResultHolder ii = new ResultHolder();
		ii.count = position;
		ii.value = this.adapter.instantiateItem(this, position);
		if (index < 0)
			this.items.add(ii);
		else
			this.items.add(index, ii);
	}

	/**
	 * Does nothing without an adapter, while needPopulate is set, or before the view is attached
	 * to a window.
	 */
	private void populate() {
		if (this.adapter == null || this.needPopulate || getWindowToken() == null)
			return;
		// Window bounds clamped to the adapter range: with count 5, currentItem 0 gives 0..1, and
		// currentItem 4 gives 3..4.
		int startPos = this.currentItem > 0 ? this.currentItem - 1 : this.currentItem;
		final int count = this.adapter.getCount();
		final int endPos = this.currentItem < count - 1 ? this.currentItem + 1 : count - 1;

		int lastPos = -1;
		for (int i = 0; i < this.items.size(); i++) {
			final ResultHolder ii = (ResultHolder) this.items.get(i);
			// Entries outside the window are destroyed unless they are marked enabled; the i--
			// keeps the loop from skipping the next entry.
			if ((ii.count < startPos || ii.count > endPos) && !ii.enabled) {
				this.items.remove(i);
				i--;
				this.adapter.destroyItem(this, ii.count, ii.value);
			} else if (lastPos < endPos && ii.count > startPos) {
				lastPos++;
				if (lastPos < startPos)
					lastPos = startPos;
				while (lastPos <= endPos && lastPos < ii.count) {
					addNewItem(lastPos, i);
					lastPos++;
					i++;
				}
			}
			lastPos = ii.count;
		}

		// Appends positions after the last entry up to endPos. With an empty list and window 0..1,
		// lastStartVal goes from -1 to 0, and pages 0 and 1 are added.
		int lastStartVal = this.items.size() > 0 ? ((ResultHolder) this.items.get(this.items.size() - 1)).count : -1;
		if (lastStartVal < endPos) {
			lastStartVal++;
			lastStartVal = lastStartVal > startPos ? lastStartVal : startPos;
			while (lastStartVal <= endPos) {
				addNewItem(lastStartVal, -1);
				lastStartVal++;
			}
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// Only the current index is saved; the adapter state slot is always null.
		final Parcelable superState = super.onSaveInstanceState();
		final ParcelableData ss = new ParcelableData(superState);
		ss.item = this.currentItem;
		ss.state = null;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		// States that are not ParcelableData are passed to the superclass unchanged.
		if (!(state instanceof ParcelableData))
			super.onRestoreInstanceState(state);
		else {
			final ParcelableData ss = (ParcelableData) state;
			super.onRestoreInstanceState(ss.getSuperState());

			// With an adapter, the index is applied at once without animation; otherwise it is
			// stored until setAdapter runs.
			if (this.adapter != null)
				setCurrentItemInternal(ss.item, false, true);
			else {
				this.restoredItem = ss.item;
				this.restoredState = ss.state;
				this.restoredClassLoader = ss.classLoader;
			}
		}
	}

	@Override
	public void addView(final View child, final int index, final LayoutParams params) {
		// While populate runs inside measure or layout, the child is added with addViewInLayout,
		// which does not request a new layout, and is measured right away with the last child
		// specs so onLayout can place it in the same pass.
		if (this.inLayout) {
			addViewInLayout(child, index, params);
			child.measure(this.childWidthSpec, this.childHeightSpec);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// populate returns early before a window token exists, so pages are first built here once
		// the view is attached.
		if (this.adapter != null)
			populate();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The pager takes its size from the specs, and every child gets exactly that size minus
		// padding: a width of 720 with 10 of padding on each side gives children an EXACTLY 700
		// width.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		this.childWidthSpec = MeasureSpec.makeMeasureSpec((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		this.childHeightSpec = MeasureSpec.makeMeasureSpec((getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);

		// inLayout routes children added by populate through the in-layout branch of addView.
		this.inLayout = true;
		populate();
		this.inLayout = false;

		final int size = getChildCount();
		for (int i = 0; i < size; ++i) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE)
				child.measure(this.childWidthSpec, this.childHeightSpec);
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		//Recognize if we might need to change the data position; otherwise everything is ok
		final int newPos = this.currentItem * w;
		if (newPos != getScrollX()) {
			completeScroll();
			scrollTo(newPos, getScrollY());
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		// Pages are built before placement, so children created now are laid out in this same
		// pass.
		this.inLayout = true;
		populate();
		this.inLayout = false;

		final int count = getChildCount();
		final int width = r - l;

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				ResultHolder ii = null;
				for (int j = 0; j < this.items.size(); j++) {
					final ResultHolder ii2 = (ResultHolder) this.items.get(j);
					// Finds the item that owns this child by asking the adapter, with a linear
					// search per child. A child with no matching item is not laid out.
					if (this.adapter.isViewFromObject(child, ii2.value)) {
						ii = ii2;
						break;
					}
				}
				if (ii != null) {
					// Places the child at page position times width plus left padding, so scrollX
					// equal to position times width shows that page.
					final int loff = ii.count * width;
					final int childLeft = loff + getPaddingLeft();
					final int childTop = getPaddingTop();
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop
							+ child.getMeasuredHeight());
				}
			}
		}

	}

	@Override
	public void computeScroll() {
		// While the Scroller is running, its current position is applied and another frame is
		// requested. Once it has finished, completeScroll finalizes the move.
		if (!this.scroller.isFinished() && this.scroller.computeScrollOffset()) {
			final int oldX = getScrollX();
			final int oldY = getScrollY();
			final float x = this.scroller.getCurrX();

			final int y = this.scroller.getCurrY();

			if (oldX != x || oldY != y)
				scrollTo((int) x, y);

			if (this.onPageChangeListener != null) {
				final int widthWithMargin = getWidth();
				Math.round(x / widthWithMargin);
			}

			// Keep on drawing until the animation has finished.
			invalidate();
			return;
		}
		completeScroll();
	}

	/**
	 * If an animation was tracked, abortAnimation moves the Scroller to its final point, and the
	 * view snaps there. The local flag, not the field, also becomes true if any item was kept by
	 * the enabled mark. populate then runs the rebuild that needPopulate had put off.
	 */
	private void completeScroll() {
		boolean needPopulate = this.scrolling;
		if (needPopulate) {
			// Done with scroll, no longer want to cache view drawing.
			setScrollingCacheEnabled(false);
			this.scroller.abortAnimation();
			final int oldX = getScrollX();
			final int oldY = getScrollY();
			final int x = this.scroller.getCurrX();
			final int y = this.scroller.getCurrY();
			if (oldX != x || oldY != y)
				scrollTo(x, y);

			setScrollState(0);
		}
		this.needPopulate = false;
		this.scrolling = false;
		for (int i = 0; i < this.items.size(); i++) {
			final ResultHolder ii = (ResultHolder) this.items.get(i);
			if (ii.enabled) {
				needPopulate = true;
				ii.enabled = false;
			}
		}
		if (needPopulate)
			populate();
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {

		// When dragging is disabled, children get every event.
		if (!this.dragEnabled)
			return false;

		/*
		 * Prepare variables for the observed MotionEvent
		 */
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// The end of a gesture resets the drag decision so the next gesture starts fresh.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			this.isBeingDragged = false;
			this.isUnableToDrag = false;
			this.activePointerId = -1;
			return false;
		}

		// Once the gesture is classified, further events skip the checks: they are stolen if
		// dragging, and left to children if rejected.
		if (action != MotionEvent.ACTION_DOWN) {
			if (this.isBeingDragged)
				return true;

			if (this.isUnableToDrag)
				return false;
		}

		switch (action) {
			case MotionEvent.ACTION_MOVE:
				/*
				 * check whether the movement exceeds the touch slop
				 */
				final int activePointerId = this.activePointerId;
				if (activePointerId == -1)
					break;

				final int pointerIndex = MotionEventHelper.getPointerId(ev, activePointerId);
				final float x = MotionEventHelper.getX(ev, pointerIndex);
				final float dx = x - this.lastMotionX;

				final float xDiff = Math.abs(dx);
				final float yDiff = Math.abs(MotionEventHelper.getY(ev, pointerIndex) - this.lastMotionY);
				// Horizontal movement past the slop that exceeds vertical movement starts a drag.
				// With slop 16, dx 20 and dy 5 start dragging; dx 10 and dy 20 mark the gesture as
				// unable to drag.
				if (xDiff > this.touchSlop && xDiff > yDiff) {
					this.isBeingDragged = true;
					setScrollState(1);
					this.lastMotionX = x;
					setScrollingCacheEnabled(true);
				} else if (yDiff > this.touchSlop)
					this.isUnableToDrag = true;

				break;
			case MotionEvent.ACTION_DOWN:
				this.lastMotionX = this.initialMotionX = ev.getX();
				this.lastMotionY = ev.getY();
				this.activePointerId = MotionEventHelper.getPointerIndex(ev, 0);

				// A touch during settling (state 2) catches the moving page at once as a drag;
				// otherwise any leftover scroll is finished first.
				if (this.scrollState == 2) {
					this.isBeingDragged = true;
					this.isUnableToDrag = false;
					setScrollState(1);
				} else {
					completeScroll();
					this.isBeingDragged = false;
					this.isUnableToDrag = false;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(ev);
		}

		return this.isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (!this.dragEnabled)
			return false;

		// An ACTION_DOWN that carries edge flags is not handled.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0)
			return false;

		if (this.adapter == null || this.adapter.getCount() == 0)
			return false;

		if (this.velocityTracker == null)
			this.velocityTracker = VelocityTracker.obtain();
		this.velocityTracker.addMovement(ev);

		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		float x, y;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				completeScroll();

				this.lastMotionX = this.initialMotionX = ev.getX();
				this.activePointerId = MotionEventHelper.getPointerIndex(ev, 0);
				break;
			case MotionEvent.ACTION_MOVE:
				// Runs the same slop test as onInterceptTouchEvent for gestures that reached this
				// method without being intercepted.
				if (!this.isBeingDragged) {
					final int pointerIndex = MotionEventHelper.getPointerId(ev, this.activePointerId);
					x = MotionEventHelper.getX(ev, pointerIndex);
					final float xDiff = Math.abs(x - this.lastMotionX);
					y = MotionEventHelper.getY(ev, pointerIndex);
					final float yDiff = Math.abs(y - this.lastMotionY);
					if (xDiff > this.touchSlop && xDiff > yDiff) {
						this.isBeingDragged = true;
						this.lastMotionX = x;
						setScrollState(1);
						setScrollingCacheEnabled(true);
					}
				}

				if (this.isBeingDragged) {
					x = MotionEventHelper.getX(ev, MotionEventHelper.getPointerId(ev, this.activePointerId));

					float deltaX = this.lastMotionX - x;
					this.lastMotionX = x;
					final float oldScrollX = getScrollX();
					float scrollX = oldScrollX + deltaX;
					final int width = getWidth();
					final int widthWithMargin = width;

					// Dragging is limited to the neighbouring pages. With currentItem 2, count 5
					// and width 720, the bounds are 720..2160. At item 0 the left bound is 0; at
					// item 4 the right bound is min(5,4)*720 = 2880.
					final float leftBound = Math.max(0, (this.currentItem - 1) * widthWithMargin);
					final float rightBound = Math.min(this.currentItem + 1, this.adapter.getCount() - 1)
							* widthWithMargin;
					if (scrollX < leftBound)
						scrollX = leftBound;


					else if (scrollX > rightBound)
						scrollX = rightBound;

					// Adds the fraction lost by the int cast back into lastMotionX, so sub-pixel
					// movement builds up instead of being dropped.
					this.lastMotionX += scrollX - (int) scrollX;
					scrollTo((int) scrollX, getScrollY());
					if (this.onPageChangeListener != null) {
						Math.round(scrollX / widthWithMargin);
					}

				}
				break;
			case MotionEvent.ACTION_UP:
				if (this.isBeingDragged) {
					final VelocityTracker velocityTracker = this.velocityTracker;
					// Velocity is measured in pixels per second and capped at maximumVelocity.
					velocityTracker.computeCurrentVelocity(1000, this.maximumVelocity);
					final int initialVelocity = (int) velocityTracker.getXVelocity();
					// Suppresses populate during the settle animation; completeScroll performs it
					// afterwards.
					this.needPopulate = true;
					// A fling faster than the minimum, or a move of at least a third of the width,
					// turns the page. A finger ending to the right goes back one page; otherwise
					// it goes forward one. With width 720 the distance threshold is 240, so a slow
					// move from 600 to 300 goes forward. Out-of-range targets are clamped by
					// setCurrentItemInternal.
					if (Math.abs(initialVelocity) > this.minimumVelocity || Math.abs(this.lastMotionX - this.initialMotionX) >= getWidth() / 3)
						if (this.lastMotionX > this.initialMotionX)
							setCurrentItemInternal(this.currentItem - 1, true, true);
						else
							setCurrentItemInternal(this.currentItem + 1, true, true);
					else
						setCurrentItemInternal(this.currentItem, true, true);

					this.activePointerId = -1;
					endDrag();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (this.isBeingDragged) {
					// A cancelled drag animates back to the current page.
					setCurrentItemInternal(this.currentItem, true, true);
					this.activePointerId = -1;
					endDrag();
				}
				break;
			// The newly pressed pointer becomes the one that drives the drag.
			case MotionEvent.ACTION_POINTER_DOWN: {
				final int index = MotionEventHelper.getActionIndex(ev);
				x = MotionEventHelper.getX(ev, index);
				this.lastMotionX = x;
				this.activePointerId = MotionEventHelper.getPointerIndex(ev, index);
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(ev);
				this.lastMotionX = MotionEventHelper.getX(ev, MotionEventHelper.getPointerId(ev, this.activePointerId));
				break;
		}
		return true;
	}

	/**
	 * Switches tracking only when the lifted pointer was the active one. The other of the first
	 * two pointers takes over, and the velocity is cleared so the two fingers' speeds are not
	 * mixed.
	 */
	private void onSecondaryPointerUp(final MotionEvent ev) {
		final int pointerIndex = MotionEventHelper.getActionIndex(ev);
		final int pointerId = MotionEventHelper.getPointerIndex(ev, pointerIndex);
		if (pointerId == this.activePointerId) {
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			this.lastMotionX = MotionEventHelper.getX(ev, newPointerIndex);
			this.activePointerId = MotionEventHelper.getPointerIndex(ev, newPointerIndex);
			if (this.velocityTracker != null)
				this.velocityTracker.clear();
		}
	}

	/**
	 * Resets the drag flags and releases the VelocityTracker back to its pool; the next touch
	 * obtains a new one.
	 */
	private void endDrag() {
		this.isBeingDragged = false;
		this.isUnableToDrag = false;

		if (this.velocityTracker != null) {
			this.velocityTracker.recycle();
			this.velocityTracker = null;
		}
	}

	private void setScrollingCacheEnabled(final boolean enabled) {
		if (this.scrollingCacheEnabled != enabled) {
			this.scrollingCacheEnabled = enabled;
		}
	}

	/**
	 * When false, both touch methods return false, so the pager neither steals nor handles
	 * gestures.
	 */
	public void setIsDragable(final boolean drag) {
		this.dragEnabled = drag;
	}
}
