/*
 * Replaces the Spinner's own popup. performClick shows an AlertDialog whose single-choice list
 * wraps the spinner's adapter and checks the current selection. The dialog's custom header shows
 * the prompt and a close button. The spinner is also the close button's click listener, so it
 * keeps the dialog in a field for onClick to dismiss.
 */
package com.telbero.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Spinner that shows its choices in an AlertDialog whose custom header holds
 * the prompt and a close button.
 */
public class MySpinner extends Spinner implements View.OnClickListener {

	private AlertDialog dialog;

	public MySpinner(final Context context) {
		super(context);
	}

	public MySpinner(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MySpinner(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean performClick() {
		final Context context = this.getContext();

		// Build the dialog
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final View header = View.inflate(context, com.telbero.android.app12535.R.layout.dialog_header, null);
		if (header != null) {
			final ImageButton button = (ImageButton) header.findViewById(com.telbero.android.app12535.R.id.closeButton);
			button.setOnClickListener(this);
			final CharSequence prompt = this.getPrompt();
			if (prompt != null) {
				// The title may wrap to at most two lines so a long prompt still fits.
				final TextView title = (TextView) header.findViewById(com.telbero.android.app12535.R.id.dialogTitle);
				title.setSingleLine(false);
				title.setMaxLines(2);
				title.setText(prompt);
			}
			builder.setCustomTitle(header);
		}

		// This passes the spinner as the list's DialogInterface.OnClickListener, which Spinner
		// already implements. Returning true reports the click as handled.
		this.dialog = builder.setSingleChoiceItems(new SpinnerDropDownAdapter(this, this.getAdapter()), this.getSelectedItemPosition(), this).show();

		return true;
	}

	@Override
	public void onClick(final View dv) {
		// Only the header's close button calls this. That button exists only after performClick
		// has assigned the dialog.
		if (this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
	}
}
