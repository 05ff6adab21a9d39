package com.telbero.android.model.catalog;

import com.telbero.android.content.catalog.CatalogList2;

import org.json.JSONObject;

/**
 * The answer to "catalog_get_infos": the catalog list that its "CatalogInfo" object fills with
 * the catalog's page ids.
 */
public class CatalogInfo extends CatalogList2 {

	/**
	 * The parent fills the list from the response.
	 */
	public CatalogInfo(JSONObject response) {
		super(response);
	}
}
