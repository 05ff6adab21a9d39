/*
 * Loads the user's data with getUserData2 into the shared accountData field. It sends message 37
 * on success, or messages 4 and 0 with the server's error text on a nonzero error. A null reply
 * sends nothing.
 */
package com.telbero.android.view;

final class AccountLoadThread extends Thread {
	private ChangeAccountSettings settings;
	
	AccountLoadThread(ChangeAccountSettings settings) {
		super();
		this.settings = settings;
	}

	@Override
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		this.settings.accountData = settings.connectionService.getUserData2();
		if (this.settings.accountData != null) {
			if (this.settings.accountData.getInt("error") != 0) {
				this.settings.handler.sendEmptyMessage(4);
				this.settings.errorMessage = this.settings.accountData.getString("error_message");
				this.settings.handler.sendEmptyMessage(0);
			} else {
				this.settings.messageHandler.sendEmptyMessage(37);
			}
		}
	}
}
