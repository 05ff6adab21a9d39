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
import com.telbero.android.controller.SavedStateHolder;
import com.telbero.android.controller.ViewConfigUtil;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.view.gallery.GalleryHolder;

import java.util.ArrayList;

/**
 * Horizontal pager that places pages side by side, one view width apart, and moves between them by
 * drag, fling or a settle animation. Only the current page and its direct neighbours get
 * ResultHolder entries.
 */
public class ViewPager extends ViewGroup {

    /**
     * This view is not currently being moved or settling.
     */
    public static final int SCROLL_STATE_IDLE = 0;

    /**
     * This view is currently being dragged.
     */
    public static final int SCROLL_STATE_DRAGGING = 1;

    /**
     * This view is currently in a settle animation.
     */
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Kept in ascending page order (count); populate relies on that order when it fills gaps and
     * appends.
     */
    private final ArrayList<ResultHolder> items = new ArrayList<ResultHolder>();
    private SavedStateHolder adapter;
    private Cacheable adapterObserver;
    private int currentItem;
    /**
     * -1 means nothing pending. onRestoreInstanceState sets it when no adapter is present yet, and
     * setAdapter consumes it.
     */
    private int pendingCurrentItem = -1;
    private Parcelable pendingState = null;
    private ClassLoader classLoader = null;
    private Scroller scroller;
    private boolean scrollingCacheEnabled;
    private boolean populatePending;
    private boolean smoothScrolling;
    private boolean isDragging;
    private boolean isUnableToDrag;
    /**
     * -1 means no pointer is being tracked. ACTION_UP and ACTION_CANCEL reset it, and ACTION_MOVE
     * then ignores the gesture.
     */
    private int activePointerId = -1;
    private int touchSlop;
    private float initialMotionX;
    private float lastMotionX;
    private float initialMotionY;
    private VelocityTracker velocityTracker;
    private int minimumFlingVelocity;
    private int maximumFlingVelocity;
    private GalleryHolder onPageChangeListener;
    private int scrollState;

    public ViewPager(Context context) {
        super(context);
        init();
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // ViewGroup skips its own drawing by default; clearing that lets the draw pass run while a
        // scroll animation is in progress.
        setWillNotDraw(false);
        scroller = new Scroller(getContext());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = ViewConfigUtil.getTouchSlop(configuration);
        // Fling thresholds are density-scaled, in pixels per second.
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Set a new state for the scroller
     *
     * @param nextState the new scroll state
     */
    private void setScrollState(final int nextState) {
        // Only records the state; no listener is told about the change.
        if (scrollState != nextState) {
            scrollState = nextState;
        }
    }

    /**
     * A null holder only clears the reference and leaves existing items as they are. The observer
     * is created once and reused for later adapters.
     */
    public void setAdapter(final SavedStateHolder holder) {
        adapter = holder;
        if (adapter != null) {
            if (adapterObserver == null) {
                adapterObserver = new ViewPagerListener2(this);
            }
            // Cleared so the populate or setCurrentItemInternal call below is not skipped.
            populatePending = false;
            if (pendingCurrentItem >= 0) {
                // always=true forces the restored position even when it equals currentItem.
                setCurrentItemInternal(pendingCurrentItem, false, true);
                pendingCurrentItem = -1;
                pendingState = null;
                classLoader = null;
            } else {
                populate();
            }
        }
    }

    public SavedStateHolder getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        populatePending = false;
        setCurrentItemInternal(item, true, false);
    }

