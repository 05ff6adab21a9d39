/*
 * Handles order-list results for a MadeOrdersPage held weakly, ignoring them once the page is
 * collected or finishing. Cases 20 and 21 check orderList's "error" first: any nonzero value sends
 * message 4, and 301 also calls jumpToLogin. On success, case 20 calls loadOrders and may show
 * dialog 33, while case 21 calls refreshOrderList.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class MadeOrdersPageHandler extends Handler {
	
	private WeakReference<MadeOrdersPage> pageRef;
	
	MadeOrdersPageHandler(final MadeOrdersPage page) {
		pageRef = new WeakReference<MadeOrdersPage>(page);
	}
	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(final Message message) {
		MadeOrdersPage page = pageRef.get();
		if (page == null || page.isFinishing()) {
			return;
		}
		
		switch (message.what) {
		case 4:
			((TelberoActivity) page).handler.sendEmptyMessage(4);
			page.startActivityForResult(null, 0);
			break;
		case 20:
			if (page.orderList.getInt("error") != 0) {
				((TelberoActivity) page).handler.sendEmptyMessage(4);
				if (page.orderList.getInt("error") == 301) {
					if (!page.isFinishing()) {
						page.jumpToLogin(null);
					}
				}
				break;
			}

			page.loadOrders();
			
			((TelberoActivity) page).handler.sendEmptyMessage(4);
			if (page.showPaymentAborted) {
				if (!page.isFinishing()) {
					// The flag is cleared before showDialog(33), so the dialog appears once each
					// time the flag is set.
					page.showPaymentAborted = false;
					page.showDialog(33);
				}
			}
			break;
		case 21:
			if (page.orderList.getInt("error") != 0) {
				((TelberoActivity) page).handler.sendEmptyMessage(4);
				if (page.orderList.getInt("error") == 301) {
					if (!page.isFinishing()) {
						page.jumpToLogin(null);
					}
				}
			} else {
				page.refreshOrderList();
				((TelberoActivity) page).handler.
					sendEmptyMessage(4);
			}
			break;
		default:
			break;
		}
	}

}
