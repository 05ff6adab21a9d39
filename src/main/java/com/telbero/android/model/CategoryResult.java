/*
 * Builds a shop category page from a JSON response. parseResult walks the top-level keys: the
 * categories array goes to parseCategories and the ShopCategory fields of this_category go into
 * thisCategory. Each items entry's ShopItem fields go into a new AttributeMap, with its badges
 * added as entries. Every other key becomes a string value of this object. Calling parse again, or
 * merge with another result, appends to the categories and items lists.
 */
package com.telbero.android.model;

import com.telbero.android.controller.comparator.OrderIndexItemComparator;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a parsed category response: info on the category itself,
 * its child categories and its shop items, each in its own data object.
 */
public final class CategoryResult extends JsonModel {
	
	private LinkedList categories = new LinkedList();
	private LinkedList items = new LinkedList();	
	private AttributeMap thisCategory = new AttributeMap();
	private boolean itemsParsed = false;
	private boolean categoriesParsed = false;
	/**
	 * Set true only by a has_more value of 1 and changed back only through merge; a later parse
	 * without the flag leaves it true.
	 */
	private boolean hasMore = false;
	  
	public CategoryResult () {
		super();		
	}
	
	public CategoryResult(JSONObject jsonObject) {
		parseResult(jsonObject);
	}

	private void parseResult(JSONObject jsonObject) {
		
			if(jsonObject == null) return;
			// One try covers the whole loop, so a JSONException on any key stops the remaining
			// keys, while lists and values filled before it stay.
			try {
				Iterator<?> keys = jsonObject.keys();
				if(jsonObject.has("has_more") && jsonObject.optInt("has_more") == 1){
					hasMore = true;
				}
				while(keys.hasNext()){
					String key = (String) keys.next();
					if(key.equals("categories") && jsonObject.get(key) instanceof JSONArray) {
						parseCategories(jsonObject.getJSONArray(key));
					}					
					else if(key.equals("this_category") && jsonObject.get(key) instanceof JSONObject) {						
							// This lookup sits outside the inner try, so a this_category without a
							// ShopCategory object ends parsing of all later keys.
							JSONObject singleObject = jsonObject.getJSONObject(key).getJSONObject("ShopCategory");
							
							try {
								Iterator<?> singleKeys = singleObject.keys();
								
								while(singleKeys.hasNext()){
									String singleKey = (String) singleKeys.next();
									thisCategory.setValue(singleKey, singleObject.getString(singleKey));
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else if(key.equals("items") && jsonObject.get(key) instanceof JSONArray) {
						JSONArray itemsArray = jsonObject.getJSONArray(key);
						try {
							// Set before the loop, so it is true even when a broken entry stops
							// parsing; items added before that entry are kept.
							itemsParsed = true;
							
							for(int i = 0; i < itemsArray.length(); i++) {
								AttributeMap item = new AttributeMap();
								JSONObject singleObject = itemsArray.getJSONObject(i).getJSONObject("ShopItem");
								Iterator<?> singleKeys = singleObject.keys();
								while(singleKeys.hasNext()){
									String singleKey = (String) singleKeys.next();
									// A badges array becomes entries of the item; otherwise the
									// key is read with getString like any other field.
									if(singleKey.equals("badges") && singleObject.get("badges") instanceof JSONArray) {
										parseBadges(singleObject.getJSONArray("badges"), item);
									} else {
										item.setValue(singleKey, singleObject.getString(singleKey));
									}
								}
								items.add(item);
							}
						} catch (JSONException e) {							
							e.printStackTrace();
						}
					}
					else { // scalar getValue
						// Keys not handled above, has_more among them, land here and are read with
						// getString.
						setValue(key, jsonObject.getString(key));
					}
				}
			} catch (JSONException e) {			
				e.printStackTrace();
			}	
	}//parseResult
	/**
	 * Each call sorts the whole categories list, earlier entries included, by
	 * OrderIndexItemComparator, but only when every element parsed without a JSONException.
	 */
	public void parseCategories(JSONArray categoryArray) {		 
			try {
				categoriesParsed = true;
				for(int i = 0; i < categoryArray.length(); i++) {
					AttributeMap category = new AttributeMap();
					JSONObject singleObject = categoryArray.getJSONObject(i).getJSONObject("ShopCategory");
					Iterator<?> singleKeys = singleObject.keys();
					while(singleKeys.hasNext()){
						String singleKey = (String) singleKeys.next();
						category.setValue(singleKey, singleObject.getString(singleKey));
					}
					categories.add(category);
				}
				OrderIndexItemComparator comparator = new OrderIndexItemComparator();
				Collections.sort(categories, comparator);
			} catch (JSONException e) {			
				e.printStackTrace();
			
		}
	}
	
	private static void parseBadges(JSONArray badgeArray, AttributeMap item) {
		
		try {
			for(int i = 0; i < badgeArray.length(); i++) {
				item.addEntry(badgeArray.getString(i));
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
	}
	
	public AttributeMap getThisCategory() {
		return thisCategory;
	}

	public LinkedList getCategories() {
		return categories;
	}

	public LinkedList getItems() {
		return items;
	}	
	
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}
	
	/**
	 * Returns an item at given index
	 * @param position the position of the requested element
	 * @return The requested item or null, when the position is past the end of the list
	 */
	public AttributeMap getItem(int position) {
		// A negative position is not checked and makes LinkedList.get throw; the lookup walks the
		// list, so cost grows with the position.
		if(position < items.size()){
			return (AttributeMap) items.get(position);
		}else{ 
			return null;
		}
	}
	
	public void parse(JSONObject json) {
		// A second call appends categories and items to those already held and overwrites scalar
		// values that share a key.
		if(json != null) parseResult(json);		
	}

	public boolean hasMore() {
		return hasMore;
	}

	public boolean hasItems() {
		return items != null && items.size() > 0 ? true : false;
	}
	
	/**
	 * Appends the result from another <code>CategoryResult</code> to the content of 
	 * this <code>CategoryResult</code>.
	 * @param result The other <code>CategoryResult</code>
	 */
	public void merge(CategoryResult result) {
		if(result != null) {
			// Categories are appended without re-sorting, and thisCategory and the scalar values
			// of the other result are not copied. hasMore and both parsed flags take the other
			// result's values, so the latest page decides whether more remain.
			if(result.categories != null) this.categories.addAll(result.categories);
			if(result.items != null) this.items.addAll(result.items);
			this.hasMore = result.hasMore;
			this.categoriesParsed = result.categoriesParsed;
			this.itemsParsed = result.itemsParsed;
			
		}
		
	}
	
	/**
	 * Returns whether this category has a non-empty parent_id other than "null".
	 */
	public boolean hasParentId() {
		if(thisCategory.getString("parent_id") != null &&
				(!thisCategory.getString("parent_id").equalsIgnoreCase("null")) && 
				 thisCategory.getString("parent_id").length() > 0) {
			return true;
		}
		
		return false;
	}
}
