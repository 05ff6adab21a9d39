/*
 * Parses the user's address list from a response holding "error", an optional "error_message" and
 * a "spi_infos" array. Each entry's "UsersAddress" object becomes a ShippingAddress. The last
 * address flagged default becomes defaultAddress, and if none is flagged the first address is
 * marked and used instead. Other methods look addresses up by id or change which one is treated as
 * default.
 */
package com.telbero.android.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserAddressBundle extends JsonModel {
	/**
	 * Stays null only when no address was parsed.
	 */
	private ShippingAddress defaultAddress = null;
	private ArrayList addresses = new ArrayList();

	static final String TAG = "UserAddressBundle";

	public UserAddressBundle(JSONObject jsonObject) {
		super(jsonObject);
		parse(jsonObject);
	}

	public final int getAddressCount() {
		return this.addresses.size();
	}

	public final ShippingAddress getDefaultAddress() {
		return this.defaultAddress;
	}

	public final UserAddress getAddressAt(int index) {
		return (UserAddress) this.addresses.get(index);
	}

	public final ArrayList getAddresses() {
		return this.addresses;
	}

	/**
	 * Returns "" when there is no default, while getDefaultAddressReference returns null in that
	 * case.
	 */
	public final String getDefaultAddressId() {
		if (this.defaultAddress != null) {
			return this.defaultAddress.getId();
		}
		return "";
	}

	/**
	 * Reads the id of the address that the default address itself refers to, and returns null if
	 * either link is missing.
	 */
	public final String getDefaultAddressReference() {
		if ((this.defaultAddress != null) && (this.defaultAddress.getDefaultAddress() != null)) {
			return this.defaultAddress.getDefaultAddress().getId();
		}
		return null;
	}

	private void parse(JSONObject jsonObject) {
		try {
			// "error" is required: if it is missing, getString throws and the address array is
			// never read, so the list stays empty.
			setValue("error", jsonObject.getString("error"));
			if (jsonObject.has("error_message")) {
				setValue("error_message", jsonObject.getString("error_message"));
			}
			JSONArray addressArray = jsonObject.getJSONArray("spi_infos");
			for (int i = 0; i < addressArray.length(); i++) {
				JSONObject addressJson = addressArray.getJSONObject(i).getJSONObject("UsersAddress");
				ShippingAddress address = new ShippingAddress(addressJson);
				// If several addresses are flagged default, the last one in the array wins.
				if (address.isDefault()) {
					this.defaultAddress = address;
				}
				this.addresses.add(address);
			}
		} catch (JSONException e) {
			Log.e(TAG, "ERROR parsing JSON response!");
			e.printStackTrace();
		}
		// The first address is marked and assigned to defaultAddress, so getDefaultAddress
		// returns it afterwards.
		if (this.defaultAddress == null && this.addresses.size() > 0) {
			Log.w(TAG, "Got no default Shipping Address! Setting first address as default!");
			getAddressAt(0).markDefault(true);
			this.defaultAddress = (ShippingAddress) this.addresses.get(0);
		}
	}

	/**
	 * Changes only which object defaultAddress points to and does not call markDefault; an unknown
	 * id leaves the default unchanged.
	 */
	public final void selectAddress(String id) {
		Iterator iterator = this.addresses.iterator();
		while (iterator.hasNext()) {
			ShippingAddress address = (ShippingAddress) iterator.next();
			if (address.getId().equals(id)) {
				this.defaultAddress = address;
				return;
			}
		}
	}

	/**
	 * Returns the first address with a matching id, or null.
	 */
	public final UserAddress findAddress(String id) {
		Iterator iterator = this.addresses.iterator();
		while (iterator.hasNext()) {
			ShippingAddress address = (ShippingAddress) iterator.next();
			if (address.getId().equals(id)) {
				return address;
			}
		}
		return null;
	}

	/**
	 * Forwards to the default address's selectAddressById; does nothing when there is no default.
	 */
	public final void setDefaultAddressValue(String value) {
		if (this.defaultAddress != null) {
			this.defaultAddress.selectAddressById(value);
		}
	}
}
