package com.telbero.android.controller.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * when scrolling through lists it is advisable to optimize ListViews in a way to 
 * recycle them and not setting a new View for every row but re-enabling previously created views.
 * this ViewHolder contains the view object references per row while scrolling
 */
public final class ItemViewHolder {
	
	//TextViews of Item
	 TextView titleView;
	 /**
	  * Fields are package-private so adapters in this package fill them directly.
	  */
	 TextView priceView;
	
	// ShopItem ImageView
	 ImageView imageView;

}
