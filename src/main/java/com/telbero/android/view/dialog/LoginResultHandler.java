/*
 * Receives the results of the login dialog's background work on the UI thread and acts on each
 * message code. The codes are 200 success, 201 failed login, 202 no connection, 203 missing
 * e-mail, 204 cancel, and 205, which copies the server's user data into the registration helper
 * and registers. Only a weak reference to the LoginDialog is kept, so once the dialog has been
 * collected every message does nothing. Any open progress dialog is dismissed before a code is
 * handled.
 */
package com.telbero.android.view.dialog;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telbero.android.app12535.R;
import com.telbero.android.view.CartPage;
import com.telbero.android.view.CashpointCheckout;
import com.telbero.android.view.MainPageRegistered;
import com.telbero.android.view.MainPageUnregistered;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.tablet.TelberoActivityTablet;
import com.telbero.android.view.tablet.TabletMainMenuView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginResultHandler extends Handler{
	private WeakReference activityRef;
	
	LoginResultHandler(final LoginDialog _activity) { activityRef = new WeakReference(_activity); }
	
	public final void handleMessage(Message msg) {
		LoginDialog request = (LoginDialog) activityRef.get();
		
		if (request != null) {
			// remove dialog
			if (request.progressDialog != null && request.progressDialog.isShowing()) {
				request.progressDialog.dismiss();
			}
			
			switch (msg.what) {
			// login erfolgreich
			case 200:
				
				// The target starts as the class of the current top activity. The unregistered
				// main page is swapped for the registered one, and the cart is swapped for the
				// checkout.
				Class<?> upper	= request.activity.topActivity.getClass();
				// In tablet mode the name is shown in the main menu and the dialog closes; no
				// activity is started or finished.
				if (TelberoActivity.isTabletMode()) {
					TelberoActivityTablet activity = (TelberoActivityTablet) request.activity;
					((TelberoActivityTablet) request.activity).mainMenuView.showUserData(((TelberoActivityTablet) request.activity).getFirstName() + " " + activity.getSurname(), "000000");
					request.closeDialog();
				} else {
					if (upper == MainPageUnregistered.class)
						upper	= MainPageRegistered.class;
					if (upper == CartPage.class)		// WARENKORB
						upper	= CashpointCheckout.class;
					
					String message	= "Login successful, starting " + upper.getSimpleName();
					
					request.closeDialog();
					
					// Extras handed to the top activity are copied, so the next screen receives
					// the same bundle.
					Intent intent	= new Intent(request.activity, upper);
					// Übernimm ein übergebenes Bundle
					if (request.activity.topActivity.intentExtras != null)
						intent.putExtras( request.activity.topActivity.intentExtras );

					// cancel this activity
					if (TelberoActivity.activityCount == 1) {
						// With one activity on the stack the target is started here; otherwise the
						// intent goes back as result code 15 to the activity below.
						request.activity.startActivityForResult(intent, 0);
					} else {
						request.activity.setResult(15, intent);
					}
					
					// Both branches end by taking this activity off the app's own stack and
					// finishing it.
					request.activity.removeActivityFromStack();
					request.activity.finish();
				}
				break;
			case 201: 			// login_unsuccessful
				request.activity.showErrorMessage( request.getContext().getString(R.string.loginFailed) );
				break;
	    	case 202: 			// no_connection
	    		request.activity.showErrorMessage( request.getContext().getString(R.string.noConnectionToServer) );
	    		// The connection service is switched to offline mode before the dialog is
	    		// dismissed.
	    		request.activity.connectionService.setOffline(true);
	    		request.dismiss();
				break;
			case 203: {			// no username filled in
				String msgStr	= request.getContext().getString(R.string.login_enter_mail_address);
				request.activity.showErrorMessage( msgStr );
			} break;
			case 204: {			// cancel
				request.dismiss();
			} break;
			case 205: {			// call after successful login to login
				try {
					// Daten aus der Login Response des Telbero Servers ziehen und zur Registrierung verwenden
					request.helper.clear();
					JSONObject loginResponse = request.loginResponse.getJSONObject("user_data");
					
					// Each field is copied when present and non-empty; otherwise an empty string
					// is stored, except gender, which defaults to "0".
					if (loginResponse.getString("firstname") != null && !loginResponse.getString("firstname").equals("") && !loginResponse.isNull("firstname")) {
						request.helper.setValue("first_name", loginResponse.getString("firstname"));
					} else {
						request.helper.setValue("first_name", "");
					}
					if (loginResponse.getString("surname") != null && !loginResponse.getString("surname").equals("") && !loginResponse.isNull("surname")) {
						request.helper.setValue("surname", loginResponse.getString("surname"));
					} else {
						request.helper.setValue("surname", "");
					}
					if (loginResponse.getString("gender") != null && !loginResponse.getString("gender").equals("") && !loginResponse.isNull("gender")) {
						request.helper.setValue("gender", loginResponse.getString("gender"));
					} else {
						request.helper.setValue("gender", "0");
					}
					if (loginResponse.getString("street") != null && !loginResponse.getString("street").equals("") && !loginResponse.isNull("street")) {
						request.helper.setValue("street", loginResponse.getString("street"));
					} else {
						request.helper.setValue("street", "");
					}
					if (loginResponse.getString("zip") != null && !loginResponse.getString("zip").equals("") && !loginResponse.isNull("zip")) {
						request.helper.setValue("zipcode", loginResponse.getString("zip"));
					} else {
						request.helper.setValue("zipcode", "");
					}
					if (loginResponse.getString("city") != null && !loginResponse.getString("city").equals("") && !loginResponse.isNull("city")) {
						request.helper.setValue("city", loginResponse.getString("city"));
					} else {
						request.helper.setValue("city", "");
					}
					if (loginResponse.getString("country") != null && !loginResponse.getString("country").equals("") && !loginResponse.isNull("country")) {
						request.helper.setValue("country_id", loginResponse.getString("country"));
					} else {
						request.helper.setValue("country_id", "");
					}
					if (loginResponse.getString("phone") != null && !loginResponse.getString("phone").equals("") && !loginResponse.isNull("phone")) {
						request.helper.setValue("phone", loginResponse.getString("phone"));
					} else {
						request.helper.setValue("phone", "");
					}
					// The e-mail comes from the dialog's input field, not from the server reply.
					request.helper.setValue("email", request.emailText.toString());
					// For company, street_2 and shop_customer_number, the literal "NONE" also
					// counts as empty.
					if (loginResponse.getString("company") != null && !loginResponse.getString("company").equals("") && !loginResponse.getString("company").equals("NONE") && !loginResponse.isNull("company")) {
						request.helper.setValue("company", loginResponse.getString("company"));
					} else {
						request.helper.setValue("company", "");
					}
					if (loginResponse.getString("street_2") != null && !loginResponse.getString("street_2").equals("") && !loginResponse.getString("street_2").equals("NONE") && !loginResponse.isNull("street_2")) {
						request.helper.setValue("street_2", loginResponse.getString("street_2"));
					} else {
						request.helper.setValue("street_2", "");
					}
					if (loginResponse.getString("shop_customer_number") != null && !loginResponse.getString("shop_customer_number").equals("") && !loginResponse.getString("shop_customer_number").equals("NONE") && !loginResponse.isNull("shop_customer_number")) {
						request.helper.setValue("shop_customer_number", loginResponse.getString("shop_customer_number"));
					} else {
						request.helper.setValue("shop_customer_number", "");
					}
					// register it
					request.sendRegistration();
				} catch (JSONException e) {
					// A missing "user_data" object or field throws before sendRegistration, so
					// nothing is sent.
					e.printStackTrace();
				}

			} break;
			default:
				break;
			}
		}
	}
}
