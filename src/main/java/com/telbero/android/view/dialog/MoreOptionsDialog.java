/*
 * Shows a list of text options that addOption builds up and clearOptions empties, passing item
 * clicks to the listener given at construction. Labels and ids are kept in two parallel lists that
 * an ItemListAdapter reads directly. Every change must therefore reach both lists at the same
 * index and then call notifyDataSetChanged.
 */
package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.telbero.android.app12535.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public final class MoreOptionsDialog extends Dialog {

	protected ArrayList items = null;
	protected ArrayList itemIds = null;
	/**
	 * The adapter reads this soft reference to create each row view.
	 */
	protected SoftReference contextRef = null;

	private ListView listView;

	private BaseAdapter adapter = null;

	/**
	 * Dialog listing additional options as text items
	 * 
	 * @param context
	 * @param listener
	 */
	public MoreOptionsDialog(Context context, AdapterView.OnItemClickListener listener) {

		super(context);
		this.listView = null;

		this.contextRef = new SoftReference(context);
		SoftReference listenerRef = new SoftReference(listener);

		super.setContentView(R.layout.more_options_layout);
		super.setTitle(getContext().getString(R.string.more));

		this.listView = (ListView) findViewById(R.id.itemsList);

		// The lists are created before the adapter is built, because getCount reads items.size().
		this.items = new ArrayList();
		this.itemIds = new ArrayList();

		this.adapter = new ItemListAdapter(this);

		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(listener);
	}

	/**
	 * adds an option to the list
	 * 
	 * @param label
	 * @param itemId
	 */
	public final void addOption(String label, int itemId) {

		// An id that is already present is skipped, so the first label stays. Example:
		// addOption("A", 3) followed by addOption("B", 3) keeps only A.
		if(!this.itemIds.contains(itemId)) {

			this.items.add(label);
			this.itemIds.add(itemId);
		}

		// Refresh
		this.adapter.notifyDataSetChanged();

		Button itemButton = new Button((Context) this.contextRef.get());

		itemButton.setText(label);
		itemButton.setId(itemId);
	}

	/**
	 * clears all options
	 */
	public final void clearOptions() {

		this.items.clear();
		this.itemIds.clear();

		// Refresh
		this.adapter.notifyDataSetChanged();
	}
}
