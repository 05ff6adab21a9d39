package com.telbero.android.view.tablet;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.telbero.android.app12535.R;

/**
 * Tablet settings panel whose push toggle mirrors the "usePush" flag in the private "telbero"
 * preferences.
 */
public class SettingsView extends FrameLayout {

	private TelberoActivityTablet telberoActivity;
	private SharedPreferences prefs;
	private ToggleButton pushServiceButton;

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
