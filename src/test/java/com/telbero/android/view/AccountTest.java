/*
 * Tests login from the main page's options menu against the stub server that AppDriver restarts
 * before each test. startWithAccount registers an account directly through the main page's bound
 * connection service, so the login dialog has an account to check, and login fills that dialog's
 * mail and password fields and taps send. A successful login shows as the unregistered main page
 * finishing, after which the registered main page is launched from the intent it started. One test
 * goes on to the shop list and its order history; the other first has a wrong password refused.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.GridView;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;
import com.telbero.android.model.UserContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	@After
	public void tearDown() {
		// the login flag and the page count are static: the next test starts as a new process does
		TelberoActivity.setLoggedIn(false);
		TelberoActivity.activityCount = 0;
	}

	static void login(Dialog dialog, String mail, String password) {
		((EditText) dialog.findViewById(R.id.LoginEmail)).setText(mail);
		((EditText) dialog.findViewById(R.id.LoginPassword)).setText(password);
		dialog.findViewById(R.id.LoginSend).performClick();
	}

	/** Starts the app with an account registered earlier (mail anna@example.org, password secret12). */
	static MainPageUnregistered startWithAccount() throws Exception {
		MainPageUnregistered main = ShopPageTest.openMain();
		// connectionService stays null until the binding set up by AppDriver.start is delivered on
		// the main looper, and calling register before that would throw a NullPointerException.
		AppDriver.waitFor("service", () -> main.connectionService != null);
		// An error of 0 is the success the test needs; any other value stops the test before a
		// login is tried.
		assertEquals(0, main.connectionService.register(new UserContact(), "anna@example.org", "secret12", "1").getInt("error"));
		return main;
	}

	/** Logs in from the main page's menu; the registered main page takes over. */
	static MainPageRegistered loginFromTheMenu(MainPageUnregistered main) {
		AppDriver.menu(main, R.id.menuLoginActionBar);
		login(ShadowDialog.getLatestDialog(), "anna@example.org", "secret12");
		AppDriver.waitFor("logged in", () -> main.isFinishing());
		return AppDriver.next(main, MainPageRegistered.class);
	}

	@Test
	public void orderHistoryOpensAfterAShopListShownToItsEnd() throws Exception {
		MainPageRegistered main = loginFromTheMenu(startWithAccount());
		((GridView) main.findViewById(R.id.main_menu_grid)).performItemClick(null, 0, 0);
		ShopList list = AppDriver.next(main, ShopList.class);
		// the list's only page has no "has_more": its end
		ShopListTest.shown(list, 2);
		// The entry is looked for only after the list is shown to its end, and AppDriver.menu
		// fails if the list's menu does not offer it visibly.
		AppDriver.menu(list, R.id.menuOrderHistory);
		ChannelPage history = AppDriver.next(list, ChannelPage.class);
		assertTrue(history.getIntent().getStringExtra("shop_page_content").contains("Your orders"));
	}

	@Test
	public void loginRefusesAWrongPasswordAndLogsInWithTheRightOne() throws Exception {
		MainPageUnregistered main = startWithAccount();

		AppDriver.menu(main, R.id.menuLoginActionBar);
		Dialog dialog = ShadowDialog.getLatestDialog();
		login(dialog, "anna@example.org", "wrong-one");
		// ProgressDialog extends AlertDialog, so without the second check a progress dialog would
		// end the wait before the refusal appears.
		AppDriver.waitFor("refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals(main.getString(R.string.loginFailed),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(TelberoActivity.loggedIn);

		// The same dialog object's fields are filled again, so no second menu tap is needed for
		// the retry.
		login(dialog, "anna@example.org", "secret12");
		AppDriver.waitFor("logged in", () -> main.isFinishing());
		assertTrue(main.isLoggedIn());
		// the unregistered main page hands over to the registered one
		AppDriver.next(main, MainPageRegistered.class);
	}
}
