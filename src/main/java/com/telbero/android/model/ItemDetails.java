package com.telbero.android.model;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Special model with rearranged data. This one is meant to hold extensive data for a single product only.
 */
public final class ItemDetails extends ShopItem {

  public ItemDetails(JSONObject composite_response) {
    super();
    parse(composite_response);
  }

  public ItemDetails() {
    super();
  }

  /**
   * returns true, if the obj array object exists and is a JSONArray, and false otherwise.
   *
   * @param obj Object to analyze.
   * @param member_name Object name to analyze.
   * @return boolean true, if objmember is an array, false otherwise.
   */
  private static boolean hasArray(JSONObject obj, String member_name) {
    boolean retval = false;

    if (obj != null && member_name != null) {
      try {
        if (obj.has(member_name) && (obj.get(member_name) instanceof JSONArray)) {
          retval = true;
        }
      } catch (JSONException ex) {
      }
    }
    return retval;
  }

  /**
   * Main Parse method, extracts product details plus various options from the given response.
   *
   * @param composite_response The response as build during constructor.
   */
  @Override
  public final void parse(JSONObject composite_response) {
    try {
      setValue("error", composite_response.getString("error"));
      // A missing or non-numeric "error" throws and ends parsing. Any non-zero error stores the
      // message and skips all detail sections.
      if (composite_response.getInt("error") != 0) {
        setValue("error_message", composite_response.getString("error_message"));
      } else {

        // The order matters: options must be added before option_values, which look up their
        // option by id.
        if (hasArray(composite_response, "items")) {
          parseDetailPages(composite_response.getJSONArray("items"));
        }
        if (hasArray(composite_response, "options")) {
          parseOptions(composite_response.getJSONArray("options"));
        }
        if (hasArray(composite_response, "option_values")) {
          parseOptionValues(composite_response.getJSONArray("option_values"));
        }
        if (hasArray(composite_response, "children")) {
          JSONArray ch_array = composite_response.getJSONArray("children");
          ShopItem child;

          try {
            for (int i = 0; i < ch_array.length(); i++) {
              child = new ShopItem();
              // Each child must wrap a "ShopItem" object. The first bad child stops the remaining
              // children.
              child.parse(ch_array.getJSONObject(i).getJSONObject("ShopItem"));
              // The item's options hold for each of its variants, as the option views read them.
              for (Object option : getOptionList()) {
                child.addOption((ItemCollection) option);
              }
              addChild(child);
            }
          } catch (JSONException ex) {
            ex.printStackTrace();
          }
        }
        if (hasArray(composite_response, "input_fields")) {
          addInputFields(composite_response.getJSONArray("input_fields"));
        }
      }
    } catch (JSONException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Parses the data of the single item.
   *
   * @param details JSONArray containing one sub-object which has the tag <code>"ShopItem"</code>, responding to <code>response.get("items")</code>.
   */
  public final void parseDetailPages(JSONArray details) {
    // Anything other than exactly one entry is only logged, and no item data is parsed.
    if (details.length() != 1) {
      StringBuilder msg = new StringBuilder();
      msg.append("FEHLER beim Parsen: Nur genau EIN Item darf übergeben werden! (Liste erhalten)");
      Log.w("ShopItemDetails", msg.toString());
    } else {
      try {
        super.parse(details.getJSONObject(0).getJSONObject("ShopItem"));
      } catch (JSONException e) {
        StringBuilder msg = new StringBuilder();
        msg.append("FEHLER beim Parsen des ShopItems!");
        Log.w("ShopItemDetails", msg.toString());
        e.printStackTrace();
      }
    }
  }

  /**
   * Parses the given item data with the super method {@link ShopItem#parse(JSONObject)} instead of the composite response parsing.
   *
   * @param composite_response
   */
  public final void parseMediaIds(JSONObject composite_response) {
    // Uses the plain item parse, not the composite one, so no error or option handling happens.
    super.parse(composite_response);
  }

  /**
   * Parses sub-values for the item.
   *
   * @param items_array JSONArray of options, each sub-object arriving with the tag <code>"ShopItemOption"</code>, responding to
   * <code>response.get("options")</code>.
   */
  public final void parseOptions(JSONArray items_array) {
    ItemCollection col;
    Iterator<String> keys;
    String key;
    JSONObject sub;

    try {
      for (int i = 0; i < items_array.length(); i++) {
        col = new ItemCollection();
        sub = items_array.getJSONObject(i).getJSONObject("ShopItemOption");

        try {
          keys = sub.keys();

          while (keys.hasNext()) {
            key = keys.next();
            // A failing key ends this option's loop, but the option is still added with the keys
            // read so far.
            col.setValue(key, sub.getString(key));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        addOption(col);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Parses sub-values for the item.
   *
   * @param items_array JSONArray of options, each sub-object arriving with the tag <code>"ShopItemOptionValue"</code>, responding to
   * <code>response.get("option_values")</code>.
   */
  public final void parseOptionValues(JSONArray items_array) {
    ItemOptionValue value;
    Iterator<String> keys;
    String key;
    JSONObject sub;

    try {
      for (int i = 0; i < items_array.length(); i++) {
        value = new ItemOptionValue();
        sub = items_array.getJSONObject(i).getJSONObject("ShopItemOptionValue");

        try {
          keys = sub.keys();

          while (keys.hasNext()) {
            key = keys.next();
            value.setValue(key, sub.getString(key));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        // Each value must reference an existing option through "shop_item_option_id". The lookup
        // result is used directly.
        getOption(value.getString("shop_item_option_id")).putItem(value);

      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Main Parse method for updating data for child elements.
   *
   * @param items_array JSONArray containing zero or more ShopItem objects to fire parse() method on.
   */
  public final void updateItems(JSONArray items_array) {
    int length = items_array.length();

    for (int i = 0; i < length; i++) {
      try {
        JSONObject item = items_array.getJSONObject(i).getJSONObject("ShopItem");
        String id = item.getString("id");
        ShopItem itemDetail;

        // Only the first child with a matching id is updated, with ids compared ignoring case. An
        // unmatched id is ignored.
        for (int j = 0, sz = children.size(); j < sz; j++) {
          itemDetail = (ShopItem) children.get(j);
          if (itemDetail.getString("id").equalsIgnoreCase(id)) {
            itemDetail.parse(item);
            break;
          }
        }
      } catch (JSONException ex) {
        ex.printStackTrace();
      }
    }
  }
}
