/*
 * Loads the channel icon named by icon_url in the preloaded JSON on a background thread, with
 * no_item_image as the fallback, and stores it in the adapter's channelIcon. A usable bitmap is
 * then handed to the UI thread through ImageDrawableUpdater.
 */
package com.telbero.android.view;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.ImageHelper;

final class ChannelIconLoadThread extends Thread {

	final MainMenuAdapter adapter;
	final ListRowHolder holder;
	
	ChannelIconLoadThread(MainMenuAdapter adapter, ListRowHolder holder) {
		super();
		this.adapter = adapter;
		this.holder = holder;
	}
	
	@Override
	public final void run() {
		adapter.channelIcon = new BitmapStateDrawable(adapter.page.getResources(), ImageHelper.getInstance().loadImage(adapter.page, TelberoActivity.preloadedJson.getString("icon_url"), false, adapter.page.cacheDatabase, R.drawable.no_item_image));
		// A recycled bitmap can't be drawn, so it is replaced by a freshly decoded placeholder;
		// this path posts no UI update.
		if (adapter.channelIcon.getBitmap().isRecycled()) {
			Log.e("MainPageUnregistered", "Channel-Icon ist recycled! Benutze no_item_image!");
			adapter.channelIcon = new BitmapStateDrawable(adapter.page.getResources(), BitmapFactory.decodeResource(adapter.page.getResources(), R.drawable.no_item_image));
		} else {
			adapter.page.runOnUiThread(new ImageDrawableUpdater(this));
		}		
	}
	
}
