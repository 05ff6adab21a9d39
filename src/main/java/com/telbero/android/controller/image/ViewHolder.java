/*
 * Extends IndexHolder and keeps package-private references to a row's image view, text views, side
 * containers and root layout, plus an untyped item list.
 */
package com.telbero.android.controller.image;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class ViewHolder extends IndexHolder {
	ImageView imageView;
	
	ViewGroup leftContainer;
	ViewGroup rightContainer;
	
	TextView titleView;
	TextView subtitleView;
	TextView badgeView;
	TextView priceView;
	TextView oldPriceView;
	
	ArrayList items = new ArrayList();
	
	ViewGroup rootLayout;
	
}
