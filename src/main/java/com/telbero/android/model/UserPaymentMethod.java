/*
 * Models a saved payment method built from a JSON object. is_default sets a flag,
 * payment_method_group_id selects the upper-cased PaymentMethod group (PREPAY when the key is
 * absent), payment_data becomes a RequestData, and every key except payment_data is also stored as
 * a string value. getAttributeMap exports a set of fields chosen by the group. validateCreditCard
 * checks the card fields and returns either a message text or an empty string.
 */
package com.telbero.android.model;

import android.util.Log;

import com.telbero.android.app12535.R;
import com.telbero.android.view.TelberoActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a user paymentMethod
 */
public final class UserPaymentMethod extends UserEntity {

	private boolean isDefault = false;
	private PaymentMethod paymentMethodGroup;
	private RequestData paymentData = null;

	public UserPaymentMethod() {
		super();
		// Without JSON data the group defaults to PREPAY.
		this.paymentMethodGroup = new PaymentMethod("PREPAY");
	}

	public UserPaymentMethod(final JSONObject json) {
		super(json);

		this.paymentMethodGroup = new PaymentMethod("PREPAY");

		Iterator it = json.keys();

		try {
			while (it.hasNext()) {
				String key = (String) it.next();

				if (key.equals("is_default") && (json.getString(key).equals("1") || json.getString(key).equals("true"))) {
					this.isDefault = true;
				} else if (key.equals("payment_method_group_id")) {
					String pMGi = json.getString(key);

					// Upper-casing with Locale.ENGLISH keeps the group name independent of the
					// device language.
					this.paymentMethodGroup = new PaymentMethod(pMGi.toUpperCase(Locale.ENGLISH));

					String msg = "setPaymentMethod: " + this.paymentMethodGroup;
				} else if (key.equals("payment_data")) {
					this.paymentData = new RequestData(this, json.getJSONObject("payment_data"));
					// The continue skips the string copy below, so payment_data is kept only as a
					// RequestData.
					continue;
				}
				setValue(key, json.getString(key));
				String msg = "Found key " + key + " with value " + json.getString(key);
			}
		} catch (JSONException e) {
			// A JSON error ends the loop early, but the not-set message is still set afterwards.
			Log.e("UserPaymentMethod", "FEHLER beim Parsen der UserPaymentMethod!");
			e.printStackTrace();
		}

		// This message is exported as the url entry by getAttributeMap.
		this.setNotSetMessage("/payment_add_credit_card");
	}

	public final boolean isDefault() {
		return this.isDefault;
	}

	public final PaymentMethod getPaymentMethodGroup() {
		return this.paymentMethodGroup;
	}

	public final void setPaymentMethodGroup(final PaymentMethod paymentMethodGroup) {
		this.paymentMethodGroup = paymentMethodGroup;

		String msg = "Setting paymentMethod to " + paymentMethodGroup.toString();
	}

	@Override
	public final HashMap getAttributeMap() {
		HashMap hm = new HashMap();

		hm.put("url", this.getNotSetMessage());

		// Only the debit card and credit card groups export fields; any other group returns null,
		// so callers must check for it.
		if (this.paymentMethodGroup.equals(PaymentMethod.DEBIT_CARD)) {
			
			hm.put("delivery_address_id", getString("delivery_address_id"));
			hm.put("bank_account_holder", getString("bank_account_holder"));
			hm.put("bank_account_number", getString("bank_account_number"));
			hm.put("bank_code", getString("bank_code"));
			hm.put("bank_name", getString("bank_name"));
		} else if (this.paymentMethodGroup.equals(PaymentMethod.CREDIT_CARD)) {
			hm.put("users_credit_card_id", getString("users_credit_card_id"));
			hm.put("users_address_id", getString("users_address_id"));
			hm.put("card_holder", getString("card_holder"));
			hm.put("expiry_month", getString("expiry_month"));
			// The first two characters of expiry_year are dropped, so a four-digit year is sent as
			// its last two digits.
			hm.put("expiry_year", (getString("expiry_year")).substring(2));
			hm.put("card_number", getString("card_number"));
		} else {
			Log.w("UserPaymentMethod", "ACHTUNG! Zur Zeit k\u00f6nnen nur Kreditkartendaten gespeichert werden!");
			hm = null;
		}

		return hm;
	}

	public final String validateCreditCard() {
		String msg = "";
		// complete starts as false, and only the passing card path sets it to true.
		this.setComplete(false);
		// The null checks come before the empty checks, so equals is never called on a null value.
		if (getString("card_holder") == null || getString("card_number") == null ||
         getString("expiry_month") == null || getString("expiry_year") == null) {
			return TelberoActivity.getCurrent().getResources().getString(R.string.pleaseFillAllFields);
		} else if (getString("card_holder").equals("") || getString("card_number").equals("") ||
          getString("expiry_month").equals("") || getString("expiry_year").equals("")) {
			return TelberoActivity.getCurrent().getResources().getString(R.string.pleaseFillAllFields);
		} else if (getString("users_address_id") == null || getString("users_address_id").equals("")) {
			return TelberoActivity.getCurrent().getResources().getString(R.string.payment_creditcard_error_shipping_adress);

		} else if (getString("card_number")!=null && getString("card_number").length() >= 12 && getString("card_number").length() <= 19) {
			String y = getString("expiry_year");
			int yNdrd = Calendar.getInstance().get(Calendar.YEAR);
			// Only the year is compared, so a card expiring in the current year passes whatever
			// its month; a year that is not a number makes parseInt throw NumberFormatException.
			if (Integer.parseInt(y) < yNdrd) {
				return TelberoActivity.getCurrent().getResources().getString(R.string.payment_creditcard_error_expired);
			}

			this.setComplete(true);
		} else {
			return TelberoActivity.getCurrent().getResources().getString(R.string.payment_creditcard_error_invalid_nr_length);
		}

		// An empty string means the card data passed.
		return msg;
	}

	/**
	 * @return the paymentData
	 */
	public final RequestData getPaymentData() {
		return paymentData;
	}

}
