/*
 * Drives the account settings page through the running app: it logs in from the menu, opens the
 * settings page, then the account page, and changes the password or the name through their
 * dialogs. Each test then checks the result against the connection service itself, by logging in
 * again or reading the user data, and a new start confirms the greeting.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	@After
	public void tearDown() {
		// the login flag and the page count are static: the next test starts as a new process does
		TelberoActivity.setLoggedIn(false);
		// Setting activityCount back to zero matches a process that has opened no pages yet.
		TelberoActivity.activityCount = 0;
	}

	/** Starts the app with an account, logs in from the menu and opens the account settings from the settings page. */
	private static ChangeAccountSettings openAccountSettings() throws Exception {
		// loginFromTheMenu hands back the registered main page, which carries the settings menu
		// entry used next.
		MainPageRegistered registered = AccountTest.loginFromTheMenu(AccountTest.startWithAccount());
		AppDriver.menu(registered, R.id.menuSettingsActionBar);
		SettingsPage settingsPage = AppDriver.next(registered, SettingsPage.class);
		settingsPage.findViewById(R.id.settingsAccountButton).performClick();
		// Each AppDriver.next call takes the page just opened from the one before it, so the steps
		// form a chain from the main page to the account settings.
		return AppDriver.next(settingsPage, ChangeAccountSettings.class);
	}

	@Test
	public void accountSettingsChangeThePassword() throws Exception {
		ChangeAccountSettings settings = openAccountSettings();
		settings.findViewById(R.id.change_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.changePasswordCurrent)).setText("secret12");
		((EditText) dialog.findViewById(R.id.changePasswordNew)).setText("harbour77");
		((EditText) dialog.findViewById(R.id.changePasswordConfirm)).setText("harbour77");
		dialog.findViewById(R.id.changePassword_ok).performClick();
		// The dialog closes once the change is done, so its dismissal is the signal to go on;
		// asserting earlier would race the request.
		AppDriver.waitFor("password changed", () -> !dialog.isShowing());
		// Logging in with the new password must succeed (error 0) and with the old one must fail,
		// which shows the change reached the service and not only the form.
		assertEquals(0, new JSONObject(settings.connectionService.login2("anna@example.org", "harbour77")).getInt("error"));
		assertTrue(new JSONObject(settings.connectionService.login2("anna@example.org", "secret12")).getInt("error") != 0);
	}

	@Test
	public void accountSettingsChangeTheNameThatGreetsTheUser() throws Exception {
		ChangeAccountSettings settings = openAccountSettings();
		settings.findViewById(R.id.change_name).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.changeUsername_First_Name)).setText("Berta");
		((EditText) dialog.findViewById(R.id.changeUsername_Last_Name)).setText("Brandt");
		((EditText) dialog.findViewById(R.id.changeUsername_company)).setText("Brandt Music");
		dialog.findViewById(R.id.changeUsername_ok).performClick();
		AppDriver.waitFor("name saved", () -> !dialog.isShowing());
		// Reading the user data back from the service shows that the company field was stored.
		assertEquals("Brandt Music", settings.connectionService.getUserData2().getString("company"));

		// the next start greets with the new name
		StartupPage startup = Robolectric.buildActivity(StartupPage.class).setup().get();
		MainPageRegistered again = AppDriver.next(startup, MainPageRegistered.class);
		// The header joins the greeting with the first and last name only, so the company typed in
		// the dialog does not appear.
		assertEquals("Hello Berta Brandt", ((TextView) again.findViewById(R.id.header_textview)).getText().toString());
	}
}
