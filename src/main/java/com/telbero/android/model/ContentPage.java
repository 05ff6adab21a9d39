/*
 * Reads a ContentPage JSON object into string values, a params map and a flat list of content
 * items. Plain keys go through setValue, and params is parsed from its string form into params.
 * Each ContentElement is expanded by parseContentElement into one item per params entry, and each
 * item carries the element's own values.
 */
package com.telbero.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentPage extends JsonModel {

	public HashMap params = new HashMap();

	public ArrayList contentElements = new ArrayList();

	public DebugResponse element;

	public ContentPage(ShopInfo shopInfo, JSONObject resJSON) {
		parse(resJSON);
	}

	/**
	 * Parses the JSONObject
	 */
	private void parse(JSONObject json) {
		try {
			if (!json.has("ContentPage")
					|| !(json.get("ContentPage") instanceof JSONObject)) {
				// Without a ContentPage object nothing is parsed, and params and contentElements
				// stay empty.
				return;
			}
			final JSONObject heading = json.getJSONObject("ContentPage");

			final Iterator<String> iterator = heading.keys();

			while (iterator.hasNext()) {
				final String key = iterator.next();

				if (!key.equals("params") && !key.equals("content_elements")) {
					setValue(key, heading.getString(key));
				} else if (key.equals("params")) {
					// params is read as text and parsed again, so text that is not a JSON object
					// throws and ends the parse, skipping keys not yet visited.
					final JSONObject paramsObject = new JSONObject(heading.getString("params"));
					final Iterator<String> iterator2 = paramsObject.keys();
					while (iterator2.hasNext()) {
						final String key2 = iterator2.next();
						params.put(key2, paramsObject.getString(key2));
					}
				} else if (key.equals("content_elements")) {
					final JSONArray elements = heading
							.getJSONArray("content_elements");
					for (int i = 0; i < elements.length(); i++) {
						parseContentElement(elements.getJSONObject(i).getJSONObject(
										"ContentElement"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseContentElement(final JSONObject contentElement) {
		try {
			// check type and add object
			final Iterator<String> iterator = contentElement.keys();
			DebugResponse element = new DebugResponse(this);
			ArrayList<DebugResponse> detailsArray = new ArrayList();
			// Item values are merged only after this loop, so keys that follow params in the
			// element still reach every item.
			while (iterator.hasNext()) {
				final String key = iterator.next();

				if (!key.equals("params")) {
					element.setValue(key, contentElement.getString(key));
				} else {
					String paramsString = contentElement.getString("params");
					
					if (paramsString.startsWith("[")) {
						// params holds a JSON array
						final JSONArray paramsArray = new JSONArray(paramsString);
						for (int i = 0; i < paramsArray.length(); i++) {
							detailsArray.add(new DebugResponse(
									this, paramsArray.getJSONObject(i)));
						}
						// Example: params with two objects gives two items marked singleItem
						// false; one object gives true; an empty array gives true but no items.
						if (paramsArray.length()>1) {
							// more than one subelement -> flag 
							element.setValue("singleItem", "false");	
						} else {
							element.setValue("singleItem", "true");
						}
					} else if (paramsString.startsWith("{")) {
						// params holds a single JSON object
						element.setValue("singleItem", "fill");
						// Params text starting with neither bracket, or an element with no params
						// key, yields no items, so that element adds nothing to contentElements.
						detailsArray.add(new DebugResponse(this, new JSONObject(paramsString)));
					}
				}
			}
			// every sub item inherits the element's own values
			while(detailsArray.size() > 0) {
				// Taking items from the front keeps them in params order.
				DebugResponse currentItem = detailsArray.remove(0);
				currentItem.putAll(element.getMap());
				contentElements.add(currentItem);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
