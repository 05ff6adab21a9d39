package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.zxing.integration.android.IntentIntegrator;
import com.telbero.android.app12535.R;
import com.telbero.android.controller.callback.FragmentCallback;
import com.telbero.android.view.TelberoActivity;

/**
 * Asks for a coupon code, typed in or scanned from a QR code, and hands a typed code to the
 * callback. A scan goes through the scanner page; its result comes back to the activity (or the
 * fragment) with {@link IntentIntegrator#REQUEST_CODE}.
 */
public final class CouponDialog extends Dialog implements View.OnClickListener {

	private TelberoActivity activity;
	private FragmentCallback callback;
	private boolean wideLayout;
	private Fragment fragment;
	private EditText codeField;

	/**
	 * Without a fragment the scan result goes back to the activity.
	 */
	public CouponDialog(final TelberoActivity activity, final FragmentCallback callback) {
		this(activity, callback, false, null);
	}

	/**
	 * sourceFragment may be null; when set, the scan result is delivered to it instead of the
	 * activity.
	 */
	public CouponDialog(final TelberoActivity activity, final FragmentCallback callback, final boolean useWideLayout, final Fragment sourceFragment) {
		super(activity, R.style.DialogNoTitle);
		this.activity = activity;
		this.callback = callback;
		this.wideLayout = useWideLayout;
		this.fragment = sourceFragment;
	}

	/**
	 * Sets up the layout and the buttons.
	 */
	public final void initialize() {
		// This must run before any click or reset, because onClick and hideKeyboard use codeField.
		// reset() calls it when it has not run yet.
		setContentView(R.layout.coupon_dialog);
		if (wideLayout) {
			// The wide layout wraps its content. The other layout fills the screen width.
			getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else {
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		codeField = (EditText) findViewById(R.id.coupon_textfield);
		findViewById(R.id.coupon_add_button).setOnClickListener(this);
		findViewById(R.id.coupon_scan_button).setOnClickListener(this);
		findViewById(R.id.coupon_cancel_button).setOnClickListener(this);
	}

	/**
	 * Empties the code field before the dialog is shown again.
	 */
	public final void reset() {
		if (codeField == null) {
			initialize();
		}
		codeField.setText("");
		codeField.requestFocus();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(codeField.getWindowToken(), 0);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.coupon_add_button:
			// A blank or whitespace-only code is ignored. The add button never dismisses the
			// dialog here; the callback decides what follows.
			final String code = codeField.getText().toString().trim();
			if (code.length() > 0) {
				callback.showFragment(code, fragment);
			}
			break;
		case R.id.coupon_scan_button:
			// The keyboard is hidden before dismiss, while the field still has its window token.
			hideKeyboard();
			dismiss();
			final IntentIntegrator integrator = fragment != null ? new IntentIntegrator(fragment) : new IntentIntegrator(activity);
			// The app's own scanner page answers the scan intent.
			integrator.setSingleTargetApplication(activity.getPackageName());
			integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
			break;
		case R.id.coupon_cancel_button:
			hideKeyboard();
			dismiss();
			break;
		default:
			break;
		}
	}
}
