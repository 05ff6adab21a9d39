package com.telbero.android.view;

/**
 * This thread loads made orders.
 */
final class MadeOrdersLoadThread extends Thread {
	/**
	 * A reference to the parent {@link MadeOrdersPage}
	 */
	private MadeOrdersPage page;

	/**
	 * Constructor
	 * 
	 * @param page
	 *        A reference to the parent {@link MadeOrdersPage}
	 */
	MadeOrdersLoadThread(MadeOrdersPage page) {
		this.page = page;
	}

	@Override
	public final void run() {
		this.setPriority(this.getPriority() + 1);

		// orderList is written from this worker thread.
		page.orderList = page.connectionService.getRecentOrders();

		if (page.orderList != null) {
			// Message 20 is sent only when orders loaded; on failure nothing is sent.
			page.handler.sendEmptyMessage(20);
		}
	}
}
