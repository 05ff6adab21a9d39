/*
 * Checks that CategoryResult reads a category page answer (the current category, its subcategories
 * and its items) and that merge appends a later page's items behind the first page's. Both tests
 * build the answer from single-quoted JSON text, which org.json's parser accepts.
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
public class CategoryResultTest {

	@Test
	public void pagesAreMergedInOrder() throws Exception {
		CategoryResult result = new CategoryResult(new JSONObject("{'error':0,'has_more':1,"
				+ "'this_category':{'ShopCategory':{'id':'7','parent_id':'3','name':'Shoes'}},"
				+ "'categories':[{'ShopCategory':{'id':'9','order_index':'2'}},{'ShopCategory':{'id':'8','order_index':'1'}}],"
				+ "'items':[{'ShopItem':{'id':'1','badges':['sale']}},{'ShopItem':{'id':'2','badges':[]}}]}"));
		assertEquals("Shoes", result.getThisCategory().getString("name"));
		assertTrue(result.hasParentId());
		// The subcategories arrive as 9 then 8, yet 8 is expected first, so getCategories must
		// order them by order_index (1 before 2) rather than by arrival.
		assertEquals("8", ((AttributeMap) result.getCategories().get(0)).getId());
		assertTrue(result.getItem(0).isOnSale());
		assertFalse(result.getItem(1).isOnSale());

		// the last page: the binder sees "has_more" null there
		result.merge(new CategoryResult(new JSONObject("{'error':0,'has_more':null,'items':[{'ShopItem':{'id':'3'}}]}")));
		assertEquals(3, result.getItemCount());
		assertEquals("3", result.getItem(2).getId());
		// Index 3 lies past the three merged items, and the test expects null there rather than an
		// exception.
		assertNull(result.getItem(3));
	}

	@Test
	public void topCategoryHasNoParent() throws Exception {
		CategoryResult result = new CategoryResult(new JSONObject(
				"{'error':0,'this_category':{'ShopCategory':{'id':'3','parent_id':'null'}},'items':[]}"));
		// parent_id holds the text 'null', not a JSON null, and the test expects that text to
		// count as no parent.
		assertFalse(result.hasParentId());
		assertFalse(result.hasItems());
	}
}
