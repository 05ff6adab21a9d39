package com.telbero.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;
import com.telbero.android.view.CartPage;
import com.telbero.android.view.MainPageUnregistered;
import com.telbero.android.view.ShopPage;
import com.telbero.android.view.StartupPage;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {

	private Thread.UncaughtExceptionHandler previousHandler;

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
		// The app installs its own default handler. The previous one is saved here and restored
		// after each test so later tests are not affected.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
	}

	@Test
	public void testModeStartsFromTheAssetDataWithoutTheServer() {
		// the device binds the service that the intent names: here the test-mode one
		Application app = RuntimeEnvironment.getApplication();
		// This replaces the real service binding that AppDriver.start() set up with the test-mode
		// service.
		ConnectionServiceImplTestMock mock = Robolectric.setupService(ConnectionServiceImplTestMock.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionServiceImplTestMock.class),
				mock.onBind(new Intent(app, ConnectionServiceImplTestMock.class)));

		Intent start = new Intent(app, StartupPage.class);
		// Both extras are needed to put StartupPage into test mode with the mocked connection.
		start.putExtra("test.active", true);
		start.putExtra("test.mocking.connection", true);
		StartupPage startup = Robolectric.buildActivity(StartupPage.class, start).setup().get();
		assertTrue(startup.connectionService instanceof TestModeConnectionBinder);

		MainPageUnregistered main = AppDriver.next(startup, MainPageUnregistered.class);
		Intent next = main.getIntent();
		// the test flags go on with the next page
		assertTrue(next.getBooleanExtra("test.mocking.connection", false));
		// the markets are the asset's (DE only); the server would have sent DE and AT
		assertEquals("default", startup.getMarket("DE").getString("paypal_express_display_type"));
		assertNull(startup.getMarket("AT"));

		// into a shop: its page opens from the asset's shop details (in test mode the shop list is empty: no
		// tap opens a shop, so the main page opens it as a shop row does)
		main.openShop(1, 1001);
		ShopPage shop = AppDriver.next(main, ShopPage.class);
		// The shop has loaded once either the favourite-list flag is "1" or an error message is
		// set. The next line then requires there to be no error.
		AppDriver.waitFor("shop loaded", () -> "1".equals(shop.getHasFavouriteList()) || shop.errorMessage.length() > 0);
		assertEquals("", shop.errorMessage);

		// the cart's delivery country is the asset market's
		((GridView) main.findViewById(R.id.main_menu_grid)).performItemClick(null, 4, 0);
		CartPage cart = AppDriver.next(main, CartPage.class);
		assertEquals("Delivery country: Germany", ((TextView) cart.findViewById(R.id.country_not_registered_text)).getText().toString());
	}

	@Test
	public void crashAfterStartIsReportedToTheServer() throws Exception {
		StartupPage startup = Robolectric.buildActivity(StartupPage.class).setup().get();
		// Once the next page is started, the reporter is expected to be the default handler.
		AppDriver.waitFor("app started", () -> shadowOf(startup).peekNextStartedActivity() != null);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtExceptionReporter);
		// started again in the same process: still one reporter, so one report a crash
		StartupPage again = Robolectric.buildActivity(StartupPage.class).setup().get();
		AppDriver.waitFor("app started again", () -> shadowOf(again).peekNextStartedActivity() != null);

		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("tablet crash for the report");
		});
		crashing.start();
		// The default handler runs on the crashing thread before it ends, so after join the report
		// is expected on the server.
		crashing.join();

		Map<String, Object> report = null;
		int sent = 0;
		for (Map<String, Object> r : serverCrashReports()) {
			if (String.valueOf(r.get("error_log")).contains("tablet crash for the report")) {
				report = r;
				sent++;
			}
		}
		assertNotNull("the server got no misc_log_app_crash", report);
		// Exactly one report must carry this message.
		assertEquals(1, sent);
		assertEquals("IllegalStateException", report.get("error_name"));
		// The crash resets appInitialized. The default true makes a missing key fail the test.
		assertEquals(false, startup.getSharedPreferences("telbero", 0).getBoolean("appInitialized", true));
	}

	/** the reports that the API replacement has received */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> serverCrashReports() throws Exception {
		// Reads AppDriver.server, then its catalog's crashReports, by field name. Renaming any of
		// these fields breaks this method.
		Field server = AppDriver.class.getDeclaredField("server");
		server.setAccessible(true);
		Object shopServer = server.get(null);
		Field catalog = shopServer.getClass().getDeclaredField("catalog");
		catalog.setAccessible(true);
		Object shopCatalog = catalog.get(shopServer);
		Field reports = shopCatalog.getClass().getDeclaredField("crashReports");
		reports.setAccessible(true);
		return (List<Map<String, Object>>) reports.get(shopCatalog);
	}
}
