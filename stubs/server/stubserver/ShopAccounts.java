/*
 * Stand-in for the shop's API server, which can't be had (see ShopApiServer): the customer side.
 * Keeps the state per device (cart, coupons, chosen shipping, favourites, logged-in account) and
 * per account (registration, password, autologin key, addresses, payment methods, placed orders,
 * favourites) and answers app_start, the user_*, payment_*, cart_*, favourite_list_*, orders_*,
 * shop_order_cart and review_add_review calls, and the page that stands in for PayPal.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class ShopAccounts {

	private static final String[] USER_FIELDS = {"gender", "first_name", "surname", "company", "street", "street_2",
		"zipcode", "city", "country_id", "state_id", "phone"};
	private static final String[] ADDRESS_FIELDS = {"gender", "first_name", "surname", "company", "street", "street_2",
		"zipcode", "city", "country_id", "state_id", "phone"};
	private static final String[] REQUIRED_ADDRESS_FIELDS = {"first_name", "surname", "street", "zipcode", "city", "country_id"};

	static final class Account {
		int id;
		String password;
		String autologinKey;
		boolean guest;
		final Map<String, Object> user = new LinkedHashMap<String, Object>();
		final List<Map<String, Object>> addresses = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> bankAccounts = new ArrayList<Map<String, Object>>();
		String defaultPayment = "PREPAY";
		final List<Map<String, Object>> orderGroups = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> orderItems = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> favourites = new ArrayList<Map<String, Object>>();
	}

	static final class Device {
		Account account;
		final List<Map<String, Object>> cart = new ArrayList<Map<String, Object>>();
		final List<Integer> couponIds = new ArrayList<Integer>();
		final Map<Integer, Integer> shipping = new LinkedHashMap<Integer, Integer>();
		final List<Map<String, Object>> favourites = new ArrayList<Map<String, Object>>();
		/** The texts that cart_add_input took, by id, until cart_add_items names them. */
		final Map<Integer, Map<String, Object>> inputs = new LinkedHashMap<Integer, Map<String, Object>>();

		List<Map<String, Object>> favourites() {
			return account != null ? account.favourites : favourites;
		}
	}

	private final ShopCatalog catalog;
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final List<Account> accounts = new ArrayList<Account>();
	/** Pending PayPal payments by token: device, items and whether they come from the cart. */
	private final Map<String, Map<String, Object>> paypal = new LinkedHashMap<String, Map<String, Object>>();
	private int nextId = 1;

	ShopAccounts(ShopCatalog catalog) {
		this.catalog = catalog;
	}

	private static int num(Map<String, Object> map, String key) {
		return ShopCatalog.num(map, key);
	}

	private static String str(Map<String, Object> map, String key) {
		return ShopCatalog.str(map, key);
	}

	private static Map<String, Object> error(int code, String message) {
		return ShopCatalog.error(code, message);
	}

	private static Map<String, Object> ok(Object... keyValues) {
		return ShopCatalog.ok(keyValues);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	Device device(ShopApiServer.Request r) {
		Device device = devices.get(r.deviceId());
		if (device == null) {
			device = new Device();
			devices.put(r.deviceId(), device);
		}
		return device;
	}

	private Account accountByMail(String mail) {
		for (Account account : accounts) {
			if (!account.guest && mail != null && str(account.user, "mail").equalsIgnoreCase(mail.trim())) {
				return account;
			}
		}
		return null;
	}

	private static boolean validMail(String mail) {
		return mail != null && mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static Map<String, Object> notLoggedIn() {
		return error(100, "Please log in first.");
	}

	// ----- dispatch

	Object answer(String call, ShopApiServer.Request r) {
		Device device = device(r);
		Account account = device.account;
		if (call.equals("app_start")) {
			return appStart(r, device);
		} else if (call.equals("user_login_connect_combined")) {
			Account found = accountByMail(r.s("mail", "email", "user"));
			if (found == null || !found.password.equals(r.s("password", "pass"))) {
				return error(401, "The e-mail address or the password is wrong.");
			}
			device.account = found;
			return ok("autologin_key", found.autologinKey, "User", userJson(found));
		} else if (call.equals("user_logout")) {
			device.account = null;
			return ok();
		} else if (call.equals("user_register") || call.equals("connect_register") || call.equals("register_guest_user")) {
			return register(r, device, call.equals("register_guest_user"));
		} else if (call.equals("review_add_review")) {
			if (account == null) {
				return notLoggedIn();
			}
			String author = str(account.user, "first_name") + " " + (str(account.user, "surname") + " ").charAt(0) + ".";
			return catalog.addReview(r.i("shop_item_id", -1), r.i("score", 0), r.s("text"), author.trim());
		} else if (call.startsWith("cart_") || call.equals("shop_get_shipping_services")) {
			return cartCall(call, r, device);
		} else if (call.startsWith("favourite_list_")) {
			return favouriteCall(call, r, device);
		} else if (call.equals("paypal_express_checkout")) {
			return paypalCheckout(r, device);
		}
		if (!call.startsWith("user_") && !call.startsWith("payment_") && !call.startsWith("orders_")
				&& !call.equals("shop_order_cart") && !call.equals("thomann_order_history")) {
			return null;
		}
		if (account == null) {
			return notLoggedIn();
		}
		if (call.equals("user_get_data")) {
			return ok("User", userJson(account));
		} else if (call.equals("user_change_mail")) {
			Map<String, Object> user = r.map("User");
			String mail = user != null ? str(user, "mail") : r.s("mail");
			if (!validMail(mail)) {
				return validation("mail", "invalid");
			}
			Account other = accountByMail(mail);
			if (other != null && other != account) {
				return validation("mail", "mailNotUnique");
			}
			account.user.put("mail", mail.trim());
			return ok("User", userJson(account));
		} else if (call.equals("user_change_password")) {
			if (account.password == null || !account.password.equals(r.s("old_password"))) {
				return error(802, "The old password is wrong.");
			}
			String password = r.s("password");
			if (password == null || password.length() < 6) {
				return validation("password", "tooShort");
			}
			account.password = password;
			return ok("User", userJson(account));
		} else if (call.equals("user_change_data")) {
			Map<String, Object> user = r.map("User");
			if (user == null) {
				return validation("User", "required");
			}
			for (String field : USER_FIELDS) {
				if (user.containsKey(field)) {
					account.user.put(field, user.get(field) == null ? "" : user.get(field).toString());
				}
			}
			return ok("User", userJson(account));
		} else if (call.equals("user_get_spi_infos")) {
			return spiInfos(account, ok());
		} else if (call.equals("user_add_shipping_address") || call.equals("user_add_invoice_address")) {
			return saveAddress(r, account, call.equals("user_add_shipping_address") ? "shipping" : "invoice");
		} else if (call.equals("user_delete_address")) {
			Map<String, Object> address = find(account.addresses, r.i("address_id", -1));
			if (address == null) {
				return error(404, "This address does not exist.");
			}
			account.addresses.remove(address);
			if (num(address, "is_default") == 1) {
				for (Map<String, Object> other : account.addresses) {
					if (str(other, "type").equals(str(address, "type"))) {
						other.put("is_default", 1);
						break;
					}
				}
			}
			return spiInfos(account, ok());
		} else if (call.equals("user_set_default_spi")) {
			return setDefaults(r, account);
		} else if (call.equals("payment_add_credit_card")) {
			// A bank account parsed from the spi infos keeps this endpoint: its fields tell it apart.
			return r.s("card_number") == null && r.s("bank_account_number") != null ? saveBankAccount(r, account) : saveCard(r, account);
		} else if (call.equals("payment_add_bank_account")) {
			return saveBankAccount(r, account);
		} else if (call.equals("payment_delete_credit_card") || call.equals("payment_delete_bank_account")) {
			boolean card = call.equals("payment_delete_credit_card");
			List<Map<String, Object>> list = card ? account.cards : account.bankAccounts;
			Map<String, Object> entry = find(list, r.i(card ? "users_credit_card_id" : "users_bank_account_id", -1));
			if (entry == null) {
				return error(404, "This payment method does not exist.");
			}
			list.remove(entry);
			if (account.defaultPayment.equals((card ? "CC:" : "DEBIT:") + entry.get("id"))) {
				account.defaultPayment = "PREPAY";
			}
			return spiInfos(account, ok());
		} else if (call.equals("orders_get_recent") || call.equals("orders_get_archive")) {
			return orders(account, call.equals("orders_get_archive"), r);
		} else if (call.equals("thomann_order_history")) {
			return orderHistoryPage(account);
		} else if (call.equals("shop_order_cart")) {
			return orderCart(r, device, account);
		}
		return null;
	}

	private static Map<String, Object> validation(String field, String problem) {
		Map<String, Object> answer = error(800, "Please check the field " + field + ".");
		answer.put("validation_errors", Json.obj(field, problem));
		return answer;
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, int id) {
		for (Map<String, Object> entry : list) {
			if (num(entry, "id") == id) {
				return entry;
			}
		}
		return null;
	}

	// ----- start, registration

	private Map<String, Object> appStart(ShopApiServer.Request r, Device device) {
		String key = r.s("autologin_key");
		if (key != null) {
			for (Account account : accounts) {
				if (key.equals(account.autologinKey)) {
					device.account = account;
				}
			}
		}
		List<Object> markets = new ArrayList<Object>();
		for (Map<String, Object> market : catalog.markets) {
			markets.add(catalog.marketJson(r, market));
		}
		Map<String, Object> answer = ok("markets", markets);
		if (device.account != null) {
			answer.put("User", userJson(device.account));
			answer.put("autologin_key", device.account.autologinKey);
		}
		return answer;
	}

	private Map<String, Object> userJson(Account account) {
		Map<String, Object> user = new LinkedHashMap<String, Object>(account.user);
		if (str(user, "state_id").isEmpty()) {
			user.remove("state_id");
		}
		user.put("id", account.id);
		user.put("is_guest", account.guest ? "1" : "0");
		user.put("customer_number", "K" + (10000 + account.id));
		return user;
	}

	/** user_register, connect_register (user, pass) and register_guest_user (email, phone, json_data addresses). */
	private Map<String, Object> register(ShopApiServer.Request r, Device device, boolean guest) {
		String mail = r.s("email", "mail", "user");
		String password = r.s("password", "pass");
		Map<String, Object> errors = new LinkedHashMap<String, Object>();
		if (!validMail(mail)) {
			errors.put("mail", mail == null ? "required" : "invalid");
		} else if (!guest && accountByMail(mail) != null) {
			errors.put("mail", "mailNotUnique");
		}
		if (!guest && (password == null || password.length() < 6)) {
			errors.put("password", password == null ? "required" : "tooShort");
		}
		Map<String, Object> invoice = r.map("userInvoiceAddress");
		Map<String, Object> shipping = r.map("userShippingAddress");
		if (invoice == null && r.s("street") != null) {
			invoice = new LinkedHashMap<String, Object>(r.params);
		}
		for (Map<String, Object> address : new Map[] {invoice, shipping}) {
			if (address != null) {
				for (String field : REQUIRED_ADDRESS_FIELDS) {
					if (str(address, field).trim().isEmpty()) {
						errors.put(field, "required");
					}
				}
			}
		}
		if (!errors.isEmpty()) {
			Map<String, Object> answer = error(800, "Please check the fields " + errors.keySet() + ".");
			answer.put("validation_errors", errors);
			return answer;
		}
		Account account = new Account();
		account.id = nextId++;
		account.guest = guest;
		account.password = password;
		account.autologinKey = UUID.randomUUID().toString().replace("-", "");
		account.user.put("mail", mail.trim());
		Map<String, Object> names = invoice != null ? invoice : r.params;
		for (String field : USER_FIELDS) {
			Object value = r.params.get(field) instanceof String ? r.params.get(field) : names.get(field);
			account.user.put(field, value == null ? "" : value.toString());
		}
		if (invoice != null) {
			addAddress(account, invoice, "invoice");
			addAddress(account, shipping != null ? shipping : invoice, "shipping");
		}
		accounts.add(account);
		device.account = account;
		return ok("autologin_key", account.autologinKey, "User", userJson(account));
	}

	// ----- addresses and payment methods

	private Map<String, Object> addAddress(Account account, Map<String, Object> fields, String type) {
		Map<String, Object> address = new LinkedHashMap<String, Object>();
		address.put("id", nextId++);
		address.put("type", type);
		for (String field : ADDRESS_FIELDS) {
			address.put(field, fields.get(field) == null ? "" : fields.get(field).toString());
		}
		if (str(address, "state_id").isEmpty()) {
			address.remove("state_id");
		}
		boolean first = true;
		for (Map<String, Object> other : account.addresses) {
			first &= !str(other, "type").equals(type);
		}
		address.put("is_default", first || "1".equals(String.valueOf(fields.get("is_default"))) ? 1 : 0);
		if (num(address, "is_default") == 1) {
			markDefault(account, address);
		}
		account.addresses.add(address);
		return address;
	}

	private static void markDefault(Account account, Map<String, Object> address) {
		for (Map<String, Object> other : account.addresses) {
			if (str(other, "type").equals(str(address, "type"))) {
				other.put("is_default", 0);
			}
		}
		address.put("is_default", 1);
	}

	private Map<String, Object> saveAddress(ShopApiServer.Request r, Account account, String type) {
		Map<String, Object> errors = new LinkedHashMap<String, Object>();
		for (String field : REQUIRED_ADDRESS_FIELDS) {
			if (r.s(field) == null) {
				errors.put(field, "required");
			}
		}
		if (!errors.isEmpty()) {
			Map<String, Object> answer = error(800, "Please fill in " + errors.keySet() + ".");
			answer.put("validation_errors", errors);
			return answer;
		}
		Map<String, Object> address = r.s("id") != null ? find(account.addresses, r.i("id", -1)) : null;
		if (address != null) {
			for (String field : ADDRESS_FIELDS) {
				if (r.params.containsKey(field)) {
					address.put(field, r.s(field) == null ? "" : r.s(field));
				}
			}
			if (str(address, "state_id").isEmpty()) {
				address.remove("state_id");
			}
			if ("1".equals(r.s("is_default"))) {
				markDefault(account, address);
			}
		} else {
			address = addAddress(account, r.params, type);
		}
		return spiInfos(account, ok("address_id", address.get("id"), "new_default_address_id", defaultAddressId(account, type)));
	}

	private static Object defaultAddressId(Account account, String type) {
		for (Map<String, Object> address : account.addresses) {
			if (str(address, "type").equals(type) && num(address, "is_default") == 1) {
				return address.get("id");
			}
		}
		return null;
	}

	private Map<String, Object> setDefaults(ShopApiServer.Request r, Account account) {
		String shippingId = r.s("shipping_address_id", "users_address_id", "delivery_address_id");
		String invoiceId = r.s("invoice_address_id");
		String group = r.s("payment_method_group_id");
		String paymentId = r.s("payment_id", "users_credit_card_id", "users_bank_account_id");
		if (shippingId == null && invoiceId == null && group == null) {
			// the payment list sends no fields to reload the lists after a delete
			return spiInfos(account, ok());
		}
		for (String id : new String[] {shippingId, invoiceId}) {
			if (id != null && find(account.addresses, ShopCatalog.parseInt(id, -1)) == null) {
				return error(404, "This address does not exist.");
			}
		}
		if (group != null) {
			group = group.toUpperCase(Locale.ENGLISH);
			if (group.equals("CC") || group.equals("DEBIT")) {
				if (find(group.equals("CC") ? account.cards : account.bankAccounts, ShopCatalog.parseInt(paymentId, -1)) == null) {
					return error(404, "This payment method does not exist.");
				}
				group += ":" + paymentId;
			}
			account.defaultPayment = group;
		}
		if (shippingId != null) {
			markDefault(account, find(account.addresses, ShopCatalog.parseInt(shippingId, -1)));
		}
		if (invoiceId != null) {
			markDefault(account, find(account.addresses, ShopCatalog.parseInt(invoiceId, -1)));
		}
		return spiInfos(account, ok("new_default_address_id", shippingId != null ? shippingId : invoiceId));
	}

	private static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	private Map<String, Object> saveCard(ShopApiServer.Request r, Account account) {
		String number = r.s("card_number") == null ? "" : r.s("card_number").replace(" ", "");
		if (!number.matches("\\d{13,19}") || !luhn(number)) {
			return validation("card_number", "invalid");
		}
		if (r.s("card_holder") == null) {
			return validation("card_holder", "required");
		}
		int month = r.i("expiry_month", 0);
		int year = r.i("expiry_year", -1);
		year = year < 100 ? 2000 + year : year;
		java.util.Calendar today = java.util.Calendar.getInstance();
		if (month < 1 || month > 12 || year * 12 + month < today.get(java.util.Calendar.YEAR) * 12 + today.get(java.util.Calendar.MONTH) + 1) {
			return validation("expiry_month", "expired");
		}
		Map<String, Object> card = find(account.cards, r.i("users_credit_card_id", -1));
		if (card == null) {
			card = Json.obj("id", nextId++);
			account.cards.add(card);
		}
		card.put("card_holder", r.s("card_holder"));
		card.put("card_number", number);
		card.put("expiry_month", String.format(Locale.ROOT, "%02d", month));
		card.put("expiry_year", String.valueOf(year));
		card.put("users_address_id", r.s("users_address_id"));
		account.defaultPayment = "CC:" + card.get("id"); // a new card is the one to pay with (the app goes on with it)
		return spiInfos(account, ok("users_credit_card_id", card.get("id")));
	}

	private Map<String, Object> saveBankAccount(ShopApiServer.Request r, Account account) {
		for (String field : new String[] {"bank_account_holder", "bank_account_number", "bank_code"}) {
			if (r.s(field) == null) {
				return validation(field, "required");
			}
		}
		if (!r.s("bank_account_number").replace(" ", "").matches("[0-9A-Za-z]{4,34}")) {
			return validation("bank_account_number", "invalid");
		}
		Map<String, Object> bank = find(account.bankAccounts, r.i("users_bank_account_id", -1));
		if (bank == null) {
			bank = Json.obj("id", nextId++);
			account.bankAccounts.add(bank);
		}
		for (String field : new String[] {"bank_account_holder", "bank_account_number", "bank_code", "bank_name", "delivery_address_id"}) {
			bank.put(field, r.s(field) == null ? "" : r.s(field));
		}
		account.defaultPayment = "DEBIT:" + bank.get("id");
		return spiInfos(account, ok("users_bank_account_id", bank.get("id")));
	}

	private static String mask(String number) {
		return number.length() <= 4 ? number : number.substring(0, number.length() - 4).replaceAll(".", "*") + number.substring(number.length() - 4);
	}

	/**
	 * The payment methods of an account: the plain groups, each stored card and bank account with its
	 * fields in payment_data, and a placeholder per group without payment_data that offers a new one.
	 */
	private List<Object> paymentMethods(Account account) {
		List<Object> entries = new ArrayList<Object>();
		int index = 1;
		String[][] groups = {{"PREPAY", "Prepayment", "Pay in advance by bank transfer."}, {"INVOICE", "Invoice", "Pay within 14 days."},
			{"PAYPAL", "PayPal", "Pay with your PayPal account."}};
		for (String[] group : groups) {
			entries.add(ShopCatalog.wrap("PaymentMethod", Json.obj("id", group[0], "payment_method_group_id", group[0],
					"name", group[1], "title", group[1], "description", group[2], "order_index", index++, "is_default", account.defaultPayment.equals(group[0]) ? "1" : "0")));
		}
		for (Map<String, Object> card : account.cards) {
			entries.add(ShopCatalog.wrap("PaymentMethod", Json.obj("id", "CC:" + card.get("id"), "payment_method_group_id", "CC",
					"name", "Credit card", "title", "Credit card", "description", mask(str(card, "card_number")), "order_index", index++, "payment_id", card.get("id"),
					"payment_data", Json.obj("users_credit_card_id", card.get("id"), "card_holder", card.get("card_holder"),
							"card_number", mask(str(card, "card_number")), "expiry_month", card.get("expiry_month"),
							"expiry_year", card.get("expiry_year"), "users_address_id", card.get("users_address_id")), "is_verification_code_required", "1",
					"is_default", account.defaultPayment.equals("CC:" + card.get("id")) ? "1" : "0")));
		}
		entries.add(ShopCatalog.wrap("PaymentMethod", Json.obj("id", "CC", "payment_method_group_id", "CC", "name", "Credit card",
				"title", "Credit card", "description", "Add a new credit card.", "order_index", index++, "is_default", "0")));
		for (Map<String, Object> bank : account.bankAccounts) {
			entries.add(ShopCatalog.wrap("PaymentMethod", Json.obj("id", "DEBIT:" + bank.get("id"), "payment_method_group_id", "DEBIT",
					"name", "Direct debit", "title", "Direct debit", "description", mask(str(bank, "bank_account_number")), "order_index", index++, "payment_id", bank.get("id"),
					"payment_data", Json.obj("users_bank_account_id", bank.get("id"), "bank_account_holder", bank.get("bank_account_holder"),
							"bank_account_number", mask(str(bank, "bank_account_number")), "bank_code", bank.get("bank_code"),
							"bank_name", bank.get("bank_name"), "delivery_address_id", bank.get("delivery_address_id")),
					"is_default", account.defaultPayment.equals("DEBIT:" + bank.get("id")) ? "1" : "0")));
		}
		entries.add(ShopCatalog.wrap("PaymentMethod", Json.obj("id", "DEBIT", "payment_method_group_id", "DEBIT", "name", "Direct debit",
				"title", "Direct debit", "description", "Add a new bank account.", "order_index", index++, "is_default", "0")));
		return entries;
	}

	/** spi_infos: each delivery address with the invoice addresses and the payment methods. */
	private Map<String, Object> spiInfos(Account account, Map<String, Object> answer) {
		List<Object> invoices = new ArrayList<Object>();
		for (Map<String, Object> address : account.addresses) {
			if (str(address, "type").equals("invoice")) {
				invoices.add(ShopCatalog.wrap("UsersAddress", new LinkedHashMap<String, Object>(address)));
			}
		}
		List<Object> infos = new ArrayList<Object>();
		for (Map<String, Object> address : account.addresses) {
			if (str(address, "type").equals("shipping")) {
				Map<String, Object> json = new LinkedHashMap<String, Object>(address);
				json.put("invoice_addresses", invoices);
				json.put("payment_methods", Json.obj("entries", paymentMethods(account)));
				infos.add(ShopCatalog.wrap("UsersAddress", json));
			}
		}
		answer.put("spi_infos", infos);
		return answer;
	}

	// ----- cart

	private Object cartCall(String call, ShopApiServer.Request r, Device device) {
		String country = r.s("delivery_country_id");
		if (call.equals("cart_get_items")) {
			if (r.s("shipping_service_id") != null) {
				Map<String, Object> problem = selectShipping(device, r.i("shipping_service_id", -1));
				if (problem != null) {
					return problem;
				}
			}
			return cartJson(r, device, country);
		} else if (call.equals("shop_get_shipping_services")) {
			return ok("shipping_services", shippingServices(device, r.s("shop_id") != null ? r.i("shop_id", 0) : -1));
		} else if (call.equals("cart_add_items")) {
			List<Object> items = ShopApiServer.Request.list(r.params.get("items"));
			if (items.isEmpty()) {
				return error(800, "No items to add.");
			}
			List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
			for (Object entry : items) {
				Object line = cartLine((Map<String, Object>) entry, device);
				if (line instanceof String) {
					return error(800, (String) line);
				}
				added.add((Map<String, Object>) line);
			}
			List<Map<String, Object>> before = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> line : device.cart) {
				before.add(new LinkedHashMap<String, Object>(line));
			}
			for (Map<String, Object> line : added) {
				Map<String, Object> same = null;
				for (Map<String, Object> existing : device.cart) {
					if (existing.get("item_id").equals(line.get("item_id")) && existing.get("options").equals(line.get("options"))
							&& existing.get("inputs").equals(line.get("inputs"))) {
						same = existing;
					}
				}
				if (same != null) {
					same.put("quantity", num(same, "quantity") + num(line, "quantity"));
				} else {
					line.put("id", nextId++);
					device.cart.add(line);
				}
			}
			Map<String, Object> shortage = stockProblem(device.cart);
			if (shortage != null) {
				device.cart.clear();
				device.cart.addAll(before);
				return shortage;
			}
			return cartJson(r, device, country);
		} else if (call.equals("cart_edit_items")) {
			List<Object> changes = ShopApiServer.Request.list(r.params.get("cart_items"));
			Map<Integer, Integer> quantities = new LinkedHashMap<Integer, Integer>();
			for (Object change : changes) {
				Map<String, Object> entry = (Map<String, Object>) change;
				Map<String, Object> line = find(device.cart, num(entry, "cart_item_id"));
				if (line == null) {
					return error(404, "This cart item does not exist.");
				}
				quantities.put(num(entry, "cart_item_id"), Math.max(0, num(entry, "quantity")));
			}
			List<Map<String, Object>> changed = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> line : device.cart) {
				Map<String, Object> copy = new LinkedHashMap<String, Object>(line);
				if (quantities.containsKey(num(line, "id"))) {
					copy.put("quantity", quantities.get(num(line, "id")));
				}
				if (num(copy, "quantity") > 0) {
					changed.add(copy);
				}
			}
			Map<String, Object> shortage = stockProblem(changed);
			if (shortage != null) {
				return shortage;
			}
			device.cart.clear();
			device.cart.addAll(changed);
			dropOrphanCoupons(device);
			return cartJson(r, device, country);
		} else if (call.equals("cart_delete_items")) {
			List<Object> ids = ShopApiServer.Request.list(r.params.get("cart_item_ids"));
			if (ids.isEmpty()) {
				return error(800, "No cart item given.");
			}
			for (Object id : ids) {
				Map<String, Object> line = find(device.cart, ShopCatalog.parseInt(String.valueOf(id), -1));
				if (line == null) {
					return error(404, "This cart item does not exist.");
				}
				device.cart.remove(line);
			}
			dropOrphanCoupons(device);
			return cartJson(r, device, country);
		} else if (call.equals("cart_add_input")) {
			// one input field's text, kept as sent (URL-encoded, as the app reads user_input back) under a new id
			long fieldId = ShopCatalog.parseLong(r.s("shop_item_input_field_id"), -1);
			boolean known = false;
			for (Map<String, Object> item : catalog.items) {
				known |= catalog.inputField(item, fieldId) != null;
			}
			if (!known) {
				return error(404, "This input field does not exist.");
			}
			Map<String, Object> input = Json.obj("id", nextId++, "shop_item_input_field_id", fieldId, "user_input", r.s("text") == null ? "" : r.s("text"));
			device.inputs.put(num(input, "id"), input);
			return ok("inputs", ShopCatalog.listOf(ShopCatalog.wrap("ShopCartItemInput", input)));
		} else if (call.equals("cart_add_coupon")) {
			String code = r.s("code");
			Map<String, Object> coupon = null;
			for (Map<String, Object> c : catalog.coupons) {
				if (code != null && str(c, "code").equalsIgnoreCase(code.trim())) {
					coupon = c;
				}
			}
			if (coupon == null) {
				return error(404, "This coupon code is unknown.");
			}
			if (device.couponIds.contains(num(coupon, "id"))) {
				return error(806, "This coupon is already in the cart.");
			}
			if (!shopIds(device).contains(num(coupon, "shop_id"))) {
				return error(805, "This coupon is valid at " + str(catalog.shopById(num(coupon, "shop_id")), "name")
						+ " only: add an item of that shop first.");
			}
			device.couponIds.add(num(coupon, "id"));
			return cartJson(r, device, country);
		} else if (call.equals("cart_remove_coupon")) {
			Integer id = r.i("coupon_id", -1);
			if (!device.couponIds.remove(id)) {
				return error(404, "This coupon is not in the cart.");
			}
			return cartJson(r, device, country);
		}
		return null;
	}

	/**
	 * A cart line from an item of cart_add_items or paypal_express_checkout: item_id or shop_item_id,
	 * quantity, options (option value ids), inputs (ids of the texts that cart_add_input took).
	 * Returns the reason as text when the item can't go into the cart.
	 */
	private Object cartLine(Map<String, Object> entry, Device device) {
		String itemId = str(entry, "item_id").isEmpty() ? str(entry, "shop_item_id") : str(entry, "item_id");
		Map<String, Object> item = catalog.itemById.get(ShopCatalog.parseInt(itemId, -1));
		if (item == null) {
			return "This item does not exist.";
		}
		if (!ShopCatalog.list(item, "children").isEmpty()) {
			return "Please choose a variant of " + str(item, "name") + ".";
		}
		int quantity = entry.get("quantity") == null ? 1 : num(entry, "quantity");
		if (quantity < 1) {
			return "The quantity must be at least 1.";
		}
		Map<String, Object> parent = catalog.parentOf.containsKey(num(item, "id")) ? catalog.parentOf.get(num(item, "id")) : item;
		List<Integer> options = new ArrayList<Integer>();
		List<Object> given = ShopApiServer.Request.list(entry.get("options"));
		for (Map<String, Object> option : ShopCatalog.list(parent, "options")) {
			Integer chosen = null;
			for (Object valueId : given) {
				Map<String, Object> value = catalog.optionValue(item, ShopCatalog.parseInt(String.valueOf(valueId), -1));
				if (value != null && value.get("option") == option) {
					chosen = num(value, "id");
				}
			}
			if (chosen == null) {
				return "Please choose: " + str(option, "name") + ".";
			}
			options.add(chosen);
		}
		List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>(ShopCatalog.list(parent, "input_fields"));
		Map<String, Object> inputs = new LinkedHashMap<String, Object>();
		for (Object id : ShopApiServer.Request.list(entry.get("inputs"))) {
			Map<String, Object> input = device.inputs.get(ShopCatalog.parseInt(String.valueOf(id), -1));
			if (input != null && catalog.inputField(item, ShopCatalog.parseLong(str(input, "shop_item_input_field_id"), -1)) != null && !str(input, "user_input").isEmpty()) {
				inputs.put(String.valueOf(input.get("shop_item_input_field_id")), input.get("user_input"));
			}
		}
		for (Map<String, Object> field : fields) {
			if (!inputs.containsKey(String.valueOf(field.get("id"))) && "1".equals(str(field, "is_required"))) {
				return "Please fill in: " + str(field, "label") + ".";
			}
		}
		return Json.obj("item_id", num(item, "id"), "shop_id", catalog.shopIdOf(item), "quantity", quantity, "options", options, "inputs", inputs);
	}

	private Map<String, Object> stockProblem(List<Map<String, Object>> lines) {
		Map<Integer, Integer> wanted = new LinkedHashMap<Integer, Integer>();
		for (Map<String, Object> line : lines) {
			Integer id = num(line, "item_id");
			wanted.put(id, (wanted.containsKey(id) ? wanted.get(id) : 0) + num(line, "quantity"));
		}
		for (Map.Entry<Integer, Integer> entry : wanted.entrySet()) {
			Map<String, Object> item = catalog.itemById.get(entry.getKey());
			int stock = catalog.stock(item);
			if (entry.getValue() > stock) {
				return error(803, stock == 0 ? str(item, "name") + " is sold out."
						: "Only " + stock + " of " + catalog.field(item, "name") + " are in stock.");
			}
		}
		return null;
	}

	private List<Integer> shopIds(Device device) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Map<String, Object> line : device.cart) {
			if (!ids.contains(num(line, "shop_id"))) {
				ids.add(num(line, "shop_id"));
			}
		}
		return ids;
	}

	private void dropOrphanCoupons(Device device) {
		List<Integer> shops = shopIds(device);
		for (Iterator<Integer> it = device.couponIds.iterator(); it.hasNext();) {
			Map<String, Object> coupon = couponById(it.next());
			if (!shops.contains(num(coupon, "shop_id"))) {
				it.remove();
			}
		}
	}

	private Map<String, Object> couponById(int id) {
		for (Map<String, Object> coupon : catalog.coupons) {
			if (num(coupon, "id") == id) {
				return coupon;
			}
		}
		return null;
	}

	private Map<String, Object> selectShipping(Device device, int serviceId) {
		for (Map<String, Object> shop : catalog.shops) {
			for (Map<String, Object> service : ShopCatalog.list(shop, "shipping_services")) {
				if (num(service, "id") == serviceId) {
					device.shipping.put(num(shop, "id"), serviceId);
					return null;
				}
			}
		}
		return error(404, "This shipping service does not exist.");
	}

	private Map<String, Object> chosenService(Device device, Map<String, Object> shop) {
		List<Map<String, Object>> services = ShopCatalog.list(shop, "shipping_services");
		Integer chosen = device.shipping.get(num(shop, "id"));
		for (Map<String, Object> service : services) {
			if (chosen != null && num(service, "id") == chosen) {
				return service;
			}
		}
		return services.isEmpty() ? null : services.get(0);
	}

	private List<Object> shippingServices(Device device, int onlyShop) {
		List<Integer> ids = onlyShop >= 0 ? ShopCatalog.listOfInt(onlyShop) : shopIds(device);
		List<Object> list = new ArrayList<Object>();
		for (Integer shopId : ids) {
			Map<String, Object> shop = catalog.shopById(shopId);
			if (shop == null) {
				continue;
			}
			Map<String, Object> chosen = chosenService(device, shop);
			for (Map<String, Object> service : ShopCatalog.list(shop, "shipping_services")) {
				list.add(ShopCatalog.wrap("ShippingService", Json.obj("id", service.get("id"), "shop_id", shopId, "name", service.get("name"),
						"shipping_service_type", service.get("shipping_service_type"), "shipping_costs", service.get("shipping_costs"),
						"free_from", service.get("free_from"), "is_selected", service == chosen ? "1" : "0")));
			}
		}
		return list;
	}

	/** The price of one unit of a cart line: the item, its chosen option values and its filled input fields. */
	private int unitPrice(Map<String, Object> line) {
		Map<String, Object> item = catalog.itemById.get(num(line, "item_id"));
		int price = catalog.price(item);
		for (Object valueId : (List<Object>) line.get("options")) {
			price += num(catalog.optionValue(item, ((Number) valueId).intValue()), "additional_amount");
		}
		for (String fieldId : ((Map<String, Object>) line.get("inputs")).keySet()) {
			price += num(catalog.inputField(item, Long.parseLong(fieldId)), "additional_amount");
		}
		return price;
	}

	private int taxRate(String country) {
		for (Map<String, Object> market : catalog.markets) {
			if (str(market, "id").equalsIgnoreCase(country)) {
				return num(market, "tax_rate");
			}
		}
		return 19;
	}

	/** The tax line of a cart's sums, for the tax rate of its delivery country. */
	private static String taxText(int rate) {
		return "incl. " + rate + " % VAT";
	}

	/** Per-shop sums of a list of cart lines: items, coupon discount, shipping, complete, net. */
	private Map<String, Object> shopSums(Device device, Map<String, Object> shop, List<Map<String, Object>> lines,
			List<Integer> couponIds, String country) {
		int items = 0;
		int count = 0;
		for (Map<String, Object> line : lines) {
			items += unitPrice(line) * num(line, "quantity");
			count += num(line, "quantity");
		}
		int discount = 0;
		for (Integer id : couponIds) {
			Map<String, Object> coupon = couponById(id);
			if (num(coupon, "shop_id") == num(shop, "id")) {
				discount += Math.min(items - discount, coupon.get("percent") != null ? (int) Math.round(items * num(coupon, "percent") / 100.0) : num(coupon, "amount"));
			}
		}
		Map<String, Object> service = chosenService(device, shop);
		int free = service == null ? 0 : num(service, "free_from");
		int shipping = service == null || (free > 0 && items - discount >= free) ? 0 : num(service, "shipping_costs");
		int complete = items - discount + shipping;
		int rate = taxRate(country == null ? "DE" : country);
		int net = Math.round(complete * 100f / (100 + rate));
		boolean delivers = country == null || ShopCatalog.list(shop, "delivery_country_ids").contains(country.toUpperCase(Locale.ROOT));
		boolean minimumReached = items >= num(shop, "minimum_order_amount");
		return Json.obj("shop_id", shop.get("id"), "name", shop.get("name"), "count_items", count, "quantity", count,
				"amount_items", items, "amount", items, "amount_discount", discount, "amount_shipping", shipping,
				"shipping_costs", shipping,
				"amount_shipping_title", service == null ? "" : service.get("name"), "shipping_service_id", service == null ? null : service.get("id"),
				"amount_payment", 0, "amount_complete", complete, "amount_complete_gross", complete, "amount_complete_net", net,
				"amount_tax", complete - net, "tax_text", taxText(rate),
				"minimum_order_amount", shop.get("minimum_order_amount"), "delivery_country_ids", shop.get("delivery_country_ids"),
				"has_custom_shipping_info", "0", "is_orderable", delivers && minimumReached ? "1" : "0",
				"error_text", !delivers ? "This shop does not deliver to " + country + "."
						: !minimumReached ? "The minimum order amount is " + ShopCatalog.euro(num(shop, "minimum_order_amount")) + "." : "");
	}

	/** The cart as the ShoppingCart model reads it. */
	private Map<String, Object> cartJson(ShopApiServer.Request r, Device device, String country) {
		Map<String, Object> infos = new LinkedHashMap<String, Object>();
		List<Object> items = new ArrayList<Object>();
		int amountItems = 0, shipping = 0, complete = 0, net = 0, count = 0, discount = 0;
		for (Integer shopId : shopIds(device)) {
			Map<String, Object> shop = catalog.shopById(shopId);
			List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> line : device.cart) {
				if (num(line, "shop_id") == shopId) {
					lines.add(line);
				}
			}
			Map<String, Object> sums = shopSums(device, shop, lines, device.couponIds, country);
			infos.put(String.valueOf(shopId), ShopCatalog.wrap("ShopCartInfo", sums));
			amountItems += num(sums, "amount_items");
			shipping += num(sums, "amount_shipping");
			complete += num(sums, "amount_complete");
			net += num(sums, "amount_complete_net");
			count += num(sums, "count_items");
			discount += num(sums, "amount_discount");
		}
		for (Map<String, Object> line : device.cart) {
			items.add(cartItemJson(r, line));
		}
		List<Object> coupons = new ArrayList<Object>();
		for (Integer id : device.couponIds) {
			Map<String, Object> coupon = couponById(id);
			Map<String, Object> sums = (Map<String, Object>) ((Map<String, Object>) infos.get(str(coupon, "shop_id"))).get("ShopCartInfo");
			coupons.add(ShopCatalog.wrap("Coupon", Json.obj("id", coupon.get("id"), "shop_id", coupon.get("shop_id"), "code", coupon.get("code"),
					"name", coupon.get("name"), "cart_title", coupon.get("name"), "amount", sums.get("amount_discount"),
					"minimum_order_amount", coupon.get("minimum_order_amount") == null ? 0 : coupon.get("minimum_order_amount"))));
		}
		Map<String, Object> total = Json.obj("amount_items", amountItems, "amount_discount", discount, "amount_shipping", shipping,
				"shipping_costs", shipping,
				"amount_payment", 0, "amount_complete", complete, "amount_complete_gross", complete, "amount_complete_net", net,
				"count_items", count, "quantity", count, "legal_text", "Prices incl. VAT, plus shipping",
				"tax_text", taxText(taxRate(country == null ? "DE" : country)));
		return ok("shop_cart_infos", infos, "cart_items", items, "coupons", coupons,
				"complete_cart_info", ShopCatalog.wrap("ShopCartInfo", total),
				"shipping_services", shippingServices(device, -1), "amount_items", amountItems, "count_items", count);
	}

	private Map<String, Object> cartItemJson(ShopApiServer.Request r, Map<String, Object> line) {
		Map<String, Object> item = catalog.itemById.get(num(line, "item_id"));
		Map<String, Object> parent = catalog.parentOf.containsKey(num(item, "id")) ? catalog.parentOf.get(num(item, "id")) : item;
		int unit = unitPrice(line);
		StringBuilder propertiesText = new StringBuilder();
		List<Object> inputs = new ArrayList<Object>();
		Map<String, Object> texts = (Map<String, Object>) line.get("inputs");
		for (Map<String, Object> field : ShopCatalog.list(parent, "input_fields")) {
			Map<String, Object> json = Json.obj("ShopItemInputField", ShopCatalog.inputFieldJson(parent, field));
			String text = (String) texts.get(String.valueOf(field.get("id")));
			if (text != null) {
				json.put("ShopCartItemInput", Json.obj("shop_item_input_field_id", field.get("id"), "user_input", text));
				propertiesText.append(str(field, "label")).append(": ").append(ShopApiServer.decode(text)).append('\n');
			}
			inputs.add(json);
		}
		List<Object> options = new ArrayList<Object>();
		for (Object valueId : (List<Object>) line.get("options")) {
			Map<String, Object> value = catalog.optionValue(item, ((Number) valueId).intValue());
			Map<String, Object> option = (Map<String, Object>) value.get("option");
			options.add(Json.obj("ShopItemOption", Json.obj("id", option.get("id"), "name", option.get("name")),
					"ShopItemOptionValue", ShopCatalog.optionValueJson(option, value, 0)));
			propertiesText.append(str(option, "name")).append(": ").append(str(value, "name")).append('\n');
		}
		Map<String, Object> cartItem = Json.obj("id", line.get("id"), "shop_id", line.get("shop_id"), "shop_item_id", line.get("item_id"),
				"shop_item_number", item.get("shop_item_number"), "name", catalog.field(item, "name"), "quantity", line.get("quantity"),
				"unit_amount_display", catalog.price(item), "unit_amount_complete", unit, "amount", unit * num(line, "quantity"),
				"image_url_70", ShopCatalog.image(r, catalog.field(item, "image")), "properties_text", propertiesText.toString().trim());
		return Json.obj("ShopCartItem", cartItem, "inputs", inputs, "options", options);
	}

	// ----- favourites

	private Object favouriteCall(String call, ShopApiServer.Request r, Device device) {
		List<Map<String, Object>> favourites = device.favourites();
		if (call.equals("favourite_list_add_items")) {
			List<Object> entries = ShopApiServer.Request.list(r.params.get("items"));
			if (entries.isEmpty()) {
				return error(800, "No items given.");
			}
			for (Object entry : entries) {
				Map<String, Object> item = catalog.itemById.get(ShopCatalog.parseInt(itemIdOf(entry), -1));
				if (item == null) {
					return error(404, "This item does not exist.");
				}
				boolean present = false;
				for (Map<String, Object> favourite : favourites) {
					present |= num(favourite, "shop_item_id") == num(item, "id");
				}
				if (!present) {
					favourites.add(Json.obj("id", nextId++, "shop_item_id", item.get("id"), "shop_id", catalog.shopIdOf(item),
							"unit_amount_display", catalog.price(item), "order_index", favourites.size() + 1, "created", now()));
				}
			}
		} else if (call.equals("favourite_list_remove_items")) {
			List<Object> entries = ShopApiServer.Request.list(r.params.get("favourite_list_items"));
			for (Object entry : entries) {
				int id = ShopCatalog.parseInt(itemIdOf(entry), -1);
				Map<String, Object> found = null;
				for (Map<String, Object> favourite : favourites) {
					if (num(favourite, "id") == id || num(favourite, "shop_item_id") == id) {
						found = favourite;
					}
				}
				if (found == null) {
					return error(404, "This item is not on the favourite list.");
				}
				favourites.remove(found);
			}
		} else if (!call.equals("favourite_list_get_items")) {
			return null;
		}
		List<Object> list = new ArrayList<Object>();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> favourite : favourites) {
			list.add(ShopCatalog.wrap("FavouriteListItem", new LinkedHashMap<String, Object>(favourite)));
			items.add(catalog.itemById.get(num(favourite, "shop_item_id")));
		}
		return ok("favourite_list_items", list, "items", catalog.itemList(r, items));
	}

	private static String itemIdOf(Object entry) {
		if (entry instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) entry;
			return str(map, map.containsKey("item_id") ? "item_id" : map.containsKey("shop_item_id") ? "shop_item_id" : "id");
		}
		return String.valueOf(entry);
	}

	// ----- orders

	/** Checks and places an order of the given lines; returns the order group or an error answer. */
	private Map<String, Object> placeOrder(Device device, Account account, List<Map<String, Object>> lines, List<Integer> couponIds,
			Map<String, Object> shippingAddress, String group, String paymentId, String extra) {
		if (lines.isEmpty()) {
			return error(810, "The cart is empty.");
		}
		String country = str(shippingAddress, "country_id").toUpperCase(Locale.ROOT);
		List<Integer> shopIds = new ArrayList<Integer>();
		for (Map<String, Object> line : lines) {
			if (!shopIds.contains(num(line, "shop_id"))) {
				shopIds.add(num(line, "shop_id"));
			}
		}
		Map<Integer, Map<String, Object>> sums = new LinkedHashMap<Integer, Map<String, Object>>();
		for (Integer shopId : shopIds) {
			Map<String, Object> shop = catalog.shopById(shopId);
			if (!ShopCatalog.list(shop, "payment_methods").contains(group)) {
				return error(807, str(shop, "name") + " does not accept this payment method.");
			}
			List<Map<String, Object>> shopLines = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> line : lines) {
				if (num(line, "shop_id") == shopId) {
					shopLines.add(line);
				}
			}
			Map<String, Object> shopSums = shopSums(device, shop, shopLines, couponIds, country);
			if (!"1".equals(shopSums.get("is_orderable"))) {
				return error(808, str(shopSums, "error_text"));
			}
			shopSums.put("lines", shopLines);
			sums.put(shopId, shopSums);
		}
		Map<String, Object> shortage = stockProblem(lines);
		if (shortage != null) {
			return shortage;
		}
		int groupId = nextId++;
		int total = 0;
		for (Map.Entry<Integer, Map<String, Object>> entry : sums.entrySet()) {
			Map<String, Object> shopSums = entry.getValue();
			int orderId = nextId++;
			total += num(shopSums, "amount_complete");
			account.orders.add(Json.obj("id", orderId, "shop_orders_group_id", groupId, "shop_id", entry.getKey(),
					"order_number", "A" + (100000 + orderId), "created", now(), "amount_items", shopSums.get("amount_items"),
					"amount_discount", shopSums.get("amount_discount"), "amount_shipping", shopSums.get("amount_shipping"),
					"amount_complete", shopSums.get("amount_complete"), "amount_complete_net", shopSums.get("amount_complete_net"),
					"shipping_method", shopSums.get("amount_shipping_title"), "payment_method_group_id", group,
					"shipping_address_string", str(shippingAddress, "first_name") + " " + str(shippingAddress, "surname") + ", "
							+ str(shippingAddress, "street") + ", " + str(shippingAddress, "zipcode") + " " + str(shippingAddress, "city"),
					"is_paid", group.equals("PREPAY") || group.equals("INVOICE") ? "0" : "1", "is_shipped", "0",
					"shop_extra_fields", extra == null ? "" : extra));
			for (Map<String, Object> line : (List<Map<String, Object>>) shopSums.get("lines")) {
				Map<String, Object> item = catalog.itemById.get(num(line, "item_id"));
				account.orderItems.add(Json.obj("id", nextId++, "shop_order_id", orderId, "shop_item_id", item.get("id"),
						"shop_item_number", item.get("shop_item_number"), "name", catalog.field(item, "name"),
						"quantity", line.get("quantity"), "unit_amount_display", unitPrice(line),
						"amount", unitPrice(line) * num(line, "quantity")));
				item.put("stock", num(item, "stock") - num(line, "quantity"));
			}
		}
		Map<String, Object> orderGroup = Json.obj("id", groupId, "orders_group_number", "G" + (100000 + groupId), "created", now(),
				"is_paid", group.equals("PREPAY") || group.equals("INVOICE") ? "0" : "1", "is_shipped", "0",
				"amount_complete", total, "amount", total, "payment_method_group_id", group, "payment_id", paymentId,
				"shipping_address_string", str(shippingAddress, "first_name") + " " + str(shippingAddress, "surname") + ", "
						+ str(shippingAddress, "street") + ", " + str(shippingAddress, "zipcode") + " " + str(shippingAddress, "city"));
		account.orderGroups.add(orderGroup);
		return orderGroup;
	}

	private Map<String, Object> orderCart(ShopApiServer.Request r, Device device, Account account) {
		Map<String, Object> shipping = r.s("shipping_address_id") != null ? find(account.addresses, r.i("shipping_address_id", -1))
				: find(account.addresses, ShopCatalog.parseInt(String.valueOf(defaultAddressId(account, "shipping")), -1));
		if (shipping == null) {
			return error(811, "Please choose a delivery address.");
		}
		if (r.s("invoice_address_id") != null && find(account.addresses, r.i("invoice_address_id", -1)) == null) {
			return error(811, "Please choose an invoice address.");
		}
		String group = r.s("payment_method_group_id");
		if (group == null) {
			return error(812, "Please choose a payment method.");
		}
		group = group.toUpperCase(Locale.ENGLISH);
		String paymentId = r.s("payment_id");
		if ((group.equals("CC") && find(account.cards, ShopCatalog.parseInt(paymentId, -1)) == null)
				|| (group.equals("DEBIT") && find(account.bankAccounts, ShopCatalog.parseInt(paymentId, -1)) == null)) {
			return error(812, "Please choose a stored credit card or bank account.");
		}
		if (group.equals("CC") && (r.s("verification_code") == null || !r.s("verification_code").matches("\\d{3,4}"))) {
			return error(813, "Please enter the card's verification code.");
		}
		Map<String, Object> placed = placeOrder(device, account, device.cart, device.couponIds, shipping, group, paymentId, r.s("shop_extra_fields"));
		if (placed.containsKey("error")) {
			return placed;
		}
		device.cart.clear();
		device.couponIds.clear();
		return ok("orders_group_number", placed.get("orders_group_number"), "amount_complete", placed.get("amount_complete"),
				"finish_screen_html", finishHtml(placed, group));
	}

	private static String finishHtml(Map<String, Object> group, String payment) {
		return "<h2>Thank you for your order</h2><p>Order number " + group.get("orders_group_number") + ", total "
				+ ShopCatalog.euro(num(group, "amount_complete")) + ".</p>"
				+ (payment.equals("PREPAY") ? "<p>Please transfer the amount quoting the order number.</p>" : "");
	}

	private Map<String, Object> orders(Account account, boolean archive, ShopApiServer.Request r) {
		List<Object> groups = new ArrayList<Object>();
		List<Object> orders = new ArrayList<Object>();
		List<Object> items = new ArrayList<Object>();
		List<Object> shops = new ArrayList<Object>();
		List<Integer> shopIds = new ArrayList<Integer>();
		for (Map<String, Object> group : account.orderGroups) {
			if ("1".equals(group.get("is_shipped")) != archive) {
				continue;
			}
			groups.add(ShopCatalog.wrap("ShopOrdersGroup", new LinkedHashMap<String, Object>(group)));
			for (Map<String, Object> order : account.orders) {
				if (num(order, "shop_orders_group_id") != num(group, "id")) {
					continue;
				}
				orders.add(ShopCatalog.wrap("ShopOrder", new LinkedHashMap<String, Object>(order)));
				if (!shopIds.contains(num(order, "shop_id"))) {
					shopIds.add(num(order, "shop_id"));
					shops.add(ShopCatalog.wrap("Shop", catalog.shopJson(r, catalog.shopById(num(order, "shop_id")))));
				}
				for (Map<String, Object> item : account.orderItems) {
					if (num(item, "shop_order_id") == num(order, "id")) {
						Map<String, Object> json = new LinkedHashMap<String, Object>(item);
						json.put("image_url_70", ShopCatalog.image(r, catalog.field(catalog.itemById.get(num(item, "shop_item_id")), "image")));
						items.add(ShopCatalog.wrap("ShopOrdersItem", json));
					}
				}
			}
		}
		return ok("order_groups", groups, "shops", shops, "orders", orders, "items", items, "count_groups", groups.size());
	}

	/** The order history as one content page whose element's params hold the HTML text. */
	private Map<String, Object> orderHistoryPage(Account account) {
		StringBuilder html = new StringBuilder("<h2>Your orders</h2>");
		if (account.orderGroups.isEmpty()) {
			html.append("<p>You have not ordered yet.</p>");
		}
		for (Map<String, Object> group : account.orderGroups) {
			html.append("<h3>").append(group.get("orders_group_number")).append(" (").append(group.get("created")).append(")</h3><ul>");
			for (Map<String, Object> order : account.orders) {
				if (num(order, "shop_orders_group_id") != num(group, "id")) {
					continue;
				}
				for (Map<String, Object> item : account.orderItems) {
					if (num(item, "shop_order_id") == num(order, "id")) {
						html.append("<li>").append(item.get("quantity")).append(" x ").append(ShopCatalog.escape(str(item, "name")))
								.append(" ").append(ShopCatalog.euro(num(item, "amount"))).append("</li>");
					}
				}
			}
			html.append("</ul><p>Total ").append(ShopCatalog.euro(num(group, "amount_complete"))).append(", ")
					.append("1".equals(group.get("is_paid")) ? "paid" : "not paid yet").append("</p>");
		}
		Map<String, Object> element = Json.obj("ContentElement", Json.obj("id", 1, "type", "text",
				"params", Json.write(Json.obj("text", html.toString()))));
		return ok("order_history_page", Json.obj("ContentPage", Json.obj("id", 1, "title", "Order history",
				"content_elements", ShopCatalog.listOf(element))));
	}

	// ----- PayPal stand-in

	private Map<String, Object> paypalCheckout(ShopApiServer.Request r, Device device) {
		boolean useCart = !"false".equals(r.s("use_cart"));
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		if (useCart) {
			for (Map<String, Object> line : device.cart) {
				lines.add(new LinkedHashMap<String, Object>(line));
			}
		} else {
			for (Object entry : ShopApiServer.Request.list(r.params.get("items"))) {
				Object line = cartLine((Map<String, Object>) entry, device);
				if (line instanceof String) {
					return error(800, (String) line);
				}
				lines.add((Map<String, Object>) line);
			}
		}
		if (lines.isEmpty()) {
			return error(810, "There is nothing to pay.");
		}
		for (Map<String, Object> line : lines) {
			Map<String, Object> shop = catalog.shopById(num(line, "shop_id"));
			if (!ShopCatalog.list(shop, "payment_methods").contains("PAYPAL")) {
				return error(807, str(shop, "name") + " does not accept PayPal.");
			}
			List<Map<String, Object>> shopLines = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> other : lines) {
				if (num(other, "shop_id") == num(shop, "id")) {
					shopLines.add(other);
				}
			}
			Map<String, Object> sums = shopSums(device, shop, shopLines, device.couponIds, null);
			if (!"1".equals(sums.get("is_orderable"))) {
				return error(808, str(sums, "error_text"));
			}
		}
		Map<String, Object> shortage = stockProblem(lines);
		if (shortage != null) {
			return shortage;
		}
		// This stub makes the token itself from a random UUID and keeps the pending payment in its
		// own map, whereas PayPal's Express Checkout gets the token from PayPal's servers; the
		// redirect URL points back at this server's /paypal page, not at PayPal.
		String token = UUID.randomUUID().toString().replace("-", "");
		paypal.put(token, Json.obj("device", r.deviceId(), "lines", lines, "use_cart", useCart,
				"coupons", useCart ? new ArrayList<Integer>(device.couponIds) : new ArrayList<Integer>()));
		// the page that the app shows once PayPal reports success (telbero://payment/success)
		return ok("finish_screen_html", "<h2>Thank you for your order</h2><p>You paid with PayPal; the order shows in your order history.</p>",
				"finish_screen_redirect_url", r.base + "/paypal/" + token);
	}

	/** /paypal/<token>[/pay|/cancel]: the page standing in for PayPal's approval page. */
	String paypalPage(ShopApiServer.Request r, String path) {
		String[] parts = path.split("/");
		Map<String, Object> pending = paypal.get(parts[0]);
		if (pending == null) {
			return ShopCatalog.html("PayPal (stand-in)", "<p>This payment is unknown or finished.</p>"
					+ "<p><a href=\"telbero://payment/abort\">Back to the shop</a></p>");
		}
		List<Map<String, Object>> lines = (List<Map<String, Object>>) pending.get("lines");
		Device device = devices.get(str(pending, "device"));
		if (parts.length > 1 && parts[1].equals("cancel")) {
			paypal.remove(parts[0]);
			return ShopCatalog.html("PayPal (stand-in)", "<p>The payment was cancelled.</p>"
					+ "<p><a href=\"telbero://payment/abort\">Back to the shop</a></p>");
		}
		// Pay now places the order at once, without the PayPal login and approval that PayPal's
		// real page asks for. A device with no account gets a new guest account with fixed buyer
		// details, whereas PayPal would supply the payer's details from their PayPal account.
		if (parts.length > 1 && parts[1].equals("pay")) {
			Account account = device.account;
			if (account == null) {
				account = new Account();
				account.id = nextId++;
				account.guest = true;
				account.autologinKey = UUID.randomUUID().toString().replace("-", "");
				account.user.putAll(Json.obj("mail", "buyer" + account.id + "@paypal.example", "first_name", "PayPal",
						"surname", "Buyer", "street", "Example Street 1", "zipcode", "10115", "city", "Berlin", "country_id", "DE"));
				addAddress(account, account.user, "shipping");
				accounts.add(account);
				device.account = account;
			}
			Map<String, Object> address = find(account.addresses, ShopCatalog.parseInt(String.valueOf(defaultAddressId(account, "shipping")), -1));
			if (address == null) {
				address = account.user;
			}
			Map<String, Object> placed = placeOrder(device, account, lines, (List<Integer>) pending.get("coupons"), address, "PAYPAL", null, null);
			if (placed.containsKey("error")) {
				return ShopCatalog.html("PayPal (stand-in)", "<p>" + ShopCatalog.escape(str(placed, "error_message")) + "</p>"
						+ "<p><a href=\"telbero://payment/failure\">Back to the shop</a></p>");
			}
			paypal.remove(parts[0]);
			if (Boolean.TRUE.equals(pending.get("use_cart"))) {
				device.cart.clear();
				device.couponIds.clear();
			}
			return ShopCatalog.html("PayPal (stand-in)", finishHtml(placed, "PAYPAL")
					+ "<p><a href=\"telbero://payment/success\">Back to the shop</a></p>");
		}
		StringBuilder body = new StringBuilder("<p>This page stands in for PayPal.</p><ul>");
		int total = 0;
		for (Map<String, Object> line : lines) {
			Map<String, Object> item = catalog.itemById.get(num(line, "item_id"));
			total += unitPrice(line) * num(line, "quantity");
			body.append("<li>").append(line.get("quantity")).append(" x ").append(ShopCatalog.escape(String.valueOf(catalog.field(item, "name"))))
					.append("</li>");
		}
		body.append("</ul><p>Items: ").append(ShopCatalog.euro(total)).append("</p>")
				.append("<p><a href=\"").append(r.base).append("/paypal/").append(parts[0]).append("/pay\">Pay now</a> | ")
				.append("<a href=\"").append(r.base).append("/paypal/").append(parts[0]).append("/cancel\">Cancel</a></p>");
		return ShopCatalog.html("PayPal (stand-in)", body.toString());
	}
}
