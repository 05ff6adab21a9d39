/*
 * Checks that OrderCollection splits order groups by their is_paid and is_shipped flags, sorts the
 * open groups newest first, and hangs each order and order item under its group through the id
 * fields that link them. Shops are looked up by id from their own list.
 */
package com.telbero.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderCollectionTest {

	@Test
	public void groupsAreSplitAndNewestComeFirst() throws Exception {
		OrderCollection orders = new OrderCollection(new JSONObject("{'error':0,'order_groups':["
				+ "{'ShopOrdersGroup':{'id':'1','is_paid':'0','is_shipped':'0','created':'2024-01-05 10:00:00'}},"
				+ "{'ShopOrdersGroup':{'id':'2','is_paid':'0','is_shipped':'0','created':'2024-03-01 09:30:00'}},"
				+ "{'ShopOrdersGroup':{'id':'3','is_paid':'0','is_shipped':'0','created':'2023-12-24 18:00:00'}},"
				+ "{'ShopOrdersGroup':{'id':'4','is_paid':'1','is_shipped':'0','created':'2024-02-01 08:00:00'}},"
				+ "{'ShopOrdersGroup':{'id':'5','is_paid':'1','is_shipped':'1','created':'2024-02-02 08:00:00'}}],"
				+ "'shops':[{'Shop':{'id':'77','name':'Corner Shop'}}],"
				+ "'orders':[{'ShopOrder':{'id':'20','shop_orders_group_id':'2'}},{'ShopOrder':{'id':'50','shop_orders_group_id':'5'}}],"
				+ "'items':[{'ShopOrdersItem':{'id':'200','shop_order_id':'20'}},{'ShopOrdersItem':{'id':'500','shop_order_id':'50'}},"
				+ "{'ShopOrdersItem':{'id':'900','shop_order_id':'90'}}]}"));
		// Groups 1 to 3 have neither flag set and count as open; group 4 is paid but not shipped;
		// group 5 has both flags and counts only as shipped, not also as paid.
		assertEquals(3, orders.countOpen());
		assertEquals(1, orders.countPaid());
		assertEquals(1, orders.countShipped());
		assertEquals("Corner Shop", orders.getShop("77").getString("name"));

		ArrayList open = orders.getOpenGroups();
		// The created timestamps make group 2 the latest, then 1, then 3, so the open list is
		// sorted by creation time, descending.
		assertEquals("2", ((UserAccount) open.get(0)).getId());
		assertEquals("1", ((UserAccount) open.get(1)).getId());
		assertEquals("3", ((UserAccount) open.get(2)).getId());

		// Order 20 names group 2 and item 200 names order 20, so the item is reached through that
		// group's entry.
		assertTrue(((UserAccount) open.get(0)).getEntry("20").getItems().containsKey("200"));
		UserAccount shipped = (UserAccount) orders.getShippedGroups().get(0);
		// Item 900 names an order 90 that the answer does not contain; construction still succeeds
		// and order 50 keeps exactly its one item, 500.
		assertEquals(1, shipped.getEntry("50").getItems().size());
	}
}
