/*
 * Kinds of view: shipping and invoice addresses with their add forms, payment with two add forms,
 * and shipping method.
 */
package com.telbero.android.view.tablet;

public enum SelectedViewType {
	shipping, invoice, shipping_add, invoice_add, payment, payment_add_credit_cart, payment_add_bank_account, shipping_method
}
