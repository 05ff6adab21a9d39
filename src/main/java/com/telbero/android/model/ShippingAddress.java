package com.telbero.android.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Model and container for shipping address data.
 */
public final class ShippingAddress extends UserAddress {

  /**
   * Call required for this model type.
   */
  public ShippingAddress() {
    super();
    // Both constructors set the same request path, so either one can be submitted.
    setNotSetMessage("/user_add_shipping_address");
  }

  /**
   * @param address Address data to parse. Call required for this model type.
   */
  public ShippingAddress(JSONObject address) {
    super(address);
    setNotSetMessage("/user_add_shipping_address");
  }

  @Override
  public final String toString() {
    return getString("street");
  }

  /**
   * Selects the stored address with the given ID as default address.
   * @param id The address ID.
   */
  public final void selectAddressById(String id) {
    // With no match, the current default address stays unchanged. Only the first match is used.
    for (InvoiceAddressRequest el : (ArrayList<InvoiceAddressRequest>) addresses) {
      if (el.getId().equals(id)) {
        defaultAddress = el;
        break;
      }
    }
  }
}
