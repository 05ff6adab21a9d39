/*
 * Applies search-result UI updates to a BarcodePage from message codes that SearchThread and
 * others post. It holds the page only weakly and drops every message once the page is gone or
 * finishing. Code 15 lays out the result screen and derives the price range, 22 appends fetched
 * results, 67 starts a search from a Bundle, 0 shows the result label, and 70 and 71 show or hide
 * the list footer while a page loads.
 */
package com.telbero.android.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.telbero.android.app12535.R;
import com.telbero.android.model.CategoryResult;

import java.lang.ref.WeakReference;

final class BarcodeHandler extends Handler {
	
	/**
	 * Weak, so queued messages don't keep a closed page from being garbage-collected.
	 */
	private WeakReference pageRef;
	BarcodeHandler(BarcodePage page) {
		pageRef = new WeakReference(page);
	}
	
	public final void handleMessage(Message msg) {
		BarcodePage page = (BarcodePage) pageRef.get();
		
		// Messages can still arrive after the page is destroyed or finishing, and its views are
		// not touched then.
		if (page == null || page.isFinishing()) {
			return;
		}
		
		switch (msg.what) {
		
		case 15:
			
			page.hideKeyboard();
			page.showSearchResult();
			page.handler.sendEmptyMessage(4);
			
			if (page.searchText != null && page.searchText.getText() != null) {
				String tempString = page.searchText.getText().toString();
				
				if (tempString != null && tempString.trim().length() > 0) {
					// The cursor moves to the end of the query only when the field holds non-blank
					// text.
					page.searchText.setSelection(tempString.length());
				}
			}
			
			// A non-empty adapter shows the sort and range controls and hides the usage hint. An
			// empty one shows the usage text and a new-search button instead, and sends message 4
			// to page.handler a second time. Both paths mark the search active.
			if (!page.adapter.isEmpty()) {
				page.newSearchButton.setVisibility(View.GONE);
				page.sortButton.setVisibility(View.VISIBLE);
				page.rangeButton.setVisibility(View.VISIBLE);
				
				page.resultLabel.setVisibility(View.GONE);
				page.searchButtonWrapper.setVisibility(View.GONE);

				page.searchActive = true;
				
				page.updateListHeader(page.searchString, true);
				
			} else {
				page.newSearchButton.setVisibility(View.VISIBLE);
				page.sortButton.setVisibility(View.GONE);
				page.rangeButton.setVisibility(View.GONE);
				page.resultLabel.setText(page.getString(R.string.search_usage));
				// The wrapper height is reset to wrap its content before the wrapper is made
				// visible.
				page.searchButtonWrapper.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				page.searchButtonWrapper.setVisibility(View.VISIBLE);
				
				page.searchActive = true;
				
				page.updateListHeader(page.searchString, false);
				page.handler.sendEmptyMessage(4);
			}
			
			
			if (page.searchResult != null && page.searchResult.getMinAmount() != null && page.searchResult.getMaxAmount() != null) {
				// maxPrice == -1 means no range has been chosen yet, so the button shows the raw
				// amounts. A chosen range is multiplied back by 100. Amounts that aren't whole
				// numbers, such as "19.99", fall back to 0 to Long.MAX_VALUE.
				if (page.maxPrice == -1) {
	    			try {
	    				page.setRangeButtonText(Long.parseLong(page.searchResult.getMinAmount()), Long.parseLong(page.searchResult.getMaxAmount()));
	    			} catch (RuntimeException ex) {
	    				page.setRangeButtonText(0, Long.MAX_VALUE);
	    			}
	    					    			
	    			
    			} else {
    				page.setRangeButtonText(page.minPrice * 100, page.maxPrice * 100);
    			}
	    		
				// Amounts are read as hundredths and truncated to whole units: "1999" gives 19.99,
				// which rounds through 1999 back to 19.99 and is then cast to 19.
				if (page.minPrice == -1) {
	    			try {
	    				page.minPrice = (long) (Math.round((Double.parseDouble(page.searchResult.getMinAmount()) / 100) * 100) / 100.0);
	    			} catch (NumberFormatException ex) {
	    				page.minPrice = 0;
	    			}
	    		}
	    		if (page.maxPrice == -1) {
	    			try {
	    				page.maxPrice = (long) (Math.round((Double.parseDouble(page.searchResult.getMaxAmount()) / 100) * 100) / 100.0);
	    			} catch (NumberFormatException ex) {
	    				// Long.MAX_VALUE / 100 keeps the later maxPrice * 100 from overflowing.
	    				page.maxPrice = Long.MAX_VALUE / 100;
	    			}
	    		}
				
				page.rangeButton.setEnabled(true);
	    		page.rangeButton.setTextColor(page.getResources().getColor(R.color.black));
				page.sortButton.setEnabled(true);
				page.sortButton.setTextColor(page.getResources().getColor(R.color.black));
				
				page.categoryResult = new CategoryResult(page.searchResult.getRawJson());
			} else {
				// Without both a min and a max amount, the buttons stay enabled but are drawn
				// gray, and categoryResult is left as it was.
				page.rangeButton.setEnabled(true);
	    		page.rangeButton.setTextColor(page.getResources().getColor(R.color.gray));
				page.sortButton.setEnabled(true);
				page.sortButton.setTextColor(page.getResources().getColor(R.color.gray));
				break;
			}
			break;
			
		case 67: 
			Bundle data = (Bundle)msg.obj;
			
        	// The Bundle must hold searchString; shop number 0 is passed when useShopNumber is
        	// false.
        	CharSequence tempString = data.getCharSequence("searchString");
			page.searchText.setText(tempString);
			
        	if (data.getBoolean("useShopNumber")) {
        		page.search(tempString.toString(), data.getInt("shopNumber"));
			} else {
				page.search(tempString.toString(), 0);
			}
			break;
			
		case 0:
			page.resultLabel.setVisibility(View.VISIBLE);
			page.searchButtonWrapper.setVisibility(View.GONE);
			// Hides the results and passes code 0 on to the page's own handler.
			page.resultWrapper.setVisibility(View.GONE);
			page.handler.sendEmptyMessage(0);
			break;
			
		case 22: 
			
			page.addSearchResults();
			
			break;
			
		case 70:
			// In SearchThread, 70 and 71 bracket each paged request, so the footer is visible
			// while a request runs.
			page.footerView.setVisibility(View.VISIBLE);
			break;
			
		case 71:
			page.footerView.setVisibility(View.GONE);
			break;
		}
	}
}
