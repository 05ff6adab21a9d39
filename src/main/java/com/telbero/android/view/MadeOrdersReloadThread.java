package com.telbero.android.view;

/**
 * This thread reloads made orders.
 */
final class MadeOrdersReloadThread extends Thread {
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
	MadeOrdersReloadThread(MadeOrdersPage page) {
		this.page = page;
	}

	@Override
	public final void run() {
		this.setPriority(this.getPriority() + 1);

		// orderList is written from this worker thread.
		page.orderList = page.connectionService.getRecentOrders();

		if (page.orderList != null) {
			// Message 21 is sent only after a successful reload.
			page.handler.sendEmptyMessage(21);
		}
	}
}
