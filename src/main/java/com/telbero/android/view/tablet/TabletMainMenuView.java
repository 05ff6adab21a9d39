package com.telbero.android.view.tablet;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.LinkHandler;

public class TabletMainMenuView extends LinearLayout implements
AdapterView.OnItemClickListener {

	private CharSequence shopName, userData;
	private boolean userLoggedIn;
	/** the menu's rows: each shows its entry's title (and counter) and is tagged R.id.link with the entry's link */
	private final ArrayAdapter<Entry> entries;

	/**
	 * Inflated from the side menu layout (layout/tablet_main_menu).
	 */
	public TabletMainMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		entries = new EntryAdapter(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((ListView) findViewById(R.id.tablet_menu_list)).setAdapter(entries);
		((ListView) findViewById(R.id.tablet_menu_list)).setOnItemClickListener(this);
	}

	/** adds an entry under the given key; a tap hands its telbero:// link to LinkHandler */
	public final void addEntry(final CharSequence key, final CharSequence title, final String link) {
		entries.add(new Entry(key, title, link));
	}

	private Entry findEntry(final CharSequence key) {
		for (int i = 0; i < entries.getCount(); i++) {
			if (entries.getItem(i).key.equals(key.toString())) {
				return entries.getItem(i);
			}
		}
		return null;
	}

	/** shows the shop's name in the name line (while logged out) and as the title of the shop's start entry */
	public void setShopName(final CharSequence shopName) {
		this.shopName = shopName;
		if (findEntry("start") != null) {
			findEntry("start").title = shopName;
			entries.notifyDataSetChanged();
		}
		// The name view shows the shop name while logged out and the user data while logged in.
		if (!this.userLoggedIn) {
			final TextView userNameView = (TextView) findViewById(R.id.tablet_menu_user_name);
			userNameView.setText(this.shopName);
		}
	}

	/** shows the counter beside the title of the entry with the given key */
	public void setCounter(final CharSequence menuItemKey, final int counter) {
		if (findEntry(menuItemKey) != null) {
			findEntry(menuItemKey).counter = counter;
			entries.notifyDataSetChanged();
		}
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

	/** a menu entry: its key, title, counter (shown when above 0) and link */
	private static final class Entry {
		final String key;
		CharSequence title;
		int counter;
		final String link;

		Entry(final CharSequence key, final CharSequence title, final String link) {
			this.key = key.toString();
			this.title = title;
			this.link = link;
		}

		@Override
		public String toString() {
			return this.counter > 0 ? this.title + " (" + this.counter + ")" : String.valueOf(this.title);
		}
	}

	/** the plain rows of the menu (layout/tablet_menu_row), tagged R.id.link with their entry's link */
	private static final class EntryAdapter extends ArrayAdapter<Entry> {

		EntryAdapter(final Context context) {
			super(context, R.layout.tablet_menu_row);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final View row = super.getView(position, convertView, parent);
			row.setTag(R.id.link, getItem(position).link);
			return row;
		}
	}
}
