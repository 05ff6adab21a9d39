/*
 * Handles a tap on an item's action control. It removes the host's dialog first, then chooses a
 * MessageCallback call from the "type" string in the anchor view's tag Bundle. Product and
 * favorite items pass their "id" and an ancestor view of the anchor; coupon items pass only the id
 * to showTitle. Any other type does nothing after the dialog is removed.
 */
package com.telbero.android.controller.clicks;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.telbero.android.controller.callback.MessageCallback;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.view.dialog.CartDeleteDialog;

public final class ItemActionClickListener implements View.OnClickListener, Cacheable{
	private View anchorView = null;
	private CharSequence type;
	private static String logTag = ItemRemoveClickListener.class.getSimpleName();
	private MessageCallback handler;
	private CartDeleteDialog dialogHost;
	
	
	public ItemActionClickListener(View anchorView, Animation animation, MessageCallback handler, CartDeleteDialog dialogHost){
		this.anchorView = anchorView;
		this.handler = handler;	
		this.dialogHost = dialogHost;
	}
	
	@Override
	public final void onClick(View v) {

		// The anchor's tag must be a Bundle, or this cast throws.
		Bundle bundle = (Bundle) anchorView.getTag();

		// The dialog is removed before the type is checked, so it closes even for unknown types.
		dialogHost.activity.removeDialog(dialogHost.dialogId);
		
		type = bundle.getCharSequence("type");
		
		if(type != null){
			if (type.equals("product")) {
				// For product items the row container is two levels above the anchor; for
				// favorites it is one level above.
				View currentView = ((View)anchorView.getParent().getParent());
				if (bundle != null && handler != null) {
					if (bundle.containsKey("index")) {
						String id = bundle.getString("id");
						bundle.getInt("index");
						handler.showMessageAt(id, currentView);
					} else {
						handler.showMessageAt(bundle.getString("id"), currentView);
					}
				}
			} else if (type.equals("favorite")) {
				View currentView = ((View)anchorView.getParent());
				if (bundle != null && handler != null) {
					final String cap =  bundle.getString("id");
					// For favorites, a message is shown only when the bundle has an id.
					if (cap!=null) handler.showMessagesWithView(false, currentView, cap);
				}
			} else if (type.equals("coupon")) {
				if (bundle != null && handler != null){
					handler.showTitle(bundle.getString("id"));
				}
			}
		}		
	}
}
