/*
 * Click listener for the country radio buttons of a Telbero activity. A checked button stores its
 * tag as the country code or last country, shows or hides the state field, writes the choice into
 * a label and closes the country dialog. On cart and checkout pages the label text gets a
 * delivery-country prefix, and a cart page on top also receives the new delivery country.
 */
package com.telbero.android.view;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telbero.android.app12535.R;

/**
 * Click Listener of a county radio button.
 */
public final class CountyRadioClickListener implements View.OnClickListener {
	
	private TelberoActivity self;

	/**
	 * Label to update on the next click; when null the activity's countryLabel is used, and it is
	 * cleared after every checked click.
	 */
	TextView targetView;
	
	/**
	 * Constructor.
	 * 
	 * @param telberoActivity reference to the calling parent object.
	 */
	public CountyRadioClickListener(TelberoActivity telberoActivity) {
		this.self = telberoActivity;
		targetView = null;
	}

	public final void setTargetView(TextView targetView) {
		this.targetView = targetView;
	}
	
	@Override
	public final void onClick(View v) {
		
		RadioButton radioButton = (RadioButton) v;
		
		// Clicks that leave the button unchecked do nothing.
		if (radioButton.isChecked()) {
			
			String id = null;
			
			// The tag goes to countryCode only when the target is the activity's country text
			// view; otherwise it becomes lastCountry.
			if (self.countryTextView != null && targetView == self.countryTextView) {
				self.countryCode = (String) radioButton.getTag();	
				id = self.countryCode.toString();
			} else {
				self.lastCountry = (String) radioButton.getTag();
				id = self.lastCountry;
			}
			
			String logMessage = "Selected County-ID: " + id;
							
			// Countries with states refresh the state spinner and show it; others reset stateId to
			// an empty string and hide the field.
			if (self.hasCountryStates(id.toString())) {	
				self.updateStateSpinner(id.toString());
				self.setStateFieldVisible(true);
			} else {
				self.stateId = "";
				self.setStateFieldVisible(false);
			}
			
            // Cart and checkout pages prefix the country name with the delivery-country text;
            // other pages show the name alone.
            if (self instanceof CartPage || self instanceof CashpointCheckout) {
                if (targetView != null) {
                    targetView.setText(self.getResources().getString(R.string.cart_choose_delivery_country) + ": " + radioButton.getText());
                } else {
                    self.countryLabel.setText(self.getResources().getString(R.string.cart_choose_delivery_country) + ": " + radioButton.getText());
                }
			} else {
				if (targetView != null) {
                    targetView.setText(radioButton.getText());
                } else {
                    self.countryLabel.setText(radioButton.getText());
                }
            }
			
            // Reset so that the next click without a call to setTargetView falls back to
            // countryLabel.
            targetView = null;
            
			if (self.countryDialog != null && self.countryDialog.isShowing() && !self.isFinishing()) {
				self.countryDialog.dismiss();
				self.countryDialog = null;	
			}			
			
			// The delivery country of a cart page on top is always taken from lastCountry.
			if (self.topActivity instanceof CartPage) {
				((CartPage) self.topActivity).setDeliveryCountryId(self.lastCountry.toString());
			}
			
		}
		
	}
	
}
