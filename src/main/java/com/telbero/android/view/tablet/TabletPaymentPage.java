/*
 * A tablet payment page that themes itself as a dialog without a title and opens each add-payment
 * form as a new instance of itself. Both jump methods put the matching CheckoutStepType name into
 * the selectedView extra and start the page for result 6.
 */
package com.telbero.android.view.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telbero.android.app12535.R;
import com.telbero.android.view.CheckoutStepType;
import com.telbero.android.view.PaymentPage;

public class TabletPaymentPage extends PaymentPage {

	@Override
	protected final void applyTheme() {
		this.setTheme(R.style.DialogNoTitleTheme);
	}
	
	@Override
	public void jumpToNewCreditCard(final View buttonView) {
		// Each call replaces the page's intentExtras and currentIntent fields, so the earlier
		// bundle and intent are dropped.
		this.intentExtras = new Bundle();
		this.intentExtras.putString("selectedView", CheckoutStepType.payment_add_credit_cart.toString());
		
		this.currentIntent = new Intent(this.getApplicationContext(),
				TabletPaymentPage.class);
		
		this.currentIntent.putExtras(this.intentExtras);
		
		// Both forms use request code 6, so a result cannot tell a credit card from a debit
		// account by its code.
		startActivityForResult(this.currentIntent, 6);
	}

	@Override
	public void jumpToNewDebitAccount(final View buttonView) {
		this.intentExtras = new Bundle();
		this.intentExtras.putString("selectedView", CheckoutStepType.payment_add_bank_account.toString());
		
		this.currentIntent = new Intent(this.getApplicationContext(),
				TabletPaymentPage.class);
		
		this.currentIntent.putExtras(this.intentExtras);
		
		startActivityForResult(this.currentIntent, 6);
	}

}
