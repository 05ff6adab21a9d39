/*
 * URL-decodes the scanned code, searches by barcode, and passes the result to handleUrl; it does
 * nothing if the service, the code or the cache database is null.
 */
package com.telbero.android.view;

import java.net.URLDecoder;

final class UrlSearchThread extends Thread {

	private BarcodePage page;
	UrlSearchThread(BarcodePage page) {
		super();
		this.page = page;
	}
	
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		
		if (page.connectionService != null && page.scannedCode != null && page.cacheDatabase != null) {
			page.searchResult = page.connectionService.searchBarcode(URLDecoder.decode(page.scannedCode), page.cacheDatabase);
			page.handleUrl(page.searchResult, 0);
		}
		
	}
}
