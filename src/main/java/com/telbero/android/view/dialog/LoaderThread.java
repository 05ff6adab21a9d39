/*
 * Background thread that fetches the platform imprint texts for a legal text dialog through the
 * activity's connection service and cache database.
 */
package com.telbero.android.view.dialog;

final class LoaderThread extends Thread {

	private LegalTextDialog loader;

	LoaderThread(LegalTextDialog dialog) {

		super();
		this.loader = dialog;
	}

	@Override
	public final void run() {

		this.setPriority(this.getPriority() + 1);

		// With no service, when offline, or when the fetch returns null, code 1 goes to the
		// activity's handler; only a result reaches the dialog's own handler, as code 15.
		if(this.loader.activity.connectionService != null
		    && !this.loader.activity.isOffline()) {
			this.loader.legalTexts = this.loader.activity.connectionService
			    .getPlatformImprint2(this.loader.activity.cacheDatabase);
			if(this.loader.legalTexts != null) {
				this.loader.handler.sendEmptyMessage(15);
			} else {
				this.loader.activity.handler.sendEmptyMessage(1);
			}
		} else {
			this.loader.activity.handler.sendEmptyMessage(1);
		}
	}
}
