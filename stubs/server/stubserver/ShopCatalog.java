/*
 * Stand-in for the shop's API server, which can't be had (see ShopApiServer): the shop side.
 * Holds the seed data of stubs/seed.json (markets, sectors, shops, categories, items with
 * variants, options, input fields and reviews, catalogues with pages and markers, content texts,
 * coupons, cities) and answers the shop, item, search, content, review, catalogue and misc calls
 * in the JSON shapes that the app's models read, plus the /channel/ and CMS pages.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

final class ShopCatalog {

	/** The colours of the placeholder images in stubs/images, for matching a photo to a catalogue page. */
	private static final Object[][] IMAGE_COLOURS = {
		{"red", 200, 40, 40}, {"green", 40, 160, 60}, {"blue", 40, 80, 200},
		{"yellow", 230, 200, 40}, {"grey", 150, 150, 150}, {"purple", 130, 60, 170}};

	final List<Map<String, Object>> markets;
	final List<Map<String, Object>> sectors;
	final List<Map<String, Object>> shops;
	final List<Map<String, Object>> categories;
	final List<Map<String, Object>> items;
	final List<Map<String, Object>> catalogs;
	final List<Map<String, Object>> texts;
	final List<Map<String, Object>> coupons;
	final List<Map<String, Object>> cities;
	final List<Map<String, Object>> qrRedirects;
	final List<Map<String, Object>> testers;
	final List<Map<String, Object>> cmsPages;
	/** Every item by id, variants included. */
	final Map<Integer, Map<String, Object>> itemById = new LinkedHashMap<Integer, Map<String, Object>>();
	/** The parent item of each variant. */
	final Map<Integer, Map<String, Object>> parentOf = new LinkedHashMap<Integer, Map<String, Object>>();
	final List<Map<String, Object>> crashReports = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> qrScans = new ArrayList<Map<String, Object>>();
	private int nextReviewId = 1000;

	ShopCatalog(Map<String, Object> seed) {
		markets = list(seed, "markets");
		sectors = list(seed, "sectors");
		shops = list(seed, "shops");
		categories = list(seed, "categories");
		items = list(seed, "items");
		catalogs = list(seed, "catalogs");
		texts = list(seed, "content_texts");
		coupons = list(seed, "coupons");
		cities = list(seed, "cities");
		qrRedirects = list(seed, "qr_redirects");
		testers = list(seed, "spotlight_testers");
		cmsPages = list(seed, "cms_pages");
		for (Map<String, Object> series : list(seed, "generated_items")) {
			for (int n = 1; n <= num(series, "count"); n++) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, Object> entry : series.entrySet()) {
					Object value = entry.getValue();
					item.put(entry.getKey(), value instanceof String ? ((String) value).replace("%d", String.valueOf(n)) : value);
				}
				item.put("id", num(series, "first_id") + n - 1);
				items.add(item);
			}
		}
		for (Map<String, Object> item : items) {
			itemById.put(num(item, "id"), item);
			for (Map<String, Object> child : list(item, "children")) {
				itemById.put(num(child, "id"), child);
				parentOf.put(num(child, "id"), item);
			}
		}
	}

	// ----- helpers

	static List<Map<String, Object>> list(Map<String, Object> map, String key) {
		Object value = map.get(key);
		if (value == null) {
			value = new ArrayList<Object>();
			map.put(key, value);
		}
		return (List<Map<String, Object>>) value;
	}

	static int num(Map<String, Object> map, String key) {
		Object value = map.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? 0 : Integer.parseInt(value.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String str(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	static int parseInt(String value, int fallback) {
		try {
			return value == null ? fallback : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	static long parseLong(String value, long fallback) {
		try {
			return value == null ? fallback : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	static Map<String, Object> error(int code, String message) {
		return Json.obj("error", code, "error_message", message);
	}

	static Map<String, Object> ok(Object... keyValues) {
		Map<String, Object> answer = Json.obj("error", 0);
		answer.putAll(Json.obj(keyValues));
		return answer;
	}

	static Map<String, Object> wrap(String name, Object value) {
		return Json.obj(name, value);
	}

	static String image(ShopApiServer.Request r, Object name) {
		return r.base + "/images/" + (name == null ? "grey" : name) + ".png";
	}

	/** ShopApiServer's image generator; the app appends "&image_url=..." to it. */
	static String imageGenerator(ShopApiServer.Request r) {
		return r.base + "/image_generator?format=png";
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + escape(title) + "</title></head><body><h2>" + escape(title) + "</h2>" + body + "</body></html>";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String euro(int cents) {
		return String.format(Locale.GERMANY, "%d,%02d EUR", cents / 100, Math.abs(cents % 100));
	}

	Map<String, Object> shopById(int id) {
		for (Map<String, Object> shop : shops) {
			if (num(shop, "id") == id) {
				return shop;
			}
		}
		return null;
	}

	Map<String, Object> shopByNumber(int number) {
		for (Map<String, Object> shop : shops) {
			if (num(shop, "shop_number") == number) {
				return shop;
			}
		}
		return null;
	}

	/** shop_id, else shop_number, as the calls send them. */
	Map<String, Object> shopOf(ShopApiServer.Request r) {
		if (r.s("shop_id") != null) {
			return shopById(r.i("shop_id", 0));
		}
		return r.s("shop_number") != null ? shopByNumber(r.i("shop_number", 0)) : null;
	}

	/** Whether the shop belongs to the market that the call's path names (/<market>/api/...): the seed's market_ids. */
	static boolean inMarket(ShopApiServer.Request r, Map<String, Object> shop) {
		if (r.market == null) {
			return true;
		}
		for (Object id : (List<Object>) shop.get("market_ids")) {
			if (r.market.equalsIgnoreCase(String.valueOf(id))) {
				return true;
			}
		}
		return false;
	}

	Map<String, Object> category(int id) {
		for (Map<String, Object> category : categories) {
			if (num(category, "id") == id) {
				return category;
			}
		}
		return null;
	}

	/** The item that is sold: a variant carries its parent's data where it has none of its own. */
	Object field(Map<String, Object> item, String key) {
		Object value = item.get(key);
		Map<String, Object> parent = parentOf.get(num(item, "id"));
		return value == null && parent != null ? parent.get(key) : value;
	}

	int price(Map<String, Object> item) {
		Object value = field(item, "price");
		return value == null ? 0 : ((Number) value).intValue();
	}

	int shopIdOf(Map<String, Object> item) {
		return ((Number) field(item, "shop_id")).intValue();
	}

	int stock(Map<String, Object> item) {
		List<Map<String, Object>> children = list(item, "children");
		if (!children.isEmpty()) {
			int sum = 0;
			for (Map<String, Object> child : children) {
				sum += num(child, "stock");
			}
			return sum;
		}
		return num(item, "stock");
	}

	Map<String, Object> optionValue(Map<String, Object> item, int valueId) {
		Map<String, Object> parent = parentOf.containsKey(num(item, "id")) ? parentOf.get(num(item, "id")) : item;
		for (Map<String, Object> option : list(parent, "options")) {
			for (Map<String, Object> value : list(option, "values")) {
				if (num(value, "id") == valueId) {
					Map<String, Object> found = new LinkedHashMap<String, Object>(value);
					found.put("option", option);
					return found;
				}
			}
		}
		return null;
	}

	/** Input field ids can exceed the int range, as the real server's do. */
	Map<String, Object> inputField(Map<String, Object> item, long fieldId) {
		Map<String, Object> parent = parentOf.containsKey(num(item, "id")) ? parentOf.get(num(item, "id")) : item;
		for (Map<String, Object> field : list(parent, "input_fields")) {
			if (parseLong(str(field, "id"), -1) == fieldId) {
				return field;
			}
		}
		return null;
	}

	// ----- JSON shapes the models read

	Map<String, Object> marketJson(ShopApiServer.Request r, Map<String, Object> market) {
		Map<String, Object> json = new LinkedHashMap<String, Object>(market);
		json.put("paypal_express_display_type", "default"); // PayPal express in the cart ("item_details": on item pages too)
		// the shop settings that hold before a shop is entered: the market's country first, then every other one its shops deliver to
		List<Object> countries = listOf(market.get("id"));
		for (Map<String, Object> shop : shops) {
			for (Object country : list(shop, "delivery_country_ids")) {
				if (!countries.contains(country)) {
					countries.add(country);
				}
			}
		}
		json.put("country_id", market.get("id"));
		json.put("delivery_countries", countries);
		json.put("image_generator_url", imageGenerator(r));
		return wrap("Market", json);
	}

	Map<String, Object> shopJson(ShopApiServer.Request r, Map<String, Object> shop) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		for (String key : new String[] {"id", "shop_number", "name", "description", "sector_id", "activation_date",
				"minimum_order_amount", "delivery_country_ids", "tint_color"}) {
			json.put(key, shop.get(key));
		}
		List<Object> countries = (List<Object>) shop.get("delivery_country_ids");
		json.put("delivery_countries", countries);
		json.put("country_id", countries == null || countries.isEmpty() ? "DE" : countries.get(0));
		String image = image(r, shop.get("image"));
		json.put("image_url", image);
		json.put("image_url_small", image);
		json.put("image_url_small@2x", image);
		json.put("image_url_large@2x", image);
		json.put("icon_url", image);
		json.put("currency_id", "EUR");
		json.put("show_amounts_with_tax", "1");
		json.put("has_favourite_list", "1");
		json.put("payment_methods", shop.get("payment_methods"));
		json.put("paypal_express_display_type", list(shop, "payment_methods").contains("PAYPAL") ? "default" : "disabled");
		json.put("legal_text", "Prices incl. VAT, plus shipping");
		json.put("image_generator_url", imageGenerator(r));
		json.put("count_items", countItems(num(shop, "id")));
		// the contract partner that ShopTermsPage shows: the shop's imprint text
		for (Map<String, Object> text : texts) {
			if (num(text, "shop_id") == num(shop, "id") && num(text, "type") == java.util.Arrays.asList(SHOP_TEXT_TYPES).indexOf("imprint")) {
				json.put("imprint", text.get("text"));
			}
		}
		json.put("is_cliplister", shop.get("is_cliplister") == null ? "0" : shop.get("is_cliplister")); // items' videos: shop_get_item_video
		return json;
	}

	private int countItems(int shopId) {
		int count = 0;
		for (Map<String, Object> item : items) {
			if (num(item, "shop_id") == shopId) {
				count++;
			}
		}
		return count;
	}

	Map<String, Object> categoryJson(ShopApiServer.Request r, Map<String, Object> category) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		for (String key : new String[] {"id", "shop_id", "parent_id", "category_number", "name", "order_index"}) {
			json.put(key, category.get(key));
		}
		json.put("image_url", image(r, category.get("image")));
		json.put("count_items", categoryItems(category).size());
		json.put("has_children", childCategories(num(category, "id")).isEmpty() ? "0" : "1");
		json.put("count_children", childCategories(num(category, "id")).size());
		return json;
	}

	/** ShopItem fields of an item or variant; attribute_1..10 hold the attribute names on an item and the values on a variant. */
	Map<String, Object> itemJson(ShopApiServer.Request r, Map<String, Object> item) {
		int id = num(item, "id");
		Map<String, Object> parent = parentOf.get(id);
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", id);
		json.put("parent_id", parent == null ? null : parent.get("id"));
		json.put("shop_id", field(item, "shop_id"));
		json.put("category_id", field(item, "category_id"));
		json.put("shop_item_number", item.get("shop_item_number"));
		json.put("name", field(item, "name"));
		json.put("manufacturer", field(item, "manufacturer"));
		json.put("description", field(item, "description"));
		json.put("unit_amount_display", price(item));
		Object old = field(item, "old_price");
		json.put("unit_amount_display_old", old == null ? "" : old);
		Object msrp = field(item, "msrp");
		json.put("msrp", msrp == null ? "" : msrp);
		Object basic = field(item, "basic_price");
		json.put("basic_price", basic == null ? "" : basic);
		json.put("currency_id", "EUR");
		String image = image(r, field(item, "image"));
		json.put("image_url", image);
		json.put("image_url_70", image);
		json.put("image_url_small", image);
		json.put("image_url_big", image);
		json.put("image_url_large", image);
		json.put("image_base_url", r.base + "/images/item/" + id + "?nr=%imgnr%&width=%width%");
		List<Object> images = (List<Object>) field(item, "images");
		json.put("image_count", images == null ? 1 : images.size());
		int stock = stock(item);
		json.put("is_available", stock > 0 ? "1" : "0");
		json.put("available_text", stock > 0 ? "In stock, ready to ship" : "Sold out");
		json.put("stock", stock);
		List<Map<String, Object>> children = list(parent == null ? item : parent, "children");
		json.put("has_children", parent == null && !children.isEmpty() ? "1" : "0");
		json.put("has_options", list(parent == null ? item : parent, "options").isEmpty() ? "0" : "1");
		json.put("has_input_fields", list(parent == null ? item : parent, "input_fields").isEmpty() ? "0" : "1");
		List<Map<String, Object>> reviews = list(parent == null ? item : parent, "reviews");
		int sum = 0;
		for (Map<String, Object> review : reviews) {
			sum += num(review, "score");
		}
		json.put("review_average_score", reviews.isEmpty() ? "0" : String.valueOf(Math.round(sum / (double) reviews.size()))); // half stars (0-10), read with getInt
		json.put("review_score_count", reviews.size());
		json.put("review_count", reviews.size());
		json.put("badges", field(item, "badges") == null ? new ArrayList<Object>() : field(item, "badges"));
		json.put("video_url", field(item, "video") == null ? "" : r.base + "/video/" + field(item, "video") + ".mp4");
		json.put("shipping_costs", cheapestShipping(shopIdOf(item)));
		json.put("legal_text", "Prices incl. VAT, plus shipping");
		json.put("tax_text", "incl. 19 % VAT");
		Map<String, Object> names = parent == null ? (Map<String, Object>) item.get("attributes") : null;
		for (int i = 1; i <= 10; i++) {
			String key = "attribute_" + i;
			Object value = parent != null ? item.get(key) : (names == null ? null : names.get(key));
			json.put(key, value == null ? "" : value);
		}
		Object properties = field(item, "properties"); // the item's own properties: name -> value
		json.put("properties", Json.write(properties == null ? new LinkedHashMap<String, Object>() : properties));
		return json;
	}

	/** /images/item/<id>?nr=<n>: the item's n-th picture (of its images, else its one image). */
	String itemImage(String id, int nr) {
		Map<String, Object> item = itemById.get(parseInt(id, -1));
		if (item == null) {
			return "grey";
		}
		List<Object> images = (List<Object>) field(item, "images");
		return String.valueOf(images != null && nr >= 0 && nr < images.size() ? images.get(nr) : field(item, "image"));
	}

	private int cheapestShipping(int shopId) {
		Map<String, Object> shop = shopById(shopId);
		int cheapest = Integer.MAX_VALUE;
		for (Map<String, Object> service : list(shop, "shipping_services")) {
			cheapest = Math.min(cheapest, num(service, "shipping_costs"));
		}
		return cheapest == Integer.MAX_VALUE ? 0 : cheapest;
	}

	List<Object> itemList(ShopApiServer.Request r, List<Map<String, Object>> found) {
		List<Object> result = new ArrayList<Object>();
		for (Map<String, Object> item : found) {
			result.add(wrap("ShopItem", itemJson(r, item)));
		}
		return result;
	}

	/** The composite answer of shop_get_item_details: the item, its options, option values, variants and input fields. */
	Map<String, Object> itemDetails(ShopApiServer.Request r, Map<String, Object> item) {
		Map<String, Object> parent = parentOf.containsKey(num(item, "id")) ? parentOf.get(num(item, "id")) : item;
		List<Object> options = new ArrayList<Object>();
		List<Object> values = new ArrayList<Object>();
		for (Map<String, Object> option : list(parent, "options")) {
			options.add(wrap("ShopItemOption", Json.obj("id", option.get("id"), "shop_item_id", parent.get("id"),
					"name", option.get("name"), "order_index", option.get("order_index"))));
			int index = 1;
			for (Map<String, Object> value : list(option, "values")) {
				values.add(wrap("ShopItemOptionValue", optionValueJson(option, value, index++)));
			}
		}
		List<Object> children = new ArrayList<Object>();
		for (Map<String, Object> child : list(parent, "children")) {
			children.add(wrap("ShopItem", itemJson(r, child)));
		}
		List<Object> inputs = new ArrayList<Object>();
		for (Map<String, Object> field : list(parent, "input_fields")) {
			inputs.add(wrap("ShopItemInputField", inputFieldJson(parent, field)));
		}
		List<Object> detailItems = new ArrayList<Object>();
		detailItems.add(wrap("ShopItem", itemJson(r, parent)));
		return ok("items", detailItems, "options", options, "option_values", values, "children", children,
				"input_fields", inputs, "shops", listOf(wrap("Shop", shopJson(r, shopById(shopIdOf(parent))))));
	}

	static Map<String, Object> optionValueJson(Map<String, Object> option, Map<String, Object> value, int index) {
		return Json.obj("id", value.get("id"), "shop_item_option_id", option.get("id"), "name", value.get("name"),
				"additional_amount_display", num(value, "additional_amount"), "order_index", index);
	}

	static Map<String, Object> inputFieldJson(Map<String, Object> item, Map<String, Object> field) {
		return Json.obj("id", field.get("id"), "shop_item_id", item.get("id"), "label", field.get("label"),
				"is_required", field.get("is_required"), "order_index", field.get("order_index"),
				"input_method", field.get("input_method"), "additional_amount_display", num(field, "additional_amount"));
	}

	static List<Object> listOf(Object... values) {
		List<Object> list = new ArrayList<Object>();
		Collections.addAll(list, values);
		return list;
	}

	static List<Integer> listOfInt(int value) {
		List<Integer> list = new ArrayList<Integer>();
		list.add(value);
		return list;
	}

	List<Map<String, Object>> childCategories(int parentId) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> category : categories) {
			if (num(category, "parent_id") == parentId) {
				result.add(category);
			}
		}
		return result;
	}

	/** The items of a category and of its sub-categories. */
	List<Map<String, Object>> categoryItems(Map<String, Object> category) {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(num(category, "id"));
		for (int i = 0; i < ids.size(); i++) {
			for (Map<String, Object> child : childCategories(ids.get(i))) {
				ids.add(num(child, "id"));
			}
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items) {
			if (ids.contains(num(item, "category_id"))) {
				result.add(item);
			}
		}
		return result;
	}

	void sort(List<Map<String, Object>> found, String sort) {
		if (sort == null) {
			return;
		}
		Comparator<Map<String, Object>> comparator = null;
		if (sort.startsWith("price")) {
			comparator = new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Integer.compare(price(a), price(b));
				}
			};
		} else if (sort.startsWith("name")) {
			comparator = new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return str(a, "name").compareToIgnoreCase(str(b, "name"));
				}
			};
		}
		if (comparator != null) {
			Collections.sort(found, sort.endsWith("desc") ? Collections.reverseOrder(comparator) : comparator);
		}
	}

	static <T> List<T> page(List<T> all, int offset, int limit) {
		int from = Math.max(0, Math.min(offset, all.size()));
		int to = limit <= 0 ? all.size() : Math.min(all.size(), from + limit);
		return new ArrayList<T>(all.subList(from, to));
	}

	/** Puts has_more only when another page follows: the app takes any has_more value as "more". */
	static Map<String, Object> paged(Map<String, Object> answer, int shown, int total) {
		if (shown < total) {
			answer.put("has_more", 1);
		}
		return answer;
	}

	// ----- the calls

	Object answer(String call, ShopApiServer.Request r) {
		if (call.equals("shop_get_shops") || call.equals("shop_get_top_shops") || call.equals("shop_get_new_shops")
				|| call.equals("shop_get_test_shops")) {
			return shopList(r, call);
		} else if (call.equals("shop_get_sectors")) {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> sector : sectors) {
				int count = 0;
				for (Map<String, Object> shop : shops) {
					count += num(shop, "sector_id") == num(sector, "id") && num(shop, "is_test") == 0 && inMarket(r, shop) ? 1 : 0;
				}
				// only the sectors that hold shops of the market
				if (count > 0) {
					list.add(wrap("ShopSector", Json.obj("id", sector.get("id"), "name", sector.get("name"),
							"image_url", image(r, sector.get("image")), "order_index", sector.get("order_index"), "count_shops", count)));
				}
			}
			return ok("sectors", list);
		} else if (call.equals("shop_get_sector_details")) {
			return sectorDetails(r);
		} else if (call.equals("shop_get_shop_details")) {
			Map<String, Object> shop = shopOf(r);
			if (shop == null) {
				return error(404, "This shop does not exist.");
			}
			Map<String, Object> details = shopJson(r, shop);
			// the shop's settings as TelberoActivity.applyShopConfig reads them
			details.put("company_name", shop.get("name"));
			List<Object> roots = new ArrayList<Object>();
			for (Map<String, Object> category : childCategories(0)) {
				if (num(category, "shop_id") == num(shop, "id")) {
					roots.add(wrap("ShopCategory", categoryJson(r, category)));
				}
			}
			details.put("root_categories", roots);
			return ok("shop", wrap("Shop", details), "shop_startmenu", startMenu(r, shop));
		} else if (call.equals("shop_get_category_contents")) {
			return categoryContents(r);
		} else if (call.equals("shop_get_items")) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Object id : ShopApiServer.Request.list(r.params.get("shop_item_ids"))) {
				Map<String, Object> item = itemById.get(parseInt(String.valueOf(id), -1));
				if (item != null) {
					found.add(item);
				}
			}
			return ok("items", itemList(r, found));
		} else if (call.equals("shop_get_random_items")) {
			Map<String, Object> shop = shopOf(r);
			if (shop == null) {
				return error(404, "This shop does not exist.");
			}
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> item : items) {
				if (num(item, "shop_id") == num(shop, "id")) {
					found.add(item);
				}
			}
			Collections.shuffle(found);
			return ok("items", itemList(r, page(found, r.i("offset", 0), r.i("limit", 20))));
		} else if (call.equals("shop_get_item_details")) {
			Map<String, Object> item = findItem(r);
			return item == null ? error(404, "This item does not exist.") : itemDetails(r, item);
		} else if (call.equals("shop_get_item_video")) {
			Map<String, Object> item = itemById.get(r.i("shop_item_id", -1));
			if (item == null || field(item, "video") == null) {
				return error(404, "There is no video for this item.");
			}
			return ok("video_url", r.base + "/video/" + field(item, "video") + ".mp4", "thumbnail_url", image(r, field(item, "image")),
					"is_cliplister", "0");
		} else if (call.equals("shop_search_items")) {
			return search(r, r.s("search_string"), false);
		} else if (call.equals("shop_search_barcode")) {
			String barcode = r.s("barcode");
			if (barcode != null && ShopApiServer.decode(barcode).trim().matches("[a-zA-Z][a-zA-Z0-9+.-]*://\\S+")) {
				return ok("url", ShopApiServer.decode(barcode).trim()); // a scanned link: the app opens it (BarcodePage.handleUrl)
			}
			return search(r, barcode == null ? null : ShopApiServer.decode(barcode).trim(), true);
		} else if (call.equals("shop_get_content_texts")) {
			Map<String, Object> shop = shopOf(r);
			if (shop == null) {
				return error(404, "This shop does not exist.");
			}
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> text : texts) {
				if (num(text, "shop_id") == num(shop, "id")) {
					list.add(wrap("ContentText", new LinkedHashMap<String, Object>(text)));
				}
			}
			return ok("texts", list);
		} else if (call.equals("misc_get_content_text") || call.equals("misc_get_terms")) {
			return contentText(r, call.equals("misc_get_terms") ? "terms" : r.s("type"));
		} else if (call.equals("shop_get_cms_page")) {
			Map<String, Object> page = cmsPage(r.i("shop_number", 0), r.s("key"));
			return page == null ? error(404, "This page does not exist.") : ok("webview", cmsDocument(r, page));
		} else if (call.equals("misc_get_city")) {
			String country = r.s("country_id");
			String zip = r.s("zipcode");
			for (Map<String, Object> city : cities) {
				if (str(city, "country_id").equalsIgnoreCase(country) && str(city, "zipcode").equals(zip)) {
					return ok("City", Json.obj("name", city.get("name"), "zipcode", zip, "country_id", country));
				}
			}
			return error(404, "No city found for this zip code.");
		} else if (call.equals("misc_get_qr_redirect_url")) {
			for (Map<String, Object> redirect : qrRedirects) {
				if (str(redirect, "key").equals(r.s("key"))) {
					// short links (coupons and the like) as the app's SpecialUrl reads them, else a page here
					return ok("url", redirect.containsKey("url") ? str(redirect, "url") : r.base + str(redirect, "path"));
				}
			}
			return error(404, "This code is unknown.");
		} else if (call.equals("misc_get_spotlight_app")) {
			for (Map<String, Object> tester : testers) {
				if (str(tester, "tester_name").equals(r.s("tester_name")) && str(tester, "code").equals(r.s("code"))) {
					Map<String, Object> shop = shopByNumber(num(tester, "shop_number"));
					return ok("shop_number", String.valueOf(tester.get("shop_number")), "tint_color", shop.get("tint_color"));
				}
			}
			return error(403, "Name or access code is wrong.");
		} else if (call.equals("misc_log_app_crash")) {
			crashReports.add(new LinkedHashMap<String, Object>(r.params));
			return ok();
		} else if (call.equals("misc_log_qr_scan")) {
			if (r.s("qr_content") == null) {
				return error(800, "qr_content is missing.");
			}
			qrScans.add(new LinkedHashMap<String, Object>(r.params));
			return ok();
		} else if (call.equals("review_get_reviews")) {
			Map<String, Object> item = itemById.get(r.i("shop_item_id", -1));
			if (item == null) {
				return error(404, "This item does not exist.");
			}
			Map<String, Object> parent = parentOf.containsKey(num(item, "id")) ? parentOf.get(num(item, "id")) : item;
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> review : page(list(parent, "reviews"), r.i("offset", 0), r.i("limit", 100))) {
				Map<String, Object> json = new LinkedHashMap<String, Object>(review);
				json.put("shop_item_id", parent.get("id"));
				list.add(wrap("ShopItemReview", json));
			}
			return ok("review_items", list);
		} else if (call.equals("catalog_get_list")) {
			List<Object> list = new ArrayList<Object>();
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> catalog : catalogs) {
				Map<String, Object> shop = shopById(num(catalog, "shop_id"));
				if (r.s("shop_number") == null || num(shop, "shop_number") == r.i("shop_number", 0)) {
					found.add(catalog);
				}
			}
			int offset = r.i("offset", 0);
			for (Map<String, Object> catalog : page(found, offset, r.i("limit", 30))) {
				list.add(wrap("Catalog", catalogJson(r, catalog)));
			}
			return paged(ok("catalogs", list), offset + list.size(), found.size());
		} else if (call.equals("catalog_get_infos")) {
			Map<String, Object> catalog = catalog(r.i("catalog_id", -1));
			if (catalog == null) {
				return error(404, "This catalogue does not exist.");
			}
			Map<String, Object> info = catalogJson(r, catalog);
			info.put("catalog_id", catalog.get("id"));
			Map<String, Object> answer = ok("CatalogInfo", info);
			answer.putAll(info);
			answer.remove("id");
			return answer;
		} else if (call.equals("catalog_get_page")) {
			Map<String, Object> catalog = catalog(r.i("catalog_id", -1));
			if (catalog == null) {
				return error(404, "This catalogue does not exist.");
			}
			return catalogPages(r, catalog, page(list(catalog, "pages"), r.i("offset", 0), r.i("limit", 10)));
		} else if (call.equals("catalog_get_page_by_photo")) {
			return pageByPhoto(r);
		}
		return null;
	}

	private Map<String, Object> shopList(ShopApiServer.Request r, String call) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> shop : shops) {
			if (!inMarket(r, shop)) {
				continue;
			}
			boolean test = num(shop, "is_test") == 1;
			if (call.equals("shop_get_test_shops") ? test
					: !test && (call.equals("shop_get_shops") || (call.equals("shop_get_top_shops") && num(shop, "is_top") == 1)
							|| (call.equals("shop_get_new_shops") && num(shop, "is_new") == 1))) {
				found.add(shop);
			}
		}
		int limit = r.i("limit", 0);
		int offset = limit * r.i("page", 0);
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> shop : page(found, offset, limit)) {
			list.add(wrap("Shop", shopJson(r, shop)));
		}
		return paged(ok("shops", list), offset + list.size(), found.size());
	}

	private Map<String, Object> sectorDetails(ShopApiServer.Request r) {
		int sectorId = r.i("sector_id", -1);
		Map<String, Object> sector = null;
		for (Map<String, Object> s : sectors) {
			if (num(s, "id") == sectorId) {
				sector = s;
			}
		}
		if (sector == null) {
			return error(404, "This sector does not exist.");
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> shop : shops) {
			if (num(shop, "sector_id") == sectorId && num(shop, "is_test") == 0 && inMarket(r, shop)) {
				found.add(shop);
			}
		}
		int limit = r.i("limit", 30);
		int offset = limit * r.i("page", 0);
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> shop : page(found, offset, limit)) {
			list.add(wrap("Shop", shopJson(r, shop)));
		}
		return paged(ok("shops", list, "name", sector.get("name")), offset + list.size(), found.size());
	}

	/**
	 * The shop's start menu: the item scrollbar (its params: how the highlight tiles show; the items come from
	 * shop_get_random_items), then one row per top category, catalogue, start-menu coupon and the legal texts, each with its link.
	 */
	private Map<String, Object> startMenu(ShopApiServer.Request r, Map<String, Object> shop) {
		int shopId = num(shop, "id");
		List<Object> elements = new ArrayList<Object>();
		elements.add(wrap("ContentElement", Json.obj("id", 1, "type", "item_scrollbar", "title", "Highlights",
				"params", Json.write(Json.obj("show_item_name", 1, "show_price", 1, "visible_items", 2, "item_border", 1)))));
		int id = 2;
		for (Map<String, Object> category : childCategories(0)) {
			if (num(category, "shop_id") == shopId) {
				elements.add(wrap("ContentElement", Json.obj("id", id++, "type", "shop_category", "title", category.get("name"),
						"params", Json.write(Json.obj("title", category.get("name"), "category_id", category.get("id"),
								"category_number", category.get("category_number"), "image_url", image(r, category.get("image")),
								"link", "telbero://shop/" + shop.get("shop_number") + "/shop_category_number/" + category.get("category_number"))))));
			}
		}
		for (Map<String, Object> catalog : catalogs) {
			if (num(catalog, "shop_id") == shopId) {
				elements.add(wrap("ContentElement", Json.obj("id", id++, "type", "catalog", "title", catalog.get("name"),
						"params", Json.write(Json.obj("title", catalog.get("name"), "catalog_id", catalog.get("id"),
								"link", "telbero://catalog/" + catalog.get("id"))))));
			}
		}
		for (Map<String, Object> coupon : coupons) {
			if (num(coupon, "shop_id") == shopId && num(coupon, "in_start_menu") == 1) {
				elements.add(wrap("ContentElement", Json.obj("id", id++, "type", "coupon", "title", coupon.get("name"),
						"params", Json.write(Json.obj("title", coupon.get("name"), "link", "telbero://coupon_redeem/" + coupon.get("code"))))));
			}
		}
		elements.add(wrap("ContentElement", Json.obj("id", id, "type", "legal_info", "title", "Legal information",
				"params", Json.write(Json.obj("title", "Legal information", "link", "telbero://legal_info")))));
		return wrap("ContentPage", Json.obj("id", shopId, "title", shop.get("name"), "params", "{}", "content_elements", elements));
	}

	private Map<String, Object> categoryContents(ShopApiServer.Request r) {
		Map<String, Object> shop = shopOf(r);
		if (shop == null) {
			return error(404, "This shop does not exist.");
		}
		int shopId = num(shop, "id");
		Map<String, Object> category = null;
		if (r.s("category_number") != null && !r.s("category_number").equals("0")) { // 0: all the shop's products
			for (Map<String, Object> c : categories) {
				if (num(c, "shop_id") == shopId && str(c, "category_number").equals(r.s("category_number"))) {
					category = c;
				}
			}
			if (category == null) {
				return error(404, "This category does not exist.");
			}
		} else if (r.i("category_id", 0) != 0) {
			category = category(r.i("category_id", 0));
			if (category == null || num(category, "shop_id") != shopId) {
				return error(404, "This category does not exist.");
			}
		}
		List<Object> subCategories = new ArrayList<Object>();
		for (Map<String, Object> child : childCategories(category == null ? 0 : num(category, "id"))) {
			if (num(child, "shop_id") == shopId && r.i("offset", 0) == 0) { // the app appends the categories of every page
				subCategories.add(wrap("ShopCategory", categoryJson(r, child)));
			}
		}
		List<Map<String, Object>> found;
		if (category != null) {
			found = categoryItems(category);
		} else {
			found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> item : items) {
				if (num(item, "shop_id") == shopId) {
					found.add(item);
				}
			}
		}
		sort(found, r.s("sort"));
		int offset = r.i("offset", 0);
		List<Map<String, Object>> shown = page(found, offset, r.i("limit", 30));
		Map<String, Object> answer = ok("categories", subCategories, "items", itemList(r, shown), "count_items", found.size());
		if (category != null) {
			answer.put("this_category", wrap("ShopCategory", categoryJson(r, category)));
		}
		return paged(answer, offset + shown.size(), found.size());
	}

	private Map<String, Object> findItem(ShopApiServer.Request r) {
		if (r.s("shop_item_id") != null) {
			return itemById.get(r.i("shop_item_id", -1));
		}
		Map<String, Object> shop = shopOf(r);
		String number = r.s("shop_item_number");
		for (Map<String, Object> item : itemById.values()) {
			if (number != null && number.equals(item.get("shop_item_number")) && (shop == null || shopIdOf(item) == num(shop, "id"))) {
				return item;
			}
		}
		return null;
	}

	/** Free text or barcode search over the items, filtered by shop and price, sorted and paged. */
	private Map<String, Object> search(ShopApiServer.Request r, String query, boolean barcode) {
		if (query == null) {
			return error(800, barcode ? "barcode is missing." : "search_string is missing.");
		}
		Map<String, Object> shop = null;
		if (r.i("shop_id", 0) != 0 || r.i("shop_number", 0) != 0) {
			shop = shopOf(r);
			if (shop == null) {
				return error(404, "This shop does not exist.");
			}
		}
		String needle = query.toLowerCase(Locale.ROOT);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items) {
			if ((shop != null && num(item, "shop_id") != num(shop, "id")) || !inMarket(r, shopById(num(item, "shop_id")))) {
				continue;
			}
			boolean match;
			if (barcode) {
				match = query.equals(str(item, "barcode")) || query.equalsIgnoreCase(str(item, "shop_item_number"));
			} else {
				match = (str(item, "name") + " " + str(item, "description") + " " + str(item, "manufacturer") + " "
						+ str(item, "shop_item_number")).toLowerCase(Locale.ROOT).contains(needle);
			}
			if (match) {
				found.add(item);
			}
		}
		if (barcode && found.isEmpty()) {
			return error(404, "No item found for this barcode.");
		}
		int min = Integer.MAX_VALUE;
		int max = 0;
		for (Map<String, Object> item : found) {
			min = Math.min(min, price(item));
			max = Math.max(max, price(item));
		}
		int minPrice = r.i("min_price", -1);
		int maxPrice = r.i("max_price", -1);
		List<Map<String, Object>> filtered = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : found) {
			if ((minPrice < 0 || price(item) >= minPrice * 100) && (maxPrice < 0 || price(item) <= maxPrice * 100)) { // the app sends whole euros
				filtered.add(item);
			}
		}
		sort(filtered, r.s("sort"));
		int limit = r.i("limit", 12);
		int offset = limit * Math.max(0, r.i("page", 1) - 1); // the app counts search pages from 1
		List<Map<String, Object>> shown = page(filtered, offset, limit);
		List<Object> shopList = new ArrayList<Object>();
		List<Integer> shopIds = new ArrayList<Integer>();
		for (Map<String, Object> item : shown) {
			if (!shopIds.contains(num(item, "shop_id"))) {
				shopIds.add(num(item, "shop_id"));
				shopList.add(wrap("Shop", shopJson(r, shopById(num(item, "shop_id")))));
			}
		}
		Map<String, Object> answer = ok("items", itemList(r, shown), "shops", shopList, "count_items", filtered.size(),
				"min_amount", found.isEmpty() ? 0 : min, "max_amount", max, "search_filters", new ArrayList<Object>(),
				"active_filters", new ArrayList<Object>());
		return paged(answer, offset + shown.size(), filtered.size());
	}

	/**
	 * A shop's texts carry numbered types (the app reads them as numbers: ShopTermsPage opens its terms as 1, its
	 * return policy as 2); named requests map onto them.
	 */
	private static final String[] SHOP_TEXT_TYPES = {"", "terms", "return_terms", "imprint", "shop_shipping_info"};

	private Map<String, Object> contentText(ShopApiServer.Request r, String type) {
		int id = r.i("id", 0);
		int shopId = r.i("shop_id", 0);
		if (shopId != 0 && type != null && java.util.Arrays.asList(SHOP_TEXT_TYPES).indexOf(type) > 0) {
			type = String.valueOf(java.util.Arrays.asList(SHOP_TEXT_TYPES).indexOf(type));
		}
		for (Map<String, Object> text : texts) {
			boolean match = id != 0 ? num(text, "id") == id
					: type != null && str(text, "type").equals(type) && num(text, "shop_id") == shopId;
			if (match) {
				return ok("ContentText", new LinkedHashMap<String, Object>(text));
			}
		}
		return error(404, "This text does not exist.");
	}

	Map<String, Object> cmsPage(int shopNumber, String key) {
		String wanted = key == null ? "start" : key;
		for (Map<String, Object> page : cmsPages) {
			if (num(page, "shop_number") == shopNumber && str(page, "key").equals(wanted)) {
				return page;
			}
		}
		return null;
	}

	private String cmsDocument(ShopApiServer.Request r, Map<String, Object> page) {
		Map<String, Object> shop = shopByNumber(num(page, "shop_number"));
		StringBuilder body = new StringBuilder(str(page, "html"));
		body.append("<p><img src=\"").append(image(r, shop.get("image"))).append("\" width=\"48\" height=\"48\" alt=\"\"></p><ul>");
		for (Map<String, Object> item : items) {
			if (num(item, "shop_id") == num(shop, "id")) {
				body.append("<li><a href=\"telbero://shop_item/").append(shop.get("shop_number")).append('/')
						.append(item.get("shop_item_number")).append("\">").append(escape(str(item, "name"))).append("</a> ")
						.append(euro(price(item))).append("</li>");
			}
		}
		return html(str(page, "title"), body.append("</ul>").toString());
	}

	/** /cms/<shop number>/<key> */
	String cmsHtml(ShopApiServer.Request r, String path) {
		String[] parts = path.split("/");
		Map<String, Object> page = cmsPage(parseInt(parts[0], 0), parts.length > 1 ? parts[1] : null);
		return page == null ? html("Not found", "<p>This page does not exist.</p>") : cmsDocument(r, page);
	}

	/** /channel/<url>: the marketplace start page, a shop's page (shop/<number>) or a shop's CMS page. */
	String channelPage(ShopApiServer.Request r, String path) {
		String[] parts = path.split("[/?]");
		if (parts.length > 1 && parts[0].equals("shop")) {
			Map<String, Object> shop = shopByNumber(parseInt(parts[1], -1));
			if (shop == null) {
				return html("Not found", "<p>This shop does not exist.</p>");
			}
			Map<String, Object> page = cmsPage(num(shop, "shop_number"), parts.length > 2 ? parts[2] : null);
			if (page != null) {
				return cmsDocument(r, page);
			}
			return html(str(shop, "name"), "<p>" + escape(str(shop, "description")) + "</p>");
		}
		StringBuilder body = new StringBuilder("<ul>");
		for (Map<String, Object> shop : shops) {
			if (num(shop, "is_test") == 0) {
				body.append("<li><img src=\"").append(image(r, shop.get("image"))).append("\" width=\"24\" height=\"24\" alt=\"\"> ")
						.append("<a href=\"").append(r.base).append("/channel/shop/").append(shop.get("shop_number")).append("\">")
						.append(escape(str(shop, "name"))).append("</a> ").append(escape(str(shop, "description"))).append("</li>");
			}
		}
		body.append("</ul><p><a href=\"telbero://catalogs\">Catalogues</a> | <a href=\"telbero://cart\">Cart</a></p>");
		return html("Marketplace", body.toString());
	}

	Map<String, Object> catalog(int id) {
		for (Map<String, Object> catalog : catalogs) {
			if (num(catalog, "id") == id) {
				return catalog;
			}
		}
		return null;
	}

	Map<String, Object> catalogJson(ShopApiServer.Request r, Map<String, Object> catalog) {
		Map<String, Object> shop = shopById(num(catalog, "shop_id"));
		List<Object> pageIds = new ArrayList<Object>();
		for (Map<String, Object> page : list(catalog, "pages")) {
			pageIds.add(page.get("page"));
		}
		String image = image(r, catalog.get("image"));
		return Json.obj("id", catalog.get("id"), "shop_id", catalog.get("shop_id"), "shop_number", shop.get("shop_number"),
				"name", catalog.get("name"), "description", catalog.get("description"), "is_orderable", catalog.get("is_orderable"),
				"pages_count", pageIds.size(), "image_url", image, "image_url_small", image, "image_url_small@2x", image,
				"pages", pageIds, "is_highlight", num(catalog, "is_highlight"));
	}

	private Map<String, Object> pageJson(ShopApiServer.Request r, Map<String, Object> catalog, Map<String, Object> page) {
		String image = image(r, page.get("image"));
		return Json.obj("id", page.get("id"), "catalog_id", catalog.get("id"), "page", page.get("page"),
				"image_url", image, "image_url_small", image, "image_url_big", image,
				"marker_count", list(page, "markers").size());
	}

	private Map<String, Object> catalogPages(ShopApiServer.Request r, Map<String, Object> catalog, List<Map<String, Object>> pages) {
		List<Object> pageList = new ArrayList<Object>();
		List<Object> markers = new ArrayList<Object>();
		for (Map<String, Object> page : pages) {
			pageList.add(wrap("CatalogPage", pageJson(r, catalog, page)));
			for (Map<String, Object> marker : list(page, "markers")) {
				Map<String, Object> item = itemById.get(num(marker, "shop_item_id"));
				markers.add(wrap("CatalogPageMarker", Json.obj("id", marker.get("id"), "catalog_page_id", page.get("id"),
						"shop_item_id", marker.get("shop_item_id"), "params", String.valueOf(marker.get("shop_item_id")), "shop_item_number", item.get("shop_item_number"),
						"shop_id", item.get("shop_id"), "name", item.get("name"), "unit_amount_display", price(item),
						"position_x_percent", num(marker, "position_x_percent") / 100.0, "position_y_percent", num(marker, "position_y_percent") / 100.0))); // fractions of the page, as the app reads them
			}
		}
		Map<String, Object> info = catalogJson(r, catalog);
		return ok("catalog_id", catalog.get("id"), "pages_count", info.get("pages_count"), "pages", info.get("pages"),
				"catalog_pages", pageList, "catalog_page_markers", markers);
	}

	/** Finds the catalogue page whose picture has the colour nearest to the photo's mean colour. */
	private Map<String, Object> pageByPhoto(ShopApiServer.Request r) {
		if (r.upload == null) {
			return error(800, "The photo is missing.");
		}
		BufferedImage photo;
		try {
			photo = ImageIO.read(new ByteArrayInputStream(r.upload));
		} catch (Exception e) {
			photo = null;
		}
		if (photo == null) {
			return error(800, "The photo can't be read.");
		}
		long red = 0, green = 0, blue = 0;
		int count = 0;
		for (int y = 0; y < photo.getHeight(); y += Math.max(1, photo.getHeight() / 64)) {
			for (int x = 0; x < photo.getWidth(); x += Math.max(1, photo.getWidth() / 64)) {
				int rgb = photo.getRGB(x, y);
				red += (rgb >> 16) & 0xff;
				green += (rgb >> 8) & 0xff;
				blue += rgb & 0xff;
				count++;
			}
		}
		Map<String, Object> bestCatalog = null;
		Map<String, Object> bestPage = null;
		double best = Double.MAX_VALUE;
		for (Map<String, Object> catalog : catalogs) {
			for (Map<String, Object> page : list(catalog, "pages")) {
				for (Object[] colour : IMAGE_COLOURS) {
					if (colour[0].equals(page.get("image"))) {
						double dr = red / (double) count - (Integer) colour[1];
						double dg = green / (double) count - (Integer) colour[2];
						double db = blue / (double) count - (Integer) colour[3];
						double distance = Math.sqrt(dr * dr + dg * dg + db * db);
						if (distance < best) {
							best = distance;
							bestCatalog = catalog;
							bestPage = page;
						}
					}
				}
			}
		}
		if (bestPage == null || best > 100) {
			return error(404, "No catalogue page matches the photo.");
		}
		Map<String, Object> answer = catalogPages(r, bestCatalog, listOfPage(bestPage));
		answer.put("CatalogPage", pageJson(r, bestCatalog, bestPage));
		if (r.i("with_catalogs", 0) == 1) {
			answer.put("catalogs", listOf(wrap("Catalog", catalogJson(r, bestCatalog))));
		}
		return answer;
	}

	private static List<Map<String, Object>> listOfPage(Map<String, Object> page) {
		List<Map<String, Object>> pages = new ArrayList<Map<String, Object>>();
		pages.add(page);
		return pages;
	}

	Map<String, Object> addReview(int itemId, int score, String text, String author) {
		Map<String, Object> item = itemById.get(itemId);
		if (item == null) {
			return error(404, "This item does not exist.");
		}
		if (score < 1 || score > 10) {
			return error(800, "The score must be between 1 and 10.");
		}
		Map<String, Object> parent = parentOf.containsKey(itemId) ? parentOf.get(itemId) : item;
		Map<String, Object> review = Json.obj("id", nextReviewId++, "author", author, "score", score, "text", text == null ? "" : text,
				"date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date()));
		list(parent, "reviews").add(0, review);
		return ok("ShopItemReview", review);
	}
}
