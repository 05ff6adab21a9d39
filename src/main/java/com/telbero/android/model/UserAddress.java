/*
 * Models a user's address together with the invoice addresses and payment methods that arrive in
 * the same JSON. parseJson turns the payment_methods object into UserPaymentMethod items sorted
 * with OrderIndexItemComparator and the invoice_addresses array into InvoiceAddressRequest items,
 * and it remembers the item flagged as default in each list. Every other key becomes a string
 * value. validate checks the fields in a fixed order, sets the complete flag and returns the first
 * matching message id, or 0. getAttributeMap and toJson export the values, and toJson leaves out
 * email, password, url and phone.
 */
package com.telbero.android.model;

import android.util.Log;

import com.telbero.android.controller.comparator.OrderIndexItemComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A User Address (billing/deliver. address)
 */
public class UserAddress extends UserEntity {

	/**
	 * Set through markDefault, which parseJson calls when is_default is 1 or true.
	 */
	private boolean defaultSet = false;

	protected ArrayList addresses = new ArrayList(); // holds multiple
														// addresses
	protected InvoiceAddressRequest defaultAddress = null;
	/**
	 * Filled by parseJson and re-sorted by OrderIndexItemComparator after each payment_methods
	 * key.
	 */
	private ArrayList paymentMethods = new ArrayList();
	private UserPaymentMethod defaultPaymentMethod = null;

	public UserAddress() {
		super();
	}

	public UserAddress(final JSONObject json) {
		super(json);

		// JSON-Parsing
		this.parseJson(json);
	}

	public final InvoiceAddressRequest getDefaultAddress() {
		return this.defaultAddress;
	}

	public final UserPaymentMethod getDefaultPaymentMethod() {
		return this.defaultPaymentMethod;
	}

	public final void setDefaultPaymentMethod(final UserPaymentMethod uPM) {
		this.defaultPaymentMethod = uPM;
	}

	/**
	 * Returns an address
	 * 
	 * @param i
	 *            - index for wanted address
	 * @return an invoice address with specified index
	 */
	public final InvoiceAddressRequest getAddress(final int i) {
		// Throws IndexOutOfBoundsException for i outside 0 to getAddressCount() minus 1.
		return (InvoiceAddressRequest) this.addresses.get(i);
	}

	public final UserPaymentMethod getPaymentMethod(final int i) {
		return (UserPaymentMethod) this.paymentMethods.get(i);
	}

	/**
	 * Returns the number of stored addresses
	 * 
	 * @return number of addresses
	 */
	public int getAddressCount() {
		return this.addresses.size();
	}

	public final int getPaymentMethodCount() {
		return this.paymentMethods.size();
	}

	public final boolean hasPaymentMethod(final PaymentMethod pm) {
		Iterator it = this.paymentMethods.iterator();
		while (it.hasNext()) {
			UserPaymentMethod uPM = (UserPaymentMethod) it.next();

			// Matches on the payment group alone, so any saved method of the same group counts.
			if (uPM.getPaymentMethodGroup().equals(pm)) {
				return true;
			}
		}
		return false;
	}

	public final boolean isDefault() {
		return this.defaultSet;
	}

	public final void markDefault(final boolean b) {
		this.defaultSet = true;
		this.setValue("is_default", "1");
	}

	/**
	 * Parses the address data, payment methods and invoice addresses from JSON
	 * 
	 * @param json
	 *            - the JSON object to read
	 */
	public final void parseJson(final JSONObject json) {
		try {
			Iterator itJson = json.keys();
			while (itJson.hasNext()) {
				String key = (String) itJson.next();
				// Payment methods need to be stored in an Array as UserPaymentMethod
				if (key.equals("payment_methods")) {
					JSONObject payments = json.getJSONObject(key);
					// Each item in entries wraps its data under a PaymentMethod key.
					JSONArray entries = payments.getJSONArray("entries");

					// JSON-Parsing
					for (int j = 0; j < entries.length(); j++) {
						JSONObject paymentObject = entries.getJSONObject(j).
                            getJSONObject("PaymentMethod");
						UserPaymentMethod uPM = new UserPaymentMethod(paymentObject);
						this.paymentMethods.add(uPM);
						
						// When several methods are flagged default, the last one parsed wins.
						if (uPM.isDefault()) {
							this.defaultPaymentMethod = uPM;
						}
					}
					
					// sort the payment methods
					OrderIndexItemComparator comp = new OrderIndexItemComparator();
					// The sort runs over the whole list, so entries added earlier are reordered
					// together with the new ones.
					Collections.sort(this.paymentMethods, comp);
					
				} else if (key.equals("invoice_addresses")) {
					JSONArray addresses = json.getJSONArray(key);

					// JSON-Parsing
					for (int j = 0; j < addresses.length(); j++) {
						JSONObject addressObject = addresses.getJSONObject(j);
						
						InvoiceAddressRequest cUA = new InvoiceAddressRequest(addressObject.getJSONObject("UsersAddress"));
						this.addresses.add(cUA);
						// Each invoice address records this address's id as its parent.
						cUA.setParentId(this.getId());
						if (cUA.isDefault()) {
							this.defaultAddress = cUA;
						}
					}
				} else {
					// key-=valuePairs for this object
					String value = json.getString(key);
					this.setValue(key, value);

					String message = "Found attribute " + key + " with value " + value;

					// Only the exact strings 1 and true count as default.
					if (key.equals("is_default") && (value.equals("1") || value.equals("true"))) {
						this.markDefault(true);
					}
				}
			}
		} catch (JSONException e) {
			// A JSON error stops parsing at that key and the later keys are skipped, but complete
			// is still set to true below.
			Log.w("UserAddress", "ERROR in parseJson!");
			e.printStackTrace();
		}

		// Parsed data counts as complete until validate decides otherwise.
		this.setComplete(true);
	}

