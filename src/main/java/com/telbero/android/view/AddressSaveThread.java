package com.telbero.android.view;

import android.app.Activity;

import com.telbero.android.model.UserAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This thread sends the data for saving the address in the user profile.
 * 
 */
final class AddressSaveThread extends Thread {
	/**
	 * A reference to the parent {@link AddressPage}
	 */
	private AddressPage page;

	/**
	 * A reference to the {@link UserAddress} containing all the defined address details
	 */
	private UserAddress request;

	AddressSaveThread(AddressPage page, UserAddress request) {
		this.page = page;
		this.request = request;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		try {
			setPriority(getPriority() + 1);

			JSONObject result = page.connectionService.sendRequest(this.request);

			if (result != null) {
				// A null "error" field sends message 1 and the address is not saved.
				if (result.isNull("error")) {
					((TelberoActivity) page).handler.sendEmptyMessage(1);
				} else if (result.getInt("error") != 0) {
					page.errorCode = result.getInt("error");
					page.errorMessage = result.getString("error_message");
					((TelberoActivity) page).handler.sendEmptyMessage(4);
					((TelberoActivity) page).handler.sendEmptyMessage(0);
				} else {
					// On success the session is cleared and the cart fetched before the page
					// returns RESULT_OK and finishes.
					page.connectionService.skipNextCache();

					page.connectionService.getUserSpiInfos(page.cacheDatabase);
					((TelberoActivity) page).handler.sendEmptyMessage(4);

					page.setResult(Activity.RESULT_OK);
					page.finish();
				}
			}
		} catch (JSONException e) {
			// A JSON error is swallowed; no message is sent.
			e.getMessage();
		}
	}
}
