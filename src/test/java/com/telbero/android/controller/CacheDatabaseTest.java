/*
 * Checks the response cache on Robolectric's application: after two stores for one URL the later
 * response is read back, and recreate empties the cache yet leaves it taking new stores.
 */
package com.telbero.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDatabaseTest {

	/**
	 * Gives the first column of the first row loadString finds for the URL, or null for none,
	 * closing the cursor in every case.
	 */
	private static String read(CacheDatabase db, String url) {
		Cursor cursor = db.loadString(url);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void responsesAreStoredReadBackAndRecreated() {
		CacheDatabase db = CacheDatabase.getInstance(RuntimeEnvironment.getApplication());
		String url = "http://localhost/api?call=shop_get_item_details&shop_item_id=10";
		assertTrue(db.storeString(url, "{\"error\":0}") > 0);
		db.storeString(url, "{\"error\":0,\"name\":\"Shirt\"}");
		assertEquals("{\"error\":0,\"name\":\"Shirt\"}", read(db, url));
		assertTrue(db.getSizeInKb() > 0);

		db.recreate();
		assertNull(read(db, url));
		db.storeString(url, "{}");
		assertEquals("{}", read(db, url));
	}
}
