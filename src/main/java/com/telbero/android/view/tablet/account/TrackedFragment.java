package com.telbero.android.view.tablet.account;

import android.app.Activity;
import android.app.Fragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.telbero.android.app12535.R;
import com.telbero.android.view.TelberoActivity;

/**
 * Base fragment that reports itself as a page view to Google Analytics
 * when started.
 * 
 */
public class TrackedFragment extends Fragment {	
	/* Needed objects */
	private boolean tracked = false;

	@Override
	public void onStart() {
		super.onStart();
		Activity parent = getActivity();
		// The view is sent only when the host is a TelberoActivity with analytics on; a detached
		// fragment sends nothing.
		if (parent != null && parent instanceof TelberoActivity && ((TelberoActivity) parent).isGoogleAnalyticsEnabled()) {
			// The page path reads "/" + marketplace + "/live/app/" + shop number +
			// "/androidtablet/" + class name; for shop 12 and class CartFragment it ends in
			// "/12/androidtablet/CartFragment".
			EasyTracker.getTracker().sendView("/" + getResources().getString(R.string.defaultMarketplace) + "/live/app/" +
					getResources().getInteger(R.integer.shopNumber) + "/androidtablet/" + getClass().getSimpleName());
		} else {
			getClass().getSimpleName();
		}
	}
}
