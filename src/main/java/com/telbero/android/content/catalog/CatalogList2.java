/*
 * Collects catalogs keyed by catalog id from one JSON response that may carry a catalogs array, a
 * CatalogInfo page order or a single CatalogPage. Each shape creates the catalog for its id if it
 * is absent and otherwise adds to the stored one, so the order of keys in the response does not
 * decide which object ends up stored. Other keys are stored as string values on the list itself.
 */
package com.telbero.android.content.catalog;

import android.util.SparseArray;

import com.telbero.android.model.JsonModel;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogList2 extends JsonModel {

	private SparseArray catalogs = new SparseArray();

	public CatalogList2(JSONObject json) {
		parse(json);
	}

	private void parse(JSONObject json) {
		final Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			final String key = iterator.next();

			// A JSONException ends only the current key; inside the catalogs array it also skips
			// that array's remaining entries.
			try {
				if (key.equalsIgnoreCase("catalogs")
						&& json.get(key) instanceof JSONArray) {
					final JSONArray array = json.getJSONArray(key);
					final int size = array.length();
					for(int i = 0; i < size; i++) {
						final JSONObject catalogJson = array.getJSONObject(i).getJSONObject("Catalog");
						final int catalogId = catalogJson.getInt("id");
						if (catalogs.indexOfKey(catalogId) >= 0) {
							((Catalog)catalogs.get(catalogId)).parse(catalogJson);
						} else {
							final Catalog catalog = new Catalog(catalogJson);
							catalogs.put(catalogId, catalog);
						}
					}
				} else if (key.equalsIgnoreCase("CatalogInfo")
						&& json.get(key) instanceof JSONObject) {
					final JSONObject catalogInfo = json.getJSONObject(key);
					final int catalogId = catalogInfo.getInt("catalog_id");
					if (catalogs.indexOfKey(catalogId) >= 0) {
						final Catalog catalog = (Catalog)catalogs.get(catalogId);
						catalog.parsePageIds(catalogInfo.getJSONArray("pages"));
					} else {
						final Catalog catalog = new Catalog(catalogInfo);
						catalog.parsePageIds(catalogInfo.getJSONArray("pages"));
						catalogs.put(catalogId, catalog);
					}
				} else if (key.equalsIgnoreCase("CatalogPage")
						&& json.get(key) instanceof JSONObject) {
					final JSONObject catalogPageInfo = json.getJSONObject(key);
					final int catalogId = catalogPageInfo.getInt("catalog_id");
					if (catalogs.indexOfKey(catalogId) >= 0) {
						final Catalog catalog = (Catalog)catalogs.get(catalogId);
						catalog.addPage(catalogPageInfo);
					} else {
						final Catalog catalog = new Catalog();
						catalog.addPage(catalogPageInfo);
						catalogs.put(catalogId, catalog);
					}
				} else {
					setValue(key, json.getString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public final Catalog getCatalog(int catalogId) {
		if (catalogs.indexOfKey(catalogId) >= 0) {
			return (Catalog)catalogs.get(catalogId);
		} else {
			return null;
		}
	}

	/**
	 * SparseArray keeps keys sorted ascending, so this is the catalog with the smallest id, or
	 * null when there are none.
	 */
	public final Catalog getFirstCatalog() {
		Catalog firstCatalog = null;
		if (catalogs.size() > 0) {
			int firstCatalogId = catalogs.keyAt(0);
			firstCatalog = (Catalog)catalogs.get(firstCatalogId);
		}
		return firstCatalog;
	}
	
}
