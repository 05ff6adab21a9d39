package com.telbero.android.view.tablet.account;

import com.telbero.android.app12535.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This thread sends the given input to the server and updates the cart
 * with the result.
 * 
 */
final class ProductLookupThread extends Thread {
	/* Needed vars */
	private CartFragment controller;
	private CharSequence input;
	
	/**
	 * Constructor.
	 * 
	 * @param controller The calling fragment.
	 * @param barcode The input to send.
	 */
	ProductLookupThread(final CartFragment controller, CharSequence barcode) {
		this.controller = controller;
		this.input = barcode;
	}
	
	@Override
	public final void run() {

		this.setPriority(this.getPriority() + 1);

		JSONObject barcodeResult =  this.controller.activity.connectionService.deleteCartItem(this.input.toString());
		boolean isFinishing;

		// Once the activity is finishing, the result is dropped so no UI is touched.
		isFinishing = this.controller.activity.isFinishing();

		try {
			if (!isFinishing) {
				// Error 0 applies the result to the cart; a positive error shows the server
				// message; a null result shows the no-connection text.
				if (barcodeResult != null && barcodeResult.getInt("error") == 0) {

					/* update cart with new data */
					this.controller.cart.removeCartItem(this.input, barcodeResult);

					/* update UI from main-thread */
					this.controller.handler.sendEmptyMessage(36);
					this.controller.activity.handler.sendEmptyMessage(4);
					// Besides the fragment's refresh through message 36, the activity's own cart
					// view is refreshed too.
					this.controller.activity.loadCartSummary();
				} else if (barcodeResult != null && barcodeResult.getInt("error") > 0) {
					this.controller.activity.handler.sendEmptyMessage(4);
					this.controller.activity.showErrorMessage(barcodeResult.getString("error_message"));
				} else {
					this.controller.activity.handler.sendEmptyMessage(4);
					this.controller.activity.showErrorMessage(this.controller.activity.getString(R.string.noConnectionToServer)
					+ this.controller.activity.getString(R.string.pleasyTryAgainLater));
				}
			}
		} catch (JSONException e) {
			e.getMessage();
		}
	}
}
