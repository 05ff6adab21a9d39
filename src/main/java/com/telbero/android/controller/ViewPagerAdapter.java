package com.telbero.android.controller;

import android.view.View;

/**
 * Supplies pager pages by position. The object returned by instantiateItem need not be the page
 * view itself; isViewFromObject links them, and destroyItem receives the same object back.
 */
public abstract class ViewPagerAdapter {
	
	/**
	 * Returns the number of pages that will be provided by this adapter.
	 * 
	 * @return The number of pages available.
	 */
	public abstract int getCount();
	
	/**
	 * Creates and initializes the specific page at a certain index within a container.
	 * 
	 * @param container
	 *            The view from which the page is instantiated.
	 * @param position
	 *            The position index of the page to be created.
	 * @return A generic object that represents the page inside the container.
	 */
	public abstract Object instantiateItem(View container, int position);
	
	/**
	 * Removes the page that is represented by the view from the container.
	 * 
	 * @param container
	 *            The view from which the page is removed.
	 * @param position
	 *            The position of the page to be removed.
	 * @param viewObject
	 *            The generic object that was returned by {@link #instantiateItem(View, int)}.
	 */
	public abstract void destroyItem(View container, int position, Object viewObject);
	
	/**
	 * Provides the information if the specific view is from the generic object.
	 * 
	 * @param view
	 *            The specific view to be checked.
	 * @param viewObject
	 *            The generic object that was returned by {@link #instantiateItem(View, int)}.
	 * @return <code>true</code> if the transmitted view belongs to the transmitted object,
	 *         otherwise <code>false</code>.
	 */
	public abstract boolean isViewFromObject(View view, Object viewObject);
	
}
