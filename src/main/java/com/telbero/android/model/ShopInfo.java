/*
 * Builds shop data from a response by flattening the "Shop" object nested inside "shop" into
 * string values. When a "shop_startmenu" object is present, it wraps it in a ContentPage and moves
 * the page's first content element of type "item_scrollbar" out of the element list into the
 * page's element field.
 */
package com.telbero.android.model;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for shop data and the shop's start menu.
 */
public final class ShopInfo extends JsonModel {

  /**
   * Stays null when the response has no "shop_startmenu" object or when the no-argument
   * constructor is used.
   */
  public ContentPage startMenu;

  public ShopInfo() {
    super();
  }

  public ShopInfo(JSONObject response) {
    super();
    try {
      if (response.has("shop") && (response.get("shop") instanceof JSONObject) && response.getJSONObject("shop").has("Shop")
          && (response.getJSONObject("shop").get("Shop") instanceof JSONObject)) {
        parseShop(response.getJSONObject("shop").getJSONObject("Shop"));
      }
      if (response.has("shop_startmenu") && (response.get("shop_startmenu") instanceof JSONObject)) {
        startMenu = new ContentPage(this, response.getJSONObject("shop_startmenu"));
        for (int i = 0; i < startMenu.contentElements.size(); i++) {
          DebugResponse element = (DebugResponse) startMenu.contentElements.get(i);
          StringBuilder msg = new StringBuilder();
          msg.append("Found entry with attributes: ");
          msg.append(element.toDebugString());
          if (element.hasKey("type") && element.getString("type").equals("item_scrollbar")) {
            // Breaking right after the removal avoids walking the shifted list, so only the first
            // scrollbar element is moved.
            startMenu.element = (DebugResponse) startMenu.contentElements.remove(i);
            break;
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public final void parseShop(JSONObject shop) {
    Iterator<String> keys = shop.keys();
    try {
      while (keys.hasNext()) {
        String key = keys.next();
        setValue(key, shop.getString(key));
        StringBuilder msg = new StringBuilder();
        msg.append("Found key ");
        msg.append(key);
        msg.append(" with value ");
        msg.append(shop.getString(key));
      }
    } catch (JSONException e) {
      // A failing key ends the loop, so keys after it are not stored.
      Log.w("TelberoShop", "FEHLER beim Parsen des Shops!");
      e.printStackTrace();
    }
  }
}
