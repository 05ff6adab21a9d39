package com.telbero.android.controller.adapters;

import android.widget.TextView;

/**
 * when scrolling through lists it is advisable to optimize ListViews in a way to
 * recycle them and not setting a new View for every row but re-enabling previously created views.
 * this ViewHolder contains the view object references per row while scrolling
 */

final class StateViewHolder  {
	 /**
	  * Holds the label so a recycled spinner row needs no second lookup.
	  */
	 TextView stateLabel;
}
