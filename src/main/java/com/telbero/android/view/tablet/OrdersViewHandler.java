/*
 * Handles message 20 for an OrdersView held weakly, skipping it once the view is collected or its
 * activity is finishing. In modes 0 and 1, a non-zero "error" suppresses showOrders, and error 301
 * opens dialog 2. Otherwise showOrders runs.
 */
package com.telbero.android.view.tablet;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Tablet-specific handler class for receiving messages of {@link OrdersView}
 */
final class OrdersViewHandler extends Handler {

	/**
	 * Weak, so a queued message does not keep a discarded view alive.
	 */
	private WeakReference viewRef;

	OrdersViewHandler(final OrdersView ordersView) {
		viewRef = new WeakReference(ordersView);
	}

	@Override
	public final void handleMessage(Message msg) {
		final OrdersView ordersView = (OrdersView) viewRef.get();
		if (ordersView != null && !ordersView.activity.isFinishing()) { 
			switch (msg.what) {
				case 20:
					if (ordersView.mode == 1 && ordersView.orderData.getInt("error") != 0) {
						if (ordersView.orderData.getInt("error") == 301)
							ordersView.activity.showDialog(2);
					} 
					else if (ordersView.mode == 0 && ordersView.orderData.getInt("error") != 0) {
						if (ordersView.orderData.getInt("error") == 301)
							ordersView.activity.showDialog(2);
					} 
					else {
						ordersView.showOrders();
					}				
				break;
			}
		}
	}
}
