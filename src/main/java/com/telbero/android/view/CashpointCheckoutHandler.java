/*
 * Runs the checkout activity's message loop on the activity's thread. It reads the activity
 * through a weak reference. Each message code triggers a step: resetting errors and the cart,
 * closing the screen with a result, forwarding codes to the base handler, refreshing the checkout,
 * or filling the address and payment boxes. Several branches forward code 4 to the TelberoActivity
 * handler, and several end by calling updateCheckout.
 */
package com.telbero.android.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telbero.android.app12535.R;

import java.lang.ref.WeakReference;

final class CashpointCheckoutHandler extends Handler {
   
    /**
     * A weak reference means a queued message does not keep a closed activity in memory.
     */
    private WeakReference checkoutRef = null;

    CashpointCheckoutHandler(CashpointCheckout checkout)  {
        checkoutRef = new WeakReference(checkout);
    }

    @Override
		public final void handleMessage(Message msg)
		{
			final CashpointCheckout checkout = (CashpointCheckout) checkoutRef.get();
			// Messages that arrive after the activity is gone or finishing are dropped.
			if ((checkout != null) && (!checkout.isFinishing()))
				switch (msg.what)
				{
					case 44:
						checkout.isAppInitialized();
						break;
					case 815:
						// Clears the cache, the error text and both error flags before the order
						// response is shown again.
						checkout.cache.clear();
						if(checkout.errorBuffer.length() > 0)
							checkout.errorBuffer.delete(0, checkout.errorBuffer.length());
						checkout.hasError = checkout.showErrorMessage = false;
						if (checkout.orderResponse != null){
							((TelberoActivity) checkout).handler.sendEmptyMessage(4);
							// The cart adapter is rebuilt only when there is an order response.
							// Code 4 goes to the base handler in both branches.
							checkout.cartAdapter = new CashpointCartAdapter(checkout, checkout);
							checkout.updateCheckout();
						} else {
							((TelberoActivity) checkout).handler.sendEmptyMessage(4);
						}
						// The condition is true when there is no response, or when the response
						// has an empty cart. In both cases there is nothing to order, so the order
						// button is hidden.
						if ((checkout.orderResponse == null) || ((checkout.orderResponse != null) && (checkout.orderResponse.getCartItemsById().size() == 0)))
						{
							checkout.makeOrderButton.setVisibility(View.GONE);
							checkout.refreshNeeded = false;
						}
						
				
						// hasError is read after the calls above, which may have set it again. It
						// decides which listener the checkout button gets.
						if(checkout.hasError){
							checkout.checkoutButton.setOnClickListener(checkout.clickListener);
						} else {
							checkout.checkoutButton.setOnClickListener(checkout);
						}
						break;
					case 4:
						((TelberoActivity) checkout).handler.sendEmptyMessage(4);
						// launchIntent is returned as the result. When activityCount is 1, it is
						// also started again before this activity leaves the stack and finishes.
						checkout.setResult(Activity.RESULT_OK, checkout.launchIntent);
						if (TelberoActivity.activityCount == 1)
							checkout.startActivityForResult(checkout.launchIntent, 0);
						checkout.removeActivityFromStack();
						checkout.finish();
						break;
					case 0:
						((TelberoActivity) checkout).handler.sendEmptyMessage(4);
						((TelberoActivity) checkout).handler.sendEmptyMessage(0);
						break;
					case 38:
						checkout.updateCheckout();
						break;
					case 37:
						final ImageView more1 = (ImageView) checkout.findViewById(R.id.more1);
						final ImageView more2 = (ImageView) checkout.findViewById(R.id.more2);
						final ImageView more3 = (ImageView) checkout.findViewById(R.id.more3);
						// With no pendingData, the boxes are left as they are and only the refresh
						// and button steps below run.
						if (checkout.pendingData != null)
						{
							checkout.auxData = checkout.pendingData.getDefaultAddress();
							// With no default address, all three indicators pulse an exclamation
							// icon and refreshNeeded is cleared. The address and payment views
							// show their notices, and the payment and invoice boxes stop
							// responding to clicks.
							if (checkout.auxData == null){
								checkout.refreshNeeded = false;
								// One Animation instance is started on all three indicator views.
								final Animation alert = AnimationUtils.loadAnimation(checkout, R.anim.pulsieren);
								more1.setImageDrawable(checkout.getResources().getDrawable(R.drawable.icon_exclamation_small_2x));
								more2.setImageDrawable(checkout.getResources().getDrawable(R.drawable.icon_exclamation_small_2x));
								more3.setImageDrawable(checkout.getResources().getDrawable(R.drawable.icon_exclamation_small_2x));
								more1.startAnimation(alert);
								more2.startAnimation(alert);
								more3.startAnimation(alert);
								checkout.addressView.reinflate();
								checkout.addressView.setShippingAddressNotification(true);
								checkout.paymentView.initViews();
								checkout.paymentView.setShippingAddressNotification();
								checkout.paymentMethodBox.setClickable(false);
								checkout.invoiceAddressView.reinflate();
								checkout.invoiceAddressView.setShippingAddressNotification(false);
								checkout.invoiceAddressBox.setClickable(false);
							} else {

	                            // The shipping address is bound, and its indicator fades out to a
	                            // forward arrow.
	                            checkout.addressView.setAddress(checkout.auxData);
								more1.setImageDrawable(checkout.getResources().getDrawable(R.drawable.navigation_forward));
								Animation fade_out = AnimationUtils.loadAnimation(checkout, R.anim.pulsieren_aus);
								more1.startAnimation(fade_out);
								checkout.addressView.bindAddress();
								
								checkout.checkoutSession = checkout.auxData.getDefaultPaymentMethod();
								// A missing default payment method clears refreshNeeded and pulses
								// indicator 2, but its box stays clickable so a method can be
								// chosen.
								if (checkout.checkoutSession != null){
									checkout.paymentView.setPaymentMethod(checkout.checkoutSession);
									more2.setImageDrawable(checkout.getResources().getDrawable(R.drawable.navigation_forward));
									fade_out = AnimationUtils.loadAnimation(checkout, R.anim.pulsieren_aus);
									more2.startAnimation(fade_out);
									checkout.paymentMethodBox.setClickable(true);
									checkout.paymentView.bindPayment();
								} else {
									checkout.refreshNeeded = false;
									more2.setImageDrawable(checkout.getResources().getDrawable(R.drawable.icon_exclamation_small_2x));
									final Animation alert = AnimationUtils.loadAnimation(checkout, R.anim.pulsieren);
									more2.startAnimation(alert);
									checkout.paymentMethodBox.setClickable(true);
									checkout.paymentView.initViews();
								}
								// The invoice box is filled from auxData.getDefaultAddress(). If
								// that returns null, refreshNeeded is cleared and the invoice
								// notice is shown.
								checkout.auxBundle = checkout.auxData.getDefaultAddress();
								if (checkout.auxBundle != null)
								{
									checkout.invoiceAddressView.setAddress(checkout.auxBundle);
									more3.setImageDrawable(checkout.getResources().getDrawable(R.drawable.navigation_forward));
									fade_out = AnimationUtils.loadAnimation(checkout, R.anim.pulsieren_aus);
									more3.startAnimation(fade_out);
									checkout.invoiceAddressBox.setClickable(true);
									checkout.invoiceAddressView.bindAddress();
								} else {
									checkout.refreshNeeded = false;
									more3.setImageDrawable(checkout.getResources().getDrawable(R.drawable.icon_exclamation_small_2x));
									final Animation pulsieren = AnimationUtils.loadAnimation(checkout, R.anim.pulsieren);
	                                more3.startAnimation(pulsieren);
	                                checkout.invoiceAddressBox.setClickable(true);
	                                checkout.invoiceAddressView.reinflate();
	                                checkout.invoiceAddressView.setInvoiceAddressNotification();
	                            }
	                        }
	                    }
	                    checkout.updateCheckout();
	                    // This block only ever clears refreshNeeded, so the button is visible only
	                    // if the flag was already true and every part was found. For example, an
	                    // address with no payment method hides the button.
	                    if (!checkout.refreshNeeded){
	                        checkout.makeOrderButton.setVisibility(View.GONE);
	                    } else {
	                        checkout.makeOrderButton.setVisibility(View.VISIBLE);
	                    }
	                    ((TelberoActivity) checkout).handler.sendEmptyMessage(4);
	                    break;
	                default:
	                    break;
	            }
	    }
	}
