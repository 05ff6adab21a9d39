/*
 * Supplies the main-menu grid cells, pairing each title with an icon from items. When preloaded
 * channel JSON exists, an extra first cell shows the channel title and carries the -815 marker.
 * That cell's icon is fetched by a ChannelIconLoadThread on every bind, and the titles are read
 * one position behind items.
 */
package com.telbero.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbero.android.app12535.R;

import java.util.ArrayList;

public final class MainMenuAdapter extends BaseAdapter {

	final MainPageUnregistered page;
	/**
	 * getView indexes titles by row, so the array must have one title per fixed icon.
	 */
	private CharSequence[] titles;	
	/**
	 * Holds drawable ids, or -815 for the channel cell; getView unboxes each entry as an Integer.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * Written by ChannelIconLoadThread from a background thread.
	 */
	BitmapStateDrawable channelIcon; 
	
	public MainMenuAdapter(MainPageUnregistered page, Context context) {
		super();
		this.page = page;
		
		ImageView icon = new ImageView(page.getApplicationContext());
		
	 	titles = new CharSequence[] {
	 			page.getString(R.string.shops),
				page.getString(R.string.barcode),
				page.getString(R.string.catalogues),
				page.getString(R.string.coupons),
				page.getString(R.string.cart),
				page.getString(R.string.impressum),
				page.getString(R.string.facebook),
				page.getString(R.string.twitter)};
		
		page.baseContext = context;
		// The channel cell goes in at index 0, so the fixed cells follow it.
		if (TelberoActivity.hasPreloadedJson) {
			//channel Data
			items.add(0, -815);
		}
		
		//default
		items.add(R.drawable.mainpage_shops);
 		items.add(R.drawable.mainpage_scan);
 		items.add(R.drawable.kataloge_2x);
 		items.add(R.drawable.mainpage_gutschein);
 		items.add(R.drawable.mainpage_cart);
 		items.add(R.drawable.mainpage_impressum);
 		items.add(R.drawable.mainmenu_facebook);
 		items.add(R.drawable.mainmenu_twitter);
 	}
	
	public final void setItems(ArrayList items) {
		this.items = items;
	}
	
	public final void setTitles(CharSequence[] titles) {
		this.titles = titles;
	}
	
	@Override
	public final int getCount() {
		return items.size();
	}
	
	/**
	 * Cells carry no item objects or ids, so clicks must be handled by position.
	 */
	@Override
	public final Object getItem(int i) {
		return null;
	}
	
	@Override
	public final long getItemId(int i) {
		return 0l;
	}
	
	public final View getView(int i, View convertView, ViewGroup parent) {
		// ViewHolder
		ListRowHolder holder;
		// Inflate nur, wenn notwendig
		if ( null == convertView ) {
			// Inflate the layout ressource
			convertView = page.getLayoutInflater().inflate(
				R.layout.grid_view_icon_text,
				parent,
				false
			);
			// Add the ViewHolder to the View
			holder = new ListRowHolder();
			// The holder is reused with the recycled view, but its child views are looked up again
			// on every bind.
			convertView.setTag(holder);
		} else {
			// Den bereits existierenden View verwenden
			holder = (ListRowHolder) convertView.getTag();
		}

		// title
		holder.titleText = (TextView) convertView.findViewById( R.id.icon_text );

		// icon
		holder.icon = (ImageView) convertView.findViewById( R.id.icon_image );
		
		if (TelberoActivity.hasPreloadedJson) {
			if (i == 0) {
				holder.titleText.setText(TelberoActivity.preloadedJson.getString("title"));				
			} else {
				holder.titleText.setText(titles[i-1]);
			}
		} else {
			holder.titleText.setText(titles[i]);
		}
		
		// Every bind of the channel cell starts a new thread, so scrolling that cell back into
		// view loads the icon again.
		if ((Integer)items.get(i) == -815) {
			Thread channelIconLoadThread = new ChannelIconLoadThread(this, holder);
			channelIconLoadThread.start();
		} else {
			holder.icon.setImageResource((Integer)items.get(i));
		}
		return convertView;
	}
	
	
}
