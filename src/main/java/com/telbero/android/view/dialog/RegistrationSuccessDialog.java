/*
 * Shown after a successful registration, with a thank-you text, a title and two buttons that both
 * close it and finish the hosting activity. The constructor only sets the theme and the
 * outside-touch rule. populate must be called before show, because it sets the content view and
 * connects the buttons.
 */
package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.view.TelberoActivity;

public final class RegistrationSuccessDialog extends Dialog implements View.OnClickListener {

	private Button okButton;

	private TextView thankYouText;
	private TextView titleText;

	private ImageButton closeButton;

	private TelberoActivity activity = null;

	/**
	 * Dialog class
	 * 
	 * @param c
	 */
	public RegistrationSuccessDialog(Context c) {

		super(c, R.style.DialogNoTitleTheme);

		// The context must be a TelberoActivity, or this cast throws.
		this.activity = (TelberoActivity) c;
		// Outside touches are ignored, but back still cancels the dialog without finishing the
		// activity.
		this.setCanceledOnTouchOutside(false);
	}

	/** Sets up the views and listeners of the dialog. */
	public final void populate() {

		// Each call sets the content view again, so the views and listeners are bound anew.
		this.setContentView(R.layout.successful_registration_dialog_layout);
		this.thankYouText = (TextView) this.findViewById(R.id.thank_you_textview_part2);
		thankYouText.setText(this.activity
		    .getString(R.string.registration_successful_thank_you_text));

		this.titleText = (TextView) findViewById(R.id.dialogTitle);
		this.okButton = (Button) findViewById(R.id.ok_button);
		this.closeButton = (ImageButton) findViewById(R.id.closeButton);
		this.okButton.setOnClickListener(this);
		this.closeButton.setOnClickListener(this);
		this.titleText.setText(this.activity.getResources().getString(
		    R.string.registration_successful_header));
	}

	private void closeDialog() {

		// The dialog is dismissed before the activity that owns its window finishes.
		this.dismiss();
		this.activity.finish(); // finish activity

	}

	@Override
	public final void onClick(View v) {

		switch(v.getId()) {
			case R.id.closeButton:
				this.closeDialog();
				break;
			case R.id.ok_button:
				this.closeDialog();
				break;
			default:
				break;
		}

	}

}
