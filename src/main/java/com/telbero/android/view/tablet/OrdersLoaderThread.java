/*
 * A background thread that fetches orders for the orders view based on its mode (1 for recent, 0
 * for archived) and stores them in the view's orderData. It reports by message: 20 when data came
 * back and 78 when the call returned null.
 */
package com.telbero.android.view.tablet;

final class OrdersLoaderThread extends Thread {

	private OrdersView ordersView;
	
	OrdersLoaderThread(final OrdersView ordersView) {
		super();
		
		this.ordersView = ordersView;
	}

	@Override
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		// Any other mode fetches nothing and sends no message.
		if (this.ordersView.mode == 1) {
			this.ordersView.orderData = this.ordersView.activity.connectionService.getRecentOrders();
			if (this.ordersView.orderData != null)
				this.ordersView.handler.sendEmptyMessage(20);
			else
				this.ordersView.handler.sendEmptyMessage(78);
		} else if (this.ordersView.mode == 0) {
			this.ordersView.orderData = this.ordersView.activity.connectionService.getArchivedOrders();
			if (this.ordersView.orderData != null)
				this.ordersView.handler.sendEmptyMessage(20);
			else
				this.ordersView.handler.sendEmptyMessage(78);
		}
	}

}
