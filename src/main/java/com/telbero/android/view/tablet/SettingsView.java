package com.telbero.android.view.tablet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.telbero.android.app12535.R;
import com.telbero.android.model.UserAddressBundle;
import com.telbero.android.view.PaymentView;

/**
 * Tablet settings panel (a tab of the account tabs) whose push toggle mirrors the "usePush" flag in
 * the private "telbero" preferences; it shows the user's default payment method, and a tap opens
 * the payment page where the stored payment methods are managed, as the phone's settings page does.
 */
public class SettingsView extends FrameLayout implements View.OnClickListener {

	private TelberoActivityTablet telberoActivity;
	private SharedPreferences prefs;
	private ToggleButton pushServiceButton;
	private ViewGroup paymentContainer;
	/** the user's addresses with their payment methods, as the server holds them */
	UserAddressBundle dataHolder;

	public SettingsView(Context context) {
		super(context);
		// The cast means this view can only be created from a TelberoActivityTablet; any other
		// context throws ClassCastException.
		telberoActivity = (TelberoActivityTablet) context;
		prefs = telberoActivity.getSharedPreferences("telbero", Context.MODE_PRIVATE);
		View.inflate(context, R.layout.tablet_settings_view, this);
		
		pushServiceButton = (ToggleButton) findViewById(R.id.settingsPushServiceButton);
		// The layout must be inflated first, or findViewById finds nothing; with no stored value
		// the toggle starts off.
		pushServiceButton.setChecked(prefs.getBoolean("usePush", false));
		pushServiceButton.setOnClickListener(this);
		
		findViewById(R.id.settingsBoxZahlungsarten).setOnClickListener(this);
		paymentContainer = (ViewGroup) findViewById(R.id.settingsBoxZahlungsartText);
		refresh();
	}

	/** loads the user's payment methods and shows the default one, as the phone's SettingsPage.refresh does */
	final void refresh() {
		new Thread() {
			@Override
			public void run() {
				dataHolder = telberoActivity.connectionService.getUserSpiInfos(telberoActivity.cacheDatabase);
				post(new Runnable() {
					@Override
					public void run() {
						showPayment();
					}
				});
			}
		}.start();
	}

	/** shows the default address's default payment method, as the phone's settings page does */
	final void showPayment() {
		paymentContainer.removeAllViews();
		if (dataHolder != null && dataHolder.getDefaultAddress() != null) {
			final PaymentView paymentView = new PaymentView(telberoActivity, false, false);
			paymentView.setPaymentMethod(dataHolder.getDefaultAddress().getDefaultPaymentMethod());
			paymentView.bindPayment();
			paymentContainer.addView(paymentView);
		}
	}

	/**
	 * The push toggle sends 56 (on) or 55 (off), whose handler stores the flag, as on the phone;
	 * the payment box opens the payment page, where the stored payment methods are managed.
	 */
	@Override
	public void onClick(final View v) {
		if (v == pushServiceButton) {
			telberoActivity.handler.sendEmptyMessage(pushServiceButton.isChecked() ? 56 : 55);
			return;
		}
		final Intent intent = new Intent(telberoActivity, TabletPaymentPage.class);
		intent.putExtra("selectedView", "payment");
		intent.putExtra("caller", "SettingsPage");
		telberoActivity.startActivityForResult(intent, 22);
	}
	
	/**
	 * Updates only the toggle's state; the "usePush" preference is left unchanged.
	 */
	public void setPushServiceButtonTo(boolean toggleState) {
		if (pushServiceButton != null) {
			pushServiceButton.setChecked(toggleState);
		}
	}

}
