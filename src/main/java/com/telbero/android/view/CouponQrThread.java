package com.telbero.android.view;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.SpecialUrl;
import com.telbero.android.model.SearchResult;

import java.net.URLDecoder;

// ---------- versucht den über einen QR-Code eingelesen Gutschein zu laden und einzlösen --------------------
final class CouponQrThread extends Thread {
	private CartPage cartPage;
	private String url;

	CouponQrThread(CartPage cartActivity, String _url) {
		cartPage = cartActivity;
		url = _url;
	}

	public final void run() {
		setPriority(getPriority()+1);
		// The scanned text is URL-decoded once here before the search; the coupon code is decoded
		// again below.
		SearchResult sResult = cartPage.connectionService.searchBarcodeRedirect(URLDecoder.decode(url), cartPage.cacheDatabase);

		if ( sResult != null && sResult.isRedirect() ) {
			String message	= "Loading url: " + sResult.getUrl() + " ... ";

			// url parsen und prüfen, ob es ein url-Typ ist, der aufgerufen werden kann
			SpecialUrl sgUrl = new SpecialUrl(sResult.getUrl());
			// An unparseable redirect is no special URL, so it ends loading with the error below.
			if ( sgUrl.isSpecialUrl() ) {
				try {
					// Only a path starting with '2' counts as a coupon; path part 2 is taken as
					// the code.
					switch ( sgUrl.getFirstPathChar() ){
					case '2':	// Gutschein
						String couponCode	= URLDecoder.decode(sgUrl.getPathPart(2).toString(), "UTF-8");
						message	= "coupon gefunden, code: " + couponCode;
						cartPage.addCouponToCart( couponCode.toString(), false );

						break;
					default:
						// fall für ungültige url-Teile, also kein Gutschein
						((TelberoActivity) cartPage).errorMessage	= cartPage.getString(R.string.qr_noCouponQrCode);
						((TelberoActivity) cartPage).handler.sendEmptyMessage(0);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();          
				}
				// Sent after the switch on every Telbero URL, including after an exception, and
				// then returns without message 38.
				((TelberoActivity) cartPage).handler.sendEmptyMessage(4);
				return;
			}
			
			((TelberoActivity) cartPage).handler.sendEmptyMessage(4);
			cartPage.showMessage( cartPage.getString(R.string.qr_noCouponQrCode) );
		} else {
			((TelberoActivity) cartPage).handler.sendEmptyMessage(4);
			cartPage.showMessage( cartPage.getString(R.string.qr_noCouponQrCode) );
		}
		
		// Reached only for non-Telbero redirects and failed searches.
		cartPage.handler.sendEmptyMessage(38);
	}
}
