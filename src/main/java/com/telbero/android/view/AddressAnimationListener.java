/*
 * Ties an animation to the address page: when it starts while selectedEntryId is nonzero, a 1350
 * ms refreshing dialog appears and an AddressFetchThread is started, which reaches the page
 * through this listener's page field.
 */
package com.telbero.android.view;

import android.view.View;
import android.view.animation.Animation;

import com.telbero.android.app12535.R;

/**
 * hides the view after the animation and starts the address request if an entry is selected.
 */
final class AddressAnimationListener implements Animation.AnimationListener {
	/**
	 * Read by AddressFetchThread, which gets every page field it uses through this reference.
	 */
	final AddressPage page;
	private View view;

	public AddressAnimationListener(final AddressPage page, final View view) {
		this.page = page;
		this.view = view;
	}

	public final void onAnimationEnd(final Animation animation) {
		view.setVisibility(View.GONE);
		
	}

	public final void onAnimationRepeat(final Animation animation) {
	}

	public final void onAnimationStart(final Animation animation) {
		if (page.selectedEntryId != 0) {
			page.showTimedDialog(page.getString(R.string.dataIsRefreshing), 1350);
			new AddressFetchThread(this).start();
				
		}
	}
}
