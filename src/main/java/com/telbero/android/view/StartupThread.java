package com.telbero.android.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * Splash thread of the startup page: runs the app start against the server, then opens the main
 * page (with the page that the start intent asks for on top of it) and closes the startup page.
 */
final class StartupThread extends Thread {

	private StartupPage page;

	StartupThread(StartupPage page) {
		super();
		this.page = page;
	}

	@Override
	public final void run() {
		// Runs just above the creating thread's priority.
		setPriority(getPriority() + 1);

		// camera flag, marketplaces and login state, on this thread
		new StartupLoader(this.page).run();

		// A failed app start leaves its error dialog on the startup page.
		if (this.page.errorCode != 0 || this.page.errorMessage.length() > 0) {
			// Returning here keeps the startup page and its error dialog open.
			return;
		}
		// The single-shop build's main page reads its shop's settings (the tablet's side menu: the
		// shop's name and root categories): store them first, as the demo start does.
		if (this.page.isSingleShop()) {
			this.page.applyShopConfig(this.page.connectionService.getShopDetailsById(
					"" + this.page.getShopId(), this.page.cacheDatabase));
		}
		// The activity switch is done on the UI thread.
		this.page.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openMainPage();
			}
		});
	}

	private void openMainPage() {
		// The startup page may have been closed while the start was running.
		if (this.page.isFinishing()) {
			return;
		}
		if (this.page.intentExtras == null) {
			this.page.intentExtras = new Bundle();
		}
		// prepares the page named by the start intent's "nextPageToShow"
		this.page.isAppInitialized();

		// The login state set during the start decides which main page opens.
		Class mainPage = TelberoActivity.loggedIn ? TelberoActivity.registeredMainPageClass
				: TelberoActivity.mainPageClass;
		Intent mainIntent = new Intent(this.page, mainPage);
		mainIntent.putExtras(this.page.intentExtras);
		this.page.saveTimestamp();
		// The main page starts first, so the page from the start intent lies on top of it.
		this.page.startActivity(mainIntent);
		if (this.page.currentIntent != null) {
			this.page.startActivity(this.page.currentIntent);
		}
		// Taken off the activity stack before finishing.
		this.page.removeActivityFromStack();
		this.page.finish();
	}
}
