package com.telbero.android.model.catalog;

import org.json.JSONObject;

/**
 * The catalog infos as the test mode binder hands them out.
 */
public final class CatalogDetails extends CatalogInfo {

	/**
	 * All parsing is done by CatalogInfo; this adds nothing.
	 */
	public CatalogDetails(JSONObject response) {
		super(response);
	}
}
