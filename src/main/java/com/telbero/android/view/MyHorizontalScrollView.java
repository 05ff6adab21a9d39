package com.telbero.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.telbero.android.controller.OnLayoutChangedListener;

import java.util.LinkedList;

/**
 * Horizontal strip that keeps only the items near the viewport as child views and stands in for
 * the rest with left and right padding, so the scroll range matches the full adapter count. Views
 * taken off either end go into recycledViews for reuse.
 */
public class MyHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener, OnLayoutChangedListener {

	MyLinearLayout content = null;
	com.telbero.android.controller.image.ItemAdapter adapter = null;
	private float itemWidth = 0.0f;
	int firstVisibleItem = 0;
	int visibleItemCount = 0;
	private int lastLoadedIndex = 0;
	private int paddingRight = 0;
	private int paddingLeft = 0;
	/**
	 * Reuse pool. It gets three views from onLayoutChanged and every view removed at either end,
	 * and loadItems and loadPreviousItem take from its front.
	 */
	private LinkedList recycledViews = new LinkedList();
	private OnClickListener clickListener = null;
	private boolean initialized = false;

	private int previousFirstItem = 0;

	public MyHorizontalScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// The handler is created with this view and its reference is not kept here.
		new ScrollAutoHandler(this);
		this.content = new MyLinearLayout(context, this);
		this.content.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(this.content);
		this.content.setPadding(0, 10, 0, 10);

