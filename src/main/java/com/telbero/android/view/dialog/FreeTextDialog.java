package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.callback.FragmentCallback;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.view.TelberoActivity;

/**
 * Class to display a free text dialog.
 * This view handles a boolean parameter to display a smaller dialog
 */
public final class FreeTextDialog extends Dialog implements View.OnClickListener, Cacheable {

	/**
	 * activity
	 */
	private TelberoActivity activity;

	/**
	 * cancel button.
	 */
	private Button cancelButton;

	/***
	 * submit button.
	 */
	private Button submitButton;

	/**
	 * input field.
	 */
	private TextView inputField;


	/**
	 * input method manager
	 */
	private InputMethodManager inputMethodManager;

	/**
	 * true if wide layout should be used
	 */
	private boolean wideLayout = false;
	
	/**
	 * callback to provides data on submit
	 */
	private FragmentCallback callback;
	
	/**
	 * fragment to update on submit
	 */
	private Fragment fragment;


	/**
	 * Default constructor
	 *
	 * This constructor provides the default free text dialog layout
	 */
	public FreeTextDialog(final TelberoActivity activity, final FragmentCallback callback) {
		// The default layout is narrow and has no source fragment, so the callback receives null
		// for the fragment.
		this(activity, callback, false, null);
	}

	/**
	 * Constructor
	 *
	 * This constructor provides the default free text dialog layout /
	 * Or the alternate layout, depending on the boolean
	 */
	public FreeTextDialog(final TelberoActivity activity, final FragmentCallback callback, final boolean useWideLayout, final Fragment sourceFragment) {
		// The constructor only stores its arguments; initViews must be called before show, or the
		// buttons have no listeners.
		super(activity, R.style.DialogNoTitle);
		this.activity = activity;
		this.wideLayout = useWideLayout;
		this.callback = callback;
		this.fragment = sourceFragment;

	}

	/**
	 * Set up the layout, the buttons and the input field.
	 */
	public void initViews() {

		this.setContentView(R.layout.free_text_dialog);

		if (!this.wideLayout) {
			// The narrow layout fills the width; the wide one is fixed at 400 units scaled by the
			// screen density.
			this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			this.getWindow().setLayout(PriceUtils.scaleForDensity(400, TelberoActivity.densityDpi), LayoutParams.WRAP_CONTENT);
		}

		cancelButton = (Button) this.findViewById(R.id.free_text_dialog_cancel_button);
		cancelButton.setOnClickListener(this);

		submitButton = (Button) this.findViewById(R.id.free_text_dialog_submit_button);
		submitButton.setOnClickListener(this);

		if(this.wideLayout){

			LinearLayout.LayoutParams submitParams = (LinearLayout.LayoutParams)submitButton.getLayoutParams();
			// Margins are in raw pixels and are set only for the wide layout.
			submitParams.setMargins(10,0,0,10);

			LinearLayout.LayoutParams cancelParames = (LinearLayout.LayoutParams)cancelButton.getLayoutParams();
			cancelParames.setMargins(5,0,0,10);
		}

		inputField = (TextView) this.findViewById(R.id.free_text_dialog_textview);
		inputField.requestFocus();
		inputMethodManager = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is forced open so the user can type at once; close() hides it again.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Closes this dialog.
	 */
	private void close() {
		// Nothing is done while the activity is finishing, so the keyboard and window are not
		// touched during teardown.
		if (!activity.isFinishing()) {
			inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
			this.dismiss();
		}
	}


	/**
	 * Click listener to handle the onClick on the dialog buttons.
	 *
	 * @param view
	 *            the view
	 */
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.free_text_dialog_close_button:
			close();
			break;
		case R.id.free_text_dialog_cancel_button:
			close();
			break;
		case R.id.free_text_dialog_submit_button:
			// Submitting does not close the dialog; the text is shown as a toast and handed to the
			// callback.
			Toast.makeText(activity.getApplicationContext(), inputField.getText(), Toast.LENGTH_LONG).show();
			callback.showFragment(inputField.getText().toString(), fragment);
			break;
		}
	}
}