	/**
	 * Validates the user data in the UserAddress entity and returns either 0
	 * (if valid) or the message id of an error-message explaining what went
	 * wrong (ie. invalid input)
	 * 
	 * @return either 0 (if valid) or the message id
	 */
	public int validate() {
		// return 0 if all is ok
		int message = 0;

		// The checks run in order and the first empty field decides the message; for example, with
		// first_name filled and surname empty the result is pleaseFillSurnameField, and city is
		// not looked at.
		if (this.getString("first_name").equals("") && this.getString("surname").equals("")
            && this.getString("street").equals("") && this.getString("zipcode").equals("")) {
			this.setComplete(false);
			message = com.telbero.android.app12535.R.string.pleaseFillAllFields;
		} else if (this.getString("first_name").equals("")) {
			this.setComplete(false);
			message = com.telbero.android.app12535.R.string.pleaseFillFirstNameField;
		} else if (this.getString("surname").equals("")) {
			this.setComplete(false);
			message = com.telbero.android.app12535.R.string.pleaseFillSurnameField;
		} else if (this.getString("street").equals("")) {
			this.setComplete(false);
			message = com.telbero.android.app12535.R.string.pleaseFillStreetField;
		} else if (this.getString("zipcode").equals("")) {
			this.setComplete(false);
			message = com.telbero.android.app12535.R.string.pleaseFillZipcodeField;
		} else if (this.getString("city").equals("")) {
			this.setComplete(false);
			message = com.telbero.android.app12535.R.string.pleaseFillCityField;
		} else {

			// This is the fallback zipcode rule for countries without their own pattern: 2 to 10
			// letters, digits, spaces or hyphens.
			Pattern pattern = Pattern.compile("^[- 0-9a-zA-Z]{2,10}$");

			// An empty country returns right away, before the state and zipcode checks.
			if(this.getString("country_id").equals("")) {
				this.setComplete(false);
				return com.telbero.android.app12535.R.string.pleaseSelectDeliveryCountry;
			}
			
			String msg = "Found country code: " + this.getString("country_id");

			// DE needs five digits, US needs five digits optionally followed by a hyphen and four
			// more digits, and CH and AT need four digits; for example, 12345-6789 passes for US
			// but fails for DE.
			if (this.getString("country_id").equals("DE")) {
				pattern = Pattern.compile("^[0-9]{5}$");
			} else if (this.getString("country_id").equals("UK") || this.getString("country_id").equals("GB")) {
				// UK and GB share one postcode pattern that requires upper-case letters and one or
				// two spaces before the final digit-letter-letter part.
				pattern = Pattern.compile("^([A-PR-UWYZ0-9][A-HK-Y0-9][AEHMNPRTVXY0-9]?[ABEHMNPRVWXY0-9]? {1,2}[0-9][ABD-HJLN-UW-Z]{2}|GIR 0AA)$");
			} else if (this.getString("country_id").equals("US")) {
				pattern = Pattern.compile("^[0-9]{5}$|^[0-9]{5}-[0-9]{4}$");
			} else if(this.getString("country_id").equals("CH")) {
				pattern = Pattern.compile("^[0-9]{4}$");
			} else if(this.getString("country_id").equals("AT")) {
				pattern = Pattern.compile("^[0-9]{4}$");
			}

			// A null state_id passes; only a state_id that is present but empty is rejected.
			if (this.getString("state_id") != null && this.getString("state_id").equals("")) {
				this.setComplete(false);
				return com.telbero.android.app12535.R.string.pleaseSelectState;
			}
			
			// The zipcode is matched only after the country and state checks have passed.
			Matcher matcher = pattern.matcher(this.getString("zipcode"));
			boolean valid = matcher.matches();
			if (!valid) {
				this.setComplete(false);
				return com.telbero.android.app12535.R.string.pleaseUseValidZipcode;
			}

			// A company value equal to the form's hint text is dropped before the data is marked
			// complete.
			if (this.getString("company").equals("Firma (optional)")) this.removeValue("company");
			this.setComplete(true);
		}

		return message;
	}

	@Override
	public HashMap getAttributeMap() {
		HashMap hm = new HashMap();

		// url carries the not-set message first, and a stored key named url then overwrites it in
		// the loop below.
		hm.put("url", this.getNotSetMessage());

		String[] keys = (String[]) values.keySet().toArray(new String[0]);

		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				hm.put(keys[i], this.values.get(keys[i]));
			}
		}

		return hm;
	}

	public JSONObject toJson() {
		HashMap map = getAttributeMap();
		JSONObject json = new JSONObject();
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			try {
				// These keys are left out of the exported JSON, matched without regard to case.
				if (!(key.equalsIgnoreCase("email") ||
                        key.equalsIgnoreCase("password") ||
                        key.equalsIgnoreCase("url") ||
                        key.equalsIgnoreCase("phone"))) {
					json.put(key, map.get(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return json;
	}

}
