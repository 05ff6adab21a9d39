package com.telbero.android.view;

import android.content.DialogInterface;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.SessionItemCache;

/**
 * ClickListener that leaves the shop, clears the session cache and closes the activity.
 */
final class LogoutClickListener implements DialogInterface.OnClickListener{
	
	/**
	 * The enclosing activity.
	 */
	private TelberoActivity activity;
	
	/**
	 * @param activity the activity.
	 */
	LogoutClickListener(TelberoActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Sets result code 17 and clears the session cache before finishing.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which){
		activity.setInShop(false);
		activity.setResult(17);
		
		// clear the session cache
		SessionItemCache.getInstance().clear();

		// overridePendingTransition must follow finish() so the reversed slide-down animation
		// applies to this exit.
		activity.finish();

		// reverse animation
		activity.overridePendingTransition(R.anim.activity_slide_out_down_slow, R.anim.activity_slide_in_down_slow);
	}
}
