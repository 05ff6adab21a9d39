/*
 * Handles messages for a SettingsPage, holding the page only through a weak reference so that
 * queued messages do not keep it reachable. For message 15 it reads the default address from
 * page.dataHolder and fills the shipping, payment and invoice sections. Each of the three
 * indicator images shows a forward arrow with the pulsieren_aus animation when its data is
 * present, or an exclamation icon with the pulsieren animation when it is missing. Without a
 * default address, all three show the warning and the payment and invoice boxes stop being
 * clickable. After either branch it sends message 4 on page.handler. Messages are ignored once the
 * page has been collected, and other codes are ignored too.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telbero.android.app12535.R;
import com.telbero.android.model.InvoiceAddressRequest;
import com.telbero.android.model.UserAddress;
import com.telbero.android.model.UserPaymentMethod;

import java.lang.ref.WeakReference;

final class SettingsPageHandler extends Handler {

	private WeakReference pageRef;

	/**
	 * Receive handler messages of the SettingPage
	 *
	 * @param page the corresponding SettingsPage
	 */
	SettingsPageHandler(SettingsPage page) {
		super();
		this.pageRef = new WeakReference(page);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {

		// null once the page has been garbage collected, in which case the message is dropped.
		SettingsPage page = (SettingsPage) pageRef.get();
		if (page != null) {
			switch (msg.what) {
				case 15:

					UserAddress defaultAddress = page.dataHolder.getDefaultAddress();

					ImageView img1 = (ImageView) page.findViewById(R.id.more1);
					ImageView img2 = (ImageView) page.findViewById(R.id.more2);
					ImageView img3 = (ImageView) page.findViewById(R.id.more3);

					if (defaultAddress == null) {
						Log.e("SettingsPage", "Got no default Shipping Address in loadDefaultData!");

						// A single Animation instance is shared by all three indicator images.
						Animation anim = AnimationUtils.loadAnimation(page, R.anim.pulsieren);

						img1.setImageDrawable(page.getResources().getDrawable(R.drawable.icon_exclamation_small_2x));
						img2.setImageDrawable(page.getResources().getDrawable(R.drawable.icon_exclamation_small_2x));
						img3.setImageDrawable(page.getResources().getDrawable(R.drawable.icon_exclamation_small_2x));

						img1.startAnimation(anim);
						img2.startAnimation(anim);
						img3.startAnimation(anim);

						page.shippingAddressView.reinflate();
						page.shippingAddressView.setShippingAddressNotification(true);

						page.paymentView.initViews();
						page.paymentView.setShippingAddressNotification();
						page.paymentBox.setClickable(false);

						page.invoiceAddressView.reinflate();
						page.invoiceAddressView.setShippingAddressNotification(false);
						page.invoiceBox.setClickable(false);

					} else {

						// The address is set first and then displayed by bindAddress.
						page.shippingAddressView.setAddress(defaultAddress);

						img1.setImageDrawable(page.getResources().getDrawable(R.drawable.navigation_forward));
						Animation animation = AnimationUtils.loadAnimation(page, R.anim.pulsieren_aus);
						img1.startAnimation(animation);

						// show
						page.shippingAddressView.bindAddress();

						// The payment method comes from the default address. If it is missing, the
						// box stays clickable, but the view is only reset with initViews.
						UserPaymentMethod paymentMethod = defaultAddress.getDefaultPaymentMethod();
						if (paymentMethod != null) {
							page.paymentView.setPaymentMethod(paymentMethod);

							img2.setImageDrawable(page.getResources().getDrawable(R.drawable.navigation_forward));
							animation = AnimationUtils.loadAnimation(page, R.anim.pulsieren_aus);
							img2.startAnimation(animation);

							page.paymentBox.setClickable(true);
							// show
							page.paymentView.bindPayment();

						} else {
							img2.setImageDrawable(page.getResources().getDrawable(R.drawable.icon_exclamation_small_2x));

							Animation animation1 = AnimationUtils.loadAnimation(page, R.anim.pulsieren);
							img2.startAnimation(animation1);

							page.paymentBox.setClickable(true);
							page.paymentView.initViews();
						}

						// The invoice address is read from the default UserAddress through its
						// getDefaultAddress method.
						InvoiceAddressRequest invoiceAddress = defaultAddress.getDefaultAddress();
						if (invoiceAddress != null) {
							page.invoiceAddressView.setAddress(invoiceAddress);

							img3.setImageDrawable(page.getResources().getDrawable(R.drawable.navigation_forward));
							animation = AnimationUtils.loadAnimation(page, R.anim.pulsieren_aus);
							img3.startAnimation(animation);

							page.invoiceBox.setClickable(true);

							// show
							page.invoiceAddressView.bindAddress();

						} else {
							img3.setImageDrawable(page.getResources().getDrawable(R.drawable.icon_exclamation_small_2x));

							Animation animation2 = AnimationUtils.loadAnimation(page, R.anim.pulsieren);
							img3.startAnimation(animation2);

							page.invoiceBox.setClickable(true);

							page.invoiceAddressView.reinflate();

							// show
							page.invoiceAddressView.setInvoiceAddressNotification();
						}
					}

					// Sent after the views are updated, whether or not a default address was
					// found.
					page.handler.sendEmptyMessage(4);
					break;
			}
		}
	}
}
