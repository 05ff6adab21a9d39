package com.telbero.android.view.tablet;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.PaymentMethod;
import com.telbero.android.model.UserPaymentMethod;
import com.telbero.android.view.TelberoActivity;

/**
 * Represents the payment step of the registration process (=choose infos for payment).
 */
public class TabletRegistrationPage$RegistrationPaymentView extends RelativeLayout {
	
	/**
	 * Reference to the given page object.
	 */
	final TabletRegistrationPage page;
	
	/**
	 * Reference to the container of payment methods.
	 */
	ViewGroup paymentManagementBox;
	
	/**
	 * Reference to the selected payment view.
	 */
	private View selectedView = null;
	
	/**
	 * Reference to the selected payment.
	 */
	UserPaymentMethod selectedPayment = null;
	
	/**
	 * Reference to the handler.
	 */
	Handler handler;
	
	public TabletRegistrationPage$RegistrationPaymentView(TabletRegistrationPage page){
		super(page);
		this.page = page;
		
		handler = new ViewWeakHandler(this);
		page.inflater.inflate(R.layout.registerpage_payment, this, true);
		paymentManagementBox = (ViewGroup) findViewById(R.id.register_paymentManagementBox);		
	}
	
	/**
	 * Selects the given view as the current selection.
	 */
	final void selectView(View topView){
		// 15 density-scaled pixels, the same padding moveToPaymentStep uses.
		int padding = PriceUtils.scaleForDensity(15, TelberoActivity.densityDpi);
		// if there is already a selection, then clear it.
		if (selectedView != null && selectedView != topView) {
			View previousSelectedView = selectedView.findViewById(R.id.settingsBoxLieferadresse);
			previousSelectedView.setBackgroundResource(R.drawable.rounded_corners_white);
			selectedView.setPadding(padding, padding, padding, padding);
		}

		View target = topView.findViewById(R.id.settingsBoxLieferadresse);
		target.setBackgroundResource(R.drawable.rounded_corners_gradient_darkgray_to_white);
		topView.setPadding(padding, padding, padding, padding);
		selectedView = topView;
		// Every selection is saved right away through a background thread.
		saveSelection();
	}
	
	/**
	 * Saves the selected method of payment.
	 */
	public final void saveSelection(){		
		if (selectedView != null) {
			AttributeMap params = new AttributeMap();

			if (selectedView != null) {
				UserPaymentMethod od = (UserPaymentMethod) selectedView.getTag();
				// A box with no payment tag cancels and closes the whole registration page.
				if (od == null) {
					page.setResult(Activity.RESULT_CANCELED);
					page.finish();
				}
				else {
					// bundle the params and save them in a background thread.
					params.setValue("shipping_address_id", page.shippingAddress.getId());
					params.setValue("invoice_address_id", page.invoiceAddress.getId());
					params.setValue("payment_method_group_id", od.getString("payment_method_group_id"));
					
					// Only card-based groups send a payment_id.
					if (od.getPaymentMethodGroup().equals(PaymentMethod.DEBIT_CARD)||
							od.getPaymentMethodGroup().equals(PaymentMethod.CREDIT_CARD))
					{
						params.setValue("payment_id", od.getString("payment_id"));
					}
					page.showLoadingDialog(page.getString(R.string.saving_selection));					
					SetDefaultPaymentThread thread = new SetDefaultPaymentThread(this, params);
					thread.start();									
				}
			}
		}
	}
}
