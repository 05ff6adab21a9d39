package com.telbero.android.view.tablet.account;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.SpecialUrl;
import com.telbero.android.model.SearchResult;

import java.net.URLDecoder;

/**
 * This thread is run if a QR-code was scanned previously.
 *
 */
final class QrCodeThread extends Thread {
	/* needed vars */
	private CartFragment controller;
	private String qrUrl;
	
	/**
	 * Constructor.
	 * 
	 * @param controller The calling fragment.
	 * @param input The url to handle.
	 */
	QrCodeThread(final CartFragment controller, String input) {
		this.controller = controller;
		this.qrUrl = input;
	}
	
	@Override
	public final void run() {

		this.setPriority(this.getPriority() + 1);

		/* check if QR code contains a coupon */
		SearchResult qrResult =  this.controller.activity.connectionService.searchBarcodeRedirect(URLDecoder.decode(this.qrUrl), this.controller.activity.cacheDatabase);
		if (qrResult != null && qrResult.isRedirect()) {
			String logLine = "Loading url: " + qrResult.getUrl() + " ... ";
			SpecialUrl qrTelberoUrl = new SpecialUrl(qrResult.getUrl());
			// An invalid URL ends loading and shows an error message.
			if (qrTelberoUrl.isValid()) {
				if (qrTelberoUrl.isSpecialUrl()) {

					/* decide by first char of uri path what to do */
					try {
						// The first character of the path selects the action; only '2' is handled,
						// as a coupon whose code is the URL-decoded third path segment.
						switch (qrTelberoUrl.getFirstPathChar()) {

						/* Coupon: --> show coupon */
						case '2':
							final String couponCode = URLDecoder.decode(qrTelberoUrl.getPathPart(2).toString(),"UTF-8");

							String couponLine = "coupon gefunden, code: " + couponCode;

							/* initiate coupon popup */
							this.controller.couponCode = couponCode.toString();
							// The handler receives message 38 and opens the coupon fragment with
							// couponCode, which must be set first.
							this.controller.handler.sendEmptyMessage(38);
							break;

							/* else: show error message */
						default:
							this.controller.activity.errorMessage = this.controller.activity.getString(R.string.qr_noCouponQrCode);
							this.controller.activity.handler.sendEmptyMessage(0);
							break;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					// Loading is ended even when decoding threw.
					this.controller.activity.handler.sendEmptyMessage(4);
				} else {
					this.controller.activity.handler.sendEmptyMessage(4);
					this.controller.activity.showErrorMessage(this.controller.activity.getString(R.string.qr_noCouponQrCode));
				}
			} else {
				this.controller.activity.handler.sendEmptyMessage(4);
				this.controller.activity.showErrorMessage(this.controller.activity.getString(R.string.qr_noCouponQrCode));
			}
		} else {
			this.controller.activity.handler.sendEmptyMessage(4);
			this.controller.activity.showErrorMessage(this.controller.activity.getString(R.string.qr_noCouponQrCode));
		}
	}
}
