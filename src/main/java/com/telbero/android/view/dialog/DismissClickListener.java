/*
 * Click listener that closes a features dialog when the clicked view has the close button's id;
 * clicks from any other view are ignored.
 */
package com.telbero.android.view.dialog;

import android.view.View;

import com.telbero.android.app12535.R;

final class DismissClickListener implements View.OnClickListener {

	private ProductFeaturesDialog dialog;

	DismissClickListener(ProductFeaturesDialog productAttributesDialogHandler) {

		this.dialog = productAttributesDialogHandler;
	}

	@Override
	public final void onClick(View view) {

		switch(view.getId()) {
			case R.id.closeButton:
				this.dialog.dismiss();
				break;
			default:
				break;
		}
	}
}
