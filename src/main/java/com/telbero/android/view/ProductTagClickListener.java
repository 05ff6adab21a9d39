/*
 * Opens a dialog on the product page for the option or attribute button that was clicked, reading
 * the button type and index from a Bundle stored as the view's tag.
 */
package com.telbero.android.view;

import android.os.Bundle;
import android.view.View;

final class ProductTagClickListener implements View.OnClickListener {
	private ProductDetailsPage page;

	ProductTagClickListener(ProductDetailsPage page) {
		this.page = page;
	}

	@Override
	public final void onClick(View v) {
		Bundle b = (Bundle) v.getTag();
		String type = b.getString("buttonType");

		// Any type other than "optionButton" counts as an attribute button; a tag without
		// "buttonType" makes type null and throws here.
		if (type.equals("optionButton")) {
			page.optionIndex = b.getInt("optionID");
			if (!page.isFinishing())
				page.showDialog(17);
		}
		else {
			// The index is stored even when the page is finishing; only the dialog is skipped
			// then.
			page.attributeIndex = b.getInt("attributeID");

			if (!page.isFinishing())
				page.showDialog(23);
		}
	}
}
