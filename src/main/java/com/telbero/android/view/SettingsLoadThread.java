/*
 * Loads settings on its own thread. When getUserSpiInfos returns data, message 15 goes to
 * messageHandler. With no connectionService, the page sends 4, stores a connection-error string in
 * errorMessage, then sends 0; a null result sends nothing.
 */
package com.telbero.android.view;

import com.telbero.android.app12535.R;

final class SettingsLoadThread extends Thread {
	private SettingsPage page;
	
	SettingsLoadThread(final SettingsPage page) {
		this.page = page;
	}
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		setPriority(getPriority() + 1);
		if (page.connectionService != null) {
			page.dataHolder = page.connectionService
			.getUserSpiInfos(page.cacheDatabase);
			if (page.dataHolder != null) {
				page.messageHandler
				.sendEmptyMessage(15);
			}
		} else {

			page.handler.sendEmptyMessage(4);
			page.errorMessage = page
					.getString(R.string.verbindungsfehler_aufgetreten);
			page.handler.sendEmptyMessage(0);
		}
	}
}
