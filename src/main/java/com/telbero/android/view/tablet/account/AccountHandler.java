package com.telbero.android.view.tablet.account;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.telbero.android.app12535.R;

import java.lang.ref.WeakReference;

/**
 * Handler of the {@link CartFragment}. Its threads send their results
 * back to this object.
 *
 */
final class AccountHandler extends Handler {
	
	/* Needed vars */
	private WeakReference controllerRef;
	
	/**
	 * Constructor.
	 * 
	 * @param controller The calling fragment object.
	 */
	AccountHandler(final CartFragment controller) {
		// The handler keeps only a weak reference, so queued messages do not keep the fragment
		// alive.
		this.controllerRef = new WeakReference(controller);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		final CartFragment acc = (CartFragment) this.controllerRef.get();
		
		// Messages that arrive after the fragment is collected or the activity is finishing are
		// ignored.
		if (acc == null || acc.activity.isFinishing()) {
			/* Fragment in pending state, so do nothing */
			return;
		}
		
		switch(msg.what) {
		
			// Message 0 ends loading and then tells the activity to show its pending message.
			case 0:
				/* End loading, then show message */
				acc.activity.handler.sendEmptyMessage(4);
				acc.activity.handler.sendEmptyMessage(0);
				break;
				
			case 4:
				acc.activity.handler.sendEmptyMessage(4);
	
				/* show the scroll content, hide the rest */
				acc.scrollContent.setVisibility(View.VISIBLE);
				acc.contentLayout.setVisibility(View.GONE);
				acc.progressBarWrapper.setVisibility(View.GONE);
				break;
				
			case 36:
				acc.activity.handler.sendEmptyMessage(4);
				
				/* update user interface */
				acc.refreshCart();
	
				// arg1 is 1 only when the sender asked for a progress display; sendEmptyMessage
				// leaves it at 0.
				if (msg.arg1 == 1) {
					acc.scrollContent.setVisibility(View.VISIBLE);
				}
	
				break;
			case 74:
				acc.activity.handler.sendEmptyMessage(4);
				Toast.makeText(acc.activity, acc.activity.getString(R.string.favorite_added), Toast.LENGTH_LONG).show();
				break;
				
			case 75:
				acc.activity.handler.sendEmptyMessage(4);
				Toast.makeText(acc.activity, acc.activity.getString(R.string.favorite_removed), Toast.LENGTH_LONG).show();
				break;
				
			case 38:
				// couponCode must already be set by the sending thread before message 38 is
				// posted.
				Toast.makeText(acc.activity.getApplicationContext(), acc.couponCode, Toast.LENGTH_LONG).show();
				acc.showFragment(acc.couponCode, acc);
				break;
		}
	}
}
