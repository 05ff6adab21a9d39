/*
 * Sends the registration data gathered in the login dialog's helper to the server on a background
 * thread and reacts to the reply. On error 0 it saves the auto-login key and customer data, clears
 * cached data, leaves guest mode and posts 200 to the dialog's handler, which runs the success
 * path. Any other reply sets the register-failed text and posts 4 and 0 to the activity's handler.
 * Remote or JSON exceptions show the same text directly.
 */
package com.telbero.android.view.dialog;

import android.os.RemoteException;

import com.telbero.android.app12535.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// -------- send user register request to backend ------------
final class RegisterThread extends Thread {
	private LoginDialog request;
	
	RegisterThread(LoginDialog _request) {
		request = _request;
	}
	
	public void run() {
        setPriority(getPriority()+1);
		
        JSONObject result	= null;
        String errorCode	= null;
		// The shop id is read from an integer resource and sent as a string.
		try {
			// request register
			result	= request.activity.connectionService.register(request.helper,
									request.emailText.toString(),
									request.passwordText.toString(),
									"" + request.activity.getResources().getInteger(R.integer.shopId));
			
			// A null reply counts as failure, the same as a reply without an "error" key.
			if (result == null) {
				request.activity.errorMessage = request.activity.getString(R.string.user_register_failed);
				request.activity.handler.sendEmptyMessage(4);
				request.activity.handler.sendEmptyMessage(0);
	        } else {
	        	if ( request.activity.getResources().getBoolean(R.bool.debugLogging) ) {
	        		String message = "Result: "+result.toString(2);
	        	}
	        	
	        	if (!result.has("error")) {
	        		request.activity.errorMessage = request.activity.getString(R.string.user_register_failed);
	        		request.activity.handler.sendEmptyMessage(4);
					request.activity.handler.sendEmptyMessage(0);
					
				} else {
					int resultCode = result.getInt("error");
					String resultText = null;
					
					switch (resultCode) {
						case 0:
							// registrieren war erfolgreich
							// autologin verwenden und speichern
							String autologinKey = result.getString("autologin_key");
							// The login is stored under the helper's "email" value, so that key
							// must be set before this thread runs.
							request.activity.saveLogin(
									request.helper.getString("email"), autologinKey.toString() );
							
							// persönliche daten an activityweite variablen anhängen
							request.activity.saveCustomerData( request.helper );
        		            
        		            // update login state to take action
        		            request.activity.clearCacheData(false, false);
        		            request.activity.setLoggedInAsGuest(false);
        		            
        		            // remove dialog
        		            request.messageHandler.sendEmptyMessage(200);
							
							// Returning here skips the shared failure handling after the switch.
							return;
						case 800:
							// Validation Error(s)
							if (result.has("validation_errors")) {
								// A "mail" value of "mailNotUnique" selects the duplicate-address
								// text; other keys are joined as lines, e.g. {"zip":"invalid"}
								// gives "zip: invalid\n".
								JSONObject errors = result.getJSONObject("validation_errors");
								if (errors.has("mail") && errors.getString("mail").equals("mailNotUnique")) {
									// doppelte mailadresse
									errorCode = request.activity.getString(R.string.user_addressAlreadyUsed);
								} else {
									Iterator<String> it = errors.keys();	// iterator of nextkeys
									String key = null;
									String finalErrorText = "";
									while (it.hasNext()) {
										key = it.next();
										finalErrorText += key+": "+errors.getString(key)+"\n";
									}
									if (finalErrorText.length() >= 2) finalErrorText.subSequence(0, finalErrorText.length() - 1);
								}
							}
							break;
						default:
							// unbekannte oder nicht erwartete errors
							resultText = result.getString("error_message");
							break;
					}
					
					// Codes 800 and any other nonzero code all reach this point, so the text shown
					// is the generic register-failed string.
					request.activity.errorMessage = request.activity.getString(R.string.user_register_failed);
					request.activity.handler.sendEmptyMessage(4);
					request.activity.handler.sendEmptyMessage(0);
				}        			
			}
		} catch (RemoteException e) {
			// Exceptions hide the progress display and show the error at once, without the message
			// 0 path.
			request.activity.handler.sendEmptyMessage(4);
			request.activity.showErrorMessage( request.activity.getString(R.string.user_register_failed) );
			e.printStackTrace();
		} catch (JSONException e) {
			request.activity.handler.sendEmptyMessage(4);
			request.activity.showErrorMessage( request.activity.getString(R.string.user_register_failed) );
			e.printStackTrace();
		}
	}
}
