/*
 * Turns message codes from the registration page's worker threads into page actions. It holds the
 * page weakly and ignores every message once the page has been collected or is finishing. Some
 * cases only relay to the page's base handler, posting hide-loading before show-error. The others
 * change the page directly: showing a dialog, filling the city field, returning to checkout, or
 * moving through the registration steps. Because it uses the default Handler constructor, it runs
 * on the looper of the thread that created it.
 */
package com.telbero.android.view.tablet;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telbero.android.view.TelberoActivity;

import java.lang.ref.WeakReference;

final class RegistrationPageHandler extends Handler {

	// Message types
	private static final int SHOW_DIALOG = 21;
	private static final int SHOW_REGISTRATION_ERROR = 77;
	private static final int RETURN_TO_CHECKOUT = 22;
	private static final int UI_HANDLER_SHOW_ERROR = 0;
	private static final int UI_HANDLER_HIDE_LOADING = 4;
	private static final int HANDLER_DATA_LOAD_FINISHED = 18;
	/**
	 * SaveInvoiceAddressThread posts this code after a successful save.
	 */
	private static final int STEP_SUCCESS = 19;
	private static final int SAVE_AFTER_LOGIN = 20;
	
    // Weak reference to the page, so the handler does not keep it alive
    private WeakReference<TabletRegistrationPage> pageRef;

    public RegistrationPageHandler(TabletRegistrationPage page) {
        pageRef = new WeakReference<TabletRegistrationPage>(page);
    }
    
    @Override
	public final void handleMessage(Message msg) {
		final TabletRegistrationPage page = pageRef.get();
		
		if (page != null && !page.isFinishing()) {
			switch(msg.what) {
				case SHOW_DIALOG:
					page.showDialog(84);
					break;
				
				case SHOW_REGISTRATION_ERROR:
					// The payload must be a String, or the cast throws ClassCastException.
					// Clearing initialized lets the zip lookup run again.
					page.registrationView.city.setText((String) msg.obj);
					page.initialized = false;
					break;
					
				case RETURN_TO_CHECKOUT:
					// Result code 15 and an Intent naming the checkout are handed back to the
					// activity that started this page, and then the page closes.
					page.setResult(15, new Intent(page.getApplicationContext(), TabletCashpointCheckout.class));
					page.finish();
					break;
				
				case HANDLER_DATA_LOAD_FINISHED:
					TabletRegistrationPage.showRegistrationStep(page);
					break;
				
				// Both codes go to the same handler queue, so loading is hidden before the error
				// is shown.
				case UI_HANDLER_SHOW_ERROR: 
					((TelberoActivity) page).handler.sendEmptyMessage(UI_HANDLER_HIDE_LOADING);
					((TelberoActivity) page).handler.sendEmptyMessage(UI_HANDLER_SHOW_ERROR);
					break;
					
				case STEP_SUCCESS:
					((TelberoActivity) page).handler.sendEmptyMessage(UI_HANDLER_HIDE_LOADING);
					page.moveToPaymentStep();
					break;
				
				// The order of these steps matters: invoice step 2 is set before the default
				// address is filled in, and updateStepColors runs last so the colors reflect the
				// new step.
				case SAVE_AFTER_LOGIN:
					page.removeActivityFromStack();
					((TelberoActivity) page).handler.sendEmptyMessage(UI_HANDLER_HIDE_LOADING);
					TabletRegistrationPage.showNextStep(page);
					TabletRegistrationPage.setInvoiceStep(page, 2);
					TabletRegistrationPage$RegistrationInvoiceAddressView.initDefaultAddress(page.invoiceAddressView);
					page.updateStepColors();
					break;
				
			}
		}
	}
}
