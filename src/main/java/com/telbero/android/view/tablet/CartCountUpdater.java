/*
 * A Runnable that copies a cart amount and an item count into the tablet activity's static cart
 * fields and then redraws the cart counter from them in two places: the side menu entry and the
 * badge in the action bar's custom view. Both values are captured when the object is built, so the
 * run can happen later.
 */
package com.telbero.android.view.tablet;

import android.view.View;
import android.widget.TextView;

import com.telbero.android.app12535.R;

final class CartCountUpdater implements Runnable {

	private long cartAmount;
	private int itemCount;
	private TelberoActivityTablet tablet;
	
	CartCountUpdater(final TelberoActivityTablet view, final long cartItemCount, final int cartCount) {
		super();

		this.tablet = view;
		
		this.cartAmount = cartItemCount;
		this.itemCount = cartCount;
	}

	@Override
	public final void run() {
		// The static fields are written first, so the menu and the badge below read the new count
		// and not the previous one.
		TelberoActivityTablet.cartItemCount = this.cartAmount;
		TelberoActivityTablet.cartCount = this.itemCount;
		// the side menu's cart entry shows the count too
		this.tablet.mainMenuView.setCounter("cart", TelberoActivityTablet.cartCount);
		// The action bar or its custom view can be absent, and then only the menu counter changes.
		if(this.tablet.actionBar != null && this.tablet.actionBar.getCustomView() != null){
			TextView cartItemsView = (TextView)this.tablet.actionBar.getCustomView().findViewById(R.id.cartCountItems);
			// A count above 0 shows the badge, and a count of 0 or below makes it INVISIBLE, which
			// keeps its space. The text is set either way, so a count of 0 leaves a hidden "0".
			if(cartItemsView.getVisibility() != View.VISIBLE && TelberoActivityTablet.cartCount >0 ){
				cartItemsView.setVisibility(View.VISIBLE);
			}else if(cartItemsView.getVisibility() == View.VISIBLE && TelberoActivityTablet.cartCount <= 0){
				cartItemsView.setVisibility(View.INVISIBLE);
			}
			cartItemsView.setText(Integer.toString(TelberoActivityTablet.cartCount));
		}
	}

}
