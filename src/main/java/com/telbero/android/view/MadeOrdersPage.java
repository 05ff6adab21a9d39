package com.telbero.android.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.model.OrderCollection;
import com.telbero.android.model.UserAccount;

import java.util.ArrayList;

/**
 * The user's orders: the unpaid ones, those waiting for shipping and those sent, newest first.
 */
public class MadeOrdersPage extends TelberoActivity implements RefreshCallback {

	/** The orders, loaded by {@link MadeOrdersLoadThread} or {@link MadeOrdersReloadThread}. */
	OrderCollection orderList = null;
	/** Set after a payment was aborted; shows dialog 33 once the orders are shown. */
	boolean showPaymentAborted = false;
	/** Set when a finished payment asks for a fresh list. */
	boolean forceReload = false;

	/**
	 * Hides TelberoActivity's handler field.
	 */
	protected Handler handler = new MadeOrdersPageHandler(this);

	private LinearLayout orderContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pushActivity(this);
		// the orders load once the service is bound (refresh)
		setRefreshEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.made_orders_page);
		orderContainer = (LinearLayout) findViewById(R.id.madeOrdersContainer);

		if (intentExtras != null) {
			// A missing extra counts as false.
			showPaymentAborted = intentExtras.getBoolean("showPaymentAbortedDialog", false);
		}
		// The loading message shows from creation until the orders arrive.
		showLoadingMessage();
	}

	/**
	 * Loads the orders once the service is bound, and again when a payment asked for it.
	 */
	public final void refresh() {
		// The first refresh loads; later ones reload only when forceReload is set, else they do
		// nothing.
		if (orderList == null) {
			new MadeOrdersLoadThread(this).start();
		} else if (forceReload) {
			// Cleared before the reload starts, so another refresh in the meantime starts no
			// second reload.
			forceReload = false;
			showLoadingMessage();
			new MadeOrdersReloadThread(this).start();
		}
	}

	/**
	 * Lists the loaded orders in their three sections, or says that there are none.
	 */
	final void loadOrders() {
		// Cleared first so a reload doesn't add the sections twice.
		orderContainer.removeAllViews();
		addSection(R.string.made_orders_unpayed_orders, orderList.getOpenGroups());
		addSection(R.string.waitingForShipping, orderList.getPaidGroups());
		addSection(R.string.made_orders_sent, orderList.getShippedGroups());
		// No child after all three sections means every group list was empty.
		if (orderContainer.getChildCount() == 0) {
			final TextView empty = (TextView) View.inflate(this, R.layout.no_open_orders_textview, null);
			empty.setText(R.string.no_open_orders_string);
			orderContainer.addView(empty);
		}
	}

	final void refreshOrderList() {
		loadOrders();
	}

	private void addSection(final int headline, final ArrayList groups) {
		// An empty section adds no headline; groups must not be null.
		if (groups.isEmpty()) {
			return;
		}
		final TextView title = (TextView) View.inflate(this, R.layout.made_orders_headline, null);
		title.setText(headline);
		orderContainer.addView(title);

		// Fetched once for all rows.
		final CharSequence currency = getCurrencyId();
		for (int i = 0; i < groups.size(); i++) {
			final UserAccount group = (UserAccount) groups.get(i);
			final View row = View.inflate(this, R.layout.made_orders_item, null);
			((TextView) row.findViewById(R.id.bestellDatumText)).setText(group.getString("created"));
			((TextView) row.findViewById(R.id.bestellnummer)).setText(getString(R.string.product_order_number) + ": "
					+ group.getString("orders_group_number"));
			((TextView) row.findViewById(R.id.empfaenger)).setText(getString(R.string.receiver) + " "
					+ group.getString("shipping_address_string"));
			final TextView status = (TextView) row.findViewById(R.id.statusText);
			// Any is_paid other than 1 counts as unpaid and is checked first, so an unpaid shipped
			// order shows as unpaid.
			if (group.getInt("is_paid") != 1) {
				status.setText(R.string.orderIsNotPaid);
				status.setTextColor(getResources().getColor(R.color.red));
			} else if (group.getInt("is_shipped") == 1) {
				status.setText(R.string.orderIsSending);
				status.setTextColor(getResources().getColor(R.color.darkGreen));
			} else {
				status.setText(R.string.waitingForShipping);
				status.setTextColor(getResources().getColor(R.color.darkGreen));
			}
			((TextView) row.findViewById(R.id.totalamount)).setText(PriceUtils.formatCents(group.getString("amount"), currency));
			orderContainer.addView(row);
		}
	}
}
