package com.telbero.android.view;

import android.os.Message;

/**
 * loads the channel content in the background and passes the result to the page's handler.
 */
final class EmbeddedChannelLoader extends Thread {
	private EmbeddedChannelPage page;
	
	EmbeddedChannelLoader(EmbeddedChannelPage page) {
		this.page = page;
	}
	/**
	 * Raises this thread's priority by one before loading; only CMS pages load anything, other
	 * pages get no message at all.
	 */
	public final void run() {
		
		setPriority(getPriority() + 1);
		
		if (page.cmsPage) {
			Message msg = new Message();
			if (page.cmsKey != null) {
				msg.obj = page.activity.connectionService.getCmsPageByKey(page.shopId, page.cmsKey);
			} else {
				msg.obj = page.activity.connectionService.getCmsPage(page.shopId);
			}
			// The page handler reads what 5 as the loaded channel or CMS result; obj may be
			// whatever the data client returned.
			msg.what = 5;
			page.handler.sendMessage(msg);
		}
	}
}