		if (!this.isInEditMode() && TelberoActivity.isGingerbreadOrLater()) {
			this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	public void setAdapter(final com.telbero.android.controller.image.ItemAdapter adapter) {
		this.adapter = adapter;
		final int numItems = this.adapter.getCount();
		// Only index 0 is ever added here, because the loop breaks at i > 0. The rest are loaded
		// in onLayoutChanged once the first item has a measured width.
		for(int i = 0; i < numItems; i++) {
			if (i > 0) {
				break;
			}
			final View view = this.adapter.getView(0, null, null);
			if (view != null) {
				view.setOnClickListener(this);
				this.content.addView(view);
			}
		}
	}

	@Override
	public void setOnClickListener(final OnClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		if (this.content.getChildAt(0) != null) {

			final String xMsg = "Current x: " + l;
			final String xMsgView = "Current x of item 0: " + content.getChildAt(0).getLeft();

			/*
			 * Calculate current item position
			 */
			final String xText = "First X-Pixel: " + l;
			final String posText = "First visible item: " + l / itemWidth;
			// itemWidth is 0 until the first layout, so this division can give infinity or NaN,
			// and the int cast turns those into Integer.MAX_VALUE or 0. Example: l = 450 and
			// itemWidth = 200 gives item 2.
			final int posTmp = (int) Math.floor(l / this.itemWidth);
			if (posTmp != firstVisibleItem) {
				firstVisibleItem = posTmp;
			}
			if (firstVisibleItem < 0) {
				firstVisibleItem = 0;
			}
			final String text = "First visible item ROUNDED: " + firstVisibleItem;

			final View currentFirstView = this.content.getChildAt(0);

			// The width is refreshed after it was already used above, so the position for this
			// event is computed with the previous width.
			this.itemWidth = currentFirstView.getWidth();
			/*
			 * Remove first view
			 */
			if (l > oldl) {
				// The first child is dropped only once it has scrolled fully past the left padding
				// and the first visible item has changed since the last event. This keeps it from
				// being removed twice in one item step.
				if (itemWidth + paddingLeft < l && previousFirstItem != firstVisibleItem) {
					final View oldFirst = this.content.getChildAt(0);
					/*
					 * Remove the old view from the parent layout
					 */
					this.content.removeViewAt(0);
					recycledViews.add(oldFirst);
					/*
					 * The removed view is replaced by padding on the left
					 */
					paddingLeft += (int) itemWidth;
					// Right padding is the width of the items not loaded after the current
					// children. Example: 10 items, 200 px each, 4 children and left padding 400
					// give 2000 - 800 - 400 = 800.
					paddingRight = (adapter.getCount() * (int) itemWidth) - (this.content.getChildCount() * (int) itemWidth) - paddingLeft;
					final String paddingRightText = "layoutPaddingRight: " + paddingRight;
					this.content.setPadding(paddingLeft, 10, paddingRight, 10);
				}
			}

			/*
			 * Remove the last view when the user scrolls to the left.
			 */
			if (l < oldl) {
				// The view is scrolling to the left here, so the content has at least one child
				// because child 0 was checked non-null above.
				final int childCount = this.content.getChildCount();
				/*
				 * Only when the delete view is not visible on the screen we
				 * delete it
				 */
				if (this.content.getChildAt(childCount - 1).getLeft() >= l + (itemWidth * (this.visibleItemCount + 1))) {
					final String xt = "REMOVING LAYOUT AT INDEX ..." + (childCount - 1);
					final View dView = this.content.getChildAt(childCount - 1);
					this.content.removeViewAt(childCount - 1);
					this.recycledViews.add(dView);
					lastLoadedIndex--;
					paddingRight = (adapter.getCount() * (int) itemWidth) - (this.content.getChildCount() * (int) itemWidth) - paddingLeft;
					final String paddingRightText = "layoutPaddingRight: " + paddingRight;
					this.content.setPadding(paddingLeft, 10, paddingRight, 10);
				}
			}

			Log.w("MyHorizontalScrollView", "X: " + l);

			if (l < oldl) {
				final String xmsg = "X: " + l;
				final String oldXMsg = "OLD-X: " + oldl;
			}

			// Scrolling right loads a single item once the visible range goes past the last loaded
			// index.
			if (l > oldl && firstVisibleItem + visibleItemCount > lastLoadedIndex) {
				final String loadingIndexMsg = "LoadMore, Loading item at index: " + (firstVisibleItem + visibleItemCount + 1);

				loadItems(firstVisibleItem + visibleItemCount, 1);
			}
			else if (l < oldl && currentFirstView.getLeft() + (int) itemWidth + paddingLeft > l) {
				// This assumes every child's tag is an IndexHolder. Any other tag throws
				// ClassCastException.
				final int itemHelp = ((com.telbero.android.controller.image.IndexHolder) currentFirstView.getTag()).position;
				if (itemHelp != this.firstVisibleItem - 1 && this.firstVisibleItem - 1 >= 0) {

					String firstViewText = "currentFirstView.getLeft(): " + currentFirstView.getLeft();
					String itemWidthText = "itemWidth: " + ((int) this.itemWidth);
					String layoutPaddingText = "layoutPaddingLeft: " + paddingLeft;
					String sumText = "Summe: " + (currentFirstView.getLeft() + (int) itemWidth + paddingLeft);
					String text123 = "First visible item ROUNDED: " + this.firstVisibleItem;
					String txt = "LoadLess, Loading item at index: " + (this.firstVisibleItem - 1);

					this.loadPreviousItem(firstVisibleItem - 1);
				}
				/*
				 * We are at the first item in the list
				 */
				if (itemHelp <= 0) {
					paddingLeft = 0;
					paddingRight = (adapter.getCount() * (int) itemWidth) - (this.content.getChildCount() * (int) itemWidth) - paddingLeft;
					this.content.setPadding(paddingLeft, 10, paddingRight, 10);
				}
			}

			previousFirstItem = firstVisibleItem;
		}
	}

	@Override
	public final void onLayoutChanged(final View v) {
		final MyLinearLayout content = (MyLinearLayout) v;
		// Runs once, on the first layout that has a child. That child's width sets itemWidth, and
		// then the visible set is filled in.
		if (!initialized && content.getChildCount() > 0) {
			initialized = true;
			final View item = content.getChildAt(0);
			if (item != null) {
				this.itemWidth = item.getWidth();
				// Example: a screen width of 1080 and an item width of 200 give ceil(5.4) = 6
				// items. An item width of 0 makes this division overflow.
				this.visibleItemCount = (int) Math.ceil((TelberoActivity.screenWidth / this.itemWidth));

				final int count = this.adapter.getCount();
				int loadedItems = 0;
				for(int i = 1; i < count; i++) {
					if (loadedItems < visibleItemCount) {
						/*
						 * Load new item
						 */
						final String txt = "Loading Item at index: " + i;
						final View view = this.adapter.getView(i, null, null);
						if (view != null) {
							view.setOnClickListener(this);
							this.content.addView(view);
							this.lastLoadedIndex = i;
							loadedItems++;
						}
					}
					else {
						break;
					}
				}
				/*
				 * Recycle views, load them from the adapter
				 */
				for(int i = 0; i < 3; i++) {
					final View rView = this.adapter.createViewHolder(i, null);
					this.recycledViews.add(rView);
				}

				paddingLeft = 0;
				paddingRight = (this.adapter.getCount() * (int) itemWidth) - (this.content.getChildCount() * (int) itemWidth) - paddingLeft;
				final int numItems = this.content.getChildCount();
				final String paddingRightText = "layoutPaddingRight: " + paddingRight;

				final String msg = "Number of loaded items: " + numItems;

				this.content.setPadding(paddingLeft, 10, paddingRight, 10);
				/*
				 * This last step is necessary. Without this the ScrollView does
				 * not now its
				 * content size changed, and it is unable to scroll. The runnable
				 * is posted on
				 * the UI-Thread, which forces the ScrollView to compute the new
				 * scroll area
				 */
				this.content.post(new ScrollLayoutRunnable(this));
			}
		}
		/*
		 * Otherwise only debug texts for each child are built
		 */
		else {

			for(int i = 0; i < content.getChildCount(); i++) {
				final View view = content.getChildAt(i);
				final String childText = "Child-Nr.: " + i;
				final String xText = "X: " + view.getLeft();
				final String widthText = "Width: " + view.getWidth();
				final String yText = "Y: " + view.getRight();
			}
		}
	}

	/**
	 * Only one thread at the same time may execute this method.
	 * 
	 * @param start
	 *                  start index where we should add the new items
	 * @param numItems
	 *                  not used, at most one item is added per call
	 */
	private synchronized void loadItems(final int start, final int numItems) {
		final int count = adapter.getCount();
		int loadedItems = 0;

		for(int i = start; i < count; i++) {
			// At most one item is added per call, whatever numItems is.
			if (loadedItems <= 0) {
				/*
				 * Load new item
				 */
				final String txt = "Loading Item at index: " + i;

				View recycledView = null;

				if (this.recycledViews.size() > 0) {
					Log.w("MyHorizontalScrollView", "Using recycled view...");
					recycledView = (View) this.recycledViews.remove(0);
				}

				final View view = this.adapter.getView(i, recycledView, null);
				if (view != null) {
					view.setOnClickListener(this);
					this.content.addView(view);
					this.lastLoadedIndex = i;
					loadedItems++;

					// When the last adapter item is loaded, nothing follows it, so the right
					// padding is 0.
					if (lastLoadedIndex >= adapter.getCount() - 1) {
						paddingRight = 0;
					}
					else {
						paddingRight = (adapter.getCount() * (int) itemWidth) - (this.content.getChildCount() * (int) itemWidth) - paddingLeft;
					}
					final String paddingRightText = "layoutPaddingRight: " + paddingRight;
					this.content.setPadding(paddingLeft, 10, paddingRight, 10);
				}
			}
			else {
				break;
			}
		}
	}

	/**
	 * Only one thread at the same time may execute this method.
	 * 
	 * @param index
	 *                  index of the item that should be added at the beginning of
	 *                  the list
	 */
	private synchronized void loadPreviousItem(final int index) {
		// Only the upper bound is checked. Callers pass index >= 0.
		if (adapter.getCount() > index) {
			View recycledView = null;

			if (this.recycledViews.size() > 0) {
				Log.w("MyHorizontalScrollView", "Using recycled view...");
				recycledView = (View) this.recycledViews.remove(0);
			}

			final View view = this.adapter.getView(index, recycledView, null);
			if (view != null) {
				/*
				 * Load new item
				 */
				final String txt = "Loading Item at index: " + index;

				view.setOnClickListener(this);
				this.content.addView(view, 0);
				// The new first child takes over the space that padding used to fill, so the left
				// padding shrinks by one item width.
				paddingLeft -= (int) itemWidth;
				paddingRight = (adapter.getCount() * (int) itemWidth) - (this.content.getChildCount() * (int) itemWidth) - paddingLeft;
				this.content.setPadding(paddingLeft, 10, paddingRight, 10);
			}
		}
	}

	@Override
	public void onClick(final View v) {
		if (this.clickListener != null) {
			this.clickListener.onClick(v);
		}
	}
}
