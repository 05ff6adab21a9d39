package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	@Test
	public void accountSettingsChangeThePassword() throws Exception {
		MainPageUnregistered[] page = new MainPageUnregistered[1];
		JSONObject account = AccountTest.startWithAccount(page);
		MainPageUnregistered main = page[0];
		// logged in as the login dialog leaves it
		main.saveLogin("anna@example.org", account.getString("autologin_key"));
		TelberoActivity.setLoggedIn(true);

		main.openChangeAccountSettings();
		ChangeAccountSettings settings = AppDriver.next(main, ChangeAccountSettings.class);
		settings.findViewById(R.id.change_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.changePasswordCurrent)).setText("secret12");
		((EditText) dialog.findViewById(R.id.changePasswordNew)).setText("harbour77");
		((EditText) dialog.findViewById(R.id.changePasswordConfirm)).setText("harbour77");
		dialog.findViewById(R.id.changePassword_ok).performClick();
		AppDriver.waitFor("password changed", () -> !dialog.isShowing());
		assertEquals(0, new JSONObject(main.connectionService.login2("anna@example.org", "harbour77")).getInt("error"));
		assertTrue(new JSONObject(main.connectionService.login2("anna@example.org", "secret12")).getInt("error") != 0);
	}
}
