package com.telbero.android.view.tablet.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.TypefaceApplier;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.tablet.MyAccountView;
import com.telbero.android.view.tablet.OrdersView;
import com.telbero.android.view.tablet.SettingsView;
import com.telbero.android.view.tablet.TelberoActivityTablet;

/**
 * This class is responsible for displaying the account tabs and displaying
 * the contents.
 *
 */
@SuppressLint("ValidFragment")
public final class AccountTabsFragment extends TrackedFragment implements TabHost.TabContentFactory {
	/* Needed objects */
	private TabHost tabHost;
	private TypefaceApplier styler;
	private TelberoActivityTablet activity;
	
	/**
	 * Constructor.
	 * 
	 * @param myActivity The activity this fragment is located in.
	 */
	public AccountTabsFragment(TelberoActivityTablet myActivity) {
		activity = myActivity;
		this.styler = new TypefaceApplier(activity);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/* load the dialog layout */
	    View tabView = inflater.inflate(R.layout.my_account_dialog, container, false);
	    // findViewById can return null if the layout lacks this id, yet setup() below is called
	    // before the null check, so a missing TabHost fails there first.
	    this.tabHost = (TabHost) tabView.findViewById(R.id.my_account_navigation);
	    
	    /* setup tabHost */
	    this.tabHost.setup();
	    
	    /* initialize tab content */
		if (this.tabHost != null) {
	        this.tabHost.getTabWidget().setOrientation(LinearLayout.VERTICAL);
	        // Clearing first keeps tabs from doubling when the view is created again for the same
	        // fragment.
	        this.tabHost.clearAllTabs();
	    }
	    // The tags "Tab1" to "Tab4" must match the strings tested in createTabContent; any other
	    // tag falls through to the account settings page.
	    addTab(getString(R.string.preferences_name), "Tab1");
	    addTab(getString(R.string.orders_recent_orders), "Tab2");
	    addTab(getString(R.string.orders_archived_orders), "Tab3");
	    addTab(getString(R.string.settings), "Tab4");
		return tabView;
	}
	
	/**
	 * A simple method to add a tab.
	 * 
	 * @param name The tab title.
	 * @param tag The tag used for identification.
	 */
	private void addTab(CharSequence name, CharSequence tag) {
		TabHost.TabSpec spec = this.tabHost.newTabSpec((String)tag);
		// The indicator is built from the base context, so getActivity() must be non-null here;
		// addTab is only safe while the fragment is attached.
		TextView tabTitle = new TextView(getActivity().getBaseContext());
		this.styler.applyRobotoLight(tabTitle);
		// The tab width passes 500 through pxToDp with the stored screen density, so the on-screen
		// width scales with that density.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PriceUtils.pxToDp(500.0F, TelberoActivity.densityDpi),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tabTitle.setBackgroundResource(R.drawable.myaccount_tab_bg_selector);
		tabTitle.setLayoutParams(params);
		tabTitle.setText(name);
		// This fragment is the content factory for every tab; TabHost calls createTabContent with
		// the tag to build the page lazily.
		spec.setContent(this);
		tabTitle.setTextColor(getResources().getColor(R.color.darkestgray));
		tabTitle.setTextSize(20);
		spec.setIndicator(tabTitle);
		tabTitle.bringToFront();
		tabHost.addTab(spec);
	}

	/* (non-Javadoc)
	 * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
	 */
	@Override
	public final View createTabContent(String tag) {
		String line = "instanziiere Tab: " + tag;
		FrameLayout tabContent;
		
		/* load orders page for recent and archived orders, settings page for options */
		if (tag.equals("Tab2")) {
			// Both order tabs share OrdersView and differ only by mode: 1 shows recent orders and
			// 0 shows archived ones.
			tabContent = new OrdersView(getActivity());
			/* recent orders */
			((OrdersView) tabContent).setMode(1);
		}
		else if (tag.equals("Tab3")) {
			tabContent = new OrdersView(getActivity());
			/* archived orders */
			((OrdersView) tabContent).setMode(0);
		}
		else if (tag.equals("Tab4")) {
			/* settings: push and the payment methods */
			tabContent = new SettingsView(getActivity());
		}
		else {
			tabContent = new MyAccountView(getActivity());
		}
		return tabContent;
	}

	/** the settings tab while it is the open tab, else null */
	public final SettingsView getOpenSettings() {
		return this.tabHost.getCurrentView() instanceof SettingsView ? (SettingsView) this.tabHost.getCurrentView() : null;
	}
	
}
