/*
 * Handles a tap on an item's remove control. It removes the confirmation dialog, then starts the
 * given animation on the item's container view. Before starting, it attaches a
 * ViewAnimationListener that receives the anchor view, the item type and the callback.
 */
package com.telbero.android.controller.clicks;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.telbero.android.controller.ViewAnimationListener;
import com.telbero.android.controller.callback.MessageCallback;
import com.telbero.android.view.dialog.CartDeleteDialog;

public class ItemRemoveClickListener implements View.OnClickListener{

	private View anchorView = null;
	private Animation animation;
	private MessageCallback handler;
	private CartDeleteDialog dialogHost;
	
	public ItemRemoveClickListener(View anchorView, Animation animation, MessageCallback handler, CartDeleteDialog dialogHost){
		this.anchorView = anchorView;
		this.animation = animation;
		this.handler = handler;	
		this.dialogHost = dialogHost;
	}
	
	@Override
	public void onClick(View v) {

		Bundle bundle = (Bundle) anchorView.getTag();

		dialogHost.activity.removeDialog(dialogHost.dialogId);
		
		CharSequence type = bundle.getCharSequence("type");
		if(type != null){
			
			// The listener is set before startAnimation so it is in place when the animation
			// begins. Nothing is animated when the tag has no type.
			animation.setAnimationListener(new ViewAnimationListener(anchorView, type, handler));
			
			// Favorites animate the anchor's parent; every other type animates the grandparent,
			// the same containers ItemActionClickListener uses.
			if (type.equals("favorite")) {
				((View)anchorView.getParent()).startAnimation(animation);
			}else{
				((View)anchorView.getParent().getParent()).startAnimation(animation);
			}
		}
	}

}
