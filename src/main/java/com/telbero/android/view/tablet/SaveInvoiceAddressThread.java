/*
 * Sends the invoice address request for the registration page and reports the outcome through
 * handlers. A missing error field or a JSON failure posts 4, then 1. A non-zero error stores the
 * code and message on the page, then posts 4 and 0. On success, user data is reloaded and 19 is
 * posted to the page's own handler.
 */
package com.telbero.android.view.tablet;

import com.telbero.android.model.InvoiceAddressRequest;
import com.telbero.android.view.TelberoActivity;

import org.json.JSONException;
import org.json.JSONObject;

final class SaveInvoiceAddressThread extends Thread {

	private TabletRegistrationPage$RegistrationInvoiceAddressView view;
	private InvoiceAddressRequest request;
	
	SaveInvoiceAddressThread(TabletRegistrationPage$RegistrationInvoiceAddressView view, InvoiceAddressRequest request) {
		this.view = view;
		this.request = request;
	}
	
	@Override
	public final void run() {
		try {
			setPriority(getPriority()+1);
			JSONObject registerResponse = view.page.connectionService.sendRequest(request);
			
			if (registerResponse == null) {
				// A null reply ends the thread without posting any message, so no handler is
				// notified.
				return;
			} else if (registerResponse.isNull("error")) {
				((TelberoActivity) view.page).handler.sendEmptyMessage(4);
				((TelberoActivity) view.page).handler.sendEmptyMessage(1);
			} else if (registerResponse.getInt("error") != 0) {
				view.page.errorCode = registerResponse.getInt("error");
				view.page.errorMessage = registerResponse.getString("error_message");
				((TelberoActivity) view.page).handler.sendEmptyMessage(4);
				((TelberoActivity) view.page).handler.sendEmptyMessage(0);
			} else {
				// User data is requested before 19 is posted, and RegistrationPageHandler then
				// moves on to the payment step.
				view.page.connectionService.getUserData2();
				view.page.handler.sendEmptyMessage(19);
			}
		}catch(JSONException jsonException){
			jsonException.getMessage();
			((TelberoActivity) view.page).handler.sendEmptyMessage(4);
			((TelberoActivity) view.page).handler.sendEmptyMessage(1);
		}
	}
	
}
