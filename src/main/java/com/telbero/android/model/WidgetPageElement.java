/*
 * Parses one widget page element. A "links" array becomes a list of AttributeMaps, one per link
 * with every field as a string. A "properties" object is flattened into a separate properties map.
 * All other keys go into the value store through setValue.
 */
package com.telbero.android.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WidgetPageElement extends JsonModel {
    /**
     * Link objects in array order; unlike page elements, they are read without a wrapper object.
     */
    private LinkedList links = new LinkedList();
    /**
     * Maps each property name, as returned by the JSON key iterator, to its value as a string;
     * kept apart from the value store.
     */
    private HashMap properties = new HashMap();

    public WidgetPageElement() {}

    public WidgetPageElement(JSONObject jsonObject) {
        super(jsonObject);
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) {
        try {
            // Both collections are emptied first, so they hold only data from this JSON object.
            this.links.clear();
            this.properties.clear();
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                CharSequence key = (CharSequence) keys.next();
                // Matching ignores case; a "links" value that is not an array is stored in the
                // value store as a string.
                if (key.toString().equalsIgnoreCase("links") && (jsonObject.get(key.toString()) instanceof JSONArray)) {
                    JSONArray linksArray = jsonObject.getJSONArray(key.toString());
                    int count = linksArray.length();
                    int m = 0;
                    while (m < count) {
                        JSONObject linkJson = linksArray.getJSONObject(m);
                        AttributeMap link = new AttributeMap();
                        Iterator linkKeys = linkJson.keys();
                        while (linkKeys.hasNext()) {
                            CharSequence linkKey = (CharSequence) linkKeys.next();
                            link.setValue(linkKey.toString(), linkJson.getString(linkKey.toString()));
                        }
                        this.links.add(link);
                        m += 1;
                    }
                } else if ((key.toString().equalsIgnoreCase("properties")) && ((jsonObject.get(key.toString()) instanceof JSONObject))) {
                    JSONObject propertiesJson = jsonObject.getJSONObject(key.toString());
                    Iterator propertyKeys = propertiesJson.keys();
                    while (propertyKeys.hasNext()) {
                        CharSequence propertyKey = (CharSequence) propertyKeys.next();
                        this.properties.put(propertyKey, propertiesJson.getString(propertyKey.toString()));
                    }
                } else {
                    setValue(key.toString(), jsonObject.getString(key.toString()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
