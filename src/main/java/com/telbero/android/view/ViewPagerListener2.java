package com.telbero.android.view;

import com.telbero.android.controller.image.Cacheable;

/**
 * An empty {@link Cacheable} implementation created for a {@link ViewPager}.
 */
final class ViewPagerListener2 implements Cacheable {

    /**
     * Constructor
     * 
     * @param v
     *            The owning view pager
     */
   ViewPagerListener2(ViewPager v) {
    }

}
