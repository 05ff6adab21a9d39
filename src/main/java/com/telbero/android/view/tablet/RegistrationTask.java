/*
 * Registers a user on a background thread and reports back through fields and handlers of the
 * registration page. It first saves the entered customer data, then calls one of two registration
 * services. On success it stores the login, loads the user's addresses and payment methods, and
 * sends message 20. Every failure sets or shows an error text; most paths then send message 0.
 */
package com.telbero.android.view.tablet;

import android.os.RemoteException;

import com.telbero.android.model.UserAddressBundle;
import com.telbero.android.app12535.R;
import com.telbero.android.view.TelberoActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class RegistrationTask extends Thread {

    private TabletRegistrationPage$RegistrationView view;
    
    RegistrationTask(TabletRegistrationPage$RegistrationView view) {
        this.view = view;
    }

    public final void run() {
        // Raises the thread one step above the priority it inherited.
        setPriority(getPriority() + 1);

        try {
            // Runs before any network call, so the customer data is saved even when registration
            // fails.
            view.page.saveCustomerData(view.params);
            JSONObject result;
            if (view.useTelberoConnect) {
                // The shop id integer resource is turned into a string by concatenating it with an
                // empty string.
                result = view.page.connectionService.register(
                    view.params, view.username, view.password, view.page.getResources().getInteger(R.integer.shopId)+"");
            } else {
                result = view.page.connectionService.registerUser(view.params);
            }

            if (result == null) {
                view.page.errorMessage = view.page.getString(R.string.user_register_failed);
                view.page.handler.sendEmptyMessage(0);
            } else {
                if (view.getResources().getBoolean(R.bool.debugLogging)) {
                    @SuppressWarnings("unused")
                    String noError = "Result: " + result.toString(2);
                }
                //error is 0 if the registration was sucessful, otherwise it holds an error code
                if (!result.has("error")) {
                    // A response without an "error" field is reported the same way as a null
                    // response.
                    view.page.errorMessage = view.page.getString(R.string.user_register_failed);
                    view.page.handler.sendEmptyMessage(0);
                } else {
                    int i = result.getInt("error");
                    if (i == 0) {
                        // getString throws JSONException if the key is absent; the catch below
                        // then shows the generic failure.
                        String key = result.getString("autologin_key");
                        view.page.saveLogin(view.params.getString("email"), key.toString());

                        UserAddressBundle userModel = view.page.connectionService.getUserSpiInfos(view.page.cacheDatabase);

                        // This path reports through the activity's UI handler, not the page's handler.
                        if (userModel == null) {
                            // Shows the no-connection text, then sends message 0 to the activity's
                            // handler.
                            view.page.showErrorMessage(view.page.getString(R.string.noConnectionToServer));
                            ((TelberoActivity) view.page).handler.sendEmptyMessage(0);
                        } else {
                            view.page.shippingAddress = userModel.getDefaultAddress();
                            view.page.invoiceAddress = view.page.shippingAddress.getDefaultAddress();

                            // Runs before the response's error field is checked, so it happens on
                            // both outcomes.
                            view.page.connectionService.skipNextCache();

                            if (userModel.getInt("error") != 0) {
                                view.page.showErrorMessage(userModel.getString("error_message"));
                                ((TelberoActivity) view.page).handler.sendEmptyMessage(0);
                            } else {
                                view.page.shippingAddress = userModel.getDefaultAddress();
                                view.page.invoiceAddress = view.page.shippingAddress.getDefaultAddress();

                                // Appends each payment method of the default shipping address to
                                // the page's payment list, then message 20 reports success.
                                for (int j = 0; j < view.page.shippingAddress.getPaymentMethodCount(); j++) {
                                    view.page.payments.add(view.page.shippingAddress.getPaymentMethod(j));
                                }
                                view.page.handler.sendEmptyMessage(20);
                            }
                        }
                    } else {
                        view.page.errorCode = i;
                        String errMsg = null;
                        switch (view.page.errorCode) {
                        		//validation errors
                            case 800:
                                if (result.has("validation_errors")) {
                                    JSONObject values = result.getJSONObject("validation_errors");
                                    if (values.has("mail") && values.getString("mail").equals("mailNotUnique")) {
                                        errMsg = view.page.getString(R.string.user_addressAlreadyUsed);
                                    } else {
                                        @SuppressWarnings("unchecked")
                                        Iterator<String> iterator = values.keys();
                                        String msg = "";
                                        while (iterator.hasNext()) {
                                            String key = iterator.next();
                                            String curKey = values.getString(key);
                                            msg += key + ": " + curKey + "\n";
                                        }
                                        // Cuts the trailing newline. An empty map leaves "" here,
                                        // so errMsg is non-null and the parentheses below end up
                                        // empty.
                                        if (msg.length() >= 2) {
                                            msg = (String) msg.subSequence(0, msg.length() - 1);
                                        }
                                        errMsg = msg;
                                    }
                                }
                                break;
                            // Any code other than 800 uses the server's error_message text.
                            default:
                            	//all other codes
                                errMsg = result.getString("error_message");
                        }

                        // Example: with errMsg "zip: invalid" the text becomes the generic failure
                        // string, then " \n(zip: invalid)\n\n".
                        view.page.errorMessage = view.page.getString(R.string.user_register_failed);
                        if (errMsg != null) {
                            view.page.errorMessage += " " + "\n" + "(" + errMsg + ")" + "\n\n";
                        }
                        view.page.handler.sendEmptyMessage(0);
                    }
                }
            }
        } catch (RemoteException e) {
            // Both exception paths show the generic failure through showErrorMessage instead of
            // sending message 0.
            view.page.showErrorMessage(view.page.getString(R.string.user_register_failed));
            e.printStackTrace();
        } catch (JSONException e) {
            view.page.showErrorMessage(view.page.getString(R.string.user_register_failed));
            e.printStackTrace();
        }
    }
}
