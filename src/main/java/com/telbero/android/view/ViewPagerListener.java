/*
 * Implements Cacheable without state; the MyViewPager passed to the constructor is not kept.
 */
package com.telbero.android.view;

import com.telbero.android.controller.image.Cacheable;

final class ViewPagerListener implements Cacheable {

	ViewPagerListener(final MyViewPager pager) {
	}
}
