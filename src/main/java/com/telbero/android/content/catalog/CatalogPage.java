/*
 * Holds one page's JSON fields and its markers, a map from x position to a map from y position to
 * a marker list, filled by Catalog.addMarker.
 */
package com.telbero.android.content.catalog;

import com.telbero.android.model.JsonModel;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public final class CatalogPage extends JsonModel {
	
	HashMap markers = new HashMap();
	
	public CatalogPage() {
	}
	
	public CatalogPage(JSONObject pageJSON) {
		loadFrom(pageJSON);
	}
	
	
	/**
	 * Counts distinct (x, y) positions, not markers; two markers at one spot count once.
	 */
	public final int getMarkerCount() {
		int count = 0;
		Iterator<Float> iterator = markers.keySet().iterator();
		while(iterator.hasNext()) {
			Float yKey = iterator.next();
			HashMap yMap = (HashMap) markers.get(yKey);
			count += yMap.size();
		}
		return count;
	}
	
	public final HashMap getMarkers() {
		return markers;
	}

}
