package com.telbero.android.model;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for shipping services.<br>
 * Holds the list of available services, moreover provides access to the service selected for a shop.
 */
public final class ShippingServices extends JsonModel {

  /**
   * List of available services.
   */
  private LinkedList services = new LinkedList();

  public ShippingServices() {
    super();
  }

  /**
   * @param response Call {@link #parseServiceArray(JSONArray)} on <code>response</code> only.
   */
  public ShippingServices(JSONArray response) {
    super();
    parseServiceArray(response);
  }

  /**
   * @param response The server response to parse. Keys other than the shipping_services array are stored as wrapped string values.
   */
  public ShippingServices(JSONObject response) {
    super();
    parseServices(response);
  }

  /**
   * Main Parse method.
   * @param response The server response to parse, in particular for key <code>"shipping_services"</code>.
   */
  private void parseServices(JSONObject response) {
    String key;

    try {
      Iterator<String> keys = response.keys();

      while (keys.hasNext()) {
        key = keys.next();

        // Only an array under "shipping_services" is parsed as services. Anything else under that
        // key is stored as a string, like the other keys.
        if (key.equals("shipping_services") && (response.get("shipping_services") instanceof JSONArray)) {
          parseServiceArray(response.getJSONArray("shipping_services"));
        } else {
          values.put(key, response.getString(key.toString()));
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Secondary parsing method (more exactly, extracting method).
   * @param services_array JSONArray with entries starting with tag <code>"ShippingService"</code>, responding to <code>response.get("shipping_services")</code>.
   */
  private void parseServiceArray(JSONArray services_array) {
    AttributeMap service;
    JSONObject sub;
    Iterator<String> keys;
    String key;

    // Each entry is caught on its own, so a malformed service is skipped and the rest are still
    // added.
    for (int i = 0; i < services_array.length(); i++) {
      try {
        service = new AttributeMap();
        sub = services_array.getJSONObject(i).getJSONObject("ShippingService");
        keys = sub.keys();

        while (keys.hasNext()) {
          key = keys.next();
          service.setValue(key, sub.getString(key));
        }

        services.add(service);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * @param idx index.
   * @return ShippingService data model for the service at specified index.
   */
  public final AttributeMap getService(int idx) {
    // Throws IndexOutOfBoundsException for an index outside 0..count()-1.
    return (AttributeMap) services.get(idx);
  }

  /**
   * @param shop_id The shop id to find value for.
   * @return The service model which is selected by the user at the moment, if any.
   */
  public final AttributeMap getSelectedService(String shop_id) {
    // A null shop id yields null. Matching ignores case, and only the first selected service for
    // the shop is returned.
    if (shop_id != null) {
      AttributeMap service;

      for (int i = 0; i < services.size(); i++) {
        service = (AttributeMap) services.get(i);
        // Both "shop_id" and "is_selected" must be present. "is_selected" must equal "1".
        if (service.hasKey("shop_id") && service.getString("shop_id").equalsIgnoreCase(shop_id) && service.hasKey("is_selected")
            && service.getString("is_selected").equalsIgnoreCase("1")) {
          return service;
        }
      }
    }

    return null;
  }

  public final int count() {
    return services.size();
  }
}
