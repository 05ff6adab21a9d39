/*
 * Applies an option value picked in the attribute dialog. The clicked button's tag names the
 * option and value, which update the product variants, the option row's two labels and the prices,
 * before the dialog is closed.
 */
package com.telbero.android.view;

import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.model.ItemCollection;
import com.telbero.android.model.ItemOptionValue;

final class AttributeSelectionClickListener implements View.OnClickListener {
	private ProductDetailsPage page;
	
	AttributeSelectionClickListener (ProductDetailsPage page) {
		this.page = page;
	}
	
	public final void onClick (View v) {
		Button button = (Button) v;
		// The tag is a SparseArray: key 1001 selects the option, 1002 the value within it, and
		// 1003 is the text shown after "+" in the value label.
		SparseArray tags = (SparseArray) button.getTag();
		this.page.productVariants.getOption ((String) tags.get (1001))
				.setName ((String) tags.get (1002));
		ItemCollection col = this.page.productVariants.getOption ((String) tags.get (1001));
		ItemOptionValue updateItem = col.getItem ((String) tags.get (1002));

		String styleTitle = PriceUtils.wrapText (col.getString ("name"));
		// The labels changed are in the optionsWrapper child at page.optionIndex, so that index
		// has to point at the row whose dialog is open.
		TextView option_type = (TextView) ((RelativeLayout) this.page.optionsWrapper.getChildAt (page.optionIndex))
				.findViewById(R.id.attribute_type);
		option_type.setText(styleTitle + "  ");
		TextView option_value = (TextView) ((RelativeLayout) this.page.optionsWrapper.getChildAt (page.optionIndex))
				.findViewById(R.id.attribute_value);
		option_value.setText(updateItem.getString ("name") +
				"\n(+ " + ((String) tags.get (1003)) + ")");
		page.updateOptionPrices(true, false);
		
		// Dismissing only while the page is not finishing keeps the call away from a window that
		// is being torn down.
		if (!page.isFinishing()) {
			page.optionDialog.dismiss();
		}
	}
}
