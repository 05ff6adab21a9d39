/*
 * Updates the range labels and the range button while a price is being chosen. Values are whole
 * units and are multiplied by 100 for display. Max is raised by one first, so a pick of 5 and 9
 * formats "500" and "1000".
 */
package com.telbero.android.view;

import android.widget.TextView;

import com.telbero.android.controller.PriceUtils;

final class PriceRangeTextCallback implements ResultCallback {
	
	private BarcodePage page;
	private TextView minText;
	private TextView maxText;
	
	PriceRangeTextCallback(BarcodePage page, TextView minText, TextView maxText) {
		this.page = page;
		this.minText = minText;
		this.maxText = maxText;
	}
	
	@Override
	public final void onResult(Object minValue, Object maxValue) {
		Long min = (Long) minValue;
		Long max = (Long) maxValue + 1;
		
    	minText.setText(PriceUtils.formatCurrencyWhole("" + min * 100, page.getCurrencyId()));
    	maxText.setText(PriceUtils.formatCurrencyWhole("" + max * 100, page.getCurrencyId()));
    	
		page.setRangeButtonText(min * 100, max * 100);
	}
	
}
