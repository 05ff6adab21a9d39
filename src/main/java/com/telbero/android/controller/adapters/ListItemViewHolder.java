package com.telbero.android.controller.adapters;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * when scrolling through lists it is advisable to optimize ListViews in a way to 
 * recycle them and not setting a new View for every row but re-enabling previously created views.
 * this ViewHolder contains all view references of an item cell and is used for reusing views
 * that are not in the focus of the current listview anymore
 */
public final class ListItemViewHolder  {
	
	//TextViews of Item
	 TextView brandView;
	 /**
	  * Fields are package-private and filled by adapters in this package, one holder per recycled
	  * list row.
	  */
	 TextView titleView;
	 TextView priceView;
	 TextView availabilityView;
	 TextView countView;
	 TextView oldPriceView;
	 TextView basicPriceView;
	 ViewGroup propertiesContainer;
	
	// ShopItem ImageView
	 ImageView imageView;
	
	// User rating for shop item
	 RatingBar ratingBar;
	 

}
