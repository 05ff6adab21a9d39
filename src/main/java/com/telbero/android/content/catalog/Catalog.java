/*
 * Turns catalog JSON into pages, position markers and a page order. parse adds pages from a
 * catalog_pages array or a single CatalogPage object before it reads catalog_page_markers, because
 * each marker is attached to the page already stored under its catalog_page_id. Remaining
 * top-level keys become string values, except a pages array, which parsePageIds turns into an
 * id-to-position map. parsedKeys records the handled keys and keeps them across later parse calls
 * on the same instance.
 */
package com.telbero.android.content.catalog;

import android.util.Log;
import android.util.SparseIntArray;

import com.telbero.android.model.JsonModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Catalog extends JsonModel {

	/**
	 * Maps page id to position in the pages array; SparseIntArray keeps keys sorted ascending, not
	 * in array order.
	 */
	private SparseIntArray pageIndexes = new SparseIntArray();
	/**
	 * Keyed by page.getId(); a later page with the same id replaces the earlier one.
	 */
	private HashMap pages = new HashMap();
	private LinkedList parsedKeys = new LinkedList();

	public Catalog() {
	}

	public Catalog(JSONObject json) {
		parse(json);
	}

	public final void parse(JSONObject json) {
		try {
			if (json.has("catalog_pages")
					&& json.get("catalog_pages") instanceof JSONArray) {
				final JSONArray array = json.getJSONArray("catalog_pages");
				final int size = array.length();
				for (int i = 0; i < size; i++) {
					// Each entry has its own try, so a malformed entry is skipped and the others
					// still load.
					try {
						addPage(array.getJSONObject(i)
								.getJSONObject("CatalogPage"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				parsedKeys.add("catalog_pages");
			} else if (json.has("CatalogPage")
					&& json.get("CatalogPage") instanceof JSONObject) {
				addPage(json.getJSONObject("CatalogPage"));
				parsedKeys.add("CatalogPage");
			}
			if (json.has("catalog_page_markers")
					&& json.get("catalog_page_markers") instanceof JSONArray) {
				final JSONArray array = json
						.getJSONArray("catalog_page_markers");
				final int size = array.length();
				for (int i = 0; i < size; i++) {
					try {
						final JSONObject markerJSON = array.getJSONObject(i)
								.getJSONObject("CatalogPageMarker");
						addMarker(markerJSON);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				parsedKeys.add("catalog_page_markers");
			}
			if (json.has("catalog_page_markers")
					&& json.get("catalog_page_markers") instanceof JSONObject) {
				JSONObject markerPair = json.getJSONObject("catalog_page_markers");
				addMarker(markerPair);
				parsedKeys.add("catalog_page_markers");
			}

			// Runs last so parsedKeys can skip the page and marker keys; a pages key that is not
			// an array falls through and is stored as a string.
			final Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				final String key = iterator.next();
	
				try {
					if (key.equalsIgnoreCase("pages")
							&& json.get(key) instanceof JSONArray) {
						parsePageIds(json.getJSONArray(key));
					} else if (!parsedKeys.contains(key)) {
						setValue(key, json.getString(key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private final void addMarker(JSONObject markerJSON) {
		final PageMarker pageMarker = new PageMarker(markerJSON);
		final String pageId = pageMarker.getString("catalog_page_id");
		final CatalogPage page = (CatalogPage) pages.get(pageId);
		// A marker naming a page not yet in pages is logged and dropped.
		if (page == null) {
			Log.w(getClass().getSimpleName(), "Can't find page with ID: " + pageId);
		} else {
			// markers are grouped by x position, then by y position
			Float posX = pageMarker.getFloat("position_x_percent");
			Float posY = pageMarker.getFloat("position_y_percent");
			// Example: markers at (10, 20), (10, 20) and (10, 35) give {10: {20: [m1, m2], 35:
			// [m3]}}.
			if (page.markers.containsKey(posX)) {
				HashMap yMap = (HashMap)page.markers.get(posX);
				if (yMap.containsKey(posY)) {
					((LinkedList)yMap.get(posY)).add(pageMarker);
				} else {
					LinkedList markerList = new LinkedList();
					markerList.add(pageMarker);
					yMap.put(posY, markerList);
				}
			} else {
				HashMap yMap = new HashMap();
				LinkedList markerList = new LinkedList();
				markerList.add(pageMarker);
				yMap.put(posY, markerList);
				page.markers.put(posX, yMap);
			}
		}
	}

	public final void addPage(JSONObject pageJSON) {
		final CatalogPage page = new CatalogPage(pageJSON);
		pages.put(page.getId(), page);
	}
	
	public final void parsePageIds(JSONArray array) {
		try {
			final int size = array.length();
			for(int i = 0; i < size; i++) {
				// A repeated id keeps its later position; e.g. [7, 3, 5] stores 3 at 1, 5 at 2 and
				// 7 at 0.
				pageIndexes.put(array.getInt(i), i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final int getLastPageId() {
		// With sorted keys this is the largest page id, e.g. 7 for [7, 3, 5], and -1 when no ids
		// were parsed.
		int size = pageIndexes.size() - 1;
		if (size < 0) {
			return -1;
		}
		return pageIndexes.keyAt(size);
	}

	/**
	 * Function to return the page index of a certain page id
	 * @param pageId Id of the page to be searched for
	 * @return The page's index, -1 if not found.
	 */
	public final int getPageIndex(int pageId) {
		int pageIndex = -1;
		// get returns 0 for a missing key, which is also a valid index, hence the key check.
		if (pageIndexes.indexOfKey(pageId) >= 0) {
			pageIndex = pageIndexes.get(pageId);
		}
		return pageIndex;
	}

	public final HashMap getPages() {
		return pages;
	}
	
	public final int getFirstPageNumber() {
		int pageNo = 0;
		if (!pages.isEmpty()) {
			CatalogPage[] array = new CatalogPage[1];
			// HashMap order is unspecified, so this takes whichever page iteration yields first;
			// the result is 0 when there are no pages.
			CatalogPage firstPage = (CatalogPage) pages.values().toArray(array)[0];
			pageNo = firstPage.getInt("page");
		}
		return pageNo;
	}
}
