/*
 * Turns a list of row maps into views by inflating itemLayout or reusing a recycled row, then
 * copying each from key's value into the view found under the matching to id. Text views get the
 * value's text, and image views go through bindImage. A single ImageLoader per adapter fetches the
 * remote images. Rows can be modified: binding an image key marks that row with image_in_cue.
 */
package com.telbero.android.controller.image;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbero.android.controller.CacheDatabase;
import com.telbero.android.view.TelberoActivity;

import java.util.List;
import java.util.Map;

/**
 * List adapter whose rows are maps: each key of "from" is bound to the view id at the same index
 * of "to". Image keys (image_url...) load through the adapter's ImageLoader, with the row's "icon"
 * drawable as placeholder; other image views are shown when their value is "1" or "true".
 */
public class ImageListAdapter extends BaseAdapter {

	protected TelberoActivity activity;
	protected LayoutInflater inflater;
	public List items;
	protected int itemLayout;
	protected String[] from;
	protected int[] to;
	public ImageLoader imageFetcher;

	public ImageListAdapter(TelberoActivity activity, List items, int itemLayout, String[] from, int[] to,
			CacheDatabase cacheDatabase) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.items = items;
		this.itemLayout = itemLayout;
		this.from = from;
		this.to = to;
		this.imageFetcher = new ImageLoader(activity, cacheDatabase);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old content, so every bound view must be set again below.
		View row = convertView != null ? convertView : inflater.inflate(itemLayout, parent, false);
		Map entry = (Map) items.get(position);
		// Binding stops at the shorter of from and to, and a null from binds nothing.
		for (int i = 0; from != null && i < from.length && i < to.length; i++) {
			View view = row.findViewById(to[i]);
			// A missing value or the string "null" is shown as empty text.
			Object value = entry.get(from[i]);
			// ImageView is tested before TextView; views of any other type are skipped.
			if (view instanceof ImageView) {
				bindImage((ImageView) view, entry, from[i], value);
			} else if (view instanceof TextView) {
				((TextView) view).setText(value == null || "null".equals(value) ? "" : value.toString());
			}
		}
		return row;
	}

	private void bindImage(ImageView view, Map entry, String key, Object value) {
		if (key.startsWith("image_url")) {
			Object icon = entry.get("icon");
			if (icon instanceof Integer) {
				// When the row has an icon, it replaces whatever a recycled view still showed
				// until the loader delivers the image.
				view.setImageResource((Integer) icon);
			}
			if (value != null && value.toString().length() > 0 && !"null".equals(value)) {
				// This writes into the row map, so items must hold mutable maps.
				entry.put("image_in_cue", true);
				imageFetcher.displayImage(value.toString(), view);
			}
		} else {
			// Only the exact strings "1" and "true" show the view; anything else, null included,
			// hides it with GONE so it takes no space.
			boolean shown = value != null && ("1".equals(value.toString()) || "true".equals(value.toString()));
			view.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}
}
