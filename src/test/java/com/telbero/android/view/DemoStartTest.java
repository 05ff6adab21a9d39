/*
 * A single test of the demo start. A wrong access code brings up a refusal AlertDialog, which the
 * test dismisses. Resubmitting with the right code then opens the unregistered main page, and the
 * test checks that the shop number and the shop's delivery countries were stored in the "telbero"
 * preferences.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The demo build (demoApp = true): StartupPage hands over to the access-code form of StartupSpotlight. */
@RunWith(RobolectricTestRunner.class)
public class DemoStartTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	@Test
	public void aWrongAccessCodeIsRefusedAndTheRightOneThenOpensTheDemoShop() {
		StartupSpotlight form = AppDriver.next(Robolectric.buildActivity(StartupPage.class).setup().get(), StartupSpotlight.class);
		// The code is submitted only after the form's connectionService is set.
		AppDriver.waitFor("service bound", () -> form.connectionService != null);
		EditText name = (EditText) form.findViewById(R.id.nameEntry);
		EditText code = (EditText) form.findViewById(R.id.codeEntry);
		name.setText("tester");
		code.setText("9999");
		((LinearLayout) name.getParent()).getChildAt(2).performClick();
		AppDriver.waitFor("refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The name stays "tester"; only the code changes for the second attempt.
		code.setText("1234");
		((LinearLayout) name.getParent()).getChildAt(2).performClick();
		MainPageUnregistered main = AppDriver.next(form, MainPageUnregistered.class);
		SharedPreferences prefs = main.getSharedPreferences("telbero", 0);
		// The default of -1 makes a missing key fail instead of matching a stored number.
		assertEquals(1, prefs.getInt("shopNumber", -1));
		// the demo shop's own settings were stored
		assertEquals("[\"DE\",\"AT\",\"CH\",\"CA\"]", prefs.getString("deliveryCountries", null));
	}
}
