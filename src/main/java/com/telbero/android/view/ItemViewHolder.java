package com.telbero.android.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * This is the view holder for a list item.
 */
final class ItemViewHolder {

	/**
	 * Fields are filled by whoever inflates the row; none is set here.
	 */
	View root;

	ViewGroup container;

	TextView titleView;

	TextView subtitleView;

	TextView detailView;

	TextView badgeView;

	RatingBar ratingBar;

	TextView footerView;
}
