/*
 * Names the kinds of checkout steps: address, payment and shipping method.
 */
package com.telbero.android.view;

public enum CheckoutStepType {
	shipping,
	invoice,
	shipping_add,
	invoice_add,
	payment,
	payment_add_credit_cart,
	payment_add_bank_account,
	shipping_method;
}
