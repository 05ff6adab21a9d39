/*
 * Holds one marker's JSON fields; Catalog.addMarker reads its page id and position.
 */
package com.telbero.android.content.catalog;

import com.telbero.android.model.JsonModel;

import org.json.JSONObject;

public final class PageMarker extends JsonModel {

	public PageMarker() {
	}

	public PageMarker(JSONObject markerJSON) {
		loadFrom(markerJSON);	
	}
}
