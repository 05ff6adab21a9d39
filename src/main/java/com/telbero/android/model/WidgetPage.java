/*
 * Parses a widget page: the "elements" array becomes WidgetPageElement objects kept in order, and
 * every other top-level key goes into the value store as a string.
 */
package com.telbero.android.model;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WidgetPage extends JsonModel {
    private LinkedList widgetElements = new LinkedList();

    public WidgetPage() {}
    public WidgetPage(JSONObject jsonObject) {
        super(jsonObject);
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) {
        try {
            // Empties the list first, so it holds only elements from this JSON object.
            this.widgetElements.clear();
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                CharSequence key = (CharSequence) keys.next();
                // The key match ignores case, so "Elements" also counts; a non-array value falls
                // to the else branch and is stored as a string.
                if (key.toString().equalsIgnoreCase("elements") && (jsonObject.get(key.toString()) instanceof JSONArray)) {
                    JSONArray elementsArray = jsonObject.getJSONArray(key.toString());
                    int count = elementsArray.length();
                    int m = 0;
                    while (m < count) {
                        // Each array element must wrap its fields in a "WidgetPageElement" object;
                        // a missing wrapper ends the parse, and the elements already added stay.
                        this.widgetElements.add(new WidgetPageElement(elementsArray.getJSONObject(m).getJSONObject("WidgetPageElement")));
                        m++;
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
