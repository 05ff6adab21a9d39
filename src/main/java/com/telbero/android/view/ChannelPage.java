/*
 * Hosts an EmbeddedChannelPage as the activity's whole content and passes back presses, stop and
 * refresh to it. The launching intent goes to the embedded page at creation, and a hideActionBar
 * extra switches to a full-screen theme with no title.
 */
package com.telbero.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.telbero.android.controller.callback.RefreshCallback;

/**
 * Container containing the actual channel page.
 */
public class ChannelPage extends TelberoActivity implements RefreshCallback {
	
	private EmbeddedChannelPage embeddedPage;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		pushActivity(this);
		setRefreshEnabled(true);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Done before super.onCreate and setContentView, because requestFeature is refused once
		// content has been added.
		if (extras.containsKey("hideActionBar") && extras.getBoolean("hideActionBar")) {
        	getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
        	this.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);   
		}
		super.onCreate(savedInstanceState);
		embeddedPage = new EmbeddedChannelPage(this, intent);
		setContentView(embeddedPage);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// When the embedded page reports it did not go back, the default back handling runs.
		if (!embeddedPage.goBack()) {
			super.onBackPressed();	
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		embeddedPage.stopLoading();
	}
	
	/* (non-Javadoc)
	 * @see com.telbero.android.controller.callback.RefreshCallback#refresh()
	 */
	@Override
	public final void refresh() {
		embeddedPage.refresh();
	}
	
}
