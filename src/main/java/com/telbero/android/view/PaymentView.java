/*
 * Shows one payment method's title, description and optional image, using payment_inlay_view. Each
 * public constructor goes through the private one, which inflates the layout and finds the child
 * views. bindPayment then fills them from the payment. The image is loaded through the ImageLoader
 * only when a loader and a usable image string are both present.
 */
package com.telbero.android.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.controller.image.ImageLoader;
import com.telbero.android.model.UserPaymentMethod;

public class PaymentView extends LinearLayout implements Cacheable {

	private TextView infoText;
	private ImageView imageView;
	private TextView titleText;

	private TelberoActivity activity;
	private boolean showImage = true;

	private UserPaymentMethod payment;

	private ImageLoader controller = null;

	/**
	 * The show flag is not used.
	 */
	private PaymentView(TelberoActivity context, boolean show) {
		super(context);
		this.activity = context;
		initViews();
	}

	/**
	 * Both flags are ignored, and the image is always hidden.
	 */
	public PaymentView(TelberoActivity context, boolean showImage, boolean modify) {
		this(context, false);
		this.showImage = false;
		imageView.setVisibility(View.GONE);
	}

	/**
	 * The boolean argument is ignored; controller2 may be null, which keeps the image hidden.
	 */
	public PaymentView(TelberoActivity context, UserPaymentMethod payment, boolean controller, ImageLoader controller2) {
		this(context, true);
		this.controller = controller2;
		this.payment = payment;
	}

	public final void initViews() {
		// Clears existing children first, so a second call doesn't add a second copy of the
		// layout.
		removeAllViews();
		inflate(activity, R.layout.payment_inlay_view, this);

		imageView = (ImageView) findViewById(R.id.paymentTypeImage);
		titleText = (TextView) findViewById(R.id.paymentTypeText);
		infoText = (TextView) findViewById(R.id.paymentInfo);
	}

	public void setShippingAddressNotification(){
		infoText.setText(activity.getString(R.string.addresses_create_a_shippingaddress_first));
	}
	public final void bindPayment() {

		// A view with no payment hides itself.
		if (payment == null) {
			this.setVisibility(View.GONE);
			return;
		}

		infoText.setText(payment.getString("description"));
		titleText.setText(payment.getString("title"));
		if(showImage){
			// The image is hidden when there is no loader, or when the image string is null, empty
			// or the text "null".
			if (controller == null
					|| payment.getString("image") == null
					|| payment.getString("image").length() <= 0
					|| payment.getString("image").equals("null")) {
				
				imageView.setVisibility(View.GONE);
	
			} else{
				
				
				controller.displayImage(payment.getString("image"), imageView);
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setPaymentMethod(UserPaymentMethod payment) {
		// Doesn't refresh the display; call bindPayment afterwards.
		this.payment = payment;
	}

}
