package com.telbero.android.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserContact extends UserAddress {
	
	/**
	 * Validates the user data in the UserContact entity and returns
	 * either 0 (if valid) or the message id of an error-message
	 * explaining what went wrong (ie. invalid input)
	 * @return either 0 (if valid) or the message id
	 */
	@Override
	public final int validate() {
		// return 0 if all is ok
		int message = 0;
		message = super.validate(); 
		
		if(message == 0 && this.isComplete()) {
			if(this.getString("email").equals("")) {
				this.setComplete(false);
				message = com.telbero.android.app12535.R.string.pleaseFillEmailField;
			} else {
				Pattern pattern = Pattern.compile("^[A-Za-z0-9._+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$");
				Matcher matcher = pattern.matcher(this.getString("email"));
		        boolean valid = matcher.matches();
		        
		        if(!valid) {
		        	this.setComplete(false);
		        	return com.telbero.android.app12535.R.string.pleaseUseValidEmailAddress; 		        	 
		        } else {
		        	this.setComplete(true);
		        }
		        
			}
		}
		else
		{
			this.setComplete(false);
		}
		
        return message;
	}
	
	@Override
    public final HashMap getAttributeMap() {
		return super.getAttributeMap();
	}

	@Override
	public final JSONObject toJson() {
    
		// Builds on the parent's attribute map, so the same keys are excluded as in
		// UserAddress.toJson.
		HashMap map = super.getAttributeMap();
    JSONObject json = new JSONObject();
    
    
    Iterator iterator = map.keySet().iterator();
    while (iterator.hasNext()) {
            String key = (String)iterator.next();
            try {
              if(!(key.equalsIgnoreCase("email")||key.equalsIgnoreCase("password")||key.equalsIgnoreCase("url") || key.equalsIgnoreCase("phone")))
            	{
                json.put(key, map.get(key));
            	}
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }
    
       return json;
	}
}
