package com.telbero.android.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.telbero.android.app12535.R;
import com.telbero.android.model.CategoryResult;

import java.lang.ref.WeakReference;

/**
 * Handles search UI messages on the UI thread; it holds the page weakly so queued messages don't
 * keep a closed page alive.
 */
final class BarcodeHandler extends Handler {
	
	private WeakReference pageRef;
	BarcodeHandler(BarcodePage page) {
		pageRef = new WeakReference(page);
	}
	
	public final void handleMessage(Message msg) {
		BarcodePage page = (BarcodePage) pageRef.get();
		
		// Messages that arrive after the page is gone or finishing are dropped.
		if (page == null || page.isFinishing()) {
			return;
		}
		
		switch (msg.what) {
		
		case 15:
			
			page.clearResults();
			page.refreshResults();
			page.messageHandler.sendEmptyMessage(4);
			
			if (page.searchField != null && page.searchField.getText() != null) {
				String tempString = page.searchField.getText().toString();
				
				// Places the cursor at the end of any non-blank search text.
				if (tempString != null && tempString.trim().length() > 0) {
					page.searchField.setSelection(tempString.length());
				}
			}
			
			if (!page.searchResults.isEmpty()) {
				page.emptyStateView.setVisibility(View.GONE);
				page.applyButton.setVisibility(View.VISIBLE);
				page.resetButton.setVisibility(View.VISIBLE);
				
				page.messageView.setVisibility(View.GONE);
				page.resultsView.setVisibility(View.GONE);

				page.searchDone = true;
				
				page.search(page.searchString, true);
				
			} else {
				page.emptyStateView.setVisibility(View.VISIBLE);
				page.applyButton.setVisibility(View.GONE);
				page.resetButton.setVisibility(View.GONE);
				page.messageView.setText(page.getString(R.string.search_usage));
				page.resultsView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				page.resultsView.setVisibility(View.VISIBLE);
				
				page.searchDone = true;
				
				page.search(page.searchString, false);
				page.messageHandler.sendEmptyMessage(4);
			}
			
			
			if (page.result != null && page.result.getMinPrice() != null && page.result.getMaxPrice() != null) {
				// With no user range (-1) the range comes from the result; if the prices don't
				// parse, everything from 0 to Long.MAX_VALUE is allowed.
				if (page.maxPrice == -1) {
	    			try {
	    				page.applyPriceRange(Long.parseLong(page.result.getMinPrice()), Long.parseLong(page.result.getMaxPrice()));
	    			} catch (RuntimeException ex) {
	    				page.applyPriceRange(0, Long.MAX_VALUE);
	    			}
	    					    			
	    			
    			} else {
    				// The user range is in whole units, so it is turned into cents here.
    				page.applyPriceRange((long) page.minPrice * 100, (long) page.maxPrice * 100);
    			}
	    		
				if (page.minPriceCents == -1) {
	    			// Turns cents into whole units, e.g. "1299" gives 12.99, then 12 once cast to
	    			// long.
	    			page.minPriceCents = (long) (Math.round((Double.parseDouble(page.result.getMinPrice()) / 100) * 100) / 100.0);
	    		}
	    		if (page.maxPriceCents == -1) {
	    			page.maxPriceCents = (long) (Math.round((Double.parseDouble(page.result.getMaxPrice()) / 100) * 100) / 100.0);
	    		}
				
				page.resetButton.setEnabled(true);
	    		page.resetButton.setTextColor(page.getResources().getColor(R.color.black));
				page.applyButton.setEnabled(true);
				page.applyButton.setTextColor(page.getResources().getColor(R.color.black));
				
				page.categoryResult = new CategoryResult(page.result.getJson());
			} else {
				// Without price data the buttons stay enabled but show in gray.
				page.resetButton.setEnabled(true);
	    		page.resetButton.setTextColor(page.getResources().getColor(R.color.gray));
				page.applyButton.setEnabled(true);
				page.applyButton.setTextColor(page.getResources().getColor(R.color.gray));
				break;
			}
			break;
			
		case 67: 
			// Message 67 carries a Bundle with the search text and, optionally, a shop number;
			// without one, shop 0 is used.
			Bundle data = (Bundle)msg.obj;
			
        	CharSequence tempString = data.getCharSequence("searchString");
			page.searchField.setText(tempString);
			
        	if (data.getBoolean("useShopNumber")) {
        		page.search(tempString.toString(), data.getInt("shopNumber"));
			} else {
				page.search(tempString.toString(), 0);
			}
			break;
			
		case 0:
			page.messageView.setVisibility(View.VISIBLE);
			page.resultsView.setVisibility(View.GONE);
			page.welcomeView.setVisibility(View.GONE);
			page.messageHandler.sendEmptyMessage(0);
			break;
			
		case 22: 
			
			page.onSearchFinished();
			
			break;
			
		case 70:
			page.progressView.setVisibility(View.VISIBLE);
			break;
			
		case 71:
			page.progressView.setVisibility(View.GONE);
			break;
		}
	}
}
