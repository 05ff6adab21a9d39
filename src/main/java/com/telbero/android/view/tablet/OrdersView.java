/*
 * Lists the user's orders as OrderCartView cards inside a scroll view, with a centred progress bar
 * shown until data arrives. setMode stores the mode and starts an OrdersLoaderThread.
 * OrdersViewHandler then calls showOrders, which builds headed sections from orderData, or shows a
 * notice if a section is empty. Every card is kept in cartViews so toggleAllCarts can reach them
 * all.
 */
package com.telbero.android.view.tablet;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.TypefaceApplier;
import com.telbero.android.model.OrderCollection;
import com.telbero.android.model.UserAccount;
import com.telbero.android.view.TelberoActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class OrdersView extends FrameLayout {
	
	/**
	 * This class shows a list of the orders made by the user.
	 * 
	 * Each order from the fetched order data is added individually as a cart view to a vertical list.
	 */
	
	public int mode;

	private RelativeLayout loadingWrapper;
	
	private LinearLayout cartList;
	/**
	 * Read by showOrders and OrdersViewHandler; it must be non-null when either of them runs.
	 */
	OrderCollection orderData;
	/**
	 * Created on the first addOrderCarts call; toggleAllCarts is only reached from a card's click,
	 * so at least one card exists by then.
	 */
	private LinkedList cartViews;
	
	TelberoActivity activity;
	private TypefaceApplier helper;
		
	OrdersViewHandler handler;

	public OrdersView(Context context) {
		super(context);		

		final ViewParent viewParent = getParent();
		if (viewParent != null && viewParent instanceof View) {
			((View)getParent()).setBackground(null);
		}
				
		activity = (TelberoActivity)context;
		helper = new TypefaceApplier(activity);
		
		loadingWrapper = new RelativeLayout(activity);
		final ProgressBar progressBar = new ProgressBar(activity);
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, so the spinner is centred in its wrapper.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		progressBar.setLayoutParams(layoutParams);
		loadingWrapper.addView(progressBar);
		addView(loadingWrapper);
		
		handler = new OrdersViewHandler(this);
	}

	/**
	 * Each call starts a new loader thread.
	 */
	public void setMode(final int mode) {
		this.mode = mode;	
		new OrdersLoaderThread(this).start();
	}
	
	public final void showOrders() {		
		final ScrollView scrollView;
		TextView textView;
		String sorryString;
		
		scrollView = new ScrollView(activity);
		this.cartList = new LinearLayout(activity);
		this.cartList.setOrientation(LinearLayout.VERTICAL);
		
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// All headlines in one call share these params: 30 dp side margins, a 25 dp top margin and
		// no bottom margin.
		int margin = PriceUtils.dpToPx(30.0F, TelberoActivity.densityDpi);
		layoutParams.setMargins(margin, PriceUtils.dpToPx(25.0F, TelberoActivity.densityDpi), margin, 0);
		
		if (this.mode == 1) {

			// The counts decide both whether a section appears and how many groups are turned into
			// cards.
			int openOrdersCount = this.orderData.countOpen();
			int paidOrdersCount = this.orderData.countPaid();

			//in case there are open orders to display
			if (openOrdersCount > 0) {		

				//create a headline for this section: "Open Orders"
				TextView headline = new TextView(activity);
				headline.setTextSize(28f);
				headline.setTextColor(getResources().getColor(R.color.black));
				helper.applyRobotoLight(headline);
				headline.setText(R.string.made_orders_unpayed_orders);
				headline.setLayoutParams(layoutParams);

				this.cartList.addView(headline);
				addOrderCarts(orderData.getOpenGroups(), openOrdersCount);
			}

			//in case there are orders that are paid but not yet shipped
			if (paidOrdersCount > 0) {

				//create a headline for this section: "Waiting for shipping"
				TextView headline = new TextView(activity);
				headline.setTextSize(28f);
				headline.setTextColor(getResources().getColor(R.color.black));
				helper.applyRobotoLight(headline);
				headline.setText(R.string.waitingForShipping);
				headline.setLayoutParams(layoutParams);

				this.cartList.addView(headline);
				addOrderCarts(orderData.getPaidGroups(), paidOrdersCount);
			}


			// The notice is inflated straight into this FrameLayout, alongside the scroll view
			// added at the end.
			if (paidOrdersCount == 0 && openOrdersCount == 0) {
				inflate(activity, R.layout.no_open_orders_textview, this);
				textView = (TextView) findViewById(R.id.no_open_orders_textview);
				helper.applyRobotoLight(textView);
				sorryString = activity.getString(R.string.no_open_orders_string);
				textView.setText(sorryString);
			}
		}
		
		if (this.mode == 0) {

			int shippedOrderCount = orderData.countShipped();

			if (shippedOrderCount > 0) {

				//create a headline for this section: "Orders sent"
				TextView headline = new TextView(activity);
				helper.applyRobotoLight(headline);
				headline.setTextSize(28f);
				headline.setTextColor(getResources().getColor(R.color.black));
				headline.setText(R.string.made_orders_sent);
				headline.setLayoutParams(layoutParams);

				this.cartList.addView(headline);
				addOrderCarts(orderData.getShippedGroups(), shippedOrderCount);
			} else {

				inflate(activity, R.layout.no_open_orders_textview, this);
				textView = (TextView) findViewById(R.id.no_open_orders_textview);
				helper.applyRobotoLight(textView);
				sorryString = activity.getString(R.string.no_sent_orders_string);
				textView.setText(sorryString);
			}
		}
		
		// The scroll view is added even when it is empty, and the spinner is hidden last.
		scrollView.addView(this.cartList);
		addView(scrollView);
		loadingWrapper.setVisibility(View.GONE);
	}
	
	
	private void addOrderCarts(final ArrayList orders, final int count) {
		
		if (cartViews == null)
			cartViews = new LinkedList();
		
		// Reads the first count entries; count must not exceed the list's size.
		for (int i = 0; i < count; i++) {
			final UserAccount order= (UserAccount)orders.get(i);
			final OrderCartView orderCartView = new OrderCartView(activity);
			orderCartView.setData(activity, order, this);
			// Each card is kept so toggleAllCarts can reach it later.
			cartViews.add(orderCartView);
			cartList.addView(orderCartView);
		}
	}

	/**
	 * Calls toggleExpansion on every card; only the expanded ones react.
	 */
	public final void toggleAllCarts() {
		final Iterator iterator = cartViews.iterator();
		while (iterator.hasNext()) {
			final OrderCartView orderCart = (OrderCartView) iterator.next();
			orderCart.toggleExpansion();
		}
	}
}
