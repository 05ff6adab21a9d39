package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;
import com.telbero.android.model.UserContact;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	static void login(Dialog dialog, String mail, String password) {
		((EditText) dialog.findViewById(R.id.LoginEmail)).setText(mail);
		((EditText) dialog.findViewById(R.id.LoginPassword)).setText(password);
		dialog.findViewById(R.id.LoginSend).performClick();
	}

	/** Starts the app with an account registered earlier (mail anna@example.org, password secret12). */
	static JSONObject startWithAccount(MainPageUnregistered[] page) throws Exception {
		StartupPage startup = Robolectric.buildActivity(StartupPage.class).setup().get();
		MainPageUnregistered main = AppDriver.next(startup, MainPageUnregistered.class);
		AppDriver.waitFor("service", () -> main.connectionService != null);
		page[0] = main;
		JSONObject account = main.connectionService.register(new UserContact(), "anna@example.org", "secret12", "1");
		assertEquals(0, account.getInt("error"));
		return account;
	}

	@Test
	public void loginRefusesAWrongPasswordAndLogsInWithTheRightOne() throws Exception {
		MainPageUnregistered[] page = new MainPageUnregistered[1];
		startWithAccount(page);
		MainPageUnregistered main = page[0];

		main.jumpToLogin(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		login(dialog, "anna@example.org", "wrong-one");
		AppDriver.waitFor("refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals(main.getString(R.string.loginFailed),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(TelberoActivity.loggedIn);

		login(dialog, "anna@example.org", "secret12");
		AppDriver.waitFor("logged in", () -> main.isFinishing());
		assertTrue(main.isLoggedIn());
		// the unregistered main page hands over to the registered one
		AppDriver.next(main, MainPageRegistered.class);
	}
}
