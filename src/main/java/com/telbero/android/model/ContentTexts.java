/*
 * Parses content texts from JSON. A texts array becomes nested ContentTexts objects keyed by their
 * id, a ContentText object copies its fields onto this instance, and other keys are stored as
 * string values. The lookup methods then read the nested objects sorted by
 * OrderIndexCategoryComparator, by type, or by id.
 */
package com.telbero.android.model;

import com.telbero.android.controller.comparator.OrderIndexCategoryComparator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentTexts extends JsonModel {
	/**
	 * Created only by the JSONObject constructor, so the lookup methods need an instance built
	 * that way.
	 */
	private HashMap texts;
  
	public ContentTexts() {
		super();		
	}	
	
	public ContentTexts(JSONObject obj) {
		super();
		texts = new HashMap();
		parse(obj);	
	}
	
	private void parse(JSONObject jsonObject) {			 
			try {
				Iterator<?> keys = jsonObject.keys();
				while(keys.hasNext()){
					String key = (String) keys.next();
					if(key.equals("texts") && jsonObject.get(key) instanceof JSONArray) {
						for(int i = 0; i < jsonObject.getJSONArray(key).length(); i++) {
							JSONObject textObject = jsonObject.getJSONArray(key).getJSONObject(i).getJSONObject("ContentText");
							// Each nested text parses its own ContentText fields through the
							// scalar branch, and a repeated id replaces the earlier text.
							ContentTexts ct = new ContentTexts(textObject);
							texts.put(ct.getId(), ct);
						}
					} else if(key.equals("ContentText") && jsonObject.get(key) instanceof JSONObject) {
					      Iterator<?> contentkeys = jsonObject.getJSONObject(key).keys();
							while(contentkeys.hasNext()) {
								String contentKey = (String) contentkeys.next();
								setValue(contentKey, jsonObject.getJSONObject(key).getString(contentKey));
							}
					} else { // scalar getValue
						setValue(key, jsonObject.getString(key));
					}
				}
			} catch (JSONException e) {				
				e.printStackTrace();			
			}	
	}
	
	public LinkedList getSortedTexts() {
		LinkedList list = new LinkedList();
		Iterator iter = texts.keySet().iterator();
		while(iter.hasNext()) {
			String key = (String) iter.next();
			list.add(texts.get(key));
		}
		Collections.sort(list, new OrderIndexCategoryComparator());
		return list;
	}
	
	public ContentTexts getTextByType(int type_index) {
		Iterator iter = texts.keySet().iterator();
		while(iter.hasNext()) {
			String key = (String) iter.next();
			// Returns the first match in HashMap order, which is unspecified, so when several
			// texts share a type any one of them may come back.
			if(((ContentTexts)texts.get(key)).hasKey("type") && ((ContentTexts)texts.get(key)).getInt("type") == type_index) {
				return (ContentTexts)texts.get(key);
			}
		}
		return null;
	}
	
	public ContentTexts getText(String id) {
		return (ContentTexts) texts.get(id);
	}	
}
