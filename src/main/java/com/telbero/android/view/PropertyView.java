/*
 * Shows one name/value property row by inflating product_details_content into this LinearLayout.
 * setProperty only stores the two strings, and bindViews copies them into the name and value text
 * views, so setProperty must come first for the text to appear. Both constructors build the same
 * view.
 */
package com.telbero.android.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.image.Cacheable;

public class PropertyView extends LinearLayout implements Cacheable {

	private Context context;

	private RelativeLayout container;
	
	private TextView nameView;
	
	private TextView valueView;
	
	private String propertyName;
	private String propertyValue;

	public PropertyView(final Context context) {
		super(context);

		this.context = context;

		inflate(this.context, R.layout.product_details_content, this);

		// Relies on the layout's first child being a RelativeLayout whose first two children are
		// the name and value text views; reordering the layout breaks these casts.
		container = (RelativeLayout) getChildAt(0);

		nameView = (TextView) container.getChildAt(0);
		valueView = (TextView) container.getChildAt(1);

		// The name view's tag holds the value view, so code that has only the name view can reach
		// the value.
		nameView.setTag(valueView);
	}

	public PropertyView(final Context context, final boolean isVariant) {
		super(context);

		this.context = context;

		inflate(this.context, R.layout.product_details_content, this);

		container = (RelativeLayout) getChildAt(0);

		nameView = (TextView) container.getChildAt(0);
		valueView = (TextView) container.getChildAt(1);

		nameView.setTag(valueView);
	}

	public final void bindViews() {
		nameView.setText(propertyName);
		valueView.setText(propertyValue);
	}
	
	public void setProperty(final String propertyName, final String propertyValue) {
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}
}
