/*
 * A background thread that registers a guest customer. It sends the invoice address, and the
 * shipping address if one was chosen, as JSON. Then it reads the server's reply. An "error" value
 * of 0 saves the login and customer data and posts code 4 to the page handler. Any failure sets
 * errorMessage and posts code 0, after code 4 goes to the base handler. Remote and JSON exceptions
 * show the generic failure message instead.
 */
package com.telbero.android.view;

import android.os.RemoteException;
import android.util.Log;

import com.telbero.android.app12535.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class RegistrationThread extends Thread {

	private RegistrationPage page;
	
	RegistrationThread(RegistrationPage registrationPage) {
		super();
		this.page = registrationPage;
	}

	@Override
	public final void run()
	{
		this.setPriority(this.getPriority() + 1);
     	try {
	    	JSONObject jsonObject = new JSONObject();
	    	// The shipping address is added only when the alternative address checkbox is ticked.
	    	jsonObject.put("userInvoiceAddress", this.page.request.toJson());
	        if(this.page.alternativeAddressCheckbox.isChecked())
	        	jsonObject.put("userShippingAddress", this.page.alternativeRequest.toJson());

	        Log.w(this.page.tag, "JSON: "+jsonObject.toString());
	    	
     		jsonObject = this.page.connectionService.registerGuest(this.page.request, jsonObject);
			// A null reply is treated as no connection, and the message asks the user to try again
			// later.
			if (jsonObject == null) {
				this.page.errorMessage = this.page.getString(R.string.noConnectionToServer) + " " + this.page.getString(R.string.pleasyTryAgainLater);
				((TelberoActivity) this.page).handler.sendEmptyMessage(4);
		    	this.page.handler.sendEmptyMessage(0);
			} else {
				CharSequence errorMsg = null;
				if(this.page.getResources().getBoolean(R.bool.debugLogging)){
					String resultStr = "Result: " + jsonObject.toString(2);
				}
			
				// A reply with no "error" key falls to the generic failure branch at the end.
				if (jsonObject.has("error")) {
					final int error = jsonObject.getInt("error");
					if(error == 0){
						CharSequence auth_key = jsonObject.getString("autologin_key");
						// The login uses the request's "email" value with the returned autologin
						// key. A missing "autologin_key" throws JSONException and goes to the
						// catch below.
						this.page.saveLogin(this.page.request.getString("email"), auth_key.toString());
						this.page.isAppInitialized();

						this.page.saveCustomerData(this.page.request);
						this.page.clearCacheData(false, false);
						this.page.setLoggedIn(true);
						
						this.page.handler.sendEmptyMessage(4);
					} else {
						this.page.errorCode = error;
						switch(this.page.errorCode){
							// If code 800 comes without "validation_errors", errorMsg stays null
							// and only the generic failure text is shown.
							case 800: // field validation failed
								if (jsonObject.has("validation_errors")) {
									final JSONObject validationErrors = jsonObject.getJSONObject("validation_errors");
									if (validationErrors.has("mail") && validationErrors.getString("mail").equals("mailNotUnique")){
										errorMsg = this.page.getString(R.string.user_addressAlreadyUsed);
									} else {
										// Builds one "field: message" line for each key. The key
										// order is whatever the JSON iterator gives.
										final Iterator<String> it = validationErrors.keys();
										String field;
										errorMsg = "";
										while(it.hasNext()) {
											field = it.next();
											errorMsg += field+": "+validationErrors.getString(field)+"\n";
										}
										// Drops the trailing newline. For example, "a: x\nb: y\n"
										// becomes "a: x\nb: y".
										if(errorMsg.length() >= 2) errorMsg = errorMsg.subSequence(0, errorMsg.length() - 1);
									}
								}
								break;
							default:
								// A reply without "error_message" throws JSONException and goes to
								// the catch below.
								errorMsg = jsonObject.getString("error_message");
								break;
						}
						
						this.page.errorMessage = this.page.getString(R.string.user_register_failed);
						// Server detail, when there is any, is added to the failure text in
						// parentheses.
						if(errorMsg != null) this.page.errorMessage += " \n("+errorMsg+")\n\n";
						((TelberoActivity) this.page).handler.sendEmptyMessage(4);
						this.page.handler.sendEmptyMessage(0);
					}
				} else {
					//default: error
					this.page.errorMessage = this.page.getString(R.string.user_register_failed);
					((TelberoActivity) this.page).handler.sendEmptyMessage(4);
					this.page.handler.sendEmptyMessage(0);
				}
			}
		} catch (final RemoteException e) {
			((TelberoActivity) this.page).handler.sendEmptyMessage(4);
			// The exception handlers call showErrorMessage directly and do not post code 0.
			this.page.showErrorMessage(this.page.getString(R.string.user_register_failed));
			e.printStackTrace();
		} catch (final JSONException e) {
			((TelberoActivity) this.page).handler.sendEmptyMessage(4);
			this.page.showErrorMessage(this.page.getString(R.string.user_register_failed));
			e.printStackTrace();
		}
	}
}
