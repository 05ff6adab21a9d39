/*
 * Holds a user account as string fields copied from a JSON object, plus a map of ItemMap entries
 * keyed by each entry's id value. The created field can be read back as epoch milliseconds.
 */
package com.telbero.android.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserAccount extends JsonModel {

	private HashMap entries = new HashMap();

	public UserAccount() {
		super();
	}

	public UserAccount(final JSONObject json) {
		super();

		this.parseJson(json);
	}

	public final void addEntry(final ItemMap e) {
		this.entries.put(e.getString("id"), e);
	}

	public final boolean hasEntry2(final String name) {
		return this.entries.containsKey(name);
	}

	public final Long getCreatedTime() {
		Calendar c = Calendar.getInstance();
      // The pattern uses kk, so hours are read in the range 1 to 24 rather than 0 to 23.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
		Date parsed;
		try {
			parsed = sdf.parse(getString("created"));
			c.setTime(parsed);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
      Long ret = c.getTimeInMillis();
      return ret;
	}

	public final ItemMap getEntry(final String name) {
		return (ItemMap) this.entries.get(name);
	}

	public final HashMap getEntries2() {
		return this.entries;
	}

	private void parseJson(final JSONObject json) {

		Iterator it = json.keys();
		try {
			// One failing key ends the loop, so the keys after it stay unset.
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = json.getString(key);
				setValue(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
