package com.telbero.android.view;

import android.app.Activity;
import android.util.Log;

import com.telbero.android.model.AttributeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This thread sends the "user_set_default_spi" request
 * 
 */
final class AddressDefaultSaveThread extends Thread {

	/**
	 * A reference to the parent {@link AddressPage} that handles the UI
	 */
	private AddressPage page;

	/**
	 * A reference to the {@link AttributeMap} used as request arguments.
	 */
	private AttributeMap request;

	/**
	 * Constructor
	 * 
	 * @param page
	 *        A reference to the parent {@link AddressPage}
	 * @param request
	 *        A reference to the {@link AttributeMap} used as request arguments.
	 */
	AddressDefaultSaveThread(AddressPage page, AttributeMap request) {
		this.page = page;
		this.request = request;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		setPriority(getPriority() + 1);

		JSONObject result;

		// The first run makes no request, sets needsRefresh and refreshes the cart; later runs
		// post the default request.
		if (page.needsRefresh) {
			result = page.connectionService.sendData("user_set_default_spi", this.request);

			if (result == null || result.isNull("error")) {
				((TelberoActivity) page).handler.sendEmptyMessage(1);
			} else {
				try {
					// No response at all, like a reply without an error code, sends message 1
					// above; an error code of 0 refreshes the session as a success.
					if (result != null && result.getInt("error") != 0) {
						page.errorCode = result.getInt("error");
						page.errorMessage = result.getString("error_message");
						((TelberoActivity) page).handler.sendEmptyMessage(0);
					} else {
						page.connectionService.skipNextCache();

						page.connectionService.getUserSpiInfos(page.cacheDatabase);
						((TelberoActivity) page).handler.sendEmptyMessage(4);

						// The page finishes on the second completion; the first completion only
						// sets awaitingCheckoutResult.
						if (page.awaitingCheckoutResult) {
							page.finish();
						} else {
							page.awaitingCheckoutResult = true;
						}
					}
				} catch (JSONException e) {
					Log.e("AddressPage", e.getMessage());
				}
			}
		} else {
			page.needsRefresh = true;
			page.connectionService.skipNextCache();

			page.connectionService.getUserSpiInfos(page.cacheDatabase);
			((TelberoActivity) page).handler.sendEmptyMessage(4);

			if (page.awaitingCheckoutResult) {
				// This branch also notifies checkout before finishing, unlike the request branch.
				page.setResult(Activity.RESULT_OK);
				page.finish();
			} else {
				page.awaitingCheckoutResult = true;
			}
		}
	}
}
