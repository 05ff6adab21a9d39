/*
 * Finds one content text for the terms page on a background thread. It reuses the page's cached
 * contentTexts when the entry has a non-blank title and text, and otherwise fetches the entry with
 * the cache database. The found text goes into selectedText and termsHandler gets code 26; a null
 * fetch sends nothing.
 */
package com.telbero.android.view;

import com.telbero.android.model.ContentTexts;

final class ContentTextLoader extends Thread {
	private ShopTermsPage page;
	private String contentId; 
	
	ContentTextLoader(ShopTermsPage page, String contentId) {
		this.page = page;
		this.contentId = contentId; 
	}
	
	public final void run() {
		setPriority(getPriority() + 1);
		
		// check, if contentText is already present
		if (page.contentTexts != null) {
			ContentTexts result = page.contentTexts.getText(contentId);
			// A blank title or text, such as "  ", forces a fetch.
			if (result != null && result.getString("title") != null && result.getString("title").trim().length() > 0 && result.getString("text") != null && result.getString("text").trim().length() > 0) {
				String msg = "no additional request required on contentText with id: " + contentId + " ("+ result.getString("title") + ")";
				
				page.selectedText = result;
				page.termsHandler.sendEmptyMessage(26);
				return;
			}
		}

		String msg = "getMiscContentTextsByID is required for contentText with id: " + contentId;
		
		page.selectedText = page.connectionService.getMiscContentText(contentId, page.cacheDatabase);

		if (page.selectedText != null) {
			page.termsHandler.sendEmptyMessage(26);
		}
	}
}