    /**
     * Moves to a page, clamped to [0, version - 1]; with version 5, item 7 becomes 4 and -1
     * becomes 0. Without always, asking for the current page is a no-op once items exist. A null
     * adapter or a version of 0 or less does nothing.
     */
    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
        if (adapter == null || adapter.getVersion() <= 0 || (!always && currentItem == item
                && items.size() != 0)) {
            setScrollingCacheEnabled(false);
            return;
        }
        if (item < 0) {
            item = 0;
        } else if (item >= adapter.getVersion()) {
            item = adapter.getVersion() - 1;
        }
        final int pageLimit = item;
        if (pageLimit > (currentItem + 1) || pageLimit < (currentItem - 1)) {
            // Jumping more than one page: mark all items so they get
            // repopulated once the scroll has completed.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).enabled = true;
            }
        }

        // Computed before currentItem is overwritten.
        final boolean dispatchSelected = currentItem != item;
        currentItem = item;
        populate();

        if (smoothScroll) {
            // Target offset is page times width; for example page 3 at width 480 gives 1440.
            int destX = getWidth() * item;
            if (getChildCount() == 0) {
                // Nothing to do.
                setScrollingCacheEnabled(false);
                return;
            }
            int sx = getScrollX();
            int sy = getScrollY();
            int dx = destX - sx;
            int dy = 0 - sy;
            if (dx == 0 && dy == 0) {
                completeScroll();
            } else {
                setScrollingCacheEnabled(true);
                smoothScrolling = true;
                setScrollState(SCROLL_STATE_SETTLING);

                scroller.startScroll(sx, sy, dx, dy);
                invalidate();
            }
            if (dispatchSelected && this.onPageChangeListener != null) {
            }
        } else {
            // Any running animation is ended first so it cannot scroll away from the jump that
            // follows.
            completeScroll();
            scrollTo(getWidth() * item, 0);
        }
    }

    public void setOnPageChangeListener(final GalleryHolder listener) {
        onPageChangeListener = listener;
    }

    /**
     * index < 0 appends; otherwise the entry is inserted at index and later entries shift right.
     */
    private void addNewItem(int position, int index) {
        ResultHolder result = new ResultHolder();
        result.count = position;
        result.value = adapter.getPayload();
        if (index < 0) {
            items.add(result);
        } else {
            items.add(index, result);
        }
    }

    /**
     * Keeps one item each for the current page and its direct neighbours,
     * removing items outside that range unless they are marked.
     */
    private void populate() {
        // Skipped while populatePending is set (after a drag ends, until completeScroll) and
        // before the view is attached; onAttachedToWindow runs it again.
        if (adapter == null || populatePending) {
            return;
        }

        if (getWindowToken() == null) {
            return;
        }

        // The window is currentItem ±1 clipped to the adapter range. With count 5: page 0 gives
        // 0..1, page 2 gives 1..3, page 4 gives 3..4. With count 0, endPos is -1 and nothing is
        // added.
        int startPos = currentItem > 0 ? currentItem - 1 : currentItem;
        int count = adapter.getVersion();
        int endPos = currentItem < (count - 1) ? currentItem + 1 : count - 1;
        int lastPos = -1;
        for (int i = 0; i < items.size(); i++) {
            ResultHolder result = items.get(i);
            if ((result.count < startPos || result.count > endPos) && !result.enabled) {
                // Step back so the entry that shifted into slot i is not skipped.
                items.remove(i);
                i--;

            } else if (lastPos < endPos && result.count > startPos) {
                lastPos++;
                if (lastPos < startPos) {
                    lastPos = startPos;
                }
                while (lastPos <= endPos && lastPos < result.count) {
                    addNewItem(lastPos, i);
                    lastPos++;
                    i++;
                }
            }
            // Tracks the last position seen, including marked entries kept outside the window.
            lastPos = result.count;
        }

        // Append whatever is missing after the last entry, up to endPos; for example items {1}
        // with endPos 3 get 2 and 3. With no items, this starts at startPos.
        lastPos = items.size() > 0 ? items.get(items.size() - 1).count : -1;
        if (lastPos < endPos) {
            lastPos++;
            lastPos = (lastPos > startPos) ? lastPos : startPos;
            while (lastPos <= endPos) {
                addNewItem(lastPos, -1);
                lastPos++;
            }
        }

    }

    /**
     * @see android.view.View#onSaveInstanceState()
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        ParcelableItem ss = new ParcelableItem(superState);
        ss.position = currentItem;
        // Adapter state is stored as null when no adapter is set.
        ss.adapterState = adapter != null ? adapter.getState() : null;

        return ss;
    }

    /**
     * @see android.view.View#onRestoreInstanceState(android.os.Parcelable)
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof ParcelableItem)) {
            super.onRestoreInstanceState(state);
            return;
        }

        ParcelableItem ss = (ParcelableItem) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Without an adapter, the position and adapter state are parked until setAdapter.
        if (adapter != null) {
            setCurrentItemInternal(ss.position, false, true);
        } else {
            pendingCurrentItem = ss.position;
            pendingState = ss.adapterState;
            classLoader = ss.classLoader;
        }
    }

    private int childWidthMeasureSpec;
    private int childHeightMeasureSpec;
    private boolean inLayoutPass;

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // Children added during populate in a layout pass are added without requesting another
        // layout. They are measured at once with the specs from the last onMeasure, because
        // onLayout does not measure.
        if (inLayoutPass) {
            addViewInLayout(child, index, params);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null) {
            populate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For simple implementation, or internal size is always 0.
        // We depend on the container to specify the layout size of
        // our view. We can't really know what it is since we will be
        // adding and removing different arbitrary views and do not
        // want the layout to change as this happens.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        // Children are just made to fill our space.
        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        // The padding is removed from the child size; for example width 480 with 10 px padding on
        // each side gives children exactly 460.
        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                MeasureSpec.EXACTLY);

        // Make sure we have created all items that we need to have shown.
        inLayoutPass = true;
        populate();
        inLayoutPass = false;

        // Make sure all children have been properly measured.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    /**
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Make sure scroll position is set correctly.
        int scrollPos = currentItem * w;
        if (scrollPos != getScrollX()) {
            completeScroll();
            scrollTo(scrollPos, getScrollY());
        }
    }

    /**
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        inLayoutPass = true;
        populate();
        inLayoutPass = false;

        final int count = getChildCount();
        final int width = r - l;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                ResultHolder vh = null;
                for (int j = 0; j < items.size(); j++) {
                    ResultHolder result = items.get(j);
                    if (result.value == child) {
                        vh = result;
                        break;
                    }
                }
                if (vh != null) {
                    // A child's left edge is page times width plus left padding; page 2, width 480
                    // and padding 10 give 970.
                    int left = (vh.count * width) + getPaddingLeft();
                    int top = getPaddingTop();
                    child.layout(left, top, left + child.getMeasuredWidth(),
                            top + child.getMeasuredHeight());
                }
            }
        }
    }

    /**
     * @see android.view.View#computeScroll()
     */
    @Override
    public void computeScroll() {
        // Called during drawing. Once the scroller has finished, completeScroll settles the final
        // position and repopulates.
        boolean isSettled = scroller.isFinished();
        if (isSettled || !scroller.computeScrollOffset()) {
            completeScroll();
            return;
        }

        int oldX = getScrollX();
        int oldY = getScrollY();
        int x = scroller.getCurrX();
        int y = scroller.getCurrY();

        if (oldX != x || oldY != y) {
            scrollTo(x, y);
        }

        if (onPageChangeListener != null) {
            getWidth();
        }

        // Keep on drawing until the animation has finished.

        invalidate();
    }

    private void completeScroll() {
        // Starts true only if an animation was running. Marked items below also force a populate.
        boolean needPopulate = smoothScrolling;
        if (needPopulate) {
            // Done with scroll, no longer want to cache view drawing.
            setScrollingCacheEnabled(false);
            scroller.abortAnimation();
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
            }
            setScrollState(SCROLL_STATE_IDLE);
        }
        // Must be cleared before the populate below, or populate would return immediately.
        populatePending = false;
        smoothScrolling = false;
        for (int i = 0; i < items.size(); i++) {
            ResultHolder ii = items.get(i);
            if (ii.enabled) {
                needPopulate = true;
                // The mark is removed so the next populate may drop the item if it lies outside
                // the window.
                ii.enabled = false;
            }
        }
        if (needPopulate) {
            populate();
        }
    }

    /**
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
         * This method JUST determines whether we want to intercept the motion.
         * If we return true, onTouchEvent will be called and we do the actual
         * scrolling there.
         */


        /*
         * Shortcut the most recurring case: the user is in the dragging
         * state and he is moving his finger. We want to intercept this
         * motion.
         */
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // The gesture is over, so all drag state resets and the event is not intercepted.
        if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP)) {
            // Release the drag.

            isDragging = false;
            isUnableToDrag = false;
            activePointerId = -1;
            return false;
        }

        // Past this check, a gesture that is already a drag is always intercepted, and one already
        // ruled out is never intercepted.
        if (action != MotionEvent.ACTION_DOWN) {
            if (isDragging) {
                return true;
            } else if (isUnableToDrag) {
                return false;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                /*
                 * isDragging == false, otherwise the shortcut would have
                 * caught it. Check whether the user has moved far enough from
                 * his original down touch.
                 */

                /*
                 * Whenever the user's finger moves more than touchSlop pixels
                 * away from the original down event location is the instant we
                 * can start dragging.
                 */
                final int activePointerId = this.activePointerId;
                if (activePointerId == -1) {
                    // If we don't have a valid id, the touch down wasn't on
                    // content.
                    break;
                }

                final int pointerIndex = MotionEventHelper.getPointerId(ev, activePointerId);
                final float x = MotionEventHelper.getX(ev, pointerIndex);
                final float dx = Math.abs(x - lastMotionX);
                final float y = MotionEventHelper.getY(ev, pointerIndex);
                final float dy = Math.abs(y - initialMotionY);

                // A drag starts when horizontal travel exceeds the slop and also exceeds vertical
                // travel. With slop 16, dx 20 and dy 10 starts a drag; dx 20 and dy 25 does not,
                // and because dy is over 16 the gesture is given up for good.
                if ((dx > touchSlop) && (dx > dy)) {
                    isDragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                    lastMotionX = x;
                    setScrollingCacheEnabled(true);
                } else if (dy > touchSlop) {
                    // The finger has moved enough in the vertical
                    // direction to be counted as a drag... abort
                    // any attempt to drag horizontally, to work correctly
                    // with children that have scrolling containers.
                    isUnableToDrag = true;
                }

                break;
            }

            case MotionEvent.ACTION_DOWN: {
                /*
                 * Remember location of down touch. ACTION_DOWN always refers to
                 * pointer index 0.
                 */
                lastMotionX = initialMotionX = ev.getX();
                initialMotionY = ev.getY();
                activePointerId = MotionEventHelper.getPointerIndex(ev, 0);

                // A touch during the settle animation takes over as a drag without ending the
                // animation.
                if (scrollState == SCROLL_STATE_SETTLING) {
                    // Let the user 'catch' the pager as it animates.
                    isDragging = true;
                    isUnableToDrag = false;
                    setScrollState(SCROLL_STATE_DRAGGING);
                } else {
                    completeScroll();
                    isDragging = false;
                    isUnableToDrag = false;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(ev);
                break;
            }
        }

        // Until a drag starts, children keep receiving the events.
        return isDragging;
    }

    /**
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if ((ev.getAction() == MotionEvent.ACTION_DOWN) && (ev.getEdgeFlags() != 0)) {
            // Don't handle edge touches immediately -- they may actually belong
            // to one of our
            // descendants.
            return false;
        }

        if ((adapter == null) || (adapter.getVersion() == 0)) {
            // Nothing to present or scroll; nothing to touch.
            return false;
        }

        // Obtained lazily and recycled in endDrag, so each drag gets a fresh tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int maskAction = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (maskAction) {
            case MotionEvent.ACTION_DOWN: {
                /*
                 * If being flinged and user touches, stop the fling. isFinished
                 * will be false if being flinged.
                 */
                completeScroll();

                // Remember where the motion event started
                lastMotionX = initialMotionX = ev.getX();
                activePointerId = MotionEventHelper.getPointerIndex(ev, 0);
            }

            break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    final int pointerIndex = MotionEventHelper.getPointerId(ev, activePointerId);
                    final float x = MotionEventHelper.getX(ev, pointerIndex);
                    final float dx = Math.abs(x - lastMotionX);
                    final float y = MotionEventHelper.getY(ev, pointerIndex);
                    final float dy = Math.abs(y - initialMotionY);

                    if ((dx > touchSlop) && (dx > dy)) {
                        isDragging = true;
                        lastMotionX = x;
                        setScrollState(SCROLL_STATE_DRAGGING);
                        setScrollingCacheEnabled(true);
                    }
                }
                if (isDragging) {
                    // Scroll to follow the motion event
                    final int activePointerIndex = MotionEventHelper.getPointerId(ev, activePointerId);
                    final float x = MotionEventHelper.getX(ev, activePointerIndex);

                    final float deltaX = lastMotionX - x;
                    lastMotionX = x;
                    float oldScrollX = getScrollX();
                    float scrollX = oldScrollX + deltaX;
                    final int width = getWidth();

                    // Dragging is limited to the neighbouring pages. With width 480 and count 5,
                    // page 0 allows 0..480 and page 4 allows 1440..1920.
                    final float leftBound = Math.max(0, (currentItem - 1) * width);
                    final float rightBound = Math.min(currentItem + 1, adapter.getVersion() - 1)
                            * width;
                    if (scrollX < leftBound) {
                        scrollX = leftBound;
                    } else if (scrollX > rightBound) {
                        scrollX = rightBound;
                    }
                    // Don't lose the rounded component
                    lastMotionX += scrollX - (int) scrollX;
                    // The position is truncated to whole pixels; for example 100.6 scrolls to 100,
                    // and the 0.6 already added to lastMotionX is not lost.
                    scrollTo((int) scrollX, getScrollY());

                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Units of 1000 give pixels per second, capped at maximumFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    int initialVelocity = (int) velocityTracker.getXVelocity();
                    // Stops setCurrentItemInternal from repopulating while the page animates;
                    // completeScroll clears it.
                    populatePending = true;

                    // true means stay on the page: the velocity is at or below the fling minimum
                    // and the drag is under a third of the width, e.g. under 160 px at width 480.
                    boolean mChange = Math.abs(initialVelocity) <= minimumFlingVelocity
                            && !(Math.abs(initialMotionX - lastMotionX) >= (getWidth() / 3));

                    if (!mChange) {
                        // a fling or a long enough drag: move one page in the
                        // direction of the drag
                        if (lastMotionX > initialMotionX) {
                            setCurrentItemInternal(currentItem - 1, true, true);
                        } else {
                            setCurrentItemInternal(currentItem + 1, true, true);
                        }
                    } else {
                        // otherwise just scroll back to the current page
                        setCurrentItemInternal(currentItem, true, true);
                    }

                    activePointerId = -1;
                    endDrag();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    setCurrentItemInternal(currentItem, true, true);
                    activePointerId = -1;
                    endDrag();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = MotionEventHelper.getActionIndex(ev);
                final float x = MotionEventHelper.getX(ev, index);
                lastMotionX = x;
                // The newly pressed pointer takes over tracking.
                activePointerId = MotionEventHelper.getPointerIndex(ev, index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                lastMotionX = MotionEventHelper.getX(ev,
                        MotionEventHelper.getPointerId(ev, activePointerId));
                break;
        }
        return true;
    }

    /**
     * If the lifted pointer was the tracked one, tracking moves to the other of the first two
     * pointers. The velocity history is cleared so the two pointers' movements are not mixed.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventHelper.getActionIndex(ev);
        final int pointerId = MotionEventHelper.getPointerIndex(ev, pointerIndex);
        if (pointerId == activePointerId) {
            // This was our primary pointer going up... Need to pick a new one
            // and
            // adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = MotionEventHelper.getX(ev, newPointerIndex);
            activePointerId = MotionEventHelper.getPointerIndex(ev, newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    private void endDrag() {
        isDragging = false;
        isUnableToDrag = false;

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Only records the flag.
     */
    private void setScrollingCacheEnabled(boolean enabled) {
        if (scrollingCacheEnabled != enabled) {
            scrollingCacheEnabled = enabled;
        }
    }

}
