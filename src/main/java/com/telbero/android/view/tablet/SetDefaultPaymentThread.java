/*
 * A background thread that sends the chosen payment method as a user_set_default_spi request and
 * routes the JSON reply to the page's handlers. A null reply sends nothing, and a reply with no
 * error value sends 1. A non-zero error stores the code and message on the page and sends 0, then
 * 4. Error 0 sets result 10, reloads the payment infos after skipNextCache, then sends 4 and 21.
 */
package com.telbero.android.view.tablet;

import android.util.Log;

import com.telbero.android.model.AttributeMap;

import org.json.JSONException;
import org.json.JSONObject;

final class SetDefaultPaymentThread extends Thread {
	private TabletRegistrationPage$RegistrationPaymentView paymentView;
	private AttributeMap paymentMethod;
	
	SetDefaultPaymentThread(final TabletRegistrationPage$RegistrationPaymentView paymentView, final AttributeMap payment) {
		super();
		this.paymentView = paymentView;
		this.paymentMethod = payment;
	}

	@Override
	public final void run() {
		this.setPriority(this.getPriority() + 1);

		JSONObject result = this.paymentView.page.connectionService.sendData(
				"user_set_default_spi", this.paymentMethod);
		if (result != null) {
			// isNull is true both when the key is missing and when it holds JSON null.
			if (result.isNull("error")) {
				this.paymentView.page.activityHandler.sendEmptyMessage(1);
			} else {
				try {
					if (result.getInt("error") != 0) {
						this.paymentView.page.errorCode = result.getInt("error");
						this.paymentView.page.errorMessage = result
								.getString("error_message");
						this.paymentView.page.activityHandler.sendEmptyMessage(0);
						this.paymentView.page.activityHandler
								.sendEmptyMessage(4);
					} else {
						this.paymentView.page.setResult(10);
						// skipNextCache is called right before getUserSpiInfos, so the reload that
						// follows is the call it applies to.
						this.paymentView.page.connectionService.skipNextCache();
						this.paymentView.page.connectionService
								.getUserSpiInfos(this.paymentView.page.cacheDatabase);
						this.paymentView.page.activityHandler
								.sendEmptyMessage(4);
						this.paymentView.page.handler.sendEmptyMessage(21);
					}

				} catch (JSONException e) {
					// A bad error field is only logged, and no handler message goes out for this
					// request.
					Log.e("RegisterActivity", e.getMessage());
				}
			}
		}
	}
}
