/*
 * Drives the tablet checkout screen from messages, holding its TabletCashpointCheckout only weakly
 * and reading and writing the activity's fields directly. Messages 0 and 4 forward work to the
 * activity's own handler, and 4 also ends the activity with RESULT_OK. Messages 36 and 38 refresh
 * the checkout view. Message 37 binds the default shipping address, payment method and invoice
 * address from shippingInfo, then fits the shipping-method views to the first shop cart's
 * "shipping_service_type". Message 44 queues 37 on this same handler. Any branch that clears
 * needsRefresh ends up hiding the buy button.
 */
package com.telbero.android.view.tablet;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telbero.android.model.CheckoutData;
import com.telbero.android.app12535.R;
import com.telbero.android.view.TelberoActivity;

import java.lang.ref.WeakReference;

/**
 * Handles the messages of {@link TabletCashpointCheckout}
 */
final class CashpointCheckoutHandler extends Handler {
	
	/**
	 * Weak, so a queued message does not keep a finished checkout alive; get() yields null once
	 * the activity has been collected.
	 */
	private WeakReference checkoutRef;
		
	CashpointCheckoutHandler(TabletCashpointCheckout checkout) {
		checkoutRef = new WeakReference(checkout);
	}

	@Override
	public final void handleMessage(Message msg) {
		// Use a weak reference to get the checkout
		final TabletCashpointCheckout checkout = (TabletCashpointCheckout) checkoutRef.get();
		// Messages that arrive after the activity is collected or finishing are dropped with no
		// effect.
		if (checkout != null && !checkout.isFinishing()) {
			switch (msg.what) {
			// Queues 4 and then 0 on the activity's own handler, in that order; what they do there
			// is up to that handler.
			case 0:
				((TelberoActivity) checkout).handler.sendEmptyMessage(4);
				((TelberoActivity) checkout).handler.sendEmptyMessage(0);
			break;
			case 4:
				((TelberoActivity) checkout).handler.sendEmptyMessage(4);
				// The result is set before finish(), so the caller receives RESULT_OK together
				// with currentIntent.
				checkout.setResult(Activity.RESULT_OK, checkout.currentIntent);
				// Taken from the static count in TelberoActivity before this activity removes
				// itself from the stack.
				final int stackCount = TelberoActivity.activityCount;

				// With a count of exactly 1, currentIntent is started again before this activity
				// finishes; with any other count the activity only finishes.
				if (stackCount == 1) {
					checkout.startActivityForResult(checkout.currentIntent, 0);
				}
				// Runs after the count was read, so the count above still includes this activity.
				checkout.removeActivityFromStack();
				checkout.finish();
			break;
			case 38:
				checkout.updateCheckoutView();	
			break;
			case 36:
				// The error flag is cleared before the view is redrawn, so updateCheckoutView sees
				// the cleared flag.
				checkout.hasError = false;
				// With a response present, only updateCheckoutView runs; otherwise the buy button is
				// hidden and needsRefresh is cleared. The listener is attached in both cases.
				if (checkout.checkoutResponse != null)
					checkout.updateCheckoutView();
				else if (checkout.checkoutResponse == null
						|| (checkout.checkoutResponse != null
						&& checkout.checkoutResponse.getCartItemsById().size() == 0)) {
					checkout.buyButton.setVisibility(View.GONE);
					checkout.needsRefresh = false;

				}
				checkout.buyButton.setOnClickListener(checkout);
				break;
			case 37:

				// Without shippingInfo, all of the binding below is skipped, but the view update
				// and buy-button step after this block still run.
				if (checkout.shippingInfo != null) {
					checkout.findViewById(R.id.arrow1);
					final ImageView arrow2 = (ImageView) checkout.findViewById(R.id.arrow2);
					final ImageView arrow3 = (ImageView) checkout.findViewById(R.id.arrow3);
					checkout.orderData = checkout.shippingInfo.getDefaultAddress();
					// No default address: the address, payment and invoice boxes show
					// notifications, and payment and invoice are made unclickable until an address
					// exists.
					if (checkout.orderData == null) {
						checkout.needsRefresh = false;
						checkout.shippingAddressView.reinflate();
						checkout.shippingAddressView.setShippingAddressNotification(true);
						checkout.paymentView.initViews();
						checkout.paymentView.setShippingAddressNotification();
						checkout.paymentBox.setClickable(false);
						checkout.invoiceAddressView.reinflate();
						checkout.invoiceAddressView.setShippingAddressNotification(false);
						checkout.invoiceAddressBox.setClickable(false);
					} else {
						// Shipping-Addresse
						checkout.shippingAddressView.setAddress(checkout.orderData);
						checkout.shippingAddressView.marginLeft = 0;
						checkout.shippingAddressView.bindAddress();

						// Payment-Method
						checkout.order = checkout.orderData.getDefaultPaymentMethod();
						// With a payment method, arrow3 shows the forward icon with pulsieren_aus;
						// without one, it shows the exclamation icon with pulsieren and clears
						// needsRefresh, which hides the buy button below.
						if (checkout.order != null) {
							checkout.paymentView.setPaymentMethod(checkout.order);
							arrow3.setImageDrawable(checkout.getResources().getDrawable(R.drawable.navigation_forward));
							arrow3.startAnimation(AnimationUtils.loadAnimation(checkout, R.anim.pulsieren_aus));
							checkout.paymentBox.setClickable(true);
							checkout.paymentView.bindPayment();
						}
						else {
							checkout.needsRefresh = false;
							arrow3.setImageDrawable(checkout.getResources()
									.getDrawable(R.drawable.icon_exclamation_small_2x));
							arrow3.startAnimation(AnimationUtils.loadAnimation(checkout, R.anim.pulsieren));
							checkout.paymentBox.setClickable(true);
							checkout.paymentView.initViews();
						}

						// Invoice-Address
						checkout.cartData = checkout.orderData.getDefaultAddress();
						if (checkout.cartData != null){
							checkout.invoiceAddressView.setAddress(checkout.cartData);
							arrow2.setImageDrawable(checkout.getResources()
									.getDrawable(R.drawable.navigation_forward));
							arrow2.startAnimation(AnimationUtils.loadAnimation(checkout, R.anim.pulsieren_aus));
							checkout.invoiceAddressBox.setClickable(true);
							checkout.invoiceAddressView.marginLeft = 0;
							checkout.invoiceAddressView.bindAddress();
						}
						else{
							checkout.needsRefresh = false;
							arrow2.setImageDrawable(checkout.getResources()
									.getDrawable(R.drawable.icon_exclamation_small_2x));
							arrow2.startAnimation(AnimationUtils.loadAnimation(checkout, R.anim.pulsieren));
							checkout.invoiceAddressBox.setClickable(true);
							checkout.invoiceAddressView.reinflate();
							checkout.invoiceAddressView.setInvoiceAddressNotification();
						}

						//SHIPPING HANDLING

						if (checkout.checkoutResponse != null && checkout.checkoutResponse.getShopCarts().size() > 0) {
							// Only the first entry of the checkout data is read; without any the
							// shipping views stay as they are.
							CheckoutData checkoutItemMap = (CheckoutData) checkout.checkoutResponse.getShopCarts().get(0);
							// The value is trimmed and compared ignoring case. "complex" shows the
							// shipping-method view, "simple" hides the method view, layout, box
							// and arrow4, and any other value leaves them unchanged.
							if (checkoutItemMap != null && checkoutItemMap.getString("shipping_service_type") != null) {
								String shippingServiceType = checkoutItemMap.getString("shipping_service_type");
								if (shippingServiceType != null) {
									if (shippingServiceType.trim().equalsIgnoreCase("complex")) {
										TabletCashpointCheckout.updateShippingMethodView(checkout);

										if (checkout.dividerText != null)
											checkout.dividerText.setVisibility(View.VISIBLE);
									} // end complex
									else if (shippingServiceType.trim().equalsIgnoreCase("simple")) {
										checkout.shippingMethodView.setVisibility(View.GONE);
										checkout.shippingMethodLayout.setVisibility(View.GONE);
										checkout.shippingBox.setVisibility(View.GONE);
										checkout.findViewById(R.id.arrow4).setVisibility(View.GONE);

										if (checkout.dividerText != null)
											checkout.dividerText.setVisibility(View.VISIBLE);

									} // end simple
								} else {
									checkout.shippingBox.setVisibility(View.GONE);
									checkout.shippingMethodLayout.setVisibility(View.GONE);
									checkout.shippingBox.setVisibility(View.GONE);
									checkout.findViewById(R.id.arrow4).setVisibility(View.GONE);
								}
							}
						}

					}

				}

				// Runs for every 37, whether or not shippingInfo was present.
				checkout.updateCheckoutView();
				// needsRefresh is never set true here, so the button is shown only if it was
				// already true and no branch above cleared it.
				if (!checkout.needsRefresh)
					checkout.buyButton.setVisibility(View.GONE);
				else checkout.buyButton.setVisibility(View.VISIBLE);
				((TelberoActivity) checkout).handler.sendEmptyMessage(4);
			break;
			case 44:
				// redraws the address, payment and shipping boxes from the loaded shipping info
				this.sendEmptyMessage(37);
				((TelberoActivity) checkout).handler.sendEmptyMessage(4);
			break;
			}
		}
	}
}
