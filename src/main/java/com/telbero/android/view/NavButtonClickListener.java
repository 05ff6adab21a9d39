/*
 * Forwards clicks on the four navigation-bar buttons to the matching activity jump method, passing
 * the clicked view along; clicks from any other view do nothing.
 */
package com.telbero.android.view;

import android.view.View;

import com.telbero.android.app12535.R;

final class NavButtonClickListener implements View.OnClickListener{
	private TelberoActivity activity;

	NavButtonClickListener (TelberoActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick (View v) {
		switch (v.getId()) {
		case R.id.wrapperStartPageButton:
			this.activity.jumpToShopMainpage(v);
			break;
			
		case R.id.wrapperCartButton:
			this.activity.jumpToCart(v);
			break;
			
		case R.id.wrapperShopTermsButton:
			this.activity.jumpToShopTerms(v);
			break;
			
		case R.id.wrapperSearchButton:
			this.activity.jumpToProductSearch(v);
			break;
			
		default:
			break;
		}
	}
}
