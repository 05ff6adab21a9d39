/*
 * Starts a search for the chosen price range using max plus one, so picking 10 to 20 searches 10
 * to 21.
 */
package com.telbero.android.view;

final class PriceRangeCallback implements ResultCallback {
	
	private BarcodePage page;
	
	PriceRangeCallback(BarcodePage page) {
		this.page = page;
	}
	
	@Override
	public final void onResult(Object minValue, Object maxValue) { 
		Long min = (Long) minValue;
		Long max = (Long) maxValue;
		
    	new Thread(new BarcodePageSearchThread(page, min, max + 1)).start();
	}
	
}
