/*
 * Checks how ValueMap reads the error field and its message, and that an ItemDetails answer with a
 * non-zero error exposes no item fields even though the answer carries items.
 */
package com.telbero.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorResponseTest {

	@Test
	public void errorCodeAndMessage() throws Exception {
		ValueMap failed = new ValueMap(new JSONObject("{'error':3,'error_message':'Session expired'}"));
		assertTrue(failed.isError());
		assertEquals(3, failed.getErrorCode());
		assertEquals("Session expired", failed.getErrorMessage());

		ValueMap ok = new ValueMap(new JSONObject("{'error':0}"));
		assertFalse(ok.isError());
		// With error 0 and no error_message, the message reads as the empty string, not null.
		assertEquals("", ok.getErrorMessage());

		// an answer without "error" is no success
		ValueMap bare = new ValueMap(new JSONObject("{'name':'x'}"));
		assertTrue(bare.isError());
		// A missing error field reads as code -1, and isError treats it as a failure.
		assertEquals(-1, bare.getErrorCode());
	}

	@Test
	public void failedDetailsSkipTheItem() throws Exception {
		ItemDetails details = new ItemDetails(new JSONObject(
				"{'error':4,'error_message':'Item not found','items':[{'ShopItem':{'id':'1','name':'Shirt'}}]}"));
		assertTrue(details.isError());
		assertEquals("Item not found", details.getErrorMessage());
		// The answer lists an item named Shirt, yet name reads null, so the error code decides
		// whether the item is read at all.
		assertNull(details.getString("name"));
	}
}
