/*
 * A Handler for the account page that holds the page only through a WeakReference, so queued
 * messages do not keep it alive, and once the page is gone messages are ignored. Message 37
 * reloads the account data and sends 4 to the activity handler. Messages 51, 52 and 54 show the
 * dialog with the same id, and 53 dismisses the Dialog carried in msg.obj.
 */
package com.telbero.android.view.tablet;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class MyAccountHandler extends Handler{
	private WeakReference viewRef;
	
	MyAccountHandler(final MyAccountView pageView){
		super();
		this.viewRef = new WeakReference(pageView);
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		final MyAccountView page = (MyAccountView) this.viewRef.get();
		if(page != null){
			switch (msg.what) {

			case 37:
				page.refreshAccountData();
				page.activity.activityHandler.sendEmptyMessage(4);
				break;

			case 51:
				page.activity.showDialog(51);
				break;
			case 52:
				page.activity.showDialog(52);
				break;
			case 53:
				((Dialog) msg.obj).dismiss();
				break;
			case 54:
				page.activity.showDialog(54);
				break;
			}
		}
	}
}
