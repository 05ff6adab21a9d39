/*
 * Checks ItemDetails on one answer holding a parent item, its variant children, one option with
 * two values, and a properties field that is JSON text inside a string. The chosen attribute
 * values drive both the value lookup and the best-child match.
 */
package com.telbero.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailsTest {

	private static final String DETAILS = "{'error':0,"
			+ "'items':[{'ShopItem':{'id':'10','name':'Shirt','attribute_1':'Colour','attribute_2':'Size',"
			+ "'badges':['sale'],'properties':'{\"attribute_1\":\"red\"}'}}],"
			+ "'options':[{'ShopItemOption':{'id':'5','name':'Wrapping','order_index':'1'}}],"
			+ "'option_values':[{'ShopItemOptionValue':{'id':'51','shop_item_option_id':'5','name':'Paper','order_index':'2'}},"
			+ "{'ShopItemOptionValue':{'id':'52','shop_item_option_id':'5','name':'Box','order_index':'1'}}],"
			+ "'children':[{'ShopItem':{'id':'11','attribute_1':'red','attribute_2':'S'}},"
			+ "{'ShopItem':{'id':'12','attribute_1':'red','attribute_2':'M'}},"
			+ "{'ShopItem':{'id':'13','attribute_1':'blue','attribute_2':'M'}}]}";

	@Test
	public void variantsAttributesAndOptions() throws Exception {
		ItemDetails details = new ItemDetails(new JSONObject(DETAILS));
		assertFalse(details.isError());
		assertEquals("Shirt", details.getString("name"));
		assertTrue(details.isOnSale());
		// properties arrives as a string, so getProperties has to parse it into a map before the
		// attribute lookup can yield red.
		assertEquals("red", details.getProperties().getString("attribute_1"));

		HashMap chosen = new HashMap();
		chosen.put("attribute_1", "red");
		chosen.put("attribute_2", "M");
		// With attribute_1 red, the red children offer sizes S and M; the blue child 13 is left
		// out, so M appears once, and the expected list follows the children's order.
		assertEquals(Arrays.asList("S", "M"), details.findValuesMatching("attribute_2", chosen));
		// Of the red children, only 12 also matches the chosen size M, so it is the best match.
		assertEquals("12", details.findBestChild(chosen, "attribute_1", "red").getId());
		assertEquals("13", details.findChildById("13").getId());

		ItemCollection wrapping = details.getOption("5");
		// Value 52 has order_index 1 and 51 has 2, so getItemsSorted puts 52 first although it
		// arrives second.
		assertEquals("52", ((AttributeMap) wrapping.getItemsSorted().get(0)).getId());
		assertEquals("51", ((AttributeMap) wrapping.getItemsSorted().get(1)).getId());
	}
}
