package com.telbero.android.view.tablet;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.LinkHandler;

public class TabletMainMenuView extends LinearLayout implements
AdapterView.OnItemClickListener {

	private CharSequence shopName, userData;
	private boolean userLoggedIn;

	/**
	 * Inflated from the side menu layout (layout/tablet_main_menu).
	 */
	public TabletMainMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((ListView) findViewById(R.id.tablet_menu_list)).setOnItemClickListener(this);
	}

	public void setShopName(final CharSequence shopName) {
		this.shopName = shopName;
		// The name view shows the shop name while logged out and the user data while logged in.
		if (!this.userLoggedIn) {
			final TextView userNameView = (TextView) findViewById(R.id.tablet_menu_user_name);
			userNameView.setText(this.shopName);
		}
	}

	public void setCounter(final CharSequence menuItemKey, final int counter) {
	}

	public void setUserData(final CharSequence username,
			final CharSequence userNumber) {
		this.userData = username;
		if (this.userLoggedIn) {
			final TextView userNameView = (TextView) findViewById(R.id.tablet_menu_user_name);
			userNameView.setText(this.userData);
		}
	}

	public final void showUserData(final CharSequence username,
			final CharSequence userNumber) {
		this.userData = username;
		if (!this.userLoggedIn) {
			final TextView userNameView = (TextView) findViewById(R.id.tablet_menu_user_name);
			userNameView.setText(this.userData);
		}
		// The flag is set only after the text update, so the update runs on the logged-out-to-in
		// transition.
		this.userLoggedIn = true;
	}

	final public void hideUserData() {
		if (this.userLoggedIn) {
			final TextView userNameView = (TextView) findViewById(R.id.tablet_menu_user_name);
			userNameView.setText(this.shopName != null ? this.shopName : "");
		}

		this.userLoggedIn = false;
	}

	@Override
	public void onItemClick(final AdapterView<?> arg0, final View arg1,
			final int entryIndex, final long arg3) {

		final View view = arg1;
		// The clicked row's R.id.link tag must hold a String link.
		new LinkHandler((String) view.getTag(R.id.link), (Activity) getContext()).performAction();
	}

}
