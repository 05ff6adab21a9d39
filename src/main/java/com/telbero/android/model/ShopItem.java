/*
 * Models a shop item parsed from JSON, together with its variants as child items. parse sends
 * input_fields, badges, properties, detail_pages and media_list to their own holders and stores
 * every other key as a string value. Options are added later through addOption. The search methods
 * compare the children's string values against an attribute map. This finds the variant that best
 * fits a chosen set of attributes, or the values still on offer for one attribute. Badges act as
 * this item's entries.
 */
package com.telbero.android.model;

import android.util.Log;

import com.telbero.android.controller.comparator.OrderIndexItemComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopItem extends JsonModel {
	/**
	 * Options keyed by their id value; an option with an existing id replaces the old one.
	 */
	private HashMap itemOptions;
	private LinkedList badges = new LinkedList();
	private LinkedList detailPages = new LinkedList();
	private JsonFiller properties = new JsonFiller();
	/**
	 * Variant items added through addChild and searched by the find methods.
	 */
	protected ArrayList children = new ArrayList();
	private HashMap inputFields = new HashMap();
	/**
	 * Null until a media_list object has been parsed; each parse replaces the whole map.
	 */
	private HashMap mediaIds;
	
	public ShopItem() {
		super();
		this.itemOptions = new HashMap();
	}
	
	/**
	 * Builds the item from JSON, starting with an empty option map.
	 */
	public ShopItem(JSONObject obj) {		
		super();
		this.itemOptions = new HashMap();
		parse(obj);
	}
	
	
	public final void addInputFields(JSONArray obj) {
		
		try {
			for(int i = 0; i < obj.length(); i++) {				
				ResponseUpdater field = new ResponseUpdater();
				
				// Each element must wrap its field in ShopItemInputField; a broken element stops
				// the loop and keeps the fields added before it.
				field.populate(obj.getJSONObject(i).getJSONObject("ShopItemInputField"));
				inputFields.put(field.getId(), field);
			}
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
	}
	
	public void parse(JSONObject jsonObject) {
		Iterator<?> keys = jsonObject.keys();
		while(keys.hasNext()){
			// The try is inside the loop, so a key with the wrong JSON type is logged and skipped
			// while the remaining keys are still parsed.
			try {
				String key = (String) keys.next();
				if(key.equals("input_fields")) {
					addInputFields(jsonObject.getJSONArray("input_fields"));
				} else if(key.equals("badges")) {
					JSONArray jsonObjects = jsonObject.getJSONArray("badges");
					try {
						for(int i = 0; i < jsonObjects.length(); i++) {
							String type = jsonObjects.getString(i);				
							addEntry(type);
						}
				} catch (JSONException e) {					
					e.printStackTrace();
				}
					
				} else if(key.equals("properties")) { // Properties speichern
					
					// The properties value is read as a string holding JSON text; if it does not
					// parse, a warning is logged and properties keeps what it had.
					String propertiesStr = jsonObject.getString(key);
					try {
						String debug = "Versuche folgenden String zu parsen: " + propertiesStr;
						JSONObject jsonProperties = new JSONObject(propertiesStr);
						properties.fillFrom(jsonProperties);
					}catch(JSONException e){						
						Log.w("ShopItemProperties", "Fehler in den JSON-Properties eines ShopItems!");
						e.printStackTrace();
					}
					
				} else if(key.equalsIgnoreCase("detail_pages") && jsonObject.get(key) instanceof JSONArray) {
					parseDetailPages(jsonObject.getJSONArray(key));
				} else if(key.equals("media_list") && jsonObject.get(key) instanceof JSONObject) {
					parseMediaIds(jsonObject.getJSONObject(key));
				} else {
					setValue(key, jsonObject.getString(key));
				}				
			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}		
	}
	
	private void parseMediaIds(JSONObject json) {
		mediaIds = new HashMap();
		Iterator<?> keys = json.keys();
		while(keys.hasNext()) {
			String key = (String) keys.next();
			try {
				// A value that is not an integer is skipped.
				mediaIds.put(key, Integer.parseInt(json.getString(key)));
			} catch (JSONException e) {				
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
	}
	public final HashMap getMediaIds() {
		return mediaIds;
	}
	private void parseDetailPages(JSONArray array) {
		try {
			// Cleared first, so parsing again replaces the pages instead of adding to them.
			detailPages.clear();
				for(int i = 0; i < array.length(); i++) {
					detailPages.add(new GenericRecord(array.getJSONObject(i).getJSONObject("ShopItemDetailPage")));
						
				}
			} catch (JSONException e) {				
				e.printStackTrace();
			}
	}
	
	public final void addOption(ItemCollection option) {
		itemOptions.put(option.getString("id"), option);
	}
	
	public final boolean hasOptions() {
		return itemOptions.size() > 0;
	}
	public final Set getOptionIds () {return itemOptions.keySet();}
	
	public final boolean hasInputFields() {
		return inputFields.size() > 0;
	}
	
	public final LinkedList getInputFieldList() {
		LinkedList list = new LinkedList();
		Iterator iter = inputFields.keySet().iterator();
		while(iter.hasNext()) {
			list.add(inputFields.get(iter.next()));
		}
		Collections.sort(list, new OrderIndexItemComparator());
		return list;
	}
	
	public final ItemCollection getOption(String id) {
		
		return (ItemCollection) itemOptions.get(id);
	}
	
	public final ArrayList getOptionList() {		
		Set set = itemOptions.keySet();
		ArrayList list = new ArrayList();
		Iterator<?> iter = set.iterator();
		while(iter.hasNext()) {
			String key = (String) iter.next();
			list.add(itemOptions.get(key));
		}		 
		Collections.sort(list, new OrderIndexComparator());
		return list;
	}
	
	public final void addChild(ShopItem item) {
		children.add(item);	
	}
	public final boolean hasChildren(){
		String has_children = getString("has_children");
		// Also true when has_children is "1" but no child has been added yet, so getChildCount may
		// still be 0 and getFirstChild would throw.
		if((has_children != null && has_children.equals("1")) || children.size() > 0) {
			return true;
		}
		
		return false;
	}
	public final int getChildCount(){
		return children.size();		
	}
	
	/**
	 * Counts attribute_1 to attribute_10 that are not empty; a missing attribute throws if
	 * getString returns null.
	 */
	public final int countAttributes() {
		int count = 0;
		for(int i = 1; i <= 10; i++) {
			if(getString("attribute_" + i).length() != 0)
				count++;
		}
		
		return count;
	}
	
	public final ShopItem findBestChild(HashMap attributes, String key, String reference) {
		// Starts as an empty item, which is returned when no child whose key equals reference
		// matches any attribute. Example: with attributes color red and size M, a child matching
		// only color scores 1 and one matching both scores 2 and wins. Ties keep the earlier
		// child, since only a strictly higher count replaces it.
		ShopItem rtn = new ShopItem();
		
		int matches = 0;
		Set attrs = attributes.keySet();
		Iterator iter;
		//Finde Treffer
		iter = children.iterator();
		while(iter.hasNext()) {
			int newMatches = 0;
			ShopItem child = (ShopItem) iter.next();
			if(child.getString(key).equals(reference)) {
				Iterator attrIt = attrs.iterator();
				while(attrIt.hasNext()) {
					String attr = (String) attrIt.next();
					if(child.getString(attr).equals(attributes.get(attr))) {
						newMatches++;
					}
				}
				if(newMatches > matches) {
					matches = newMatches;
					rtn = child;
				}
			}			
		}
		
		return rtn;		
	}
	
	public final ArrayList findValuesMatching(String key, HashMap attributes) {
		ArrayList result = new ArrayList();
		Iterator iter;
		Set attributeKeys = attributes.keySet();
		if(attributes.size() == 0) {			
			return result;
		}
		
		iter = children.iterator();
		while(iter.hasNext()) {
			boolean doAdd = false;
			ShopItem child = (ShopItem) iter.next();
			Iterator attrKeyIter = attributeKeys.iterator();
			while(attrKeyIter.hasNext()) {
				String thisKey = (String) attrKeyIter.next();
				// doAdd marks a mismatch, so a child is kept only if it agrees on every attribute
				// other than key. Example: attributes color red and size M with key size, and
				// children red/S, red/M and blue/L, give S and M. Equal values are not merged.
				if(!thisKey.equals(key) && (!child.getString(thisKey).equals(attributes.get(thisKey)))) {
					doAdd = true;
				}
				
			}
			if(!doAdd) {
				result.add(child.getString(key));
			}
				
		}
		
		return result;
		
	}
	
	/**
	 * Gibt ein Array der verschiedenen Ausprägungen des gegebenen Schlüssels zurück
	 */
	public final ArrayList getDistinctValues(String key) {
		ArrayList result = new ArrayList();
			
		ShopItem child;		
		for(Iterator iter = children.iterator(); iter.hasNext();) {
			child = (ShopItem) iter.next();
			String value = child.getString(key);
			// Keeps the values in the order they are first seen.
			if(!result.contains(value)) {
				result.add(value);
			}			
		}
			
		return result;
	}
	
	public final ShopItem getFirstChild() {
			// An empty child list makes ArrayList.get throw.
			return (ShopItem) children.get(0);
	}
	
	public final ShopItem findChildByNumber(String s) {
		// Checks this item first, then each child; every child must have a shop_item_number, since
		// it is compared without a null check.
		if(getString("shop_item_number") != null && this.getString("shop_item_number").equals(s)) return this;
		ShopItem item;		
		for(Iterator iter = children.iterator(); iter.hasNext();) {
			item = (ShopItem) iter.next();
			if(item.getString("shop_item_number").equals(s)) return item;
		}
		return null;
		
	}
	
	public final ShopItem findChildById(String s) {
		// Same order as findChildByNumber; each child must have a non-null id.
		if(getId() != null && this.getId().equals(s)) return this;
		ShopItem item;		
		for(Iterator iter = children.iterator(); iter.hasNext();) {
			item = (ShopItem) iter.next();
			if(item.getId().equals(s)) return item;
		}
		return null;
		
	}
	public final JsonFiller getProperties() {
		return properties;
	}
	
	@Override
	public final void addEntry(String type) {
		// Badges from parse land here, so hasEntry and isOnSale look at the badge list.
		badges.add(type);
	}

	@Override
	public final LinkedList getEntries() {
		return badges;
	}

	@Override
	public final boolean hasEntry(String type) {
		Iterator iter = badges.iterator();
		while(iter.hasNext()){
			String entry = (String) iter.next();
			if(entry.equals(type)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean isOnSale() {
		return hasEntry("sale");
	}

	@Override
	public String toString() {
		return "ShopItem [itemOptions=" + itemOptions + ", properties="
				+ properties + ", shop=" + null + "]";
	}

}
