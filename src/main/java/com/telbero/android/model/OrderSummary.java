/*
 * Holds an order summary built from a server JSON object, whose top-level keys become string
 * values. Callers then add attribute names, input fields, prices and types. applyAttributes turns
 * the item's attribute_1 to attribute_10 into a display text, and addPrice keeps
 * unit_amount_display as a running total of extra amounts. getSummary and getFormattedSummary list
 * the input fields that have user input, in order-index order. Types act as this object's entries,
 * so hasEntry and isOnSale check them.
 */
package com.telbero.android.model;

import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.comparator.OrderIndexItemComparator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderSummary extends JsonModel {
	private String text = "";
	private LinkedList types = new LinkedList();
	/**
	 * Maps keys such as attribute_1 to display names; null until setAttributeNames is called.
	 */
	private HashMap attributeNames;
	/**
	 * Keyed by display name, so two attributes with the same name keep the later value; the map is
	 * never cleared.
	 */
	private HashMap attributeValues = new HashMap();
	private HashMap properties = new HashMap();
	private HashMap prices = new HashMap();
	private JsonFiller info = null;
	private CharSequence currencySymbol;
	/**
	 * Input fields keyed by id; a field added with an existing id replaces the old one.
	 */
	private HashMap inputFields = new HashMap();
	
	public OrderSummary(JSONObject data, CharSequence currencySymbol) {
		super();		
		this.currencySymbol = currencySymbol;
		parseResponse(data);	
	}
	
	private void parseResponse(JSONObject jsonObject) {
	 
			try {
				// A JSONException stops copying the remaining keys.
				Iterator<?> keys = jsonObject.keys();
				while(keys.hasNext()){
					String key = (String) keys.next();
					setValue(key, jsonObject.getString(key));
				}
				String str = "serverResponse: " + jsonObject;			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
	}
	
	public String getText() {
		return text;
	}

	/**
	 * Checks attribute_1 to attribute_10. setAttributeNames must be called first; an attribute
	 * that the map leaves out counts as unset, as the item's properties hold only real properties.
	 */
	public void applyAttributes(HashMap item_attributes){		
		StringBuffer attr_text = new StringBuffer();
		attr_text.append("");
		for(int i = 1; i <= 10; i++){
			
			String value = String.valueOf(item_attributes.get("attribute_" + i));
			// The text "null" (a missing value too) and empty values count as unset.
			if(attributeNames.containsKey("attribute_" + i) && (!value.equals("null") && !value.equals(""))){
				
				attributeValues.put(attributeNames.get("attribute_" + i), value);
				attr_text.append(attributeNames.get("attribute_" + i) + ": " + value + ", ");
			}				
		}
		 try {
				// When nothing matched, text stays as it was, so call clearText to drop an earlier
				// text. Example: attribute_1 named Color with value red and attribute_3 named Size
				// with value L give "Color: red, Size: L, ". That becomes a newline followed by
				// "Color: red, Size: L" once the last comma and space are cut.
				if (attr_text.length() > 0) {
					 
					 text = "\n" + attr_text.toString();
					 text = text.substring(0, text.length() - 2);
				 }
		 }catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	public void clearText() {
		text = "";		
	}

	public HashMap getAttributeNames() {
		return attributeNames;
	}

	public void setAttributeNames(HashMap attributeNames) {
		this.attributeNames = attributeNames;
	}

	/**
	 * Adds an arbitrary property to this object
	 */
	public void putProperty(String key, String value) {
		properties.put(key, value);
		
	}

	public boolean hasProperties() {		
		return !properties.isEmpty();
	}
	public CharSequence getPropertiesText() {
		// The local variable hides the properties map; this reads the properties_text value and
		// treats null, empty and the text "null" as no text.
		CharSequence properties = getString("properties_text");		
		if(properties != null && !properties.toString().equals("null") && properties.length() > 0) return properties;
		return "";
	}
	
	public JsonFiller getInfo() {
		return info;
	}
	
	public void setInfo(JsonFiller info) {
		this.info = info;
	}
	
	public boolean hasPrices() {
		return !prices.isEmpty();
	}
	
	public String getFormattedSummary(boolean withSigns) {			
		StringBuffer summary = new StringBuffer();
		// Each field with a non-null user_input adds a label line, then the input on its own line;
		// fields without input are left out. The label line shows the extra price in brackets when
		// additional_amount_display is set and not "0".
		LinkedList itemList = sortedInputFields();
		for(int i = 0; i < itemList.size(); i++){
			ResponseUpdater item = (ResponseUpdater) itemList.get(i);
						
			String label = item.getString("label");
			String user_input = item.getString("user_input");
			String priceString = item.getString("additional_amount_display");
			
			String additionalPrice = "";
			boolean hasUserInput = true;
		
			if(priceString != null && !priceString.equals("") && !priceString.equals("0")){			
				additionalPrice = PriceUtils.formatCentsMarked(priceString, currencySymbol, false);
			}
			if(user_input == null){hasUserInput = false;}
			
			if(hasUserInput){
				if(!additionalPrice.equals("")){
					summary.append("\n" + label  + " (" + additionalPrice +")\n");
				}else {
					summary.append("\n" + label  + "\n");
				}
				summary.append(user_input  + "\n");			
			}			
		}
				
		String decoded = summary.toString();
		try {
			// The whole summary is URL-decoded as UTF-8, so a '+' or '%' in a label or input is
			// changed too; text that cannot be decoded is kept as it is.
			try {
				decoded = URLDecoder.decode(summary.toString(), "UTF-8");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decoded.toString();
	}
	
	public String getSummary() {			
		StringBuffer summary = new StringBuffer();
		LinkedList itemList = sortedInputFields();
		// Lists the same fields as getFormattedSummary, but one line each, as label (price): input
		// or label: input. Prices use formatCents, and the text is URL-decoded the same way.
		for(int i = 0; i < itemList.size(); i++){
			ResponseUpdater item = (ResponseUpdater) itemList.get(i);			
						
			String label = item.getString("label");
			String user_input = item.getString("user_input");
			String priceString = item.getString("additional_amount_display");
			
			String additionalPrice = "";
			boolean hasUserInput = true;
		
			if(priceString != null && !priceString.equals("") && !priceString.equals("0")){			
				additionalPrice = PriceUtils.formatCents(priceString, currencySymbol);				
			}
			if(user_input == null){hasUserInput = false;}
			
			if(hasUserInput){
				if(!additionalPrice.equals("")){
					summary.append(label  + " (" + additionalPrice +"): " + user_input + "\n");
				}else {					
					summary.append(label + ": " + user_input + "\n");
				}
				
			}			
		}
				
		String decoded = summary.toString();
		try {
			try {
				decoded = URLDecoder.decode(summary.toString(), "UTF-8");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decoded.toString();
	}
	
	public HashMap getPrices() {
		return prices;
	}

	public void addPrice(String key, JSONObject value) {		
		
		SettingsData data = new SettingsData(value);
		prices.put(key, data);
		// Only a positive extra amount changes the total; unit_amount_display 1000 plus
		// additional_amount_display 250 stores "1250". Adding the same key again replaces the
		// stored price but adds the amount a second time.
		int summand = data.getInt("additional_amount_display");
		if(summand > 0){
			int sum = getInt("unit_amount_display");
			sum += summand;
			setValue("unit_amount_display", "" + sum);
		}
	}
	
	private LinkedList sortedInputFields(){
		LinkedList list = new LinkedList();
		Iterator iter = inputFields.keySet().iterator();
		while(iter.hasNext()) {
			list.add(inputFields.get(iter.next()));
		}
		// A new sorted list is built on each call, and the map itself stays unordered.
		Collections.sort(list, new OrderIndexItemComparator());
		return list;
	}
	
	public ResponseUpdater getInputField(String id) {
		return (ResponseUpdater) inputFields.get(id);
	}
	
	public void addInputField(ResponseUpdater item) {
		inputFields.put(item.getId(), item);
	}

	public void setTypes(LinkedList types) {
		// A null list is ignored. Otherwise the given list is kept, not copied, and getEntries
		// returns that same list.
		if(types != null)
			this.types = types;
	}

	@Override
	public LinkedList getEntries() {
		return types;
	}
	
	@Override
	public boolean hasEntry(String type) {
		Iterator iter = types.iterator();
		while(iter.hasNext()){
			String entry = (String) iter.next();
			if(entry.equals(type)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isOnSale() {
		return hasEntry("sale");
	}	
}
