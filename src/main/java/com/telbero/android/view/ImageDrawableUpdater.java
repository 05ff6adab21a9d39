/*
 * A Runnable that shows a loaded channel icon in a list row's holder.
 */
package com.telbero.android.view;

final class ImageDrawableUpdater implements Runnable {
	private ChannelIconLoadThread target = null;
	
	ImageDrawableUpdater(ChannelIconLoadThread target) {
		super();
		this.target = target;
	}

	@Override
	public final void run() {
		this.target.holder.icon.setImageDrawable(this.target.adapter.channelIcon);
		// Tags the icon view with true once the drawable is set.
		this.target.holder.icon.setTag(true);
	}
}
